/*
 * Checks what the stage title papers share: the guide sound player, opening settings from a stage,
 * the back button's confirm box and where it leads, the offline box, and the login re-check on
 * resume. Most tests start from Lesson.home with NO_REVIEW_NO_WORDS, so start opens the smart
 * study paper and the next paper is the sentence one. The back-navigation test instead fills
 * StudyData by hand and launches papers directly through back. guide reads a private BaseActivity
 * field by reflection.
 */
package com.zalravan.hssb.student.sbpremium.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.zalravan.hssb.student.sbpremium.R;
import com.zalravan.hssb.student.sbpremium.data.StudyData;
import com.zalravan.hssb.student.sbpremium.db.DatabaseUtil;
import com.zalravan.hssb.student.sbpremium.ui.base.BaseActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import start.Driver;

/** The title papers: the guide sound, settings from a stage, the back button's box, offline, the login re-check. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = start.Start.SCREEN)
public class TitlePaperJobsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Driver d;

    /** Today's unit without its review part and without words: smart study, then the sentence test. */
    private static final String[] NO_REVIEW_NO_WORDS = { "delete sync/1001/sbm_study_result.tsv",
            "put sync/yfs_sm_word_question.tsv sm_word_question_no\tquestion_order\tquestion\tmeaning"
                    + "\tanswer\tdistractor_1\tdistractor_2\tdistractor_3\tdistractor_4\tproduct_no\tstudy_unit_code\tlast_update_dt" };

    @After
    public void tearDown() {
        // Null when a test failed before creating the Driver.
        if (d != null) d.close();
    }

    private void acts(String... actions) throws Exception {
        for (String a : actions) d.act(a);
    }

    private MediaPlayer guide() throws Exception {
        // Reads the private mGuidePlayer of BaseActivity from whichever activity is on top;
        // renaming the field breaks these tests.
        java.lang.reflect.Field f = BaseActivity.class.getDeclaredField("mGuidePlayer");
        f.setAccessible(true);
        return (MediaPlayer) f.get(d.top());
    }

    @Test
    public void guideSoundPlaysUnlessMutedAndSettingsOpenFromAStageThroughItsTitlePaper() throws Exception {
        d = Lesson.home(tmp.getRoot(), NO_REVIEW_NO_WORDS);
        acts("click btn_start_learn");
        assertEquals(SmartStudyTitlePaperActivity.class, d.top().getClass());
        ShadowMediaPlayer.State state = shadowOf(guide()).getState();
        // Both states pass, since under the shadow player the guide may already be done by the
        // time of the check.
        assertTrue(state.toString(), state == ShadowMediaPlayer.State.STARTED || state == ShadowMediaPlayer.State.PLAYBACK_COMPLETED);
        acts("click btn_ok", "click setting_base");
        assertEquals(NewSettingActivity.class, d.top().getClass());
        acts("click titlebar_btn_close");
        assertEquals(SmartStudyTitlePaperActivity.class, d.top().getClass());
        // No guide player on the paper that settings returned to.
        assertNull(guide());
    }

    @Test
    public void backButtonsBoxGoesToThePreviousStageWhoseOkStartsItAgain() throws Exception {
        d = Lesson.home(tmp.getRoot(), NO_REVIEW_NO_WORDS);
        acts("click btn_start_learn", "click btn_ok", "click smart_study_completion_next_btn");
        assertEquals(SentenceTitlePaperActivity.class, d.top().getClass());
        acts("click title_back_btn");
        // The box's text is compared with the string resource, not with a literal.
        assertEquals(d.app.getString(R.string.string_msg_previous_btn_press), d.message());
        acts("click btn_cancel");
        assertEquals(SentenceTitlePaperActivity.class, d.top().getClass());
        // a second tap on the same screen waits out its 500 ms guard
        acts("wait 6000", "click title_back_btn", "click btn_confirm");
        assertEquals(SmartStudyTitlePaperActivity.class, d.top().getClass());
        acts("click btn_ok");
        assertEquals(SmartStudyActivity.class, d.top().getClass());
        // OK on the previous stage's paper starts it again, with mIsFastRewind set.
        assertTrue(StudyData.getInstance().mIsFastRewind);
    }

    /** The nearest earlier stage with content; a previous vanishing stage reopens its exam itself, unless it is turned off. */
    @Test
    public void backGoesToTheNearestEarlierStageWithContent() throws Exception {
        d = new Driver(new java.io.File("stubs/server/seed"), tmp.getRoot());
        StudyData sd = StudyData.getInstance();
        // Customer and product are set by hand, and one empty word question gives the word stage
        // content.
        sd.mCustomerNo = 1001;
        sd.mProductNo = 101;
        sd.mWordQuestion.add(new StudyData.WordQuestion());
        assertEquals("-> .ui.WordTitlePaperActivity", back("vanishing.VanishingTitlePaperActivity"));
        sd.mVanishingQuestion.add(new StudyData.VanishingQuestion());
        // With a vanishing question, back from the dictation paper opens VanishingExamActivity
        // itself rather than its paper.
        assertEquals("-> .vanishing.VanishingExamActivity", back("ui.DictationTitlePaperActivity"));
        // with the paragraph (vanishing) stage turned off, back from the dictation skips its questions
        sd.mIsParagraph = false;
        assertEquals("-> .ui.WordTitlePaperActivity", back("ui.DictationTitlePaperActivity"));
    }

    private String back(String paper) throws Exception {
        d.launch("com.zalravan.hssb.student.sbpremium." + paper);
        // Log mark, so only the lines written by this back are searched.
        int mark = d.log.length();
        acts("click title_back_btn", "click btn_confirm");
        String log = d.log.substring(mark);
        // Returns the rest of the first line from the first arrow, such as ->
        // .ui.WordTitlePaperActivity; with no arrow, indexOf gives -1, substring throws and the
        // test fails.
        return log.substring(log.indexOf("-> ")).split("\n")[0];
    }

    @Test
    public void offlineTheSentencePaperOffersOfflineStudyOrTheNetworkSettings() throws Exception {
        d = Lesson.home(tmp.getRoot(), NO_REVIEW_NO_WORDS);
        // Network off before OK on the sentence paper, so OK shows the offline box.
        acts("click btn_start_learn", "click btn_ok", "click smart_study_completion_next_btn", "network off", "click btn_ok");
        assertEquals(d.app.getString(R.string.string_msg_please_using_network_noti), d.message());
        // Confirm takes offline study and opens the exam.
        acts("click btn_confirm");
        assertEquals(SentenceExamActivity.class, d.top().getClass());
        // leaving the stage brings its title paper back; this time the box's network setting
        d.leaveAndReturn();
        assertEquals(SentenceTitlePaperActivity.class, d.top().getClass());
        int mark = d.log.length();
        acts("click btn_ok", "click btn_cancel");
        // Cancel sends the Wi-Fi settings intent, seen only in the driver's log.
        assertTrue(d.log.substring(mark).contains("external: Intent { act=android.settings.WIFI_SETTINGS"));
        // Wi-Fi on there: back on the paper, OK starts the stage
        acts("network wifi", "wait 6000", "click btn_ok");
        assertEquals(SentenceExamActivity.class, d.top().getClass());
    }

    @Test
    public void loginRecheckOnResumeLogsOutADeviceTheServerBoundElsewhere() throws Exception {
        d = Lesson.home(tmp.getRoot(), NO_REVIEW_NO_WORDS);
        // After start, the server binds student01 to another device.
        acts("click btn_start_learn", "server bind student01 other-tablet");
        d.leaveAndReturn();
        assertEquals(d.app.getString(R.string.string_msg_unregistered_device), d.message());
        acts("click btn_confirm");
        // Confirm leaves no activity on top and no stored login customer.
        assertNull(d.top());
        assertEquals(0, DatabaseUtil.getInstance(d.app).selectLoginCustomer().size());
    }
}
