/*
 * Stand-in for the APK expansion downloader library's DownloaderService, which no package registry
 * serves. It downloads nothing; the game's service gives it its key, salt and alarm receiver.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Holds only the three abstract getters and a null onBind; none of the library's download work
 * runs.
 */
public abstract class DownloaderService extends Service {
    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
