/*
 * Drives the engine's Java-side calls in IoJni and GeolAndroidActivity against a game that
 * StartedGame has launched under Robolectric, and checks what each call visibly does. The calls
 * covered are JPEG encoding and decoding, the file chooser, browser, PDF and video intents, the
 * clipboard, toasts, device facts, the loading wheel, the soft keyboard, camera capture, the exit
 * dialog and the downloader service. Calls that post a dialog to the main looper are run through
 * dialogAfter. fSelect runs on its own thread inside a FutureTask, so the test thread can click
 * its dialogs and then read the returned path. Other apps are faked by registering activities and
 * intent filters with the shadow package manager, and the intents the activity started are read
 * back from the shadow activity.
 */
package com.norlevan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.norlevan.geolandroidactivity.GeolAndroidActivity;
import com.norlevan.geolandroidgame.IoJni;
import com.norlevan.geolandroidgame.IoJni.HeadJpegData;
import com.norlevan.load.MyAlarmReceiver;
import com.norlevan.load.MyDownloaderService;
import com.norlevan.wol.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Inherits controller and activity from StartedGame, which clears the engine's statics and builds
 * a fresh activity before every test.
 */
public class EngineCallsTest extends StartedGame {
    /**
     * Writes the bytes under the app's external files folder and returns the File, so callers can
     * take its path or climb to its parents.
     */
    private File file(String name, byte[] bytes) throws IOException {
        File f = new File(activity.getExternalFilesDir(null), name);
        // Creates any missing folders, so nested names such as saves/sub/game.sav can be written
        // in one call.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes);
        return f;
    }

    /**
     * Flattens a header into {bpp, width, height}, so a single assertArrayEquals checks all three
     * fields.
     */
    private static int[] head(HeadJpegData h) {
        return new int[] { h.bpp, h.width, h.height };
    }

    /** Installs another app's activity answering the filter; resolveActivity asks for default ones. */
    private void installActivity(ComponentName component, IntentFilter filter) throws Exception {
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        // A component that is already known is left as it is, so a test may install the same app
        // more than once.
        packages.addActivityIfNotPresent(component);
        packages.addIntentFilterForActivity(component, filter);
    }

    /**
     * Each call removes and returns the oldest started intent not yet read, or null once none are
     * left.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void jpegsEncodeAndDecodeFromBuffersAndFiles() throws IOException {
        // A 4x3 image is 12 pixels, all given the same colour value.
        int[] pixels = new int[4 * 3];
        Arrays.fill(pixels, 0xFF0000FF);
        // Encodes at quality 95; the header read back from the bytes reports 32 bits per pixel,
        // width 4 and height 3.
        byte[] jpg = IoJni.convtojpg(pixels, 4, 3, 95);
        assertArrayEquals(new int[] { 32, 4, 3 }, head(IoJni.headjpgFromBuffer(jpg)));
        int[] decoded = IoJni.uncompressJpgFromBuffer(jpg);
        assertEquals(12, decoded.length);
        // JPEG is lossy, so pixel 7 is checked with margins: its low byte must stay above 0xF0 and
        // bits 16 to 23 below 0x10, as in the fill value.
        assertTrue((decoded[7] & 0xFF) > 0xF0 && (decoded[7] >> 16 & 0xFF) < 0x10);

        // The same bytes written to a file must give the same header and pixel count through the
        // path-based calls.
        String path = file("pic.jpg", jpg).getPath();
        assertArrayEquals(new int[] { 32, 4, 3 }, head(IoJni.headjpg(path)));
        assertEquals(12, IoJni.loadjpgUncompress(path).length);
    }

    @Test
    public void undecodableBytesAndFilesGiveNull() throws IOException {
        byte[] junk = "no image".getBytes();
        assertNull(IoJni.headjpgFromBuffer(junk));
        // A null buffer gives null, as non-JPEG bytes do, rather than throwing.
        assertNull(IoJni.headjpgFromBuffer(null));
        assertNull(IoJni.uncompressJpgFromBuffer(junk));
        String path = file("junk.jpg", junk).getPath();
        assertNull(IoJni.headjpg(path));
        assertNull(IoJni.loadjpgUncompress(path));
    }

    @Test
    public void pixelLoadAfterHeaderQueryReusesTheDecodedFile() throws IOException {
        // A 2x2 JPEG of four zero pixels; StartedGame clears IoJni.bitmapName and bitmapBuffer
        // before each test, so nothing decoded earlier is kept at this point.
        File f = file("once.jpg", IoJni.convtojpg(new int[4], 2, 2, 90));
        IoJni.headjpg(f.getPath());
        // A fresh read of these bytes would give null, as the previous test shows.
        Files.write(f.toPath(), "overwritten".getBytes());
        // Getting four pixels back shows that the pixel load reuses what the header query already
        // read, instead of reading the file again.
        assertEquals(4, IoJni.loadjpgUncompress(f.getPath()).length);
    }

    /**
     * The adapter's items are File objects; their names are collected in display order.
     */
    private static List<String> names(AlertDialog dialog) {
        ListAdapter adapter = dialog.getListView().getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            names.add(((File) adapter.getItem(i)).getName());
        return names;
    }

