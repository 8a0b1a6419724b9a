/*
 * Gathers helpers the app calls from many places. They share two pieces of static state: the
 * server clock offset that syncServerTime stores and the no-argument getCurrent* formatters add to
 * the device clock, and the two fonts that setGlobalFont loads from the assets on first use.
 * Network checks read the connectivity service; with the data setting on, they also record in
 * EtcData whether mobile data is in use. Device checks read Build fields and platform services,
 * and many return empty strings or false when the platform refuses. File helpers work under
 * ServiceCommon's paths, which getExternalFilesDir sets, and the logging pair sends one line to
 * the system log, the caller's log4j logger and, for sendLog, Crashlytics.
 */
package com.zalravan.hssb.student.sbpremium.util;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalravan.hssb.student.sbpremium.ServiceCommon;
import com.zalravan.hssb.student.sbpremium.data.ErrorData;
import com.zalravan.hssb.student.sbpremium.data.EtcData;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Static helpers of the app: dates (server-corrected), network state, device facts, files, logging. */
public class CommonUtil {

    private static final String TAG = "CommonUtil";
    /**
     * Shared by the server-time parser, getCurrentDateTime and dbDateToEasyLoginDate, so the
     * server string and local stamps use the same layout.
     */
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    /**
     * Preference key of the generated fallback id in getDeviceId; changing it gives every device
     * without ANDROID_ID a new id.
     */
    private static final String PREF_DEVICE_ID = "DeviceId";

    /** Server clock minus device clock in ms, set by syncServerTime. */
    private static long sServerTimeOffset = 0;
    /**
     * Loaded lazily by setGlobalFont, with sTypeface for bold text and sTypeface2 for the rest;
     * both stay null until the assets load.
     */
    private static Typeface sTypeface, sTypeface2;

    // ---- dates -------------------------------------------------------------------------------

    private static String now(String pattern) {
        // Locale.US keeps the digits ASCII whatever the device language, and a new
        // SimpleDateFormat per call avoids sharing that non-thread-safe class. Example: a device
        // clock of 10:00:00 with an offset of +90000 ms gives 10:01:30.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(System.currentTimeMillis() + sServerTimeOffset));
    }

    /** "yyyy-MM-dd HH:mm:ss" of the server-corrected clock. */
    public static String getCurrentDateTime() {
        return now(DATE_TIME);
    }

    public static String getCurrentYYYYMMDDHHMMSS() {
        return now("yyyyMMddHHmmss");
    }

    public static String getCurrentYYYYMMDD() {
        return now("yyyyMMdd");
    }

    public static String getCurrentYYYYMMDD2() {
        return now("yyyy-MM-dd");
    }

