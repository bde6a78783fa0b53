package org.ralnorix.app.android.digisis.activity;

/**
 * The help page: like WebViewActivity it shows the page named by the Intent extra WEB_URL.
 */
public class HelpActivity extends WebViewActivity {
}
