package com.norlevan;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;

import com.norlevan.geolandroidactivity.GeolAndroidActivity;
import com.norlevan.geolandroidgame.IoJni;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Each test starts the game as Android does; the licence check has refused by then. */
@RunWith(RobolectricTestRunner.class)
public abstract class StartedGame {
    protected ActivityController<GeolAndroidActivity> controller;
    protected GeolAndroidActivity activity;

    @Before
    public void startGame() {
        // the engine's statics outlive a test
        GeolAndroidActivity._player = null;
        GeolAndroidActivity._yplaying = false;
        // The bitmap name and buffer are statics too, so each test starts with them empty.
        IoJni.bitmapName = "";
        IoJni.bitmapBuffer = null;
        controller = Robolectric.buildActivity(GeolAndroidActivity.class).setup();
        activity = controller.get();
    }

    /** Runs the trigger, then the main looper until a dialog shows, as the engine's calls post them. */
    protected static AlertDialog dialogAfter(Runnable trigger) throws InterruptedException {
        ShadowDialog.reset();
        trigger.run();
        // Up to 500 rounds of 10 ms, about five seconds, before giving up.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing())
                return (AlertDialog) dialog;
            // Sleeping lets a trigger running on another thread reach the point of posting its
            // dialog.
            Thread.sleep(10);
        }
        throw new AssertionError("no dialog showed");
    }
}
