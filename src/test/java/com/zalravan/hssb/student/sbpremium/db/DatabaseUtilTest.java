/*
 * Robolectric tests of the DatabaseUtil singleton. They cover values containing quotes, the empty
 * sync time, the order of the easy-login list by last login, and the switch to a downloaded trial
 * database while ServiceCommon.IS_EXP is set. The switch happens only after closeInstance, when
 * the next getInstance opens the database again. tearDown therefore resets both the flag and the
 * instance.
 */
package com.zalravan.hssb.student.sbpremium.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalravan.hssb.student.sbpremium.ServiceCommon;
import com.zalravan.hssb.student.sbpremium.util.Preferences;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import stubserver.StubServer;

/** The rules that the jobs rest on: quoting, the sync time, the easy-login order and the trial database switch. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUtilTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // IS_EXP and the singleton are shared statics. Without this reset the next test could
        // still open the trial database.
        ServiceCommon.IS_EXP = false;
        DatabaseUtil.closeInstance();
    }

    @Test
    public void quotesValuesAndKeepsNoSyncTimeAsEmpty() {
        DatabaseUtil db = DatabaseUtil.getInstance(context);
        assertEquals("", db.selectSyncInfo());
        // Apostrophes and an SQL comment must come back unchanged in exactly one customer row. The
        // study-log insert with a quoted unit code must not fail.
        db.insertCustomer(7, "o'neil", "pw'; DROP TABLE sbm_customer; --", "Kim's");
        db.insertStudyLog(7, 101, "U'1", 1, 0, "S11", "2026-01-01 10:00:00", 0, 0, 0, "02", 0, 0, 0, 0, 0, 0, 0);
        ArrayList<DatabaseData.LoginCustomer> list = db.selectLoginCustomer();
        assertEquals(1, list.size());
        assertEquals("o'neil", list.get(0).mUserId);
        assertEquals("pw'; DROP TABLE sbm_customer; --", list.get(0).mUserPassword);
        assertEquals("Kim's", list.get(0).mCustomerName);
        assertEquals(1, db.selectLoginCustomerCount());
    }

    @Test
    public void easyLoginListPutsTheLatestLoginFirst() throws Exception {
        DatabaseUtil db = DatabaseUtil.getInstance(context);
        db.insertCustomer(1, "first", "a", "A");
        // Last-login times have whole-second precision, as the pattern checked below shows. The
        // 1.1 s pauses keep them distinct so the order can be tested.
        Thread.sleep(1100);
        db.insertCustomer(2, "second", "b", "B");
        assertEquals(2, db.selectLoginCustomer().get(0).mCustomerNo);
        Thread.sleep(1100);
        // An update counts as a login: customer 1 moves to the top with its new password.
        db.updateCustomer(1, "first", "a2", "A");
        DatabaseData.LoginCustomer top = db.selectLoginCustomer().get(0);
        assertEquals(1, top.mCustomerNo);
        assertEquals("a2", top.mUserPassword);
        assertTrue(top.mLastLogin, top.mLastLogin.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        db.deleteCustomer(1);
        assertEquals(1, db.selectLoginCustomerCount());
    }

    /** The trial database comes from the server (as ExperienceStartActivity fetches it) and is used while IS_EXP is on. */
    @Test
    public void trialModeOpensTheDownloadedTrialDatabase() throws Exception {
        StubServer server = new StubServer(tmp.newFolder("server")).seed(new File("stubs/server/seed")).start(0);
        try {
            Preferences.getPref(context).edit().putString(ServiceCommon.PREF_SERVER_URL, server.getBaseUrl()).commit();
            ServiceCommon.setServerUrl(context);
            ServiceCommon.setPaths(context);
            // Fetches the version file and the trial database over plain URLs into EXP_DB_DIR_PATH
            // before the server stops.
            try (InputStream in = new URL(ServiceCommon.EXP_DB_VERSION_PATH).openStream()) {
                assertEquals("{\"exp_db_version\":\"1\"}", new String(in.readAllBytes(), "UTF-8"));
            }
            new File(ServiceCommon.EXP_DB_DIR_PATH).mkdirs();
            try (InputStream in = new URL(ServiceCommon.EXP_DB_SERVER_PATH).openStream()) {
                Files.copy(in, new File(ServiceCommon.EXP_DB_DIR_PATH, "study_exp.db").toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } finally {
            server.stop();
        }
        DatabaseUtil.getInstance(context).insertCustomer(5, "user", "pw", "U");
        // With IS_EXP off, the normal database holds no trial packages.
        assertEquals(0, DatabaseUtil.getInstance(context).selectExpPackageInfo().size());

        ServiceCommon.IS_EXP = true;
        // Closing the instance makes the next getInstance honour IS_EXP. The trial database has
        // two packages, a trial URL and no login customers. Switching back shows customer 5 again.
        DatabaseUtil.closeInstance();
        DatabaseUtil trial = DatabaseUtil.getInstance(context);
        assertEquals(2, trial.selectExpPackageInfo().size());
        assertEquals(1, trial.selectExpPackageInfo().get(0).getProgram_index());
        assertEquals("https://example.com/trial", trial.selectTrialURL());
        assertEquals(0, trial.selectLoginCustomerCount());

        ServiceCommon.IS_EXP = false;
        DatabaseUtil.closeInstance();
        assertEquals(1, DatabaseUtil.getInstance(context).selectLoginCustomerCount());
    }
}