    @Test
    public void fSelectBrowsesFoldersAndGivesTheChosenFileOrEmptyOnCancel() throws Exception {
        // file() creates saves/sub/game.sav, and the two getParentFile calls climb from sub back
        // to saves, the folder that is browsed.
        File dir = file("saves/sub/game.sav", new byte[1]).getParentFile().getParentFile();
        // notes.doc matches neither pattern, so it must not appear in the list.
        file("saves/notes.doc", new byte[1]);
        // A real PNG file, so that its row can show an image preview.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "shot.png"))) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The filter is a semicolon-separated list of glob patterns.
        FutureTask<String> select = new FutureTask<>(() -> IoJni.fSelect(dir.getPath(), "*.sav;*.png", "Load"));
        AlertDialog root = dialogAfter(new Thread(select)::start);
        List<String> names = names(root);
        assertEquals("..", names.get(0));
        // Three entries: the parent link, the folder sub and shot.png. The .doc file is filtered
        // out, while the folder is kept even though it matches no pattern.
        assertEquals(3, names.size());
        // Builds the row view for shot.png to check that its left compound drawable is a bitmap.
        View row = root.getListView().getAdapter().getView(names.indexOf("shot.png"), null, root.getListView());
        assertTrue(((TextView) row).getCompoundDrawables()[0] instanceof BitmapDrawable);

        // Clicking a folder does not end the call; it shows a new dialog listing that folder.
        AlertDialog dialog = dialogAfter(() -> shadowOf(root).clickOnItem(names.indexOf("sub")));
        assertEquals(Arrays.asList("..", "game.sav"), names(dialog));
        // Index 1 is game.sav, the entry after the parent link; choosing a file ends fSelect with
        // the file's absolute path.
        shadowOf(dialog).clickOnItem(1);
        // Waits at most five seconds for the worker thread, so the test fails instead of hanging
        // if fSelect never returns.
        assertEquals(new File(dir, "sub/game.sav").getAbsolutePath(), select.get(5, TimeUnit.SECONDS));

        FutureTask<String> cancelled = new FutureTask<>(() -> IoJni.fSelect(dir.getPath(), "*.sav", "Load"));
        dialog = dialogAfter(new Thread(cancelled)::start);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs what the click posted to the main looper before waiting on the result.
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling gives an empty string, not null.
        assertEquals("", cancelled.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void startBrowserOpensAUrlInANewTask() {
        // A value with a scheme is opened as a VIEW intent with that value as its data, and
        // FLAG_ACTIVITY_NEW_TASK is set.
        IoJni.startBrowser(0, "http://localhost/help", "");
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://localhost/help", intent.getDataString());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void startBrowserOpensAPdfFromTheGameFolderOrSaysNoViewerIsThere() throws Exception {
        // A name ending in .pdf is looked up in the game's folder under external storage and sent
        // with the type application/pdf.
        IoJni.startBrowser(0, "manual.pdf", "");
        Intent intent = nextStarted();
        assertEquals("application/pdf", intent.getType());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "GeolGame/manual.pdf").getPath(), intent.getData().getPath());

        // With activity checking on, starting an intent that no activity resolves throws, as it
        // does on a device; the same call then shows a dialog saying there is no PDF viewer.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        AlertDialog dialog = dialogAfter(() -> IoJni.startBrowser(0, "manual.pdf", ""));
        assertTrue(shadowOf(dialog).getMessage().toString().contains("no available application for PDF"));
    }

