/*
 * Stand-in for the YouTube player library's YouTubeBaseActivity, which no package registry serves:
 * the activity that hosts a YouTubePlayerFragment.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
