package org.ralnorix.app.android.digisis.sync;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.ralnorix.app.android.digisis.App;
import org.ralnorix.app.android.digisis.AppTestCase;
import org.ralnorix.app.android.digisis.R;
import org.ralnorix.app.android.digisis.activity.*;
import org.ralnorix.app.android.digisis.broadcustreceiver.*;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

public class SyncScratch4Test extends AppTestCase {
    @Test
    public void scratch() throws Exception {
        ShadowLog.stream = System.out;
        AutoSyncService svc = Robolectric.buildService(AutoSyncService.class, new Intent(app, AutoSyncService.class)).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(svc).isStoppedBySelf());
        for (NotificationItem it : AutoSyncService.notificationItemList) System.out.println("ITEM " + it.getType() + " | " + it.getTitle());
        Intent ni = shadowOf(shadowOf(svc).getLastForegroundNotification().contentIntent).getSavedIntent();
        System.out.println("RECV " + shadowOf(app).getRegisteredReceivers().size());
        NotificationActivity na = start(NotificationActivity.class, ni);
        Dialog d = dialog();
        LinearLayout rows = d.findViewById(R.id.ll_row_container);
        for (int i = 0; i < rows.getChildCount(); i++) {
            android.view.View v = rows.getChildAt(i);
            System.out.println("ROW " + (v instanceof TextView ? "H " + ((TextView) v).getText() : ((TextView) v.findViewById(R.id.tv_title)).getText()));
        }
        d.findViewById(R.id.btn_ok).performClick();
        System.out.println("NEXT " + nextStarted() + " finishing " + na.isFinishing());
        Alarm.startAutosync(app);
        ShadowAlarmManager am = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm a = am.getNextScheduledAlarm();
        System.out.println("ALARM " + a + " " + (a == null ? "" : shadowOf(a.operation).getSavedIntent() + " every " + a.interval));
        AutoSyncService.isRunning = false;
        new AlarmReceiver().onReceive(app, shadowOf(a.operation).getSavedIntent());
        System.out.println("SERVICE " + shadowOf(app).getNextStartedService() + " MAX " + AutoSyncService.MAX_TRY);
    }
}
