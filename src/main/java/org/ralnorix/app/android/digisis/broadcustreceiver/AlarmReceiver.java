/*
 * Each alarm broadcast checks whether auto sync may run now and, if so, starts AutoSyncService. It
 * does nothing while the sync screen or the service is already running. Otherwise it reads the
 * Auto_Sync start and end times from the saved app configuration and places them on today's date.
 * A start only happens when the current time falls between them, after the service's try limit is
 * taken from the same configuration.
 */
package org.ralnorix.app.android.digisis.broadcustreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Calendar;

import org.ralnorix.app.android.digisis.App;
import org.ralnorix.app.android.digisis.Constants;
import org.json.JSONArray;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Receives the alarm and starts the auto sync service when inside the configured time window.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {

        try {
            Log.e("Alarm ", "Fire at " + Constants.DATE_FORMAT_YYYY_MM_DD_HH_MM_SS.format(Calendar.getInstance().getTime()));

            // Avoids starting a second sync while one is already in progress, whether started by
            // the user or by an earlier alarm.
            if (!App.getInstance().isSyncActivityRunning(context) && !AutoSyncService.isRunning) {
                String confiData = PreferenceManager.getDefaultSharedPreferences(context).getString("APP_CONFIGURATIONS", "[]");

                JSONArray configArry = new JSONArray(confiData);
                String StartTime = App.getInstance().getAppConfigValue(configArry, "Auto_Sync", "start_time");
                String EndTime = App.getInstance().getAppConfigValue(configArry, "Auto_Sync", "end_time");

                Calendar calStart = Calendar.getInstance();

                // Times are read as "HH:mm", so a value without a colon or with non-numeric parts
                // throws and is caught below, skipping this alarm.
                String[] starttime = StartTime.split(":");
                calStart.set(Calendar.HOUR_OF_DAY, Integer.parseInt(starttime[0]));
                calStart.set(Calendar.MINUTE, Integer.parseInt(starttime[1]));
                calStart.set(Calendar.SECOND, 0);

                Calendar calEnd = Calendar.getInstance();
                String[] endtime = EndTime.split(":");
                calEnd.set(Calendar.HOUR_OF_DAY, Integer.parseInt(endtime[0]));
                calEnd.set(Calendar.MINUTE, Integer.parseInt(endtime[1]));
                calEnd.set(Calendar.SECOND, 0);

                Log.e("Alarm ", Constants.DATE_FORMAT_YYYY_MM_DD_HH_MM_SS.format(calStart.getTime()) + " TO " + Constants.DATE_FORMAT_YYYY_MM_DD_HH_MM_SS.format(calEnd.getTime()));
                //Get current system date
                Calendar calCurrent = Calendar.getInstance();
                // Both ends are inclusive and on the same day: with 09:00 to 17:30, a 12:05 alarm
                // starts the service and an 18:00 alarm does not. An end earlier than the start
                // matches no time.
                if (calCurrent.getTimeInMillis() >= calStart.getTimeInMillis() && calCurrent.getTimeInMillis() <= calEnd.getTimeInMillis()) {
                    // Must be set before the service starts so that run uses the configured number
                    // of tries.
                    AutoSyncService.MAX_TRY = Integer.parseInt(App.getInstance().getAppConfigValue(configArry, "Auto_Sync", "number_of_try"));
                    // From Android 8.0 a service started from the background must be started as a
                    // foreground service.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        context.startForegroundService(new Intent(context, AutoSyncService.class));
                    } else {
                        context.startService(new Intent(context, AutoSyncService.class));
                    }
                }
            }
        }catch (Exception e){
            // Any failure in reading configuration or starting the service is only logged, and the
            // next alarm tries again.
            e.printStackTrace();
        }
    }

}