    @Test
    public void youtubeIntentOpensAnIdOrTheAppAndNothingElse() throws Exception {
        // While no app handles the vnd.youtube scheme, nothing is started.
        IoJni.startBrowser(0, "youtubeIntent", "abcdefghijk");
        assertNull(nextStarted());

        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("vnd.youtube");
        // Registers an activity under the video app's package that views vnd.youtube data.
        installActivity(new ComponentName("com.google.android.youtube", "com.google.android.youtube.Watch"), filter);

        // An 11-character id becomes vnd.youtube:<id> data, with the intent aimed at that package.
        IoJni.startBrowser(0, "youtubeIntent", "abcdefghijk");
        Intent intent = nextStarted();
        assertEquals("vnd.youtube:abcdefghijk", intent.getDataString());
        assertEquals("com.google.android.youtube", intent.getPackage());
        // An empty id opens the app itself, with no data.
        IoJni.startBrowser(0, "youtubeIntent", "");
        intent = nextStarted();
        assertEquals("com.google.android.youtube", intent.getPackage());
        assertNull(intent.getData());
        // A three-character id is neither a valid id nor empty, so nothing is started.
        IoJni.startBrowser(0, "youtubeIntent", "abc");
        assertNull(nextStarted());
    }

    @Test
    public void clipboardGivesTheTextBackAndNullForAClipWithoutText() {
        IoJni.setClipboard("level 3 code");
        assertEquals("level 3 code", IoJni.getClipboard());
        // A clip that holds only a raw Uri has no text, and getClipboard returns null for it
        // rather than an empty string.
        GeolAndroidActivity.m_ClipboardManager.setPrimaryClip(ClipData.newRawUri("", Uri.parse("content://saves/1")));
        assertNull(IoJni.getClipboard());
    }

    @Test
    public void alertVersionAndLocale() {
        IoJni.alert("Game saved");
        // alert posts its toast, so the main looper is idled before the toast text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Game saved", ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.version), IoJni.getVersion());
        Locale.setDefault(Locale.FRANCE);
        // The language and country are joined by an underscore: fr and FR give fr_FR.
        assertEquals("fr_FR", IoJni.getLocale());
    }

    @Test
    public void deviceFacts() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // getUniqueID returns the ANDROID_ID value from secure settings.
        assertEquals("a1b2c3", GeolAndroidActivity.getUniqueID());

        // With no accounts on the device, the address is an empty string.
        assertEquals("", GeolAndroidActivity.getDeviceEmailAddress());
        shadowOf(AccountManager.get(activity)).addAccount(new Account("other@localhost", "com.example"));
        shadowOf(AccountManager.get(activity)).addAccount(new Account("player@localhost", "com.google"));
        // Only the account of the matching type is returned; the account of another type is passed
        // over even though it was added first.
        assertEquals("player@localhost", GeolAndroidActivity.getDeviceEmailAddress());

        ActivityManager am = (ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 3 GiB total and 1 GiB available, written as shifts of 30 bits; both getters return these
        // MemoryInfo fields unchanged.
        memory.totalMem = 3L << 30;
        memory.availMem = 1L << 30;
        shadowOf(am).setMemoryInfo(memory);
        assertEquals(3L << 30, GeolAndroidActivity.getTotalMem());
        assertEquals(1L << 30, GeolAndroidActivity.getAvailableMem());

        // With no tasks known, isRunningTask gives -1.
        assertEquals(-1, GeolAndroidActivity.isRunningTask());
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        other.baseActivity = new ComponentName("com.example", "com.example.Main");
        other.numActivities = 5;
        ActivityManager.RunningTaskInfo game = new ActivityManager.RunningTaskInfo();
        game.baseActivity = new ComponentName(activity, GeolAndroidActivity.class);
        game.numActivities = 2;
        shadowOf(am).setTasks(Arrays.asList(other, game));
        // Of the two tasks, only the one whose base activity is the game's counts, and its
        // activity count, 2, is returned; the other task's 5 is ignored.
        assertEquals(2, GeolAndroidActivity.isRunningTask());
    }

