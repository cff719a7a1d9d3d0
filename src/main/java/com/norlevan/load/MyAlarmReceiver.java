package com.norlevan.load;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Woken by the downloader's alarm; starts the download service again.
 */
public class MyAlarmReceiver extends BroadcastReceiver {

    /**
     * If the service is already running, this only delivers another start command.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, MyDownloaderService.class));
    }
}
