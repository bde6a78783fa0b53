package org.ralnorix.app.android.digisis;

import android.content.Context;
import android.preference.PreferenceCategory;

/**
 * Preference category that SettingsPreferenceActivity builds in code for "General" and for each
 * group of the application configurations.
 */
public class MyPreferenceCategory extends PreferenceCategory {

    public MyPreferenceCategory(Context context) {
        super(context);
    }
}
