/*
 * An empty Android Activity subclass that adds nothing beyond Activity.
 */
package org.ralnorix.app.android.digisis;

import android.app.Activity;

public class ExtraCurriculerActivity extends Activity {
}
