/*
 * Exercises background sync. One test saves an attendance mark, runs a full pass, then checks: the
 * rows the fake gateway received, the absence home-visit schedule the pass prepared, the pass's
 * log and the app-version record. The other test checks what may start a pass: the repeating
 * alarm, a running sync screen, the allowed hours and the job scheduler path. runPass takes a pass
 * from the main screen's menu to the service stopping itself, and log() turns the service's static
 * notification list into lines for the assertions.
 */
package org.ralnorix.app.android.digisis.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.ralnorix.app.android.digisis.App;
import org.ralnorix.app.android.digisis.AppTestCase;
import org.ralnorix.app.android.digisis.Constants;
import org.ralnorix.app.android.digisis.R;
import org.ralnorix.app.android.digisis.activity.MainActivity;
import org.ralnorix.app.android.digisis.activity.NotificationActivity;
import org.ralnorix.app.android.digisis.activity.SyncUpActivity;
import org.ralnorix.app.android.digisis.broadcustreceiver.AlarmReceiver;
import org.ralnorix.app.android.digisis.broadcustreceiver.AutoSyncService;
import org.ralnorix.app.android.digisis.broadcustreceiver.JobSchedulerService;
import org.ralnorix.app.android.digisis.broadcustreceiver.NotificationItem;
import org.ralnorix.app.android.digisis.database.DBManager;
import org.ralnorix.app.android.digisis.model.AppVersionHistory;
import org.ralnorix.app.android.digisis.model.StudentBasicInfo;
import org.ralnorix.app.android.digisis.utility.Utility;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;

public class AutoSyncServiceTest extends AppTestCase {

