/*
 * Stand-in for the YouTube player library's YouTubePlayerFragment, which no package registry serves,
 * and for the YouTube app behind it. It shows a plain black view; initialize always succeeds with a
 * player that plays nothing but logs each call it gets, so a run shows what was played.
 */
package com.google.android.youtube.player;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {
    public static YouTubePlayerFragment newInstance() {
        return new YouTubePlayerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(Color.BLACK);
        return view;
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        // Always succeeds and ignores the key; the library's initialize can fail.
        listener.onInitializationSuccess(this, new LoggingPlayer(), false);
    }

    private static class LoggingPlayer implements YouTubePlayer {
        private static final String TAG = "YouTubePlayer";
        private boolean playing = false;

        /**
         * Drops the listener, so no state callbacks ever come.
         */
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        }

        public void setPlayerStyle(PlayerStyle style) {
            Log.i(TAG, "setPlayerStyle " + style);
        }

        public void loadVideo(String videoId) {
            Log.i(TAG, "loadVideo " + videoId);
            playing = true;
        }

        public void play() {
            Log.i(TAG, "play");
            playing = true;
        }

        public void pause() {
            Log.i(TAG, "pause");
            playing = false;
        }

        public boolean isPlaying() {
            return playing;
        }

        public void release() {
            Log.i(TAG, "release");
            playing = false;
        }
    }
}
