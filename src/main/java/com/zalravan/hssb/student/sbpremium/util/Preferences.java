package com.zalravan.hssb.student.sbpremium.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings, all in one SharedPreferences file. */
public class Preferences {

    public static final String PREF_NAME = "sbpremium_pref";

    public static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
