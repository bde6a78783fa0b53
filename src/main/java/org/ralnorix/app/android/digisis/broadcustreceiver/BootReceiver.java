package org.ralnorix.app.android.digisis.broadcustreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by AutoSyncService while it runs, for screen on/off, user present, shutdown and
 * power (dis)connected. Each event sets the auto-sync alarm again, so the sync keeps going.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Alarm.startAutosync(context);
    }
}
