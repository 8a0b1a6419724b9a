/*
 * Robolectric tests of DatabaseSync's download and upload against a StubServer seeded from the
 * seed folder, using the DatabaseUtil singleton as the local database. Each sync call gets a
 * main-looper handler. The test polls that looper until DatabaseSync posts its outcome and then
 * asserts on the message's what and arg1. The first test goes through a full cycle: download
 * today's plan, record sentence results through StudyDataUtil, upload them, then wipe the local
 * rows and download them again. The other tests cover a customer the server does not know and a
 * stopped server.
 */
package com.zalravan.hssb.student.sbpremium.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalravan.hssb.student.sbpremium.ServiceCommon;
import com.zalravan.hssb.student.sbpremium.data.StudyData;
import com.zalravan.hssb.student.sbpremium.util.Preferences;
import com.zalravan.hssb.student.sbpremium.util.StudyDataUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.Consumer;

import stubserver.StubServer;

/** Upload and download sync through the server stand-in, seeded as for the start (customer 1001). */
@RunWith(RobolectricTestRunner.class)
public class DatabaseSyncTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    private DatabaseUtil db;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(tmp.newFolder("server")).seed(new File("stubs/server/seed")).start(0);
        Preferences.getPref(context).edit().putString(ServiceCommon.PREF_SERVER_URL, server.getBaseUrl()).commit();
        ServiceCommon.setServerUrl(context);
        ServiceCommon.setPaths(context);
        db = DatabaseUtil.getInstance(context);
    }

    @After
    public void tearDown() {
        // Closing the singleton and clearing StudyData keeps each test from seeing the previous
        // test's database or study state.
        server.stop();
        DatabaseUtil.closeInstance();
        StudyData.clear();
    }

    private Message sync(Consumer<Handler> start) throws InterruptedException {
        final Message[] got = new Message[1];
        start.accept(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain copies the message, since Android recycles the original once
                // handleMessage returns.
                got[0] = Message.obtain(msg);
            }
        });
        // Up to 1000 polls of 10 ms, each idling the main looper so the result DatabaseSync posted
        // gets handled. The loop returns on the first message.
        for (int i = 0; i < 1000 && got[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no answer", got[0]);
        return got[0];
    }

    private int count(String sql) {
        // Reads the first column of the first row, as a count(*) query gives. The cursor closes on
        // exit.
        try (Cursor c = db.getDatabase().rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void downloadBringsTodaysPlanAndUploadSendsTheResults() throws Exception {
        db.insertCustomer(1001, "student01", "hash", "김민준");
        // Download is expected to answer 210 and to leave a sync time stored.
        assertEquals(210, sync(h -> new DatabaseSync(context).downloadSyncStart(h, 1001)).what);
        assertFalse(db.selectSyncInfo().isEmpty());
        ArrayList<DatabaseData.DownloadStudyUnit> units = db.selectTodayDownloadStudyUnit(1001);
        assertEquals(2, units.size()); // today's unit and the review unit (the last one finished)
        // Picks U01 as today's unit whichever order the two come in. Index ^ 1 then gives the
        // other unit, which must be the review unit P03.
        DatabaseData.DownloadStudyUnit today = units.get(units.get(0).mStudyUnitCode.equals("U01") ? 0 : 1);
        assertEquals("P03", units.get(units.indexOf(today) ^ 1).mStudyUnitCode);
        assertTrue(today.mIsPriority);
        assertEquals(4, today.mWordQuestionList.size());
        assertEquals(2, today.mSentenceQuestionCnt);
        assertEquals("student01", db.selectLoginCustomer().get(0).mUserId);
        assertTrue(db.selectStudyOption(1001).isRecordUpload);

        StudyData sd = StudyData.getInstance();
        sd.mCustomerNo = 1001;
        sd.mProductNo = 101;
        sd.mStudyUnitCode = "U01";
        sd.mSentenceQuestion = db.selectSentenceQuestion(1001, 101, "U01", 0, false);
        StudyDataUtil.addSentenceResult("I like apple", 2);
        StudyDataUtil.addSentenceResult("This is my book.", 5);
        // The unit has two sentence questions, so this third result adds no detail row, and two
        // rows are counted below.
        StudyDataUtil.addSentenceResult("no third question", 5);
        StudyDataUtil.setCurrentStudyStatus(context, "S42");
        assertEquals(1, count("SELECT count(*) FROM sbm_study_result WHERE study_status = 'S42' AND crud = 'C'"));
        assertEquals(2, count("SELECT count(*) FROM sbm_study_sentence_detail WHERE crud = 'C'"));

        // After a 220 upload no row is left marked C or R, and the server's per-customer TSV holds
        // both sentences.
        assertEquals(220, sync(h -> new DatabaseSync(context).uploadSyncStart(h)).what);
        assertEquals(0, count("SELECT count(*) FROM sbm_study_sentence_detail WHERE crud = 'C' OR crud = 'R'"));
        String stored = new String(Files.readAllBytes(new File(server.getDataDir(), "sync/1001/sbm_study_sentence_detail.tsv").toPath()), "UTF-8");
        assertTrue(stored, stored.contains("I like apple") && stored.contains("This is my book."));

        // a second device gets the uploaded results back
        db.getDatabase().execSQL("DELETE FROM sbm_study_sentence_detail");
        assertEquals(210, sync(h -> new DatabaseSync(context).downloadSyncStart(h, 1001)).what);
        // The downloaded rows come back with crud NULL. Of the two scores, 2 and 5, one counts as
        // incorrect.
        assertEquals(2, count("SELECT count(*) FROM sbm_study_sentence_detail WHERE customer_no = 1001 AND product_no = 101 AND crud IS NULL"));
        assertEquals(1, count("SELECT count(*) FROM sbm_study_result WHERE sentence_incorrect_cnt = 1"));
    }

    @Test
    public void aCustomerTheServerDroppedIsReportedAndNothingIsSent() throws Exception {
        db.insertCustomer(1001, "student01", "hash", "김민준");
        // Customer 4242 is not in the seed. Both upload and download answer 223 with 4242 in arg1,
        // and its review row stays marked C, unsent.
        db.insertCustomer(4242, "gone", "hash", "Gone");
        db.insertStudyReivew(4242, 101, "U01", 0, 1);
        Message msg = sync(h -> new DatabaseSync(context).uploadSyncStart(h, true, true));
        assertEquals(223, msg.what);
        assertEquals(4242, msg.arg1);
        assertEquals(1, count("SELECT count(*) FROM sbm_study_review WHERE crud = 'C'"));
        msg = sync(h -> new DatabaseSync(context).downloadSyncStart(h, 4242));
        assertEquals(223, msg.what);
        assertEquals(4242, msg.arg1);
    }

    @Test
    public void serverDownFailsBothWays() throws Exception {
        db.insertCustomer(1001, "student01", "hash", "김민준");
        // With the stub stopped, upload answers 221, download answers 211, and no sync time is
        // stored.
        server.stop();
        assertEquals(221, sync(h -> new DatabaseSync(context).uploadSyncStart(h)).what);
        assertEquals(211, sync(h -> new DatabaseSync(context).downloadSyncStart(h, 1001)).what);
        assertEquals("", db.selectSyncInfo());
    }
}
