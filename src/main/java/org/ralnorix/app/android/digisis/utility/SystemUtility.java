package org.ralnorix.app.android.digisis.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * Checks of device state and shortcuts to the matching system settings screens.
 */
public class SystemUtility {

    /**
     * True when the device takes its date and time from the network (Settings.Global.AUTO_TIME
     * is 1). An unset value counts as off.
     */
    public static boolean isAutoTimeEnabled(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;
    }

    /**
     * True when there is an active network that is connected.
     */
    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            return false;
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * True when the GPS location provider is on.
     */
    public static boolean isGPSEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Opens the system date and time settings.
     */
    public static void openDateTimeSettingsActivity(Context context) {
        startSettings(context, Settings.ACTION_DATE_SETTINGS);
    }

    /**
     * Opens the system location settings.
     */
    public static void openGPSSettingsActivity(Context context) {
        startSettings(context, Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    }

    /**
     * Opens the system wireless and network settings.
     */
    public static void openInternetSettingsActivity(Context context) {
        startSettings(context, Settings.ACTION_WIRELESS_SETTINGS);
    }

    private static void startSettings(Context context, String action) {
        Intent intent = new Intent(action);
        // A screen started from outside an activity needs a task of its own.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