    public static String getCurrentYYYYMMDD2(Calendar calendar) {
        // Formats the calendar's own time as is, without the server offset.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }

    /** Stores the offset of the server time ("yyyy-MM-dd HH:mm:ss") that getCurrentDateTime applies. */
    public static void syncServerTime(String serverTime, Context context) throws ParseException {
        // A string not in DATE_TIME form throws ParseException here and leaves the previous offset
        // in place.
        Date server = new SimpleDateFormat(DATE_TIME, Locale.US).parse(serverTime);
        // The offset is positive when the server is ahead: server 12:00:05 against device 12:00:00
        // stores 5000, which now() then adds. The parser uses the device's default time zone, so
        // both sides are read in the same zone.
        sServerTimeOffset = server.getTime() - System.currentTimeMillis();
        Log.i(TAG, "server time offset " + sServerTimeOffset + " ms");
    }

    /**
     * Whether a date ("yyyy-MM-dd") that was stored {@code days} days ahead has been reached:
     * true when it is empty or unreadable, or today is that date or later.
     */
    public static boolean isDiffOfDate(String date, int days) {
        // An empty or missing value means no date was stored, so the wait counts as over.
        if (date == null || date.isEmpty()) return true;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Non-lenient parsing rejects dates such as 2024-02-30 instead of rolling them into March,
        // so they fall to the catch below.
        format.setLenient(false);
        try {
            // Reformatting the parsed date gives the same padded yyyy-MM-dd form as today's
            // string, so string order matches date order. A stored 2024-03-05 against today
            // 2024-03-04 compares negative, which is false; from 2024-03-05 on it is true.
            return getCurrentYYYYMMDD2().compareTo(format.format(format.parse(date))) >= 0;
        } catch (ParseException e) {
            // An unreadable date also counts as reached.
            return true;
        }
    }

    /** "2024-01-05 15:21:09" → "2024.01.05오후03:21" (date 0-10, 오전/오후 10-12, time 12-17). */
    public static String dbDateToEasyLoginDate(String dbDate) {
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(new SimpleDateFormat(DATE_TIME, Locale.US).parse(dbDate));
            // A Korean morning or afternoon word replaces the AM/PM marker, and the 12-hour hh
            // pattern below gives 03 for 15:21.
            String ampm = c.get(Calendar.AM_PM) == Calendar.AM ? "오전" : "오후";
            return new SimpleDateFormat("yyyy.MM.dd", Locale.US).format(c.getTime()) + ampm
                    + new SimpleDateFormat("hh:mm", Locale.US).format(c.getTime());
        } catch (ParseException | NullPointerException e) {
            // A null or malformed input yields an empty string instead of an exception.
            return "";
        }
    }

    /** "mm:ss" of a time in ms. */
    public static String convMsecToMinSec(int msec) {
        // Negative input is clamped to zero, and integer division drops the milliseconds: 125999
        // gives 125 s, shown as 02:05. Minutes are not capped at 59, so 3600000 gives 60:00.
        int sec = Math.max(msec, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", sec / 60, sec % 60);
    }

    /** "mm:ss.mmm" of a time in ms. */
    public static String convMsecToMinSecMsec(int msec) {
        // Appends the remainder under a second: 125999 becomes 02:05.999.
        return convMsecToMinSec(msec) + String.format(Locale.US, ".%03d", Math.max(msec, 0) % 1000);
    }

    /** "a.b.c" → a comparable number (a*10^6 + b*10^3 + c), -1 when it is not such a version. */
    public static int getVersionValue(String version) {
        if (version == null) return -1;
        // split drops trailing empty strings, so "1.2." reads as 1.2, and a missing minor or patch
        // part counts as 0. An empty string fails parseInt and gives -1.
        String[] parts = version.trim().split("\\.");
        // More than three parts is rejected rather than truncated.
        if (parts.length > 3) return -1;
        int value = 0;
        try {
            for (int i = 0; i < 3; i++) {
                int n = i < parts.length ? Integer.parseInt(parts[i]) : 0;
                // Each part must fit three digits so that parts cannot overlap. 1.2.3 becomes
                // 1002003 and 2.0 becomes 2000000, so a greater version gives a greater number.
                if (n < 0 || n > 999) return -1;
                value = value * 1000 + n;
            }
        } catch (NumberFormatException e) {
            return -1;
        }
        return value;
    }

    // ---- network -----------------------------------------------------------------------------

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not connected counts as none.
        return info != null && info.isConnected() ? info : null;
    }

    public static boolean isAvailableNetwork(Context context) {
        return isAvailableNetwork(context, false);
    }

    /**
     * false: any connected network. true: Wi-Fi or Ethernet, or mobile data when the user allows
     * it ("UseDataNetwork"); EtcData.mIsLTE then tells that it is mobile data.
     */
    public static boolean isAvailableNetwork(Context context, boolean useDataSetting) {
        NetworkInfo info = activeNetwork(context);
        // Without the data setting, any connection passes and mIsLTE is left untouched.
        if (!useDataSetting) return info != null;
        boolean mobile = info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
        // Non-mobile types pass at once; mobile data passes only with the user preference on.
        boolean allowed = info != null && (!mobile || Preferences.getUseDataNetwork(Preferences.getPref(context)));
        // Written on every call made with the data setting, so a later check on Wi-Fi resets it to
        // false.
        EtcData.getInstance().mIsLTE = allowed && mobile;
        return allowed;
    }

