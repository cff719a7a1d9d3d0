/*
 * Hosts a game driven by native code and gives that code static helpers, which it reaches once
 * IoJni.activity points here. onCreate prepares the external files directory and builds the
 * GeolGame. It then sets the main layout through finishCreate and initView, may start a license
 * check, and wires a SurfaceView for inline video. Lifecycle events reach the game only when the
 * game built a view. Most static helpers (device info, loading wheel, memory, video) reach the
 * activity through _instance, which is set at the end of onCreate, and a file chooser and a
 * license failure dialog share state through static nested classes.
 */
package com.norlevan.geolandroidactivity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import com.norlevan.geolandroidgame.GeolGame;
import com.norlevan.geolandroidgame.GeolView;
import com.norlevan.geolandroidgame.IoJni;
import com.norlevan.load.MyDownloaderService;
import com.norlevan.videoplayer.GLSurfaceViewActivity;
import com.norlevan.videoplayer.Global;
import com.norlevan.videoplayer.MediaPlayerAnd;
import com.norlevan.videoplayer.YPlayerActivity;
import com.norlevan.wol.R;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeolAndroidActivity extends Activity implements SurfaceHolder.Callback, MediaPlayer.OnCompletionListener {
    /**
     * Holds the string resource id shown by the license failure dialog; the license callback sets
     * msg before requesting DIALOG_LICENSE_FAILURE, and onCreateDialog reads it when building that
     * dialog.
     */
    public static class LicenseFailureDialog {
        public static int msg = 0;
    }

    /**
     * Static state for the file chooser: callers set path, exts and title before showing
     * DIALOG_GET_FILE, then read file. file becomes a picked file's absolute path, "." after
     * entering a directory, and an empty string on cancel. The private fields are shared by
     * onCreateDialog and its click listener and describe the directory currently listed.
     */
    public static class GetFileDialog {
        public static String path = null;
        public static String exts = null;
        public static String title = null;
        public static String file = null;
        private static File currentFile = null;
        private static FilenameFilter filterFile = null;
        private static Pattern filterPattern = null;
        private static File fileParent = null;
        private static File[] fileList = null;
        private static FSelectAdapter filesAdapter = null;
        private static DialogInterface.OnClickListener listClickListener = null;

        /**
         * Turns the semicolon-separated wildcard list in exts into a regular expression. '*'
         * becomes ".*", '.' is escaped, ';' becomes an alternation bar, and every other character
         * is copied. For example "*.png;*.jpg" yields ".*\.png|.*\.jpg". Returns an empty string
         * when exts is null. Other regex metacharacters are copied as they are.
         */
        public static String regexExts() {
            String r = "";
            if (exts == null)
                return r;
            for (int i = 0; i < exts.length(); i++) {
                if (exts.charAt(i) == '*')
                    r = r.concat(".*");
                else if (exts.charAt(i) == '.')
                    r = r.concat("\\.");
                else if (exts.charAt(i) == ';') {
                    r = r.concat("|");
                } else
                    r = r.concat(exts.substring(i, i + 1));
            }
            return r;
        }

        /**
         * Lists the names of the current files, with ".." first when there is a parent directory.
         */
        public static String[] listFilenames() {
            // Requires currentFile and fileList to be set, as onCreateDialog does; also refreshes
            // the shared fileParent that the click listener uses to shift indices.
            fileParent = currentFile.getParentFile();
            int newsize = fileList.length;
            if (fileParent != null)
                ++newsize;
            // Example: three listed files in a directory that has a parent give four names, ".."
            // at index 0 and the files at 1 to 3; with no parent the files start at 0.
            String[] filenames = new String[newsize];
            for (int i = 0; i < fileList.length; ++i)
                filenames[i + ((fileParent != null) ? 1 : 0)] = fileList[i].getName();
            if (fileParent != null)
                filenames[0] = "..";
            return filenames;
        }
    }

    /**
     * Default under shared external storage; onCreate replaces it with the app-specific external
     * files directory before the game is created.
     */
    public static String externalDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Geol/";
    public static String gameName;
    // final members
    public final static int DIALOG_GET_FILE = 1;
    public final static int DIALOG_LICENSE_FAILURE = 2;
    public final static int DIALOG_BACK_BUTTON = 3;

    // static members
    public static boolean freegame = false;
    /**
     * Set to true by the license callback for every reason it reports, including denials, which
     * are forwarded to allow.
     */
    public static boolean initview_done = false;
    /**
     * _surface is the inline video surface from the main layout. _player is created on the first
     * inline playback and reused. _playing and _yplaying record whether the inline player or the
     * YPlayerActivity path is active.
     */
    public static SurfaceView _surface = null;
    public static MediaPlayerAnd _player = null;
    public static GeolAndroidActivity _instance = null;
    public static boolean _playing = false;
    public static boolean _yplaying = false;

    /**
     * Geometry stored by playfilm and applied to the inline surface as layout width and height and
     * x and y position, both in playfilm and again in surfaceChanged.
     */
    public static int _larg = 0;
    public static int _haut = 0;
    public static int _offx = 0;
    public static int _offy = 0;
    public static ClipboardManager m_ClipboardManager;
    /**
     * Built in onCreate; receives the lifecycle calls forwarded when _view is non-null.
     */
    private static GeolGame m_game = null;

    public static YPlayerActivity _yplayer;

    // non-static members
    public GeolView _view = null;
    private LicenseChecker lChecker = null;
    private LicenseCheckerCallback lCheckerCallback = null;

    /**
     * Tracks the last state requested through displayKeyboard, so a repeated request for the same
     * state does nothing.
     */
    private boolean m_keyboardOpen = false;

    private ResultReceiver keyboardListener = null;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Replaces the static default with the app-specific external files directory, with a
        // trailing slash so file names can be appended directly.
        externalDir = this.getExternalFilesDir(null).getAbsolutePath() + "/";

        final File folder = new File(externalDir);

        // On first run the directory is created; otherwise any previous _error.txt is deleted and
        // recreated empty, so each launch starts with an empty error file.
        if (!folder.exists()) {
            folder.mkdirs();
        } else {
            Log.w("GEOL JAVA", "_error.txt: ");
            final File error = new File(externalDir + "_error.txt");
            error.delete();
            try {
                error.createNewFile();
            } catch (final IOException e1) {
                e1.printStackTrace();
            }
        }

        super.onCreate(savedInstanceState);
        m_game = new GeolGame("GeolGame");
        // Autorise les callbacks Java-C++
        IoJni.activity = this;
        // IoJni.activity must already be set for this native call; the returned name goes to
        // setGameDirName, which keeps externalDir unchanged when the name is empty.
        setGameDirName(GeolView.nativeGetGameName());

        final ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager;
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // Converts bytes to mebibytes by integer division: 1,610,612,736 available bytes are
        // logged as 1536M.
        final long availableMegs = mi.availMem / 1048576L;
        Log.w("GEOL JAVA", "FREE MEMORY AFTER INIT : " + availableMegs + "M");

        // Sets the content view and may start the license check; it must come before the
        // SurfaceView lookup because surfaceView1 exists only once the main layout is set.
        finishCreate();

        m_ClipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        // Any failure while finding or configuring the surface is printed and onCreate continues.
        try {
            _surface = (SurfaceView) findViewById(R.id.surfaceView1);
            // Registers this activity for the surface's callbacks; the surface starts hidden and
            // is shown only by playfilm.
            _surface.getHolder().addCallback(this);
            _surface.setZOrderOnTop(false);
            _surface.setVisibility(SurfaceView.GONE);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        Log.w("GEOL JAVA", "GeolAndroidActivity::_instance inited!");
        // Set last, so static helpers using _instance work only after onCreate returns; calls made
        // earlier in onCreate, such as through finishCreate, still see its earlier value.
        _instance = this;
    }

    /**
     * Called after onCreate(Bundle) or after onRestart() when the activity had been stopped, but is
     * now again being displayed to the user. It will be followed by onResume().
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.i("GEOL", "GeolAndroidActivity onStart");
    }

    /**
     * Called after onRestoreInstanceState(Bundle), onRestart(), or onPause(), for your activity to
     * start interacting with the user. Resumes the game when its view exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i("GEOL", "GeolAndroidActivity onResume");
        // The guard keeps the game's lifecycle calls off when initView received no view from the
        // game.
        if (_view != null) {
            m_game.onResume();
        }
    }

    /**
     * Called when the system is about to start resuming a previous activity. Pauses the game when its
     * view exists.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.i("GEOL", "GeolAndroidActivity onPause");
        if (_view != null) {
            m_game.onPause();
        }
    }

    /**
     * Called when the activity is no longer visible to the user. Stops the game when its view exists.
     */

    @Override
    public void onStop() {
        super.onStop();
        Log.i("GEOL", "GeolAndroidActivity onStop");
        if (_view != null) {
            m_game.onStop();
        }
    }

    /**
     * The final call you receive before your activity is destroyed. Destroys the game when its view
     * exists.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("GEOL", "GeolAndroidActivity onDestroy");
        if (_view != null) {
            m_game.onDestroy();
        }

    }

    /**
     * Called to retrieve per-instance state from an activity before being killed so that the state can
     * be restored in onCreate(Bundle) or onRestoreInstanceState(Bundle).
     */

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        Log.i("GEOL", "Test onSaveInstanceState");
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * This method is called after onStart() when the activity is being re-initialized from a previously
     * saved state, given here in savedInstanceState.
     */

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.i("GEOL", "test onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * This hook is called whenever the device runs low on memory.
     */

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.w("GEOL", "onLowMemory");
    }

    /**
     * Only logs: code 1 is treated as a photo capture and code 2 as the file selector, a failed
     * code 1 logs an error, and no result is passed on.
     */
    @Override
    protected void onActivityResult(final int req, final int res, final Intent data) {

        Log.i("GEOL", "GeolAndroidActivity: OnActivityResult");

        if (res == Activity.RESULT_OK) {
            if (req == 1) {
                Log.i("GEOL", "photoCapture result");
            } else if (req == 2) {
                Log.i("GEOL", "request code for fselect");

            }
        } else if (req == 1) { // image capture failed
            Log.e("GEOL", "Error with photoCapture");
        }

    }

    @Override
    public void onBackPressed() {
        // Asks for confirmation first; only "Yes" runs the default back handling, while "No" has
        // no listener and just closes the dialog.
        new AlertDialog.Builder(this).setTitle("Really Exit ?").setMessage("Are you sure you want to exit ?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                GeolAndroidActivity.super.onBackPressed();
            }
        }).setNegativeButton("No", null).show();
    }

    /**
     * Builds the dialogs requested through showDialog; an unknown id logs a warning and returns
     * null.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog;

        switch (id) {
        // Requires GetFileDialog.path, exts and title to be set first; the pattern from regexExts
        // is matched case-insensitively, so "*.PNG" and "*.png" behave alike.
        case DIALOG_GET_FILE:
            // Get the extensions
            GetFileDialog.filterPattern = Pattern.compile(GetFileDialog.regexExts(), Pattern.CASE_INSENSITIVE);
            // Create the choose file dialog
            GetFileDialog.filterFile = new FilenameFilter() {
                // Directories always pass so the user can browse into them; a file passes only
                // when its whole name matches, since matches() is anchored at both ends.
                public boolean accept(final File dir, final String filename) {
                    final File f = new File(dir, filename);
                    if (f.isDirectory()) {
                        // accept dir for browsing
                        return true;
                    }
                    return GetFileDialog.filterPattern.matcher(filename.subSequence(0, filename.length())).matches();
                }
            };

            GetFileDialog.currentFile = new File(GetFileDialog.path);
            GetFileDialog.fileList = GetFileDialog.currentFile.listFiles(GetFileDialog.filterFile);

            // The adapter starts with the filtered entries; when the directory has a parent, a
            // ".." entry is inserted at position 0, the same layout listFilenames produces.
            GetFileDialog.filesAdapter = new FSelectAdapter(this, GetFileDialog.fileList);
            GetFileDialog.fileParent = GetFileDialog.currentFile.getParentFile();
            if (GetFileDialog.fileParent != null) {
                GetFileDialog.filesAdapter.insertFile(new File(".."), 0);
            }
            GetFileDialog.filesAdapter.notifyDataSetChanged();

            GetFileDialog.listClickListener = new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int which) {
                    // The 'which' argument contains the index position of the
                    // selected item
                    if (GetFileDialog.fileParent != null) {
                        // With ".." at position 0 the adapter position is one ahead of fileList:
                        // position 0 maps to -1, meaning the parent, and position 3 maps to
                        // fileList[2].
                        which--;
                    }
                    if (which == -1)
                        GetFileDialog.currentFile = GetFileDialog.fileParent;
                    else
                        GetFileDialog.currentFile = GetFileDialog.fileList[which];
                    // A file closes the dialog and publishes its absolute path; a directory is
                    // listed in place, and file is set to "." so it shows browsing rather than a
                    // pick or a cancel.
                    if (!GetFileDialog.currentFile.isDirectory()) {
                        dialog.dismiss();
                        GetFileDialog.file = GetFileDialog.currentFile.getAbsolutePath();
                    } else {
                        GetFileDialog.fileList = GetFileDialog.currentFile.listFiles(GetFileDialog.filterFile);
                        GetFileDialog.filesAdapter.replace(GetFileDialog.fileList);
                        // fileParent must be recomputed for the new directory before the next
                        // click, because the index shift at the top of this listener depends on
                        // it.
                        GetFileDialog.fileParent = GetFileDialog.currentFile.getParentFile();
                        if (GetFileDialog.fileParent != null) {
                            GetFileDialog.filesAdapter.insertFile(new File(".."), 0);
                        }
                        GetFileDialog.filesAdapter.notifyDataSetChanged();
                        ((AlertDialog) dialog).getListView().showContextMenu();
                        GetFileDialog.file = ".";
                    }
                }
            };

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Cancel closes the dialog and stores an empty string in file, which is distinct from
            // "." and from a path.
            builder.setTitle(GetFileDialog.title).setAdapter(GetFileDialog.filesAdapter, GetFileDialog.listClickListener).setNegativeButton(R.string.text_button_cancel, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    dialog.dismiss();
                    GetFileDialog.file = "";
                }
            });
            dialog = builder.create();
            ((AlertDialog) dialog).getListView().setBackgroundColor(0xFF000020);
            ((AlertDialog) dialog).getListView().setSelection(0);

            break;
        case DIALOG_LICENSE_FAILURE:
            // Not cancelable, so back cannot close it; the only exit is Quit, which finishes the
            // activity. msg must hold a valid string resource id.
            final AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
            builder2.setTitle("License failure").setCancelable(false).setMessage(LicenseFailureDialog.msg).setPositiveButton("Quit", new DialogInterface.OnClickListener() {

                public void onClick(final DialogInterface dialog, final int id) {
                    dialog.dismiss();
                    GeolAndroidActivity.this.finish();
                }
            });
            dialog = builder2.create();
            break;
        default:
            Log.w("GEOL JAVA", "WARNING in OnCreateDialog : creating a null dialog");
            dialog = null;
        }
        return dialog;
    }

    /**
     * Records the game name and refreshes the current external directory.
     * 
     * @param cName
     *            String: the game name, empty to keep the current directory
     * @return externalDir String: the current external directory
     */
    public String setGameDirName(final String cName) {
        // cName must not be null. Both branches leave the same app-specific directory; only
        // gameName changes, and only when the name is non-empty.
        if (cName.equals("")) {
            // keep the current external directory
        } else {
            gameName = cName;
            externalDir = this.getExternalFilesDir(null).getAbsolutePath() + "/";
        }
        return externalDir;
    }

    /**
     * Returns null until onCreate has finished once.
     */
    public static Context getContext() {
        return _instance;
    }

    /**
     * Get the email for the unique registered account on the android
     * 
     * @return the email
     */
    public static String getDeviceEmailAddress() {
        // Returns the name of the first account of type "com.google", or an empty string when
        // there is none.
        final Account[] accountList = AccountManager.get(_instance).getAccountsByType("com.google");
        return accountList.length > 0 ? accountList[0].name : "";
    }

    /**
     * Get the unique ID of the android
     * 
     * @return the id
     */
    public static String getUniqueID() {
        // Reads the secure ANDROID_ID setting through the activity's content resolver.
        return Settings.Secure.getString(_instance.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Set the loading wheel visible
     */
    public static void startLoadingWheel() {
        // Posts to the UI thread so non-UI threads can call it; the wheel view must exist in the
        // current layout.
        _instance.runOnUiThread(new Runnable() {
            public void run() {
                final ProgressBar wheel = (ProgressBar) _instance.findViewById(R.id.wheel);
                wheel.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Set the loading wheel invisible
     */
    public static void pauseLoadingWheel() {
        _instance.runOnUiThread(new Runnable() {
            public void run() {
                final ProgressBar wheel = (ProgressBar) _instance.findViewById(R.id.wheel);
                wheel.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Reads only the first line of /proc/meminfo, keeps the last run of digits on it and scales kB
     * to bytes. For example "MemTotal: 2048000 kB" gives 2048000, returned as 2,097,152,000. An
     * IOException leaves the total at 0, so 0 is returned.
     */
    private static long getTotalMem_LowApiLevel() {
        long totRam = 0;
        RandomAccessFile reader = null;
        try {
            reader = new RandomAccessFile("/proc/meminfo", "r");
            String load = reader.readLine();

            // Get the Number value from the string
            final Pattern p = Pattern.compile("(\\d+)");
            final Matcher m = p.matcher(load);
            String value = "";
            while (m.find()) {
                value = m.group(1);
            }
            reader.close();

            totRam = Long.parseLong(value);
        } catch (final IOException ex) {
            ex.printStackTrace();
        }
        totRam *= 1024;
        return totRam;
    }

    /**
     * Total memory of the device, in bytes
     */
    public static long getTotalMem() {
        long result = 0;
        // MemoryInfo.totalMem exists from API level 16, so older devices fall back to parsing
        // /proc/meminfo.
        if (Build.VERSION.SDK_INT < 16) {
            result = getTotalMem_LowApiLevel();
        } else {
            final ActivityManager activityManager = (ActivityManager) _instance.getSystemService(Context.ACTIVITY_SERVICE);
            final ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memInfo);
            result = memInfo.totalMem;
        }
        return result;
    }

    /**
     * Available memory of the device, in bytes
     */
    public static long getAvailableMem() {
        final ActivityManager activityManager = (ActivityManager) _instance.getSystemService(Context.ACTIVITY_SERVICE);
        final ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memInfo);
        return memInfo.availMem;
    }

    /**
     * Function returning the numbers of running activities in the GEOL task process
     * 
     * @return the number of activities, -1 if the task is not found
     */
    public static int isRunningTask() {
        // Looks at no more than the three most recent tasks. Returns numActivities of the first
        // task whose base activity's short class name equals the given string, and -1 when none
        // does.
        Log.i("GEOL", "isrunningtask");
        final ActivityManager am = (ActivityManager) _instance.getSystemService(Context.ACTIVITY_SERVICE);
        // get the info from the running tasks
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(3);
        Iterator<ActivityManager.RunningTaskInfo> itr = taskList.iterator();
        int numOfActivities = -1;
        int numRunning;
        String app;
        ActivityManager.RunningTaskInfo runningTaskInfo;
        while (itr.hasNext()) {
            runningTaskInfo = itr.next();
            numOfActivities = runningTaskInfo.numActivities;
            app = runningTaskInfo.baseActivity.getShortClassName();
            numRunning = runningTaskInfo.numRunning;
            if (app.contentEquals("com.norlevan.geolandroidactivity.GeolAndroidActivity")) {
                Log.i("GEOL", "GEOL task nb act:" + numOfActivities);
                Log.i("GEOL", "GEOL task nb running act:" + numRunning);
                return numOfActivities;
            }
        }
        return -1;
    }

    public void keyboardDisplay(final InputMethodManager imm) {
        // Toggles rather than forces the soft keyboard, so the outcome depends on whether it is
        // currently shown.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public void keyboardHide(final InputMethodManager imm) {
        // Uses the decor view's window token, so no focused view is needed, unlike
        // displayKeyboard.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Acts only when the request differs from m_keyboardOpen: two calls with true show the
     * keyboard once, and a following false hides it. Both branches use the currently focused view,
     * so a view must have focus.
     */
    public void displayKeyboard(final boolean open) {
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (open && !m_keyboardOpen) {
            Log.i("GEOL JAVA", "OPEN KEYBOARD");
            m_keyboardOpen = true;
            imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
        } else if (!open && m_keyboardOpen) {
            Log.i("GEOL JAVA", "HIDE KEYBOARD");
            m_keyboardOpen = false;
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    public void finishCreate() {
        // A placeholder view is set first; initView immediately replaces it with the main layout.
        setContentView(new View(this));
        initView();

        // License Check (Market Publishing) (begin)
        final String lKey = this.getResources().getString(R.string.licensing_public_key);
        // The check runs when the public key resource differs from "0" or the expansion flag
        // resource is true. MyDownloaderService.activity is set before the service is built; that
        // service supplies the salt for the policy's AES helper.
        if (lKey.compareTo("0") != 0 || this.getResources().getBoolean(R.bool.is_expansion_available)) {
            Log.w("GEOL JAVA", "L_call");
            MyDownloaderService.activity = this;
            final MyDownloaderService dService = new MyDownloaderService();
            // Construct the LicenseChecker with a policy.
            final AESObfuscator lObfuscator = new AESObfuscator(dService.getSALT(), getPackageName(), Settings.Secure.ANDROID_ID);
            final ServerManagedPolicy lPolicy = new ServerManagedPolicy(this, lObfuscator);
            lChecker = new LicenseChecker(this, lPolicy, lKey);
            // Construct the LicenseCheckerCallback. The library calls this when done.
            lCheckerCallback = new LicenseCheckerCallback() {
                // Every reason marks initview_done true. Reasons 291 and 561 store a message id
                // and post the license failure dialog to the UI thread. Reason 256 and any other
                // value only log.
                public void allow(final int reason) {
                    initview_done = true;
                    switch (reason) {
                    case 256:
                        Log.w("GEOL JAVA", "L_valid");
                        break;
                    case 291:
                        Log.w("GEOL JAVA", "L_retry");
                        LicenseFailureDialog.msg = R.string.license_retry;
                        GeolAndroidActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                GeolAndroidActivity.this.showDialog(DIALOG_LICENSE_FAILURE);
                            }
                        });
                        break;
                    case 561:
                        Log.w("GEOL JAVA", "L_invalid");
                        LicenseFailureDialog.msg = R.string.license_wrong;
                        GeolAndroidActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                GeolAndroidActivity.this.showDialog(DIALOG_LICENSE_FAILURE);
                            }
                        });
                        break;
                    default:
                        Log.w("GEOL JAVA", "L_undefined");
                        break;
                    }
                }

                // Denials take the same path as allowances, so the reason code alone decides
                // whether the failure dialog appears.
                public void dontAllow(final int reason) {
                    allow(reason);
                }

                public void applicationError(final int errorCode) {
                    Log.w("GEOL JAVA", "Application error during licence checking : code = " + errorCode);
                    // Ends the whole process with status 0 instead of only finishing the activity.
                    System.exit(0);
                }
            };
            // Starts the asynchronous check; the callback above runs later with the outcome.
            lChecker.checkAccess(lCheckerCallback);
        }
        // License Check (end)
    }

    public void initView() {
        setContentView(R.layout.main);
        Log.w("GEOL JAVA", "Using main layout");
        // The game builds its view during onCreate(this); _view mirrors m_game.m_view and stays
        // null if none was built.
        m_game.onCreate(this);
        _view = m_game.m_view;
        if (_view == null) {
            Log.w("GEOL JAVA", "view is null");
        } else {
            // Focus goes to the game view so key input reaches it.
            _view.requestFocus();
        }
    }

    /**
     * Android implementation of YAPI_PlayVideo
     * 
     * @param file
     * @param mode
     * @param larg
     * @param haut
     * @param offx
     * @param offy
     */
    public static void playfilm(final String file, final int mode, final int larg, final int haut, final int offx, final int offy) {
        // Geometry goes into statics first because the UI-thread runnable below and later
        // surfaceChanged calls read it from there.
        _playing = true;
        Log.w("GEOL JAVA", "playfilm");
        _larg = larg;
        _haut = haut;
        _offx = offx;
        _offy = offy;
        if ((mode & Global.FI_ESC) == Global.FI_ESC) {
            Log.i("GEOL", "FI_ESC ACTIVATED");
        } else {
            Log.i("GEOL", "FI_ESC NOT ACTIVATED");
        }

        // YAPI_PlayVideo activity is called
        if (((mode & Global.FI_YOUTUBE) == Global.FI_YOUTUBE)) {
            _playing = false;
            _yplaying = true;
            final Intent yapi_intent = new Intent(_instance, YPlayerActivity.class);
            yapi_intent.putExtra("YAPI_MODE", mode);
            yapi_intent.putExtra("YAPI_VIDEO_ID", file);
            yapi_intent.putExtra("YAPI_WIDTH", larg);
            yapi_intent.putExtra("YAPI_HEIGHT", haut);
            yapi_intent.putExtra("YAPI_OFFSET_X", offx);
            yapi_intent.putExtra("YAPI_OFFSET_Y", offy);
            _instance.startActivity(yapi_intent);
            Log.i("GEOL", "YAPI Activity is started");
        }
        // YAPI_PlayVideo mediaplayer is called
        else {
            // Resizes, positions and shows the inline surface on the UI thread; for example larg
            // 640, haut 360, offx 20 and offy 40 give a 640 by 360 surface at x 20, y 40.
            _instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("GEOL JAVA", "SurfaceView changed");
                    final ViewGroup.LayoutParams lp = _surface.getLayoutParams();
                    lp.width = _larg;
                    lp.height = _haut;
                    _surface.setLayoutParams(lp);
                    _surface.setX(_offx);
                    _surface.setY(_offy);
                    _surface.setVisibility(SurfaceView.VISIBLE);
                }

            });
            try {
                // Created once and reused for later films; the activity becomes the completion
                // listener, so onCompletion hides the surface when a film ends.
                if (_player == null) {
                    _player = new MediaPlayerAnd(_instance);
                    _player._playerAnd.setOnCompletionListener(_instance);
                }
                _player.setParams(file, mode, larg, haut, offx, offy);

                // Queued after the layout runnable, so init receives the holder of a surface
                // already sized and made visible.
                _instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        _player.init(_surface.getHolder());
                    }

                });
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Plays a video in full screen
     * 
     * @param file
     * @param mode
     * @param larg
     * @param haut
     * @param offx
     * @param offy
     */
    public static void playfilmFullScreen(final String file, final int mode, final int larg, final int haut, final int offx, final int offy) {
        Log.w("GEOL JAVA", "playfilmFullScreen");
        // Launches GLSurfaceViewActivity with the file name and a flag for whether the FI_ESC bit
        // is set in mode.
        final Intent intent = new Intent(_instance, GLSurfaceViewActivity.class);
        intent.putExtra("_filename", file);
        intent.putExtra("_fi_esc", (mode & Global.FI_ESC) == Global.FI_ESC);
        _instance.startActivity(intent);
    }

    /**
     * 0 if no video currently played, 1 otherwise
     * 
     * @return
     */
    public static int getStatusFilm() {
        // Returns 1 while either the inline player or the YPlayerActivity path is marked active.
        if (!_playing && !_yplaying)
            return 0;
        return 1;
    }

    /**
     * Pause the current film
     */
    public static void pauseFilm() {
        Log.i("GEOL ACTIVITY", "pause film");
        // Requires _yplayer to be set while _yplaying is true; otherwise _player must exist, as
        // playfilm creates it.
        if (_yplaying) {
            _yplayer.pause();
        } else {
            _player._playerAnd.pause();
        }
    }

    /**
     * Resume the current film
     */
    public static void resumeFilm() {
        Log.i("GEOL ACTIVITY", "resume film");
        // Dispatches like pauseFilm, calling play on the YouTube player or start on the inline
        // player.
        if (_yplaying) {
            _yplayer.play();
        } else {
            _player._playerAnd.start();
        }
    }

    @Override
    public void onCompletion(final MediaPlayer player) {
        // Runs when the inline film ends: stops the player, clears _playing and hides the surface,
        // leaving _yplaying as it is.
        Log.w("GEOL JAVA", "MediaPlayerAnd::onCompletion");
        _player._playerAnd.stop();
        _playing = false;
        _surface.setVisibility(View.GONE);
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
        // Only the video surface (id 1) is handled; the stored geometry is re-applied and
        // visibility follows _playing, so a surface change between films keeps it hidden.
        if (getSurfaceId(holder) == 1) {

            _instance.runOnUiThread(new Runnable() {
                public void run() {
                    Log.e("GEOL JAVA", "SurfaceView changed");
                    final ViewGroup.LayoutParams lp = _surface.getLayoutParams();
                    lp.width = _larg;
                    lp.height = _haut;
                    _surface.setLayoutParams(lp);
                    _surface.setX(_offx);
                    _surface.setY(_offy);
                    if (_playing)
                        _surface.setVisibility(SurfaceView.VISIBLE);
                    else
                        _surface.setVisibility(SurfaceView.GONE);
                }

            });
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent e) {
        // Once a player exists, any touch on the activity stops inline playback and hides the
        // surface whatever the mode; the event is always consumed.
        if (_player != null) {
            _player._playerAnd.stop();
            _playing = false;
            _surface.setVisibility(View.GONE);
        }
        return true;
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        if (getSurfaceId(holder) == 1) {
            Log.e("GEOL JAVA", "SurfaceView created");
        }
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
        if (getSurfaceId(holder) == 1) {
            Log.e("GEOL JAVA", "SurfaceView destroyed");
        }
    }

    /**
     * Maps a holder to 1 for the inline video surface, 2 for the game view and 0 otherwise; the
     * video surface is checked first, and _view must be non-null when that check fails.
     */
    private int getSurfaceId(final SurfaceHolder holder) {

        if (holder.equals(_surface.getHolder())) {
            return 1;
        } else if (holder.equals(_view.getHolder())) {
            return 2;
        }
        return 0;
    }

    /**
     * Implemented in native code, which receives the file path passed in.
     */
    private native void nativeSetSelectedFilePath(String filePath);

}
