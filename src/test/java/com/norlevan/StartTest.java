/*
 * Checks the state a normal launch leaves behind. The GL view from the layout is the activity's
 * _view, holds focus and points back to the activity through GeolView.m_activity. The game name is
 * set and the film surface is hidden. The licence check has refused by then, and confirming its
 * dialog finishes the game.
 */
package com.norlevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.norlevan.geolandroidactivity.GeolAndroidActivity;
import com.norlevan.geolandroidgame.GeolView;
import com.norlevan.wol.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends StartedGame {
    @Test
    public void launchRunsTheGameBehindTheRefusedLicence() {
        assertSame(activity.findViewById(R.id.GeolGLView), activity._view);
        assertSame(activity, GeolView.m_activity);
        assertTrue(activity._view.isFocused());
        assertEquals("GeolGame", GeolAndroidActivity.gameName);
        assertEquals(View.GONE, activity.findViewById(R.id.surfaceView1).getVisibility());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("License failure", shadowOf(dialog).getTitle());
        assertEquals(activity.getString(R.string.license_wrong), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the click posted to the main looper before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }
}