    @Test
    public void aPassPreparesAbsenceVisitsSendsTheRowsAndReportsTheOpenedUpdate() throws Exception {
        MainActivity home = newUserGetsGoing();
        DBManager db = db();
        // The running year's id, passed to the attendance lookup below.
        long year = App.getInstance().getAppSettings().getRunningAcademicYearInfo().getYearId();
        // Nayeem (class One, section B, whose attendance time is over) was last present eight days ago.
        String lastPresent = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 8 * 86400000L));
        StudentBasicInfo nayeem = db.getStudentForAttendence(1, 1, 2, lastPresent, "Nayeem", year).get(0);
        // only another agent's rows had come down: the save adds this agent's version beside it
        execSQL("update sync_ref_table set CURRENT_VERSION = '[{\"k\":\"2\",\"v\":\"1\"}]' where TBL_NAME = 'student_attendance' and SYNC_TYPE = 'D'");
        // The 12 given here reappears as the schedule's user_id below.
        db.saveStudentAttendence(nayeem.getStdId(), nayeem.getCurrentStudentInfo().getEnrollId(), 1, 12, 1, lastPresent, 0L, null, 0L);
        assertTrue(db.getSyncRefTable("student_attendance", "D").getVersionRef().contains("{\"k\":\"1\""));

        Intent opens = runPass(home);
        // An empty pending sync-up list marks the end of sending, so the gateway now holds the
        // rows.
        waitFor(() -> db.getSyncUps(0).isEmpty());
        // The pass created an absence home visit for Nayeem, referring to his last present date.
        // The attendance row itself also reached the gateway.
        JSONObject visit = row(gateway.rows("user_schedule"), "std_id", "" + nayeem.getStdId());
        assertEquals("STD_ABSENT_HOME_VISIT", visit.getString("sched_type"));
        assertEquals("12", visit.getString("user_id"));
        assertEquals(lastPresent, visit.getString("sched_ref"));
        assertEquals("" + nayeem.getStdId(), row(gateway.rows("student_attendance"), "att_date", lastPresent).getString("std_id"));
        // Each log line is the item's type, a colon and its title. The double space in the
        // schedule line belongs to the title.
        List<String> log = log();
        assertTrue(log.toString(), log.contains("Preparing schedule: 1 schedule created for  One B"));
        assertTrue(log.toString(), log.contains("My Data: My data successfully save"));
        // This build's version record is now RECEIVED. The log names version 1.4.0 with its
        // release date, formatted from the gateway's millisecond value.
        AppVersionHistory update = db.getVersionHistory(Utility.getAppVersionCode(app));
        assertEquals("RECEIVED", update.getInstallFlag());
        long released = row(gateway.rows("app_version_history"), "version_name", "1.4.0").getLong("release_date");
        assertTrue(log.toString(), log.contains("App Version: 1.4.0 " + Utility.getDateTimeFromMillisecond(released, Constants.DATE_FORMAT_DD_MM_YY)));
        // The last foreground notification opens NotificationActivity, and its message ends with
        // the final log entry's text after the Sync End prefix.
        assertEquals(NotificationActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue(opens.getStringExtra("NOTIF_MESSAGE").trim().endsWith(log.get(log.size() - 1).substring("Sync End: ".length())));

        // The login screen's install prompt records the update as opened; the next pass reports it.
        update.setInstallFlag("OPENED");
        update.setOpenDate("2026-01-01 10:00:00.000");
        update.setAppPathLocal(App.getInstance().getAPKDir() + "/DigiSIS-1.4.0.apk");
        db.updateAppVersionHistory(update);
        // A second pass reports the opened update in the log.
        runPass(home);
        assertTrue(log().toString(), log().contains("App Version History: Application : 31 OPENED"));
    }

    @Test
    public void theAlarmStartsAPassInsideTheAutoSyncHoursButNotBesideTheSyncScreen() throws Exception {
        newUserGetsGoing();
        // Signing up schedules a repeating alarm every five minutes (300000 ms) aimed at
        // AlarmReceiver.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(5 * 60 * 1000, alarm.interval);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());

        ActivityController<SyncUpActivity> screen = Robolectric.buildActivity(SyncUpActivity.class).setup();
        // While SyncUpActivity is alive, the alarm starts no service. Once that screen is
        // destroyed, the same alarm is tried again.
        new AlarmReceiver().onReceive(app, fired);
        assertNull(shadowOf(app).getNextStartedService());
        screen.pause().stop().destroy();

        new AlarmReceiver().onReceive(app, fired);
        // Auto_Sync of the seed: start_time 7:00, end_time 21:00, number_of_try 3
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        Intent started = shadowOf(app).getNextStartedService();
        if (hour >= 7 && hour < 21) {
            assertEquals(AutoSyncService.class.getName(), started.getComponent().getClassName());
            assertEquals(3, AutoSyncService.MAX_TRY);
        } else {
            assertNull(started);
        }

        // The job scheduler path starts the service as well, and this assertion holds at any hour.
        Robolectric.buildService(JobSchedulerService.class).create().get().onStartJob(null);
        assertEquals(AutoSyncService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Main screen popup "Sync now", then the service pass it starts, until the service stops itself.
     * Returns what its last notification opens.
     */
    private Intent runPass(MainActivity home) throws Exception {
        // The menu item only asks for a service start. Robolectric records started services
        // without running them, so the test builds the service from that intent and calls
        // startCommand itself.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_auto_sync));
        ServiceController<AutoSyncService> service = Robolectric.buildService(AutoSyncService.class, shadowOf(app).getNextStartedService());
        service.create().startCommand(0, 1);
        // The pass runs in the background, and stopSelf marks its end. The final foreground
        // notification is read before the service is destroyed.
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        Intent opens = shadowOf(shadowOf(service.get()).getLastForegroundNotification().contentIntent).getSavedIntent();
        service.destroy();
        return opens;
    }

    private static List<String> log() {
        List<String> log = new ArrayList<>();
        // Reads the service's static item list, one line per item in list order.
        for (NotificationItem item : AutoSyncService.notificationItemList) {
            log.add(item.getType() + ": " + item.getTitle());
        }
        return log;
    }
}
