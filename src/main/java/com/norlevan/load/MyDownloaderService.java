/*
 * Supplies the expansion-file downloader service with the three values its base class asks for:
 * the licensing public key from string resources, the salt bytes, and the class name of the alarm
 * receiver.
 */
package com.norlevan.load;

import android.app.Activity;

import com.norlevan.wol.R;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class MyDownloaderService extends DownloaderService {
	
	/**
	 * Must be set before the service asks for the key, because getPublicKey reads resources
	 * through this activity.
	 */
	public static Activity activity=null;
	
	
    @Override
	public String getPublicKey() {
		return activity.getResources().getString(R.string.licensing_public_key);
	}

    // placeholder salt, replace with the application's own generated values
    private static final byte[] SALT = new byte[] {
    	0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    @Override
    public byte[] getSALT() {
        return SALT;
    }

    @Override
    public String getAlarmReceiverClassName() {
        return MyAlarmReceiver.class.getName();
    }
}
