/*
 * Builds GeolAndroidActivity through Robolectric's full setup, prints the title and message of the
 * latest dialog if one showed, and then pauses, stops and destroys it. It asserts nothing, so it
 * only reports what start-up does.
 */
package com.norlevan;

import android.app.AlertDialog;
import android.widget.TextView;

import com.norlevan.geolandroidactivity.GeolAndroidActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Starts the game as Android does and prints what it logs and shows: mvn -q test -Dtest=Launch */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() {
        // Log lines go to the console as they are written.
        ShadowLog.stream = System.out;
        ActivityController<GeolAndroidActivity> controller = Robolectric.buildActivity(GeolAndroidActivity.class).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A start-up may show no dialog, in which case nothing is printed.
        if (dialog != null) {
            System.out.println("Dialog: " + org.robolectric.Shadows.shadowOf(dialog).getTitle() + " - "
                    + ((TextView) dialog.findViewById(android.R.id.message)).getText());
        }
        controller.pause().stop().destroy();
    }
}
