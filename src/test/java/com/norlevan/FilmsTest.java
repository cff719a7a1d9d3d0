/*
 * Checks the films the engine starts through GeolAndroidActivity: a local file on the surface view
 * inside the layout, a full-screen GLSurfaceViewActivity, and YouTube videos in YPlayerActivity or
 * in a bare YPlayerFragment. Local files are played by Robolectric's ShadowMediaPlayer, which must
 * have each path registered through film() first. Playback time advances only when idleFor moves
 * the main looper's clock forward. YouTube player calls are checked through the messages logged
 * under the YouTubePlayer tag, read back in order. getStatusFilm is the shared state: 1 while a
 * film plays or is paused, and 0 once it has ended, been stopped or had its activity destroyed.
 */
package com.norlevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.norlevan.geolandroidactivity.GeolAndroidActivity;
import com.norlevan.videoplayer.GLSurfaceViewActivity;
import com.norlevan.videoplayer.Global;
import com.norlevan.videoplayer.YPlayerActivity;
import com.norlevan.videoplayer.YPlayerFragment;
import com.norlevan.videoplayer.YUtils;
import com.norlevan.wol.R;
import com.google.android.youtube.player.YouTubeInitializationResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

public class FilmsTest extends StartedGame {
    /**
     * Registers a 1000 ms media with no preparation delay under the external files path; names not
     * registered here behave as missing files in these tests.
     */
    private void film(String name) {
        String path = new File(activity.getExternalFilesDir(null), name).getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new MediaInfo(1000, 0));
    }

    /**
     * Moves the main looper's clock forward by ms and runs what falls due, which is how a 1000 ms
     * film reaches its end.
     */
    private static void idleFor(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static MotionEvent touch() {
        // A single ACTION_DOWN at (100, 200), standing for a tap.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 100, 200, 0);
    }

    private static List<String> youTubeCalls() {
        // The messages logged under YouTubePlayer, oldest first.
        return ShadowLog.getLogsForTag("YouTubePlayer").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void surfaceFilmPlaysTheGivenFileInPlaceUntilItEnds() {
        film("intro.3gp");
        // Mode 0, a size of 320x240 and a position of (10, 20) place surfaceView1 there and show
        // it.
        GeolAndroidActivity.playfilm("intro.3gp", 0, 320, 240, 10, 20);
        View surface = activity.findViewById(R.id.surfaceView1);
        assertEquals(View.VISIBLE, surface.getVisibility());
        assertEquals(320, surface.getLayoutParams().width);
        assertEquals(240, surface.getLayoutParams().height);
        assertEquals(10f, surface.getX(), 0f);
        assertEquals(20f, surface.getY(), 0f);
        // _playerAnd is the MediaPlayer held by the static _player.
        ShadowMediaPlayer player = shadowOf(GeolAndroidActivity._player._playerAnd);
        assertEquals(State.STARTED, player.getState());
        assertEquals(1, GeolAndroidActivity.getStatusFilm());

        GeolAndroidActivity.pauseFilm();
        assertEquals(State.PAUSED, player.getState());
        // While the film is paused, 2000 ms pass and it does not end.
        idleFor(2000);
        assertEquals(1, GeolAndroidActivity.getStatusFilm());
        GeolAndroidActivity.resumeFilm();
        // Once resumed, the 1000 ms film ends within 1100 ms, the status drops to 0 and the
        // surface is hidden again.
        idleFor(1100);
        assertEquals(0, GeolAndroidActivity.getStatusFilm());
        assertEquals(View.GONE, surface.getVisibility());
    }

    @Test
    public void aTouchStopsTheSurfaceFilmAndAMissingFileIsNotStarted() {
        film("intro.3gp");
        GeolAndroidActivity.playfilm("intro.3gp", 0, 320, 240, 0, 0);
        // A touch on the game stops the film outright rather than pausing it.
        activity.dispatchTouchEvent(touch());
        assertEquals(State.STOPPED, shadowOf(GeolAndroidActivity._player._playerAnd).getState());
        assertEquals(0, GeolAndroidActivity.getStatusFilm());
        assertEquals(View.GONE, activity.findViewById(R.id.surfaceView1).getVisibility());

        // Clearing _player makes playfilm build a new player, one whose shadow receives the create
        // listener.
        GeolAndroidActivity._player = null;
        // EMULATE makes the shadow react to calls made in the wrong state as a device would,
        // instead of silently ignoring them; the player for the missing file is left IDLE and
        // never started.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE));
        GeolAndroidActivity.playfilm("missing.3gp", 0, 320, 240, 0, 0);
        assertEquals(State.IDLE, shadowOf(GeolAndroidActivity._player._playerAnd).getState());
    }

    /**
     * playfilmFullScreen only starts GLSurfaceViewActivity; the helper builds that activity from
     * the started intent and calls surfaceCreated by hand, so the film starts.
     */
    private ActivityController<GLSurfaceViewActivity> fullScreen(String file, int mode) {
        GeolAndroidActivity.playfilmFullScreen(file, mode, 0, 0, 0, 0);
        ActivityController<GLSurfaceViewActivity> controller = Robolectric.buildActivity(GLSurfaceViewActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        controller.get().surfaceCreated(controller.get()._surface.getHolder());
        return controller;
    }

    @Test
    public void fullScreenFilmPlaysToItsEndAndATouchEndsItOnlyWithEsc() {
        film("full.3gp");
        GLSurfaceViewActivity player = fullScreen("full.3gp", 0).get();
        assertEquals(State.STARTED, shadowOf(player._player).getState());
        // Without FI_ESC, a touch leaves the film playing, and only its end after 1100 ms finishes
        // the activity.
        player.dispatchTouchEvent(touch());
        assertFalse(player.isFinishing());
        idleFor(1100);
        assertTrue(player.isFinishing());

        // With FI_ESC, the same touch finishes the activity at once.
        player = fullScreen("full.3gp", Global.FI_ESC).get();
        player.dispatchTouchEvent(touch());
        assertTrue(player.isFinishing());
    }

    @Test
    public void fullScreenFilmPlaysAgainOnANewSurfaceIsReleasedWhenClosedAndEndsWhenItCannotPlay() {
        film("full.3gp");
        ActivityController<GLSurfaceViewActivity> controller = fullScreen("full.3gp", 0);
        GLSurfaceViewActivity player = controller.get();
        // A second surfaceCreated, as when the surface is made again, restarts playback without
        // closing the activity.
        player.surfaceCreated(player._surface.getHolder());
        assertEquals(State.STARTED, shadowOf(player._player).getState());
        assertFalse(player.isFinishing());
        // Destroying the activity releases the player, whose shadow is then in the END state.
        controller.pause().stop().destroy();
        assertEquals(State.END, shadowOf(player._player).getState());

        // A file that cannot be played finishes the activity straight away.
        assertTrue(fullScreen("missing.3gp", 0).get().isFinishing());
    }

    /**
     * Adding FI_YOUTUBE to the mode makes playfilm start YPlayerActivity, passing a size of
     * 300x200 and a position of (30, 40).
     */
    private ActivityController<YPlayerActivity> youTube(String video, int mode) {
        GeolAndroidActivity.playfilm(video, Global.FI_YOUTUBE | mode, 300, 200, 30, 40);
        return Robolectric.buildActivity(YPlayerActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
    }

    /**
     * Runs at hdpi, where 1 dp is 1.5 pixels; the fragment's place must still equal the numbers
     * passed.
     */
    @Test
    @Config(qualifiers = "hdpi")
    public void youTubeFilmPlaysInPlaceAndTheGameDrivesItUntilItCloses() {
        ActivityController<YPlayerActivity> controller = youTube("https://www.youtube.com/watch?v=abcdefghijk", 0);
        FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) controller.get().findViewById(R.id.fragment).getLayoutParams();
        assertEquals(300, place.width);
        assertEquals(200, place.height);
        assertEquals(30, place.leftMargin);
        assertEquals(40, place.topMargin);
        assertEquals(1, GeolAndroidActivity.getStatusFilm());
        GeolAndroidActivity.pauseFilm();
        GeolAndroidActivity.resumeFilm();
        // Without FI_ESC the style is MINIMAL; after the id is loaded, pauseFilm and resumeFilm
        // reach the player as pause and play.
        assertEquals(List.of("setPlayerStyle MINIMAL", "loadVideo abcdefghijk", "pause", "play"), youTubeCalls());

        // Destroying the player activity sets the status back to 0.
        controller.pause().stop().destroy();
        assertEquals(0, GeolAndroidActivity.getStatusFilm());
    }

    @Test
    public void youTubeFilmWithEscIsChromelessAndATouchOnThePlayerClosesIt() {
        YPlayerActivity player = youTube("abcdefghijk", Global.FI_ESC).get();
        // FI_ESC selects the CHROMELESS style; a bare 11-character value is taken as the id
        // itself.
        assertEquals(List.of("setPlayerStyle CHROMELESS", "loadVideo abcdefghijk"), youTubeCalls());
        // A touch on the fragment's view finishes the activity.
        player.getFragmentManager().findFragmentById(R.id.youtube_fragment).getView().dispatchTouchEvent(touch());
        assertTrue(player.isFinishing());
    }

    @Test
    public void youTubeInitialisationFailureShowsAToastOrTheRecoveryDialog() {
        YPlayerActivity player = youTube("abcdefghijk", 0).get();
        // INTERNAL_ERROR is not user-recoverable, so a toast naming the result through the
        // error_player string is shown.
        player.onInitializationFailure(null, YouTubeInitializationResult.INTERNAL_ERROR);
        assertEquals(player.getString(R.string.error_player, "INTERNAL_ERROR"), ShadowToast.getTextOfLatestToast());
        // SERVICE_MISSING is user-recoverable, so the library's recovery dialog shows instead of a
        // toast.
        player.onInitializationFailure(null, YouTubeInitializationResult.SERVICE_MISSING);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void embeddedPlayerTakesItsPlacePlaysOnceReadyAndComesBackWhenRecreated() {
        // A plain activity hosts the fragment, so the fragment is exercised without
        // YPlayerActivity.
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        YPlayerFragment player = new YPlayerFragment("abcdefghijk", 320, 180, 5, 6);
        host.get().getFragmentManager().beginTransaction().add(android.R.id.content, player).commit();
        // The commit is asynchronous; idling the main looper runs the transaction.
        shadowOf(Looper.getMainLooper()).idle();
        FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) player.getView().getLayoutParams();
        assertEquals(320, place.width);
        assertEquals(180, place.height);
        assertEquals(5, place.leftMargin);
        assertEquals(6, place.topMargin);
        player.pause();
        player.play();
        assertEquals(List.of("setPlayerStyle MINIMAL", "loadVideo abcdefghijk", "pause", "play"), youTubeCalls());

        // After the host is recreated, the restored fragment keeps its size and loads the same
        // video again.
        host.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        player = (YPlayerFragment) host.get().getFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(320, player.getView().getLayoutParams().width);
        assertEquals("loadVideo abcdefghijk", youTubeCalls().get(youTubeCalls().size() - 1));
    }

    @Test
    public void youTubeIdsAndDpRounding() {
        // A watch URL gives the id and ignores the parameters after it, and a feed URL ending in
        // the id gives the id; the feed id shows that underscores and hyphens are accepted.
        assertEquals("abcdefghijk", YUtils.getYoutubeVideoID("http://www.youtube.com/watch?v=abcdefghijk&t=10"));
        assertEquals("abc_def-ghi", YUtils.getYoutubeVideoID("https://gdata.youtube.com/feeds/api/videos/abc_def-ghi"));
        assertEquals("abcdefghijk", YUtils.getYoutubeVideoID("abcdefghijk"));
        // A user page has no id, and a 10-character string is one character short, so both give
        // null.
        assertEquals(null, YUtils.getYoutubeVideoID("https://www.youtube.com/user/someone"));
        assertEquals(null, YUtils.getYoutubeVideoID("abcdefghij"));

        RuntimeEnvironment.setQualifiers("hdpi");
        // A fresh activity built under hdpi is put in _instance before the conversions are run.
        GeolAndroidActivity._instance = Robolectric.buildActivity(GeolAndroidActivity.class).setup().get();
        // 100 / 1.5 = 66.67 rounds to 67, and 67 * 1.5 = 100.5 rounds to 101, so the round trip
        // drifts by one pixel.
        assertEquals(67, YUtils.pixelsToDp(100));
        assertEquals(101, YUtils.dpToPixels(67));
    }
}
