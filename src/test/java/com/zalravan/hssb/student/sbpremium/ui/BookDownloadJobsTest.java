/*
 * Runs the book download's variants through H3Base's Driver d, using helpers such as driver, home,
 * toLogin, acts and top. Each test arranges files, server data, the network or the process
 * importance, then drives the app to home or through the login. To check what happened after a
 * given point, a test stores d.log's length in mMark and reads only the later text through since.
 */
package com.zalravan.hssb.student.sbpremium.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;

import com.zalravan.hssb.student.sbpremium.R;
import com.zalravan.hssb.student.sbpremium.ServiceCommon;
import com.zalravan.hssb.student.sbpremium.data.EtcData;
import com.zalravan.hssb.student.sbpremium.db.DatabaseUtil;
import com.zalravan.hssb.student.sbpremium.ui.h3.H3Base;
import com.zalravan.hssb.student.sbpremium.util.CommonUtil;
import com.zalravan.hssb.student.sbpremium.util.ContentsUtil;
import com.zalravan.hssb.student.sbpremium.util.EncryptUtil;
import com.zalravan.hssb.student.sbpremium.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/** The book download's variants: upload only on Wi-Fi, a failed sync's box, a customer the server dropped. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = start.Start.SCREEN)
public class BookDownloadJobsTest extends H3Base {

    /**
     * An offset into d.log taken just before the step being checked.
     */
    private int mMark;

    private String since() {
        return d.log.substring(mMark);
    }

    @Test
    public void waitingRecordingsGoUpOnWifiOrOnMobileDataOnlyWhenAllowed() throws Exception {
        driver();
        // A recording waiting under EXAM_RECORD_UPLOAD_PATH, named with today's date.
        File take = new File(ServiceCommon.EXAM_RECORD_UPLOAD_PATH, CommonUtil.getCurrentYYYYMMDD() + "_1001_101_U01_0_SS_1.mp3");
        take.getParentFile().mkdirs();
        Files.write(take.toPath(), new byte[] { 1, 2, 3 });
        // On mobile data with data use not yet allowed, reaching home opens no UploadActivity and
        // the file stays.
        d.network("mobile");
        mMark = d.log.length();
        home();
        assertFalse(since().contains("-> .ui.UploadActivity"));
        assertTrue(take.exists());

        // mobile data allowed in the settings: the box asks first; its start uploads
        Preferences.setUseDataNetwork(d.app, true);
        // After data use is allowed, a restart shows the Wi-Fi box first.
        d.restart();
        assertEquals(d.app.getString(R.string.string_msg_wifi_is_not_connected), d.message());
        mMark = d.log.length();
        acts("click btn_confirm");
        assertTrue(since().contains("-> .ui.UploadActivity"));
        assertEquals("NewHomeActivity", top());
        // Confirming uploads the file: it leaves the device and appears under the server's
        // uploads/1001.
        assertFalse(take.exists());
        assertTrue(new File(d.server.getDataDir(), "uploads/1001/" + take.getName()).exists());
    }

    @Test
    public void recordFoldersPast30DaysAndFoldersOfUnitsNoLongerValidAreCleanedUp() throws Exception {
        driver();
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US);
        // Day folders 31 and 30 days back mark the cleanup's edge. The factor is a long because
        // 31*86400000 = 2,678,400,000 would overflow an int.
        File old = new File(ServiceCommon.EXAM_RECORD_PATH + day.format(new java.util.Date(System.currentTimeMillis() - 31 * 86400000L)));
        File kept = new File(ServiceCommon.EXAM_RECORD_PATH + day.format(new java.util.Date(System.currentTimeMillis() - 30 * 86400000L)));
        // A content folder 9/9/9 for a unit the catalog does not hold; its whole top folder 9 must
        // be removed.
        File unit = new File(ServiceCommon.STUDY_CONTENT_PATH + "9/9/9");
        for (File f : new File[] { old, kept, unit }) {
            f.mkdirs();
            Files.write(new File(f, "a").toPath(), new byte[] { 1 });
        }
        home();
        assertFalse(old.exists());
        assertTrue(kept.exists());
        assertFalse(new File(ServiceCommon.STUDY_CONTENT_PATH + "9").exists());
    }

    @Test
    public void failedSyncShowsItsBoxThenGoesHomeOfflineOrToTheNetworkSettings() throws Exception {
        // rows the local table cannot take: the download sync fails
        driver().server("put sync/yfs_sm_word_question.tsv no_such_column\\n1");
        toLogin();
        acts("type id_edittext student01", "type password_edittext 1234", "click login_btn", "click btn_confirm");
        // The failed sync offers an offline box, and confirming it goes home offline.
        assertEquals(d.app.getString(R.string.string_msg_sync_updown_save_error_offline2), d.message());
        acts("click btn_confirm");
        assertEquals("NewHomeActivity", top());
        assertTrue(EtcData.getInstance().mIsOffline);

        // The bad file is removed so the next sync can succeed once the network is back.
        d.server("delete sync/yfs_sm_word_question.tsv");
        acts("network off", "restart");
        assertTrue(d.message().startsWith(d.app.getString(R.string.string_msg_sync_updown_newwork_error2)));
        mMark = d.log.length();
        acts("click btn_cancel");
        // Cancelling the network-error box launches the Wi-Fi settings intent.
        assertTrue(since().contains("external: Intent { act=android.settings.WIFI_SETTINGS"));
        // back from the settings with Wi-Fi on: the download runs again
        acts("network wifi");
        d.leaveAndReturn();
        // Pumps up to 50 times 200 ms while BookDownloadActivity is still on top.
        for (int i = 0; i < 50 && "BookDownloadActivity".equals(top()); i++) d.pump(200);
        assertEquals("NewHomeActivity", top());
    }

    @Test
    public void aDownloadThatEndsInTheBackgroundGoesHomeOnReturn() throws Exception {
        toLogin();
        acts("type id_edittext student01", "type password_edittext 1234", "click login_btn");
        foreground(false);
        acts("click btn_confirm");
        // Pumps up to 100 times 200 ms until unit U01 reads 100%, then another 2000 ms.
        for (int i = 0; i < 100 && ContentsUtil.getUnitContentDownlaodPercent(d.app, 101, 1, 1, 1, 1, "U01", null) < 100; i++) d.pump(200);
        d.pump(2000);
        // While the process reads as cached, the finished download stays on BookDownloadActivity;
        // going home waits for the return.
        assertEquals("BookDownloadActivity", top());
        foreground(true);
        d.leaveAndReturn();
        assertEquals("NewHomeActivity", top());
    }

    private void foreground(boolean shown) {
        ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo(d.app.getPackageName(), android.os.Process.myPid(), null);
        // The shadow ActivityManager reports this one process, with the chosen importance, to the
        // app.
        app.importance = shown ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(d.app.getSystemService(ActivityManager.class)).setProcesses(java.util.Collections.singletonList(app));
    }

    @Test
    public void aStoredCustomerTheServerDroppedIsRemovedAtTheLogin() throws Exception {
        home();
        // A second customer, 1002, exists only in the local database.
        DatabaseUtil.getInstance(d.app).insertCustomer(1002, "student02", EncryptUtil.getSHA256("1234"), "이서연");
        // accounts.txt is rewritten with only student01's line, tab-separated, keeping the udid
        // the server already holds, so customer 1002 is gone from the server.
        d.server("put accounts.txt student01\t" + EncryptUtil.getSHA256("1234") + "\t1001\t김민준\t"
                + d.server.getAccounts().findById("student01").udid + "\t\t0\t1");
        d.restart();
        mMark = d.log.length();
        acts("click \"(student01)\"");
        String log = since();
        int login = log.indexOf("-> .ui.LoginActivity");
        // The login screen must open before the toast appears in the log.
        assertTrue(log, login > 0 && log.indexOf("toast: 단말에 해지된 사용자가 있어 로그인 화면으로 이동합니다") > login);
        // the login screen then logs in the one account left
        assertEquals("NewHomeActivity", top());
        assertEquals(1, DatabaseUtil.getInstance(d.app).selectLoginCustomer().size());
        // After the login only customer 1001 remains stored.
        assertEquals(1001, DatabaseUtil.getInstance(d.app).selectLoginCustomer().get(0).mCustomerNo);
    }
}
