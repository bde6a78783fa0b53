/*
 * Runs one background sync pass on a device with no server address and checks what it leaves
 * behind: a registered screen-on receiver that sets a repeating alarm, and a foreground
 * notification whose tap intent carries id 9999 and the pass log. That intent then drives
 * NotificationActivity, which shows the log's type headings in the order the pass wrote them and
 * whose OK button starts LauncherActivity. NotificationShowActivity, opened with only the id,
 * shows the same headings in alphabetical order and leaves the static
 * AutoSyncService.notificationItemList empty.
 */
package org.ralnorix.app.android.digisis.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.ralnorix.app.android.digisis.AppTestCase;
import org.ralnorix.app.android.digisis.R;
import org.ralnorix.app.android.digisis.activity.LauncherActivity;
import org.ralnorix.app.android.digisis.activity.NotificationActivity;
import org.ralnorix.app.android.digisis.activity.NotificationShowActivity;
import org.ralnorix.app.android.digisis.broadcustreceiver.AutoSyncService;
import org.ralnorix.app.android.digisis.broadcustreceiver.BootReceiver;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

public class NotificationActivityTest extends AppTestCase {

    @Test
    public void theSyncNotificationShowsTheLogByTypeAndYesOpensTheApp() throws Exception {
        // A device with no server address yet: the pass logs its failures and ends.
        ServiceController<AutoSyncService> service = Robolectric.buildService(AutoSyncService.class).create();
        // Only receivers registered at run time are listed here, so this finds a BootReceiver
        // registered for screen-on by the time the service has been created.
        boolean bootReceiver = false;
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            bootReceiver |= receiver.getBroadcastReceiver() instanceof BootReceiver && receiver.getIntentFilter().hasAction(Intent.ACTION_SCREEN_ON);
        }
        assertTrue(bootReceiver);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Nothing is scheduled before screen-on, so the alarm checked below must come from that
        // broadcast.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        // 5 * 60 * 1000 = 300000 ms, a repeat interval of five minutes.
        assertEquals(5 * 60 * 1000, shadowOf(alarms).getNextScheduledAlarm().interval);
        service.startCommand(0, 1);
        // The pass ends with the service stopping itself, so the notification is read only after
        // that.
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        // The notification's PendingIntent holds the intent a tap would start; it is read before
        // destroy.
        Intent opens = shadowOf(shadowOf(service.get()).getLastForegroundNotification().contentIntent).getSavedIntent();
        service.destroy();
        assertEquals(9999, opens.getIntExtra("NOTIF_ID", 0));
        assertTrue(opens.getStringExtra("NOTIF_MESSAGE").contains("Start downloading my data"));

        NotificationActivity screen = start(NotificationActivity.class, opens);
        // These headings follow the order in which the pass logged its entries.
        assertEquals(List.of("Sync Start", "Preparing", "My Data", "App Version", "Sync End"), headers());
        dialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(LauncherActivity.class.getName(), nextStarted().getComponent().getClassName());

        start(NotificationShowActivity.class, new Intent(app, NotificationShowActivity.class).putExtra("NOTIF_ID", 9999));
        // Given only the id, this screen lists the same headings sorted alphabetically.
        assertEquals(List.of("App Version", "My Data", "Preparing", "Sync End", "Sync Start"), headers());
        // Once this screen has shown the log, the service's static list is empty.
        assertTrue(AutoSyncService.notificationItemList.isEmpty());
    }

    /** The type headings of the log dialog on screen, in order. */
    private static List<String> headers() {
        LinearLayout rows = dialog().findViewById(R.id.ll_row_container);
        List<String> headers = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Children that are not TextViews are skipped and do not appear in the result.
            if (row instanceof TextView) {
                headers.add(((TextView) row).getText().toString());
            }
        }
        return headers;
    }
}
