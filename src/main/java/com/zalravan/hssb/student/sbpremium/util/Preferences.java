/*
 * Wraps one private SharedPreferences file with typed setters and getters for the app's settings:
 * customer and consent state, study options and counters, and the current network state. Each
 * setter opens its own editor and calls apply(), which updates the in-memory values at once and
 * writes to disk in the background. Each getter reads with a fixed default when the key is absent.
 * The getters for the public keys take a SharedPreferences rather than a Context, so code that
 * already holds one, such as a change listener registered on getPref, can read the value directly.
 */
package com.zalravan.hssb.student.sbpremium.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings, all in one SharedPreferences file. */
public class Preferences {

    /**
     * Changing this name points every getter at a different, empty file, so all settings fall back
     * to their defaults.
     */
    public static final String PREF_NAME = "sbpremium_pref";

    // keys that listeners watch (BaseActivity, DownloadServiceAgent)
    public static final String KEY_WIFI_LEVEL = "WifiLevel";
    /**
     * These keys are public so a change listener can compare the key it receives against them; the
     * keys below are reached only through this class.
     */
    public static final String KEY_NETWORK_TYPE = "NetworkType";
    public static final String KEY_USE_DATA_NETWORK = "UseDataNetwork";
    public static final String KEY_DOWNLOAD_ON_DATA_NETWORK = "DownloadOnUseDataNetwork";
    public static final String KEY_STUDYING = "Studying";

    private static final String KEY_SHOW_NOTI = "ShowNoti";
    private static final String KEY_CUSTOMER_NO = "CustomerNo";
    private static final String KEY_CUSTOMER_NAME = "CustomerName";
    private static final String KEY_SHOW_USE_AGREE = "IsShowUseAgree";
    private static final String KEY_USE_AGREE = "UseAgree";
    private static final String KEY_EXP_DB_VERSION = "ExpDBVersion";
    private static final String KEY_SYNC_SUCCESS = "SyncSuccess";
    private static final String KEY_LOGIN_CNT = "LoginCnt";
    private static final String KEY_STUDY_ECHO_VOLUME = "StudyEchoVolume";
    private static final String KEY_SHOW_LEARNING_GUIDE = "ShowLearningGuide";
    private static final String KEY_OFFLINE_STUDY_CNT = "OfflineStudyCnt";

    /**
     * MODE_PRIVATE keeps the file readable only by this app; all getters and setters go through
     * this one file.
     */
    public static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A fresh editor per setter means each value is applied on its own; two settings changed one
     * after the other are two separate writes.
     */
    private static SharedPreferences.Editor edit(Context context) {
        return getPref(context).edit();
    }

    /** The date ("yyyy-MM-dd") until which the notices stay hidden, "" to show them. */
    public static void setShowNoti(Context context, String date) {
        // apply() does not report failure and returns before the disk write, so a read right after
        // sees the new value from memory.
        edit(context).putString(KEY_SHOW_NOTI, date).apply();
    }

    public static String getIsShowNoti(Context context) {
        // The default "" means notices are shown when nothing has been stored yet.
        return getPref(context).getString(KEY_SHOW_NOTI, "");
    }

    public static void setStudying(Context context, boolean studying) {
        edit(context).putBoolean(KEY_STUDYING, studying).apply();
    }

    public static boolean getStudying(SharedPreferences pref) {
        // Reads from the SharedPreferences passed in, which should be the one from getPref for the
        // key to be found.
        return pref.getBoolean(KEY_STUDYING, false);
    }

    public static void setCustomerNo(Context context, int customerNo) {
        edit(context).putInt(KEY_CUSTOMER_NO, customerNo).apply();
    }

    public static int getCustomerNo(Context context) {
        // 0 is returned both when no customer was stored and when 0 was stored; the two cases
        // cannot be told apart here.
        return getPref(context).getInt(KEY_CUSTOMER_NO, 0);
    }

    public static void setCustomerName(Context context, String name) {
        edit(context).putString(KEY_CUSTOMER_NAME, name).apply();
    }

