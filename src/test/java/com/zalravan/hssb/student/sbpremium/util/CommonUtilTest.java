/*
 * Unit tests for CommonUtil's parsing, date and network helpers and for the Preferences keys and
 * values they rely on. Several helpers keep static or process-wide state: the server time offset,
 * EtcData's network flag and the shared preferences. So the tests reset what they change, or check
 * only values they wrote themselves. The network tests set the active connection through the
 * shadow ConnectivityManager.
 */
package com.zalravan.hssb.student.sbpremium.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.zalravan.hssb.student.sbpremium.data.EtcData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void versionValuesCompareNumerically() {
        // Components compare as numbers, not text: 9 < 10 in the second place orders 1.9.9 before
        // 1.10.0.
        assertTrue(CommonUtil.getVersionValue("1.9.9") < CommonUtil.getVersionValue("1.10.0"));
        // A missing component counts as 0: 1.2 sorts below 1.2.1 and equals 2.0.0 in the 2.0 case.
        // Empty, null or non-numeric input gives -1.
        assertTrue(CommonUtil.getVersionValue("1.2") < CommonUtil.getVersionValue("1.2.1"));
        assertEquals(CommonUtil.getVersionValue("2.0"), CommonUtil.getVersionValue("2.0.0"));
        assertEquals(-1, CommonUtil.getVersionValue(""));
        assertEquals(-1, CommonUtil.getVersionValue(null));
        assertEquals(-1, CommonUtil.getVersionValue("1.0.beta"));
    }

    @Test
    public void noticeDateHidesUntilItIsReached() {
        Calendar day = Calendar.getInstance();
        // Unparsable dates and today's date both return true; three days ahead returns false;
        // after the -4 step, a date one day back returns true again.
        assertTrue(CommonUtil.isDiffOfDate("", 3));
        assertTrue(CommonUtil.isDiffOfDate("garbage", 3));
        assertTrue(CommonUtil.isDiffOfDate(CommonUtil.getCurrentYYYYMMDD2(day), 3));
        day.add(Calendar.DATE, 3);
        assertFalse(CommonUtil.isDiffOfDate(CommonUtil.getCurrentYYYYMMDD2(day), 3));
        day.add(Calendar.DATE, -4);
        assertTrue(CommonUtil.isDiffOfDate(CommonUtil.getCurrentYYYYMMDD2(day), 3));
    }

    @Test
    public void serverTimeOffsetMovesTheAppClock() throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Calendar ahead = Calendar.getInstance();
        ahead.add(Calendar.HOUR_OF_DAY, 2);
        try {
            CommonUtil.syncServerTime(f.format(ahead.getTime()), context);
            long diff = f.parse(CommonUtil.getCurrentDateTime()).getTime() - System.currentTimeMillis();
            assertTrue(diff > 7190_000 && diff < 7210_000);
        } finally {
            // Resyncs to the current time so the static offset does not shift the clock for other
            // tests.
            CommonUtil.syncServerTime(f.format(Calendar.getInstance().getTime()), context);
        }
    }

    @Test
    public void easyLoginDateHasItsFixedPositions() {
        // The 12-hour clock drops the seconds: 15:21:09 becomes PM 03:21. Characters 0 to 10 hold
        // the date, and characters 10 to 17 hold the AM/PM marker and the time. Midnight 00:05
        // shows as AM 12:05, and unparsable input gives "".
        String pm = CommonUtil.dbDateToEasyLoginDate("2024-01-05 15:21:09");
        assertEquals("2024.01.05오후03:21", pm);
        assertEquals("2024.01.05", pm.substring(0, 10));
        assertEquals("오전12:05", CommonUtil.dbDateToEasyLoginDate("2024-01-05 00:05:00").substring(10, 17));
        assertEquals("", CommonUtil.dbDateToEasyLoginDate("not a date"));
    }

    @Test
    public void preferenceKeysAreTheOnesTheListenersWatch() {
        SharedPreferences pref = Preferences.getPref(context);
        List<String> keys = new ArrayList<>();
        SharedPreferences.OnSharedPreferenceChangeListener listener = (sp, key) -> keys.add(key);
        // The listener logs each changed key, to show which key names the Preferences setters
        // write.
        pref.registerOnSharedPreferenceChangeListener(listener);
        Preferences.setWifiSignalLevel(context, 3);
        Preferences.setNetworkType(context, 9);
        Preferences.setUseDataNetwork(context, true);
        Preferences.setStudying(context, true);
        pref.edit().putBoolean("DownloadOnUseDataNetwork", true).commit();
        // SharedPreferences delivers change callbacks on the main thread, so the looper is idled
        // before the keys are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("WifiLevel", "NetworkType", "UseDataNetwork", "Studying", "DownloadOnUseDataNetwork"), keys);
        assertEquals(3, Preferences.getWifiSignalLevel(pref));
        assertTrue(Preferences.getUseDataNetwork(pref) && Preferences.getStudying(pref) && Preferences.getDownloadOnDataNetwork(pref));
    }

    @Test
    public void mobileDataCountsOnlyWhenTheUserAllowsIt() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // On a connected mobile network, a check that does not require the user's permission
        // passes. A check that does require it passes only once UseDataNetwork is true.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        Preferences.setUseDataNetwork(context, false);
        assertTrue(CommonUtil.isAvailableNetwork(context, false));
        assertFalse(CommonUtil.isAvailableNetwork(context, true));
        Preferences.setUseDataNetwork(context, true);
        assertTrue(CommonUtil.isAvailableNetwork(context, true));
        // The network check also sets EtcData's mIsLTE: true on mobile, false on Wi-Fi. With no
        // active network, the check fails.
        assertTrue(EtcData.getInstance().mIsLTE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(CommonUtil.isAvailableNetwork(context, true));
        assertFalse(EtcData.getInstance().mIsLTE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(CommonUtil.isAvailableNetwork(context));
    }

    @Test
    public void resumedScreenTurnsOnTheNetworkPolling() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        SharedPreferences pref = Preferences.getPref(context);
        // The level must not already be 4, so the later 4 can only come from the polling.
        assertTrue(Preferences.getWifiSignalLevel(pref) != 4);
        // setup() takes the activity to resumed, which starts the polling that writes the Wi-Fi
        // level and network type.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        // The test sleeps instead of idling the looper, allowing up to 300 × 10 ms, about 3 s, for
        // the writes. The NetworkType read below uses -2 as a default that would show a missing
        // key.
        for (int i = 0; i < 300 && Preferences.getWifiSignalLevel(pref) != 4; i++) Thread.sleep(10);
        assertEquals(4, Preferences.getWifiSignalLevel(pref));
        assertEquals(ConnectivityManager.TYPE_WIFI, pref.getInt("NetworkType", -2));
        screen.pause();
    }
}
