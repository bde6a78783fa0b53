/*
 * Schedules and cancels alarms that deliver broadcasts to AlarmReceiver. The alarm type is used as
 * the PendingIntent request code, so each type keeps its own alarm. Starting an alarm first
 * cancels the one already set for that type, which keeps at most one alarm per type.
 */
package org.ralnorix.app.android.digisis.broadcustreceiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.util.Calendar;

import org.json.JSONArray;

public class Alarm {

    public final static int AUTO_SYNC_ALARM = 1111;
    public final static int ACTIVE_STATUS_ALARM = 1112;

    /**
     * Schedules auto sync every five minutes: a call at 10:02:40 sets the first alarm for
     * 10:07:00, and it then repeats every 300000 ms.
     */
    public static void startAutosync(Context context) {
        try{
            String confiData = PreferenceManager.getDefaultSharedPreferences(context).getString("APP_CONFIGURATIONS", "[]");
            // Parsing fails on a malformed configuration, which skips scheduling
            new JSONArray(confiData);
            int interval = 5;
            //Get current system date
            Calendar calCurrent = Calendar.getInstance();
            calCurrent.add(Calendar.MINUTE, interval);
            // Zeroing the seconds aligns the first alarm to a whole minute.
            calCurrent.set(Calendar.SECOND, 0);
            startRepeating(context, calCurrent, interval * 60 * 1000, AUTO_SYNC_ALARM);
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    public static void startOneTimeAlarm(Context ctx, Calendar cal, int alarmType) {
        stop(ctx, alarmType);
        Intent intent = new Intent(ctx, AlarmReceiver.class);
        // FLAG_CANCEL_CURRENT drops any pending intent with this request code before a new one is
        // made.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx.getApplicationContext(), alarmType, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);

    }

    public static void startRepeating(Context ctx, Calendar time, int afterMilies, int alarmType) {
        stop(ctx, alarmType);
        Intent intent = new Intent(ctx, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx.getApplicationContext(), alarmType, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // Inexact repeating lets the system shift or batch deliveries, so a run can come somewhat
        // after its interval.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), afterMilies, pendingIntent);

    }

    public static void stop(Context ctx, int alarmType) {
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ctx, AlarmReceiver.class);
        // The intent and request code must match those used when scheduling for the cancel to find
        // the alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, alarmType, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        am.cancel(pendingIntent);

    }
}