    /** Whether the consent box for device information has been shown already. */
    public static boolean getIsShowUseAgree(Context context) {
        // Defaults to false, so on a fresh install the consent box counts as not yet shown.
        return getPref(context).getBoolean(KEY_SHOW_USE_AGREE, false);
    }

    public static void setIsShowUseAgree(Context context, boolean shown) {
        edit(context).putBoolean(KEY_SHOW_USE_AGREE, shown).apply();
    }

    public static void setUseAgree(Context context, boolean agree) {
        edit(context).putBoolean(KEY_USE_AGREE, agree).apply();
    }

    public static void setExpDBVersion(Context context, String version) {
        edit(context).putString(KEY_EXP_DB_VERSION, version).apply();
    }

    public static String getExpDBVersion(Context context) {
        // An empty string means no version has been recorded yet.
        return getPref(context).getString(KEY_EXP_DB_VERSION, "");
    }

    /** 4 = Wi-Fi connected, -1 = mobile connected, 0 = none. */
    public static void setWifiSignalLevel(Context context, int level) {
        edit(context).putInt(KEY_WIFI_LEVEL, level).apply();
    }

    public static int getWifiSignalLevel(SharedPreferences pref) {
        // The default 0 matches the "none" value of the level comment above, so a missing key
        // reads as no connection.
        return pref.getInt(KEY_WIFI_LEVEL, 0);
    }

    /** ConnectivityManager.TYPE_* of the connected network, -1 for none. */
    public static void setNetworkType(Context context, int type) {
        edit(context).putInt(KEY_NETWORK_TYPE, type).apply();
    }

    public static void setUseDataNetwork(Context context, boolean use) {
        edit(context).putBoolean(KEY_USE_DATA_NETWORK, use).apply();
    }

    public static boolean getUseDataNetwork(SharedPreferences pref) {
        // Both data-network flags default to false until a setter has stored a value.
        return pref.getBoolean(KEY_USE_DATA_NETWORK, false);
    }

    public static boolean getDownloadOnDataNetwork(SharedPreferences pref) {
        return pref.getBoolean(KEY_DOWNLOAD_ON_DATA_NETWORK, false);
    }

    public static void setDownloadOnDataNetwork(Context context, boolean download) {
        edit(context).putBoolean(KEY_DOWNLOAD_ON_DATA_NETWORK, download).apply();
    }

    public static void setSyncSuccess(Context context, boolean success) {
        edit(context).putBoolean(KEY_SYNC_SUCCESS, success).apply();
    }

    public static int getLoginCnt(Context context) {
        // Stored as a plain int; counting up is left to the caller, which reads, adds and writes
        // it back.
        return getPref(context).getInt(KEY_LOGIN_CNT, 0);
    }

    public static void setLoginCnt(Context context, int count) {
        edit(context).putInt(KEY_LOGIN_CNT, count).apply();
    }

    /** Echo volume of the study screens in percent (0 = off). */
    public static int getStudyEchoVolume(Context context) {
        return getPref(context).getInt(KEY_STUDY_ECHO_VOLUME, 0);
    }

    public static void setStudyEchoVolume(Context context, int percent) {
        edit(context).putInt(KEY_STUDY_ECHO_VOLUME, percent).apply();
    }

    public static boolean getShowLearningGuide(Context context) {
        // Unlike the other flags this one defaults to true, so the guide shows until it is
        // switched off.
        return getPref(context).getBoolean(KEY_SHOW_LEARNING_GUIDE, true);
    }

    public static void setShowLearningGuide(Context context, boolean show) {
        edit(context).putBoolean(KEY_SHOW_LEARNING_GUIDE, show).apply();
    }

    public static int getOfflineStudyCnt(Context context) {
        // Default 0; the caller reads, changes and stores it with setOfflineStudyCnt.
        return getPref(context).getInt(KEY_OFFLINE_STUDY_CNT, 0);
    }

    public static void setOfflineStudyCnt(Context context, int count) {
        edit(context).putInt(KEY_OFFLINE_STUDY_CNT, count).apply();
    }
}
