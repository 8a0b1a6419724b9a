/*
 * Checks the path from launch to the login screen with the same harness. Each test changes the
 * seeded server files or the device state, launches, answers any message box, and then reads the
 * log, the top activity and files on both sides. The order in the log shows the splash, then the
 * permission grant, then login. Other tests cover denied permissions, a newer version with its
 * download and upgrade record, pending uploads, a clock far from the server's, and general and
 * urgent notices.
 */
package com.zalravan.hssb.student.sbpremium.ui.h1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalravan.hssb.student.sbpremium.R;
import com.zalravan.hssb.student.sbpremium.ServiceCommon;
import com.zalravan.hssb.student.sbpremium.ui.Lesson;
import com.zalravan.hssb.student.sbpremium.ui.LoginActivity;
import com.zalravan.hssb.student.sbpremium.util.CommonUtil;
import com.zalravan.hssb.student.sbpremium.util.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import start.Driver;

/** The start-up jobs from the launcher: splash, permissions, version and clock check, update, notices. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = start.Start.SCREEN)
public class StartUpJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Driver d;

    @Before
    public void setUp() throws Exception {
        d = new Driver(new File("stubs/server/seed"), tmp.getRoot());
    }

    @After
    public void tearDown() {
        d.close();
    }

    @Test
    public void splashThenPermissionsThenSameVersionGoesToLogin() throws Exception {
        d.launch(null);
        String log = d.log.toString();
        // The order is read from the positions of these entries in the log text, and the
        // top-activity check confirms that the path ends at login.
        assertTrue(log.indexOf("-> .ui.IntroActivity") < log.indexOf("permissions granted"));
        assertTrue(log.indexOf("permissions granted") < log.indexOf("-> .ui.LoginActivity"));
        assertTrue(d.top() instanceof LoginActivity);
    }

    @Test
    public void deniedPermissionShowsItsMessageAndFinishes() throws Exception {
        // With permissions denied, launch ends on the permission message, and confirming it leaves
        // no activity.
        d.permissions(false);
        d.launch(null);
        assertEquals("권한 동의 후 사용가능합니다.", d.message());
        d.act("click btn_confirm");
        assertNull(d.top());
    }

    @Test
    public void newerVersionUploadsSyncsDownloadsAndOpensTheStore() throws Exception {
        // Raising the server's version brings the update message. Confirming runs the upload
        // screen, saves the package under the contents update folder, records the install version
        // on the server and opens the store.
        d.act("server put version.txt app_version=1.0.1\\napp_url=update/sbpremium.apk");
        d.launch(null);
        assertEquals(d.app.getString(R.string.string_msg_exist_latest_version), d.message());
        d.act("click btn_confirm");
        String log = d.log.toString();
        assertTrue(log.contains("-> .ui.UploadActivity"));
        assertTrue(log.contains("external: Intent { act=android.intent.action.VIEW dat=market://details/"));
        // Only files ending in _hssb.apk count: exactly one must exist, with the same bytes as the
        // seed's package.
        File[] apk = new File(ServiceCommon.CONTENTS_PATH, "update").listFiles((dir, name) -> name.endsWith("_hssb.apk"));
        assertEquals(1, apk.length);
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/seed/update/sbpremium.apk").toPath()),
                Files.readAllBytes(apk[0].toPath()));
        assertTrue(Files.readString(new File(d.server.getDataDir(), "upgrade_history.txt").toPath()).contains("install_version=1.0.1"));
        assertNull(d.top());
    }

    @Test
    public void takesWaitingAtStartUpAreUploadedUnderTheLastLoginsCustomerOnTheUpdatePath() throws Exception {
        // Lesson.home logs in student01 first, so the last login's customer is 1001, the folder
        // the server files the take under.
        Lesson.home(d);
        // The take's name starts with today's date and carries 1001. After the update path, it
        // must reach uploads/1001 with its three bytes.
        String take = CommonUtil.getCurrentYYYYMMDD() + "_1001_101_U01_0_SS_1.mp3";
        new File(ServiceCommon.EXAM_RECORD_UPLOAD_PATH).mkdirs();
        Files.write(new File(ServiceCommon.EXAM_RECORD_UPLOAD_PATH, take).toPath(), new byte[] { 1, 2, 3 });
        d.act("server put version.txt app_version=1.0.1\\napp_url=update/sbpremium.apk");
        d.restart();
        d.act("click btn_confirm");
        assertEquals(3, new File(d.server.getDataDir(), "uploads/1001/" + take).length());
        assertTrue(d.log.toString().contains("external: Intent { act=android.intent.action.VIEW dat=market://details/"));
    }

    @Test
    public void clockFarFromTheServersShowsItsMessageAndOpensDateSettings() throws Exception {
        // Setting the server's clock_offset file to 400 triggers the time sync message. Confirming
        // it opens the date settings and leaves no activity.
        d.act("server put clock_offset.txt 400");
        d.launch(null);
        assertEquals(d.app.getString(R.string.string_msg_time_sync_error), d.message());
        d.act("click btn_confirm");
        assertTrue(d.log.toString().contains("external: Intent { act=android.settings.DATE_SETTINGS"));
        assertNull(d.top());
    }

    @Test
    public void generalNoticeWithDontShowFor3DaysThenClose() throws Exception {
        d.act("server put notice/general.html <html><body><p>새 교재 안내</p></body></html>");
        d.launch(null);
        assertTrue(d.screen().contains("WebView #intro_notification_webview \"" + ServiceCommon.NOTIFICATION_URL + " 새 교재 안내\""));
        // Ticking the box before closing stores the date three days ahead as the next show date,
        // computed here with Calendar in the same way. After the restart, the app goes straight to
        // login and general.html no longer appears in the log.
        d.act("click intro_notification_btn_chkbox");
        d.act("click intro_notification_btn_close");
        assertTrue(d.top() instanceof LoginActivity);
        Calendar in3Days = Calendar.getInstance();
        in3Days.add(Calendar.DATE, 3);
        assertEquals(CommonUtil.getCurrentYYYYMMDD2(in3Days), Preferences.getIsShowNoti(d.app));
        int mark = d.log.length();
        d.restart();
        assertTrue(d.top() instanceof LoginActivity);
        assertFalse(d.log.substring(mark).contains("general.html"));
    }

    @Test
    public void urgentNoticeOnlyClosesTheApp() throws Exception {
        // The urgent notice's close control closes the app instead of going on to login.
        d.act("server put notice/urgent.html <html><body><p>서버 점검 중</p></body></html>");
        d.launch(null);
        assertTrue(d.screen().contains("서버 점검 중"));
        d.act("click intro_notification_webView_close");
        assertNull(d.top());
    }
}
