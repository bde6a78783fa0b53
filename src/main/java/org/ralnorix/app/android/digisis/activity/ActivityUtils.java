/*
 * Static helpers that style an AppCompat activity's support action bar with a solid colour and an
 * HTML-formatted title, and keep the soft keyboard hidden.
 */
package org.ralnorix.app.android.digisis.activity;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class ActivityUtils {

    public static void setActionBarColor(AppCompatActivity activity, int colorCode) {
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(colorCode));
    }

    public static void setActionBarTitle(AppCompatActivity activity, String title) {
        // The title is wrapped in an h3 element and parsed by Html.fromHtml, so any markup inside
        // the title text is rendered rather than shown literally.
        String htmlTitle = "<h3>" + title + "</h3>";
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setTitle(Html.fromHtml(htmlTitle));
    }

    public static void hideInput(Activity activity){
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
