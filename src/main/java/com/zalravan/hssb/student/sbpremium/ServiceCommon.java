/*
 * Holds the app's shared state as plain static fields that any thread can read or write, with no
 * locking. setServerUrl and setPaths fill the address and path fields from a Context. Until they
 * run, those fields are empty strings, so any code that builds a URL or file name from them needs
 * both calls first. setPaths also writes the local-file pattern into ContentsUtil, which ties that
 * class's paths to the same root folder.
 */
package com.zalravan.hssb.student.sbpremium;

import android.content.Context;

import com.zalravan.hssb.student.sbpremium.util.Preferences;

import java.io.File;

/** Process-wide state of the app: the logged-in customer, the modes, the server addresses and the local paths. */
public class ServiceCommon {

    /** Preference that holds the server's base address; every address below derives from it. */
    public static final String PREF_SERVER_URL = "ServerUrl";

    public static boolean IS_EXP = false;
    public static boolean IS_EXPERIENCES = false;
    public static boolean IS_REVIEW = false;
    public static boolean IS_CONTENTS_TEST = false;
    public static boolean IS_LAUNCHER = false;
    public static boolean IS_LTE_USED = false;
    public static boolean IS_SOFTKEY = false;
    public static boolean IS_GUIDE_SHOWN = false;
    public static boolean isEndApp = false;

    public static String CUSTOMER_ID = "";
    public static String CUSTOMER_PW = "";
    public static int CUSTOMER_NO = 0;
    public static String CUSTOMER_NAME = "";
    public static String DEVICE_ID = "";
    public static String MODEL_NAME = "";
    public static String YOONIVERCITY_ID = "";
    public static String YOONIVERCITY_PWD = "";

    /**
     * Written by the recorder thread on each read as a 0..100 peak level and reset to 0 when
     * recording ends.
     */
    public static int RECORD_VOLUME = 0;
    public static int EXP_PROGRAM_INDEX = -1;
    public static String TODAY_STUDY_THUMNAIL = "";

    // server addresses, set by setServerUrl
    public static String SERVER_URL = "";
    public static String API_URL = "";
    public static String CONTENTS_URL = "";
    public static String SCORING_URL = "";
    public static String NOTIFICATION_URL = "";
    public static String URGENT_NOTIFICATION_URL = "";
    public static String EXP_DB_SERVER_PATH = "";
    public static String EXP_DB_VERSION_PATH = "";

    // local paths, set by setPaths; directories end with "/"
    public static String CONTENTS_PATH = "";
    public static String STUDY_CONTENT_PATH = "";
    public static String AUDIO_RECORD_PATH = "";
    public static String EXAM_RECORD_PATH = "";
    public static String EXAM_RECORD_UPLOAD_PATH = "";
    public static String DB_BACK_UP_PATH = "";
    public static String EXP_DB_DIR_PATH = "";
    public static String EXP_DB_PATH = "";

    /** Derives every server address from the ServerUrl preference (default: the server on this machine). */
    public static void setServerUrl(Context context) {
        String base = Preferences.getPref(context).getString(PREF_SERVER_URL,
                context.getString(R.string.default_server_url));
        // A base without a trailing slash gets one, so each suffix below is joined with exactly
        // one separator. A base that already ends in "/" is kept as it is, which avoids a double
        // slash.
        if (!base.endsWith("/")) base += "/";
        SERVER_URL = base;
        API_URL = base + "api/";
        CONTENTS_URL = base + "contents/";
        // Unlike API_URL and CONTENTS_URL, this address and the ones after it name single
        // resources, so they have no trailing slash.
        SCORING_URL = base + "asr/score";
        NOTIFICATION_URL = base + "notice/general.html";
        URGENT_NOTIFICATION_URL = base + "notice/urgent.html";
        EXP_DB_SERVER_PATH = base + "exp/study_exp.db";
        EXP_DB_VERSION_PATH = base + "exp/version.json";
    }

    /** Sets the local folders under the app's external files folder. */
    public static void setPaths(Context context) {
        // getExternalFilesDir returns null when external storage is not available. Falling back to
        // the internal files folder keeps root non-null, so every path below is always set.
        File root = context.getExternalFilesDir(null);
        if (root == null) root = context.getFilesDir();
        CONTENTS_PATH = root.getPath() + "/";
        STUDY_CONTENT_PATH = CONTENTS_PATH + "study/";
        AUDIO_RECORD_PATH = CONTENTS_PATH + "record/audio/";
        EXAM_RECORD_PATH = CONTENTS_PATH + "record/exam/";
        EXAM_RECORD_UPLOAD_PATH = CONTENTS_PATH + "record/upload/";
        DB_BACK_UP_PATH = CONTENTS_PATH + "backup/";
        // Unlike the other folders, this one has no trailing slash, so EXP_DB_PATH adds the "/"
        // itself.
        EXP_DB_DIR_PATH = CONTENTS_PATH + "exp";
        EXP_DB_PATH = EXP_DB_DIR_PATH + "/study_exp.db";
        // Must run after STUDY_CONTENT_PATH is set. The pattern takes six integers; for example,
        // 1,2,3,4,5,6 gives STUDY_CONTENT_PATH + "1/2/3/4_5_6".
        com.zalravan.hssb.student.sbpremium.util.ContentsUtil.CONTENT_LOCAL_FILE_PREFIX = STUDY_CONTENT_PATH + "%d/%d/%d/%d_%d_%d";
    }
}
