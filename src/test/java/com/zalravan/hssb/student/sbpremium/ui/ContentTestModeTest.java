/*
 * Launches the LoginContentsTest activity by class name through a start.Driver built on the seeded
 * server and a temporary folder; the driver is closed after each test. login types the id and
 * password, clicks login_btn, then waits while a LoadingDialog is on top. The tests cover a wrong
 * then a right login that lands on ReviewBookSelectActivity and is skipped at the next launch, and
 * an automatic login that fails offline. After a direct DatabaseSync for 1001, they also cover a
 * unit's download and the title screen each stage button opens.
 */
package com.zalravan.hssb.student.sbpremium.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalravan.hssb.student.sbpremium.R;
import com.zalravan.hssb.student.sbpremium.db.DatabaseSync;
import com.zalravan.hssb.student.sbpremium.db.DatabaseUtil;
import com.zalravan.hssb.student.sbpremium.ui.popup.LoadingDialog;
import com.zalravan.hssb.student.sbpremium.vanishing.VanishingTitlePaperActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;

import start.Driver;

/** Content-test mode from its own entry, LoginContentsTest, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = start.Start.SCREEN)
public class ContentTestModeTest {

    /**
     * Driver.launch takes the activity's class name.
     */
    private static final String ENTRY = LoginContentsTest.class.getName();
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Driver d;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new Driver on the folder's root, so nothing carries over from one test
        // to the next.
        d = new Driver(new File("stubs/server/seed"), tmp.getRoot());
    }

    @After
    public void tearDown() {
        d.close();
    }

    private void login(String id, String pw) throws Exception {
        d.act("type id_edittext " + id);
        d.act("type password_edittext " + pw);
        d.act("click login_btn");
        waitWhileLoading();
    }

    private void waitWhileLoading() throws Exception {
        // Waits at most 300 times 100 ms while the loading dialog is on top, then 100 ms more for
        // the following screen to settle.
        for (int i = 0; i < 300 && d.topDialog() instanceof LoadingDialog; i++) d.pump(100);
        d.act("wait 100");
    }

    @Test
    public void firstTimeWithTheFormLaterByItself() throws Exception {
        d.launch(ENTRY);
        // The wrong password 9999 brings up the error box, and btn_confirm closes it.
        login("student01", "9999");
        assertTrue(d.screen(), d.screen().contains("아이디 또는 비밀번호가"));
        d.act("click btn_confirm");
        login("student01", "1234");
        assertEquals(ReviewBookSelectActivity.class, d.top().getClass());
        // A successful login stores the customer locally under the id that was typed.
        assertEquals("student01", DatabaseUtil.getInstance(d.app).selectLoginCustomer().get(0).mUserId);

        d.launch(ENTRY);
        // The second launch goes straight to the book list, without the form.
        assertEquals(ReviewBookSelectActivity.class, d.top().getClass());
    }

    @Test
    public void aFailedAutomaticLoginLeavesTheFormToTryAgain() throws Exception {
        d.launch(ENTRY);
        login("student01", "1234");
        // With the network off, the relaunch's automatic login fails; its box is closed and the
        // form is used once Wi-Fi is back.
        d.act("network off");
        d.launch(ENTRY);
        waitWhileLoading();
        d.act("click btn_confirm");
        d.act("network wifi");
        login("student01", "1234");
        assertEquals(ReviewBookSelectActivity.class, d.top().getClass());
    }

    /** A device that holds the catalog (synced by an earlier login): books, a unit's download, its stages. */
    @Test
    public void unitDownloadsAndOpensEachStage() throws Exception {
        // The catalog has to be synced before the launch; the wait polls up to 500 times 10 ms and
        // ends on any non-zero what.
        final int[] synced = {0};
        new DatabaseSync(d.app).downloadSyncStart(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                synced[0] = msg.what;
            }
        }, 1001);
        for (int i = 0; i < 500 && synced[0] == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(210, synced[0]);
        d.launch(ENTRY);
        login("student01", "1234");
        d.act("click \"Story Reader 1권 [1_1]\"");
        // Before the unit is opened, its book shows 0%.
        assertTrue(d.screen(), d.screen().contains("#download_percent \"0%\""));
        // Clicking the unit starts its download, and waitWhileLoading lasts until the step screen
        // opens.
        d.act("click unit_number_textview");
        waitWhileLoading();
        assertEquals(ReviewStepSelectActivity.class, d.top().getClass());
        Object[][] stages = { { "audio_restudy_btn", ReStudyTitlePaperActivity.class }, { "audio_btn", SmartStudyTitlePaperActivity.class },
                { "exam_preparing_btn", ExamPreparingTitlePaperActivity.class }, { "word_exam_btn", WordTitlePaperActivity.class },
                { "sentence_exam_btn", SentenceTitlePaperActivity.class }, { "vanishing_exam_btn", VanishingTitlePaperActivity.class },
                { "dictation_btn", DictationTitlePaperActivity.class }, { "moviereview_btn", MovieReviewTitlePaperActivity.class } };
        final ArrayList<Class<?>> opened = new ArrayList<>();
        // The callback is registered only now, so it records just the activities created by the
        // stage clicks; the list is cleared before each click.
        d.app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { opened.add(a.getClass()); }
            public void onActivityStarted(Activity a) {}
            public void onActivityResumed(Activity a) {}
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            public void onActivityDestroyed(Activity a) {}
        });
        for (Object[] stage : stages) {
            opened.clear();
            d.act("click " + stage[0]);
            // The first activity created must be that stage's title screen, with no dialog left on
            // top.
            assertEquals(stage[1], opened.get(0));
            assertNull(d.topDialog());
            // Activities are finished one by one until the step screen is back on top.
            while (!(d.top() instanceof ReviewStepSelectActivity)) {
                d.top().finish();
                d.act("wait 100");
            }
        }

        // a unit with main and body audio only: those two stages
        d.top().finish();
        d.act("wait 100");
        d.act("click \"Phonics Fun 1권 [2_1]\"");
        d.act("click unit_number_textview");
        waitWhileLoading();
        String steps = d.screen();
        // Only the restudy and audio buttons are shown for this unit.
        assertTrue(steps, steps.contains("#audio_restudy_btn") && steps.contains("#audio_btn") && !steps.contains("exam_preparing_btn")
                && !steps.contains("word_exam_btn") && !steps.contains("dictation_btn") && !steps.contains("moviereview_btn"));

        // a unit whose main audio the server lacks: the download stops with the file's name
        d.top().finish();
        d.act("wait 100");
        d.act("click \"Story Reader 2권 [1_2]\"");
        d.act("click unit_number_textview");
        waitWhileLoading();
        // The failed download leaves the book list on top, showing 50% and a box with the missing
        // file's name.
        assertEquals(ReviewBookSelectActivity.class, d.top().getClass());
        String screen = d.screen();
        assertTrue(screen, screen.contains("#download_percent \"50%\"") && screen.contains("#msgbox_content \""
                + d.app.getString(R.string.string_msg_sync_updown_file_not_found)) && screen.contains(" 1_2_1.yda.txt\""));
    }
}