    @Test
    public void loadingWheelShowsAndHides() {
        GeolAndroidActivity.startLoadingWheel();
        // The wheel shows as VISIBLE on start and becomes GONE, not INVISIBLE, on pause.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wheel).getVisibility());
        GeolAndroidActivity.pauseLoadingWheel();
        assertEquals(View.GONE, activity.findViewById(R.id.wheel).getVisibility());
    }

    @Test
    public void keyboardOpensAndClosesOnceForTheFocusedView() {
        // Focus is set first, because the keyboard calls act on the focused view.
        shadowOf(activity).setCurrentFocus(activity._view);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        ShadowInputMethodManager keyboard = shadowOf(imm);
        activity.displayKeyboard(true);
        assertTrue(keyboard.isSoftInputVisible());
        // Hides the keyboard without going through displayKeyboard.
        imm.hideSoftInputFromWindow(activity._view.getWindowToken(), 0);
        activity.displayKeyboard(true);
        // A second open request after that outside hide shows nothing, so displayKeyboard does not
        // reopen a keyboard it has already opened.
        assertFalse(keyboard.isSoftInputVisible());
        imm.showSoftInput(activity._view, 0);
        activity.displayKeyboard(false);
        // A close request still hides a keyboard that was shown from outside.
        assertFalse(keyboard.isSoftInputVisible());
    }

    /** Android hands a camera output under external storage to the media provider for a content Uri. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; holds the arg of the last call,
         * which the test reads back.
         */
        static String scanned;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            scanned = arg;
            Bundle answer = new Bundle();
            answer.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/1"));
            return answer;
        }

        /**
         * The remaining members satisfy ContentProvider's abstract methods and do nothing.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void photoCaptureAsksTheCameraAppForTheParsedFile() throws Exception {
        IoJni.photoCapture("/sdcard/photos/me.jpg");
        // With no camera app installed, nothing is started for a result.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        installActivity(new ComponentName("com.example.camera", "com.example.camera.Capture"),
                new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));
        // Registers MediaProvider under the media authority, so calls to that authority land in
        // it.
        Robolectric.setupContentProvider(MediaProvider.class, "media");

        IoJni.photoCapture("/sdcard/photos/me.jpg");
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        // The request code is 1, and the output extra is a file Uri of the path that was given.
        assertEquals(1, started.requestCode);
        assertEquals(Uri.parse("file:///sdcard/photos/me.jpg"), started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // For the value me, the capture goes to geol_user_photo.jpg in the public Pictures folder,
        // a path under external storage that the media provider receives.
        IoJni.photoCapture("me");
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        assertEquals(new File(pictures, "geol_user_photo.jpg").getPath(), MediaProvider.scanned);

        // Returning RESULT_OK for that intent reaches the activity's result handler, which logs
        // photoCapture result under the GEOL tag.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(ShadowLog.getLogsForTag("GEOL").stream().anyMatch(l -> l.msg.equals("photoCapture result")));
    }

    @Test
    public void backButtonAsksBeforeExiting() {
        // Back shows a confirmation dialog instead of finishing.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Really Exit ?", shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button keeps the game running.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button finishes the activity once what the click posted has run.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloaderServiceGivesItsKeysAndItsAlarmRestartsIt() {
        // Constructed directly rather than started, which is enough to call its getters.
        MyDownloaderService service = new MyDownloaderService();
        assertEquals(activity.getString(R.string.licensing_public_key), service.getPublicKey());
        // The salt is exactly 20 bytes long.
        assertEquals(20, service.getSALT().length);
        assertEquals(MyAlarmReceiver.class.getName(), service.getAlarmReceiverClassName());
        // The receiver restarts the service by its class name, which is read back from the
        // application's queue of started services.
        new MyAlarmReceiver().onReceive(activity, new Intent());
        assertEquals(MyDownloaderService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }
}
