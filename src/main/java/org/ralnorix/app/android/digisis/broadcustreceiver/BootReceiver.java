package org.ralnorix.app.android.digisis.broadcustreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Registered by AutoSyncService while it runs, for screen on/off, user present, shutdown and
 * power (dis)connected. It only records each event in the log; the sync itself goes on as it is.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("BootReceiver", "Received " + intent.getAction() + " while sync is running: " + AutoSyncService.isRunning);
    }
}
