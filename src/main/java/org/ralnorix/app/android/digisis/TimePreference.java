package org.ralnorix.app.android.digisis;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

/**
 * Time-of-day preference ("HH:mm"). SettingsPreferenceActivity.onPreferenceChange tells it apart by
 * its type; its value is passed on as text.
 */
public class TimePreference extends DialogPreference {

    public TimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