    /** Posts what=260 (usable) or 261 (not usable) with arg1=requestId to the handler. */
    public static void isAvailableNetwork(Context context, boolean useDataSetting, Handler handler, int requestId) {
        boolean available = isAvailableNetwork(context, useDataSetting);
        // The check runs on the calling thread. The reply carries the outcome in what and the
        // caller's id in arg1, so one handler can tell replies apart.
        handler.sendMessage(handler.obtainMessage(available ? 260 : 261, requestId, 0));
    }

    private static boolean isConnected(Context context, int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getNetworkInfo(type);
        // Checks one transport type, unlike activeNetwork, which looks only at the active network.
        return info != null && info.isConnected();
    }

    public static boolean isEthernetConnected(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_ETHERNET);
    }

    public static boolean isLTEConnected(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_MOBILE);
    }

    public static boolean isBluetoothEnabled(Context context) {
        try {
            BluetoothManager bm = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter adapter = bm == null ? null : bm.getAdapter();
            // A missing adapter, as on devices without Bluetooth, counts as disabled.
            return adapter != null && adapter.isEnabled();
        } catch (SecurityException e) {
            // Thrown when the platform denies the query for lack of permission; treated as
            // disabled.
            return false;
        }
    }

    /** Loads an image from the address into the view; the placeholder shows until then or on failure. */
    public static void downloadImage(Context context, final String url, final ImageView target, int placeholderResId,
                                     boolean option1, boolean option2) {
        // The placeholder is set on the calling thread, which must be the UI thread because it
        // touches the view.
        target.setImageResource(placeholderResId);
        if (url == null || url.isEmpty()) return;
        // Each call starts a new plain thread for the blocking download.
        new Thread(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                // Ten seconds each for connect and read bound how long the thread can wait.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                try (InputStream in = conn.getInputStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // A stream that does not decode gives null and leaves the placeholder. The
                    // bitmap goes to the view through post because views may only change on the UI
                    // thread.
                    if (bitmap != null) target.post(() -> target.setImageBitmap(bitmap));
                } finally {
                    conn.disconnect();
                }
            } catch (IOException e) {
                // Network failures and HTTP error codes, which make getInputStream throw, are only
                // logged, and the placeholder stays.
                Log.w(TAG, "image " + url + ": " + e);
            }
        }, "downloadImage").start();
    }

    // ---- device ------------------------------------------------------------------------------

    public static boolean isQ7Device() {
        // Model strings are compared exactly here, while the other model checks ignore case.
        return "Q7".equals(Build.MODEL) || "Q711L1BC_OGS".equals(Build.MODEL);
    }

    public static boolean isSMT330Device() {
        return "SM-T330".equalsIgnoreCase(Build.MODEL);
    }

    public static boolean isLGDevice() {
        return "LGE".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isYS25Device() {
        return "YS25".equalsIgnoreCase(Build.MODEL);
    }

    public static boolean isYS25RDevice() {
        return "YS25R".equalsIgnoreCase(Build.MODEL);
    }

    /** Whether the device has on-screen navigation keys. */
    public static boolean hasSoftKeys(Context context) {
        // Reports soft keys only when the device has neither a hardware menu key nor a hardware
        // back key.
        return !ViewConfiguration.get(context).hasPermanentMenuKey()
                && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    }

    public static boolean checkSoftkey(Context context) {
        return hasSoftKeys(context);
    }

    /** Width in px that the navigation keys take from the screen. */
    public static int getSoftKeyWidth(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        display.getRealMetrics(real);
        display.getMetrics(usable);
        // Real metrics include the navigation bar and plain metrics exclude it. The difference is
        // the bar's width when it sits at the side, and 0 when it sits at the bottom, where it
        // takes height instead.
        return Math.max(0, real.widthPixels - usable.widthPixels);
    }

    public static boolean isLargerThan9Inches(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        double w = dm.widthPixels / (double) dm.xdpi;
        double h = dm.heightPixels / (double) dm.ydpi;
        // The diagonal in inches comes from pixels over dots per inch on each axis. For example,
        // 1920/224 by 1200/224 is about 8.6 by 5.4 inches, a diagonal of about 10.1, so the result
        // is true.
        return Math.sqrt(w * w + h * h) >= 9.0;
    }

    /** A system property such as "ro.serialno", "" when it cannot be read. */
    public static String getDeviceInfo(String key) {
        try {
            // android.os.SystemProperties is hidden from the public SDK, so it is reached through
            // reflection; its get returns an empty string for an unknown key.
            Object value = Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key);
            return value == null ? "" : value.toString();
        } catch (ReflectiveOperationException | RuntimeException e) {
            return "";
        }
    }

    public static String getAppVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName can be unset, hence the null check.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** This device's stable id (ANDROID_ID, else an id made once and kept in the preferences). */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null && !id.isEmpty()) return id;
        // The lock keeps two threads from both finding the preference empty and saving different
        // ids.
        synchronized (CommonUtil.class) {
            id = Preferences.getPref(context).getString(PREF_DEVICE_ID, "");
            if (id.isEmpty()) {
                // Sixteen hex characters taken from a random UUID, the same length as a usual
                // ANDROID_ID.
                id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                // apply writes in the background, but the in-memory preferences see the new value
                // at once, so later calls return the same id.
                Preferences.getPref(context).edit().putString(PREF_DEVICE_ID, id).apply();
            }
            return id;
        }
    }

    /** The line's phone number, "" when there is none or it may not be read. */
    public static String getPhoneNumber(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm == null ? null : tm.getLine1Number();
            return number == null ? "" : number;
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * Package visibility rules on newer Android can make an installed app look absent unless the
     * manifest declares it.
     */
    public static boolean checkInstalledPackage(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Whether this app's process is in the foreground. */
    public static boolean isHSSBForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A null process list, which the platform can return, counts as not in the foreground.
        if (am == null || am.getRunningAppProcesses() == null) return false;
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            // Only this process's own entry is read; if it is not in the list, the result is
            // false.
            if (info.pid == Process.myPid()) {
                // Only IMPORTANCE_FOREGROUND counts, so a visible but unfocused process gives
                // false.
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    // ---- views -------------------------------------------------------------------------------

    /** Gives every TextView under root the app's font: the extra-bold one for bold text. */
    public static void setGlobalFont(Context context, View root) {
        if (context == null || root == null) return;
        // The fonts load on the first call and the typefaces are then reused. A load failure is
        // logged, and the views keep their fonts.
        if (sTypeface == null) {
            try {
                sTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/nanumsquareroundeb.ttf");
                sTypeface2 = Typeface.createFromAsset(context.getAssets(), "fonts/nanumsquareroundb.ttf");
            } catch (RuntimeException e) {
                Log.w(TAG, "fonts: " + e);
                return;
            }
        }
        if (root instanceof TextView) {
            TextView tv = (TextView) root;
            // Boldness comes from the current typeface, so bold text in the layout gets the
            // extra-bold file and all other text gets the other file.
            boolean bold = tv.getTypeface() != null && tv.getTypeface().isBold();
            tv.setTypeface(bold ? sTypeface : sTypeface2);
        } else if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            // Recurses through every child, so nested groups at any depth are covered; EditText
            // and Button are TextViews and get the font too.
            for (int i = 0; i < group.getChildCount(); i++) setGlobalFont(context, group.getChildAt(i));
        }
    }

    /** The layouts are sized in dp/sp, which the platform already scales to the screen. */
    public static void setSizeLayout(Context context, View root) {
    }

    // ---- files -------------------------------------------------------------------------------

    /** Sets ServiceCommon's local paths and returns the content root. */
    public static File getExternalFilesDir(Context context) {
        // setPaths runs on every call, so the path fields are filled before CONTENTS_PATH is read.
        ServiceCommon.setPaths(context);
        return new File(ServiceCommon.CONTENTS_PATH);
    }

    public static boolean makeDirs(String path) {
        File dir = new File(path);
        // True when the folder already exists or was made; false when a file sits at that path.
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Makes the folder with a ".nomedia" file, so the media scanner skips it. */
    public static void makeNomedia(String dirPath) {
        // If the folder cannot be made, createNewFile throws and only a warning is logged. An
        // existing .nomedia makes createNewFile return false quietly.
        makeDirs(dirPath);
        try {
            new File(dirPath, ".nomedia").createNewFile();
        } catch (IOException e) {
            Log.w(TAG, "nomedia: " + e);
        }
    }

    public static boolean deleteDirectory(File dir) {
        // listFiles gives null for a plain file or an unreadable folder, so such a path goes
        // straight to delete.
        File[] children = dir.listFiles();
        if (children != null) {
            // Children go first because delete fails on a non-empty folder. Their results are
            // ignored, so a failure shows only as false from the outer delete.
            for (File child : children) deleteDirectory(child);
        }
        return dir.delete();
    }

    /** Extracts the zip file into outDir. */
    public static boolean unzip(String zipPath, String outDir) throws IOException {
        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                File file = new File(outDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are made for each file because archives need not list folder
                // entries before their files.
                file.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(file)) {
                    // transferTo copies only the current entry, because ZipInputStream reports end
                    // of stream at each entry's end.
                    zin.transferTo(os);
                }
            }
        }
        // Failures surface as IOException, so the result is true whenever the method returns
        // normally.
        return true;
    }

    public static boolean saveJsonToFile(Context context, String fileName, JSONObject json) {
        try {
            // Files.write replaces an existing file's content. The file lives in the app's private
            // files folder.
            Files.write(new File(context.getFilesDir(), fileName).toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            Log.e(TAG, "save " + fileName + ": " + e);
            return false;
        }
    }

    /** The JSON kept in the file, null when it is missing or unreadable. */
    public static JSONObject loadJsonFromFile(Context context, String fileName) {
        try {
            // Reads the whole file as UTF-8, the same encoding saveJsonToFile writes.
            return new JSONObject(new String(Files.readAllBytes(new File(context.getFilesDir(), fileName).toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    public static boolean isKorean(String text) {
        // Matches when any character lies in the Hangul syllables, Hangul Jamo or Hangul
        // compatibility Jamo blocks, so "abc가" is true.
        return text != null && text.matches(".*[\\uAC00-\\uD7A3\\u1100-\\u11FF\\u3130-\\u318F].*");
    }

    public static boolean isNum(String text) {
        // \d+ needs at least one digit, so an empty string is false; a sign or decimal point also
        // fails.
        return text != null && text.matches("\\d+");
    }

    // ---- logging -----------------------------------------------------------------------------

    public static void configureLog4j() {
        // Skips configuration while the application context is still null.
        Context context = AnalyticsSampleApp.getAppContext();
        if (context != null) Log4jHelper.configure(context);
    }

    /** Writes an error line to the file log (through the caller's logger) and to the system log. */
    public static void writeLog(Context context, Logger logger, String msg) {
        // String.valueOf keeps a null message from reaching the system log call as null.
        android.util.Log.e(TAG, String.valueOf(msg));
        // With a null logger, the line still goes to the system log.
        if (logger != null) logger.error(msg);
    }

    /** writeLog, and the line with the device's log form goes to the crash-report service. */
    public static void sendLog(Context context, Logger logger, String msg) {
        writeLog(context, logger, msg);
        // ErrorData.mLogForm prefixes the line, so crash reports carry the device's log form.
        FirebaseCrashlytics.getInstance().log(ErrorData.mLogForm + " " + msg);
    }
}
