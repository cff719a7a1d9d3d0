/*
 * Stand-in for the YouTube player library's YouTubeInitializationResult, which no package registry
 * serves: why a player could not start.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    /** The YouTube app is missing: the user can install it. */
    SERVICE_MISSING,
    INTERNAL_ERROR;

    public boolean isUserRecoverableError() {
        return this == SERVICE_MISSING;
    }

    public Dialog getErrorDialog(Activity activity, int requestCode) {
        // Ignores requestCode and gives one message for every result, unlike the library.
        return new AlertDialog.Builder(activity).setMessage("The YouTube app is needed to play this video.")
                .setPositiveButton(android.R.string.ok, null).create();
    }
}
