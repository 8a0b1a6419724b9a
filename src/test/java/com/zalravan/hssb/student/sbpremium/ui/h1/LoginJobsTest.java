/*
 * Drives the login screen end to end through the Driver harness, which launches the app against a
 * seeded server folder, records a text log, lets tests act by view id or text, and exposes the
 * server's accounts. Each test builds a fresh Driver on a temporary folder and closes it
 * afterwards. Tests note the log's length before a step and check only what was logged after it.
 * The tests cover typed and stored-card logins, device binding conflicts, push messages and the
 * back key.
 */
package com.zalravan.hssb.student.sbpremium.ui.h1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalravan.hssb.student.sbpremium.R;
import com.zalravan.hssb.student.sbpremium.ServiceCommon;
import com.zalravan.hssb.student.sbpremium.db.DatabaseUtil;
import com.zalravan.hssb.student.sbpremium.ui.BookDownloadActivity;
import com.zalravan.hssb.student.sbpremium.ui.LoginActivity;
import com.zalravan.hssb.student.sbpremium.ui.base.BaseActivity;
import com.zalravan.hssb.student.sbpremium.util.CommonUtil;
import com.zalravan.hssb.student.sbpremium.util.EncryptUtil;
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

import start.Driver;

/** The login jobs from the launcher, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = start.Start.SCREEN)
public class LoginJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Driver d;

    @Before
    public void setUp() throws Exception {
        // The seed directory supplies the server's starting data, and the temporary root keeps
        // each test's app and server files apart.
        d = new Driver(new File("stubs/server/seed"), tmp.getRoot());
    }

    @After
    public void tearDown() {
        // Closing after every test lets the next Driver start again from the seed.
        d.close();
    }

    /**
     * Reads the device id that the server has bound to an account, which shows which device owns
     * it.
     */
    private String udid(String id) {
        return d.server.getAccounts().findById(id).udid;
    }

    private void typedLogin(String id, String password) throws Exception {
        d.act("type id_edittext " + id);
        d.act("type password_edittext " + password);
        d.act("click login_btn");
    }

    /** Reaching the book download screen with the download service started: the login's end. */
    private void assertLoggedIn(int mark, int customerNo) {
        // Slicing at the mark keeps earlier logins out of the check. A login counts as finished
        // only when the screen change and the download service start both appear and the stored
        // customer number matches.
        String log = d.log.substring(mark);
        assertTrue(log, log.contains("-> .ui.BookDownloadActivity") && log.contains("service started: .service.DownloadService"));
        assertEquals(customerNo, Preferences.getCustomerNo(d.app));
    }

    @Test
    public void typedLoginOfANewAccountThenByItselfThenOffline() throws Exception {
        d.launch(null);
        // With both fields empty, the empty-field message comes up; each message box is dismissed
        // with btn_confirm before the next step.
        d.act("click login_btn");
        assertEquals(d.app.getString(R.string.string_msg_id_password_is_empty), d.message());
        d.act("click btn_confirm");
        typedLogin("student01", "9999");
        assertEquals(d.app.getString(R.string.string_msg_does_not_match), d.message());
        d.act("click btn_confirm");
        // The mark is taken after the failed tries, so the wrong-password attempt cannot satisfy
        // the login check.
        int mark = d.log.length();
        typedLogin("student01", "1234");
        assertEquals(d.app.getString(R.string.string_msg_use_agree), d.message());
        d.act("click btn_confirm");
        assertLoggedIn(mark, 1001);
        // Confirming the agreement sets its preference, writes a device info file on the server,
        // binds the account to this device and stores exactly one login customer in the local
        // database.
        assertTrue(Preferences.getPref(d.app).getBoolean("UseAgree", false));
        assertTrue(new File(d.server.getDataDir(), "device_info.txt").exists());
        assertEquals(CommonUtil.getDeviceId(d.app), udid("student01"));
        assertEquals(1, DatabaseUtil.getInstance(d.app).selectLoginCustomer().size());

        mark = d.log.length();
        // A restart with a stored customer logs in by itself, and no dialog may appear in the new
        // log, so the agreement is not asked for again.
        d.restart();
        assertFalse(d.log.substring(mark).contains("== dialog"));
        assertLoggedIn(mark, 1001);

        // With the network off, the restart still reaches the book download screen, so the stored
        // login works without the server.
        d.act("network off");
        mark = d.log.length();
        d.restart();
        assertLoggedIn(mark, 1001);
        assertTrue(d.top() instanceof BookDownloadActivity);
    }

    @Test
    public void twoStoredAccountsWaitForATapOnACard() throws Exception {
        DatabaseUtil db = DatabaseUtil.getInstance(d.app);
        db.insertCustomer(1001, "student01", EncryptUtil.getSHA256("1234"), "김민준");
        db.insertCustomer(1002, "student02", EncryptUtil.getSHA256("1234"), "이서연");
        // Both accounts are bound to this device and the agreement preference is set beforehand,
        // so launch lists both as cards. Tapping student02 logs in as customer 1002.
        d.act("server bind student01 " + CommonUtil.getDeviceId(d.app));
        d.act("server bind student02 " + CommonUtil.getDeviceId(d.app));
        Preferences.setIsShowUseAgree(d.app, true);
        d.launch(null);
        assertTrue(d.top() instanceof LoginActivity);
        assertTrue(d.screen().contains("(student01)") && d.screen().contains("(student02)"));
        int mark = d.log.length();
        d.act("click \"(student02)\"");
        assertLoggedIn(mark, 1002);
    }

    @Test
    public void accountBoundToAnotherDeviceIsReleasedOrLogsOut() throws Exception {
        d.act("server bind student01 other-tablet");
        d.launch(null);
        typedLogin("student01", "1234");
        assertEquals(d.app.getString(R.string.string_msg_already_registered_other_device), d.message());
        int mark = d.log.length();
        // Two confirmations lead from the conflict message to a finished login, after which the
        // server binds the account to this device.
        d.act("click btn_confirm");
        d.act("click btn_confirm");
        assertLoggedIn(mark, 1001);
        assertEquals(CommonUtil.getDeviceId(d.app), udid("student01"));

        // Rebinding the account to another device makes the automatic login on restart hit the
        // conflict. Cancelling closes the app and clears the stored login customers.
        d.act("server bind student01 other-tablet");
        d.restart();
        assertEquals(d.app.getString(R.string.string_msg_already_registered_other_device), d.message());
        d.act("click btn_cancel");
        assertNull(d.top());
        assertEquals(0, DatabaseUtil.getInstance(d.app).selectLoginCustomer().size());
    }

    @Test
    public void inLauncherModeTheReleaseBoxsConfirmOnlyLogsOut() throws Exception {
        d.act("server bind student01 other-tablet");
        d.launch(null);
        // The flag is set after launch but before the login, so confirming the release box only
        // closes the app: the binding stays with the other tablet and no book download screen
        // follows.
        ServiceCommon.IS_LAUNCHER = true;
        typedLogin("student01", "1234");
        int mark = d.log.length();
        d.act("click btn_confirm");
        assertNull(d.top());
        assertEquals("other-tablet", udid("student01"));
        assertFalse(d.log.substring(mark).contains("-> .ui.BookDownloadActivity"));
    }

    @Test
    public void aPushMessageIsShownOnlyFromASenderWithItsPermission() throws Exception {
        d.launch(null);
        Intent push = new Intent("com.zalravan.hssb.student.sbpremium.PUSH_MESSAGE").putExtra("message", "내일은 쉬는 날입니다");
        // Before BaseActivity.PUSH_PERMISSION is granted, this broadcast shows no dialog. After
        // the grant, the same broadcast shows its message text.
        d.app.sendOrderedBroadcast(push, null);
        d.pump(100);
        assertNull(d.topDialog());
        shadowOf(d.app).grantPermissions(BaseActivity.PUSH_PERMISSION);
        d.app.sendOrderedBroadcast(push, null);
        d.pump(100);
        assertEquals("내일은 쉬는 날입니다", d.message());
    }

    @Test
    public void backTwiceExits() throws Exception {
        d.launch(null);
        // The first back press only shows the exit toast and stays on the login screen, and the
        // next back action closes it.
        d.act("back");
        assertTrue(d.top() instanceof LoginActivity);
        assertTrue(d.log.toString().contains("toast: " + d.app.getString(R.string.string_backkey_toast_message)));
        d.act("back 2");
        assertNull(d.top());
    }
}
