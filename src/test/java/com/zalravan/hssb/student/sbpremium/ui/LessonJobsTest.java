/*
 * Drives the student app under Robolectric from the home screen through a lesson's stages. It
 * checks where each step lands, what the StudyData instance holds, and what the local database and
 * the server's data folder record. Each test builds a Driver, mostly through Lesson.home with
 * extra put and delete commands like the constants below, then feeds it text actions through acts.
 * It asserts on the top activity, the rendered screen text, study_status values and row counts.
 * toMovieReview and tone are shared setups, and the Driver is closed after every test.
 */
package com.zalravan.hssb.student.sbpremium.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.zalravan.hssb.student.sbpremium.ServiceCommon;
import com.zalravan.hssb.student.sbpremium.data.StudyData;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import start.Driver;

/** Home and the lesson's first stages, as the student goes through them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = start.Start.SCREEN)
public class LessonJobsTest {
    /**
     * Per-test folder whose root is handed to Lesson.home and Driver, and which also supplies the
     * files made by newFile; JUnit deletes it after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set inside each test, so it stays null when a test fails before creating it.
     */
    private Driver d;

    @After
    public void tearDown() {
        // The null check covers a test that threw before d was assigned; JUnit makes a new
        // instance per test, so a Driver from an earlier test never shows up here.
        if (d != null) d.close();
    }

    /** Without the finished unit of the seed, the lesson has no review part. */
    private static final String NO_REVIEW = "delete sync/1001/sbm_study_result.tsv";

    /**
     * Replaces the word question file with its tab-separated header and no rows, so the unit has
     * no word questions.
     */
    private static final String NO_WORDS = "put sync/yfs_sm_word_question.tsv sm_word_question_no\tquestion_order\tquestion\tmeaning"
            + "\tanswer\tdistractor_1\tdistractor_2\tdistractor_3\tdistractor_4\tproduct_no\tstudy_unit_code\tlast_update_dt";

    /**
     * Same header-only form for the sentence questions; toMovieReview also derives the paragraph
     * question file from it.
     */
    private static final String NO_SENTENCES = "put sync/yfs_sm_sentence_question.tsv "
            + "sm_sentence_question_no\tquestion_order\tsentence\ttext_sentence\tproduct_no\tstudy_unit_code\tlast_update_dt";

    /** Today's unit 101/U01 with the given is_end_of_book and the rest of its row (dictation_cnt .. is_exam_zip). */
    private static String unit(int endOfBook, String rest) {
        // The header has 20 columns, and the row fills them with 12 fixed values, the fields in
        // rest, and last_update_dt, so rest must hold exactly seven tab-separated fields. Header
        // and row are joined by the two characters backslash and n, not by a newline character.
        return "put sync/wye_befly_study_unit.tsv product_no\tstudy_unit_code\tstudy_order\tproduct_name\tseries_no\tseries_name"
                + "\tseries_contraction\titem_no\treal_book_no\tis_end_of_book\tbook_constitution_start\tbook_constitution_last\tdictation_cnt"
                + "\tis_cdn_b_file\tdebate_cnt\tmovie_cnt\trestudy_movie_cnt\tis_cdn_audio_file\tis_exam_zip\tlast_update_dt\\n"
                + "101\tU01\t1\tStory Reader 1\t1\tStory Reader\tSR\t1\t1\t" + endOfBook + "\t1\t1\t" + rest + "\t2026-01-01 00:00:00";
    }

    private void acts(String... actions) throws Exception {
        // Runs the actions in order; the first one that throws skips the rest and fails the test.
        for (String a : actions) d.act(a);
    }

    /** A unit with audio, words and a movie only: smart study, the word test (all right), then the movie review's replay box. */
    private void toMovieReview(int endOfBook, String... serverCommands) throws Exception {
        // replace turns every sm_ into sm_pa_, so the command becomes put
        // sync/yfs_sm_pa_sentence_question.tsv with header sm_pa_sentence_question_no and the same
        // other columns. The rest 0,1,0,1,0,1,0 sets dictation_cnt 0, is_cdn_b_file 1, debate_cnt
        // 0, movie_cnt 1, restudy_movie_cnt 0, is_cdn_audio_file 1 and is_exam_zip 0.
        java.util.List<String> c = new java.util.ArrayList<>(java.util.Arrays.asList(NO_REVIEW, NO_SENTENCES,
                NO_SENTENCES.replace("sm_", "sm_pa_") /* no paragraph (vanishing) questions */, unit(endOfBook, "0\t1\t0\t1\t0\t1\t0")));
        // The caller's commands come after the fixed ones in the list given to Lesson.home.
        c.addAll(java.util.Arrays.asList(serverCommands));
        d = Lesson.home(tmp.getRoot(), c.toArray(new String[0]));
        acts("click btn_start_learn", "click btn_ok", "click smart_study_completion_next_btn", "click btn_ok", "wait 6000");
        // Answers 1 to 4 in turn, one tap per each of the four word questions, with a wait so the
        // next question comes up.
        for (int i = 1; i <= 4; i++) acts("click word_study_answer_" + i, "wait 6000");
        acts("click word_study_result_confirm_btn", "wait 6000", "click btn_ok", "wait 6000");
        // The screen text doubles as the assertion message, so a failure shows the screen the flow
        // stopped on.
        assertTrue(d.screen(), d.screen().contains("\"영상을 다시 보시겠습니까?\""));
    }

    @Test
    public void homeShowsTodaysUnitAndStartBuildsItsStudyData() throws Exception {
        // No extra commands, so the seed's finished review unit is still there and start opens the
        // review paper.
        d = Lesson.home(tmp.getRoot());
        assertTrue(d.screen(), d.screen().contains("#tv_studyunit_name \"Story Reader 1권 - U01\""));
        assertTrue(d.screen().contains("#tv_study_status \"학습 전\""));
        acts("click btn_start_learn");
        assertEquals(ReStudyTitlePaperActivity.class, d.top().getClass());
        StudyData sd = StudyData.getInstance();
        assertTrue(sd.mIsReviewExist && sd.mReviewIsBodyExist);
        assertEquals("P03", sd.mReviewStudyUnitCode);
        assertEquals(101, sd.mProductNo);
        assertEquals(4, sd.mWordQuestion.size());
        assertEquals(2, sd.mSentenceQuestion.size());
        assertEquals(2, sd.mDictation.size());
        assertTrue(sd.mIsAudioExist && sd.mIsMovieExist);
        // The sentence sound file is checked on disk, not only as a path held in StudyData.
        assertTrue(new File(sd.mSentenceQuestion.get(1).mSoundFile).exists());
        assertEquals(ServiceCommon.CONTENTS_URL + "images/books/main/1_1.jpg", ServiceCommon.TODAY_STUDY_THUMNAIL);
    }

    @Test
    public void smartStudyPlaysTheAudioToItsEndThenExamPreparingLeadsToTheWordTest() throws Exception {
        // Deleting the finished review unit makes start go straight to the smart study paper.
        d = Lesson.home(tmp.getRoot(), NO_REVIEW);
        acts("click btn_start_learn");
        assertEquals(SmartStudyTitlePaperActivity.class, d.top().getClass());
        // Lesson.result reads the stored value as text; study_status goes S01 on the paper, S12
        // once smart study opens, and S22 after the countdown.
        assertEquals("S01", Lesson.result(d, "study_status"));
        acts("click btn_ok");
        assertEquals(SmartStudyActivity.class, d.top().getClass());
        assertTrue(d.screen().contains("#smart_study_completion_next_btn"));
        assertEquals("S12", Lesson.result(d, "study_status"));
        assertNotNull(Lesson.result(d, "book_start_dt"));
        // A positive mAudioStudyTime is the only check here that the audio ran.
        assertTrue(StudyData.getInstance().mAudioStudyTime > 0);
        // paced, the exam preparing paper's 3-minute countdown runs in the app's time (a settle is 60 s)
        acts("clock paced", "click smart_study_completion_next_btn");
        // The pattern accepts 02:00 through 02:09 of the three-minute countdown.
        assertTrue(d.screen(), d.screen().matches("(?s).*#exam_preparing_position_text \"02:0\\d\".*"));
        acts("wait 65000");
        assertEquals(WordTitlePaperActivity.class, d.top().getClass());
        assertNotNull(Lesson.result(d, "exam_ready_end_dt"));
        assertEquals("S22", Lesson.result(d, "study_status"));
    }

    @Test
    public void wordTestStoresEachPickThenShowsTheWrongWordsBeforeTheSentenceTest() throws Exception {
        d = Lesson.home(tmp.getRoot(), NO_REVIEW);
        // The same opening as toMovieReview, ending on the word test, whose status is S31.
        acts("click btn_start_learn", "click btn_ok", "click smart_study_completion_next_btn", "click btn_ok", "wait 6000");
        assertEquals("S31", Lesson.result(d, "study_status"));
        // Picking answer 1 every time gets one of the four right, so three words are wrong.
        for (int i = 0; i < 4; i++) acts("click word_study_answer_1", "wait 6000");
        assertTrue(d.screen().contains("\"4개 중 1개 맞았어요.\""));
        // One detail row per pick, wrong ones included.
        assertEquals(4, Lesson.count(d, "sbm_study_word_detail WHERE study_unit_code = 'U01'"));
        acts("click word_study_result_confirm_btn", "wait 6000");
        assertTrue(d.screen().contains("#word_study_wrong_correct_answer_text \"정답: 책\""));
        // Three passes, one per wrong word; the wait before each tap lets the page settle.
        for (int i = 0; i < 3; i++) acts("wait 6000", "click word_study_wrong_next_status_btn");
        assertEquals(SentenceTitlePaperActivity.class, d.top().getClass());
        assertEquals("S32", Lesson.result(d, "study_status"));
        // word_incorrect_cnt is 4 − 1 = 3.
        assertEquals("3", Lesson.result(d, "word_incorrect_cnt"));
    }

    @Test
    public void sentenceTestScoresEachTakeThroughTheServerAndRetriesTheWrongOnes() throws Exception {
        d = Lesson.home(tmp.getRoot(), NO_REVIEW);
        acts("click btn_start_learn", "click btn_ok", "click smart_study_completion_next_btn", "click btn_ok", "wait 6000");
        // All four answers right, so no wrong-word pages sit between the word result and the
        // sentence paper.
        for (int i = 1; i <= 4; i++) acts("click word_study_answer_" + i, "wait 6000");
        // the first take is voiced as long as the model clip (scored level 6), the second silent (0)
        acts("click word_study_result_confirm_btn", "wait 6000", "clock paced", "mic " + tone(), "click btn_ok");
        assertTrue(d.screen(), d.screen().contains("\"2문장 중 1문장을 맞혔어요. 틀린 문장을 다시 연습해 보세요.\""));
        assertTrue(d.screen().contains("#item_text \"This is my book.\""));
        assertEquals("S41", Lesson.result(d, "study_status"));
        acts("wait 6000", "click new_result_retry_btn");
        // only the wrong sentence came back
        assertTrue(d.screen().contains("#sentence_study_wrong_question_count_text \"1/1\"") && d.screen().contains("#second_incorrect_txt"));
        acts("wait 6000", "click new_result_complete_btn");
        assertEquals(com.zalravan.hssb.student.sbpremium.vanishing.VanishingTitlePaperActivity.class, d.top().getClass());
        assertEquals("S42", Lesson.result(d, "study_status"));
        assertEquals("1", Lesson.result(d, "sentence_incorrect_cnt"));
        // is_correct holds the scored level, 6 or 0 here, not a yes or no flag.
        assertEquals(1, Lesson.count(d, "sbm_study_sentence_detail WHERE study_unit_code = 'U01' AND sentence_question_no = 1 AND is_correct = 6"));
        assertEquals(1, Lesson.count(d, "sbm_study_sentence_detail WHERE study_unit_code = 'U01' AND sentence_question_no = 2 AND is_correct = 0"));
    }

    /** The retry take's score reaches its sentence and the result screen even when it comes after the take's playback. */
    @Test
    public void aRetryScoreThatComesAfterTheRoundEndsStillCounts() throws Exception {
        d = Lesson.home(tmp.getRoot(), NO_REVIEW);
        acts("click btn_start_learn", "click btn_ok", "click smart_study_completion_next_btn", "click btn_ok", "wait 6000");
        for (int i = 1; i <= 4; i++) acts("click word_study_answer_" + i, "wait 6000");
        // tone() runs once and its path is reused, because TemporaryFolder.newFile throws when
        // tone.wav already exists.
        String tone = tone();
        acts("click word_study_result_confirm_btn", "wait 6000", "clock paced", "mic " + tone, "click btn_ok");
        // Index 1 is the second sentence, scored 0 on its silent take.
        assertEquals(0, StudyData.getInstance().mSentenceResult.get(1).mIsCorrect);
        // the retry of the second sentence, voiced; the scoring answers only once its playback is over
        acts("wait 6000", "mic " + tone, "server hold", "click new_result_retry_btn", "server release", "wait 6000");
        assertEquals(6, StudyData.getInstance().mSentenceResult.get(1).mIsCorrect);
        // The late score also takes the sentence off the wrong list.
        assertEquals(0, StudyData.getInstance().mWrongSentenceQuestion.size());
    }

    /** A take that cannot be played back ends its echo, and the test goes on to its result. */
    @Test
    public void aTakeThatCannotBePlayedBackDoesNotStopTheSentenceTest() throws Exception {
        d = Lesson.home(tmp.getRoot(), NO_REVIEW);
        acts("click btn_start_learn", "click btn_ok", "click smart_study_completion_next_btn", "click btn_ok", "wait 6000");
        for (int i = 1; i <= 4; i++) acts("click word_study_answer_" + i, "wait 6000");
        // Registers an IOException for each sentence's record file before any take exists, so
        // ShadowMediaPlayer throws it from setDataSource on that file.
        for (StudyData.SentenceQuestion q : StudyData.getInstance().mSentenceQuestion) {
            ShadowMediaPlayer.addException(DataSource.toDataSource(d.app, Uri.fromFile(new File(q.mRecordFile))), new java.io.IOException("unplayable"));
        }
        // With silence both takes score 0; the 30 s wait lets each echo end without playback.
        acts("click word_study_result_confirm_btn", "wait 6000", "mic silence", "click btn_ok", "wait 30000");
        assertTrue(d.screen(), d.screen().contains("\"2문장 중 0문장을 맞혔어요. 틀린 문장을 다시 연습해 보세요.\""));
    }

    /** Study data whose vanishing sound file is missing: the screen says so and closes. */
    @Test
    public void vanishingTestWithAMissingSoundFileCloses() throws Exception {
        // Built straight from the seed folder rather than through Lesson.home, with the vanishing
        // question added by hand.
        d = new Driver(new File("stubs/server/seed"), tmp.getRoot());
        StudyData.VanishingQuestion q = new StudyData.VanishingQuestion();
        q.mSentence = "I like red apples.";
        // Only a path under tmp; newFile is not called, so no file exists there.
        q.mSoundFile = new File(tmp.getRoot(), "missing.ogg").getPath();
        StudyData.getInstance().mVanishingQuestion.add(q);
        d.launch("com.zalravan.hssb.student.sbpremium.vanishing.VanishingExamActivity");
        // Either no activity is left or the top one is finishing; both count as closed.
        assertTrue(d.top() == null || d.top().isFinishing());
    }

    /** The dictation left within the second before its first item starts: no audio starts behind it. */
    @Test
    public void dictationLeftBeforeItsFirstItemStartsPlaysNothing() throws Exception {
        d = new Driver(new File("stubs/server/seed"), tmp.getRoot());
        ServiceCommon.IS_CONTENTS_TEST = true;
        // newFile creates an empty d1.ogg, so the dictation has one item whose file exists.
        StudyData.getInstance().mDictation.add(tmp.newFile("d1.ogg").getPath());
        ActivityController<DictationActivity> c = Robolectric.buildActivity(DictationActivity.class).setup();
        // Pause and stop come straight after setup, before the one second passes.
        c.pause().stop();
        // Pumps 2 s, past the point where the first item would have started.
        d.pump(2000);
        // Reads the private mPlayer field by reflection; renaming that field breaks this test.
        java.lang.reflect.Field player = DictationActivity.class.getDeclaredField("mPlayer");
        player.setAccessible(true);
        assertNull(player.get(c.get()));
        c.destroy();
    }

    /** A 16-bit PCM WAV: a 1 s tone at 16 kHz, the model clip's length. */
    private String tone() throws java.io.IOException {
        // 32044 bytes is a 44-byte header plus 32000 data bytes, which is 16000 samples × 2 bytes.
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(32044).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // RIFF size 32036 is the file size less 8; then a 16-byte fmt chunk with PCM format 1, one
        // channel, 16000 Hz, byte rate 16000 × 2 = 32000, block align 2 and 16 bits; then a
        // 32000-byte data chunk.
        b.put("RIFF".getBytes()).putInt(32036).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(32000);
        // One second of samples at amplitude 8000; a step of 0.17 rad per sample is about 0.17 ×
        // 16000 / 2π ≈ 433 Hz.
        for (int i = 0; i < 16000; i++) b.putShort((short) (8000 * Math.sin(i * 0.17)));
        File f = tmp.newFile("tone.wav");
        java.nio.file.Files.write(f.toPath(), b.array());
        return f.getPath();
    }

    @Test
    public void unitWithoutWordsOrSentencesGoesFromExamPreparingThroughVanishingAndDictationToTheMovieReview() throws Exception {
        // With neither words nor sentences, the next stage after exam preparing is the vanishing
        // test.
        d = Lesson.home(tmp.getRoot(), NO_REVIEW, NO_WORDS, NO_SENTENCES);
        acts("click btn_start_learn", "click btn_ok", "click smart_study_completion_next_btn", "wait 6000", "mic silence", "click btn_ok");
        assertEquals(com.zalravan.hssb.student.sbpremium.vanishing.VanishingExamActivity.class, d.top().getClass());
        // Four record steps finish the first paragraph before the box.
        for (int i = 0; i < 4; i++) acts("wait 6000", "click vanishing_cloze_record_btn", "wait 20000");
        acts("wait 6000", "click btn_cancel"); // the first paragraph once more: its three vanishing steps
        // For q = 0, i runs 1 to 3, the three steps of the first paragraph's repeat; for q = 1, i
        // runs 0 to 3, the second paragraph's four steps. Each pass ends with confirm.
        for (int q = 0; q < 2; q++) {
            for (int i = 1 - q; i < 4; i++) acts("wait 6000", "click vanishing_cloze_record_btn", "wait 20000");
            acts("wait 6000", "click btn_confirm");
        }
        assertEquals(DictationTitlePaperActivity.class, d.top().getClass());
        assertNotNull(Lesson.result(d, "paragraph_end_dt"));
        // each paragraph's row with its retries, for the outcome's sync
        assertEquals(1, Lesson.count(d, "sbm_study_pa_sentence_detail WHERE study_order = 1 AND retry_cnt = 1"));
        assertEquals(1, Lesson.count(d, "sbm_study_pa_sentence_detail WHERE study_order = 2 AND retry_cnt = 0"));
        // Two next taps, one per dictation item of the seed's unit, bring up the box that asks to
        // end the dictation.
        acts("wait 6000", "click btn_ok", "wait 6000", "click btn_next", "wait 6000", "click btn_next");
        assertTrue(d.screen().contains("\"받아쓰기를 마치시겠습니까?\""));
        acts("wait 6000", "click btn_confirm", "wait 6000", "click btn_ok");
        assertEquals(MovieReviewActivity.class, d.top().getClass());
        assertEquals("S61", Lesson.result(d, "study_status"));
        assertNotNull(Lesson.result(d, "dictation_end_dt"));
        assertTrue(d.screen().contains("\"영상을 다시 보시겠습니까?\""));
    }

    @Test
    public void movieReviewLeadsToTheOutcomeWhichUploadsAndSyncsThenQuitOpensTheFamilyApps() throws Exception {
        // A unit that is not at its book's end.
        toMovieReview(0);
        acts("click btn_confirm", "wait 6000");
        assertTrue("the replay ends in the box again", d.screen().contains("\"영상을 다시 보시겠습니까?\""));
        acts("click btn_cancel", "wait 6000");
        assertEquals(StudyOutcomeActivity.class, d.top().getClass());
        String screen = d.screen();
        // Four of four words, from the answers toMovieReview gives.
        assertTrue(screen, screen.contains("#word_total_cnt \"4\"") && screen.contains("#word_right_cnt \"4\""));
        // the running time in whole minutes of the device's clock (real time here, under a minute)
        assertTrue(screen.matches("(?s).*#running_time \"[0-9]+\".*"));
        assertEquals("SFN", Lesson.result(d, "study_status"));
        assertNotNull(Lesson.result(d, "study_finish_dt"));
        // Reads the result file the server's data folder now holds under sync/1001.
        String onServer = new String(java.nio.file.Files.readAllBytes(new File(d.server.getDataDir(), "sync/1001/sbm_study_result.tsv").toPath()));
        // The unit code and SFN must appear as tab-delimited fields of a row.
        assertTrue(onServer, onServer.matches("(?s).*\tU01\t.*\tSFN\t.*"));
        acts("click btn_quit");
        assertEquals(NewFamilyAppActivity.class, d.top().getClass());
        assertTrue(d.screen().contains("\"윤선생 Y-Planet\""));
    }

    @Test
    public void theOutcomeAtABooksEndAsksForAReviewThenQuitGoesHomeWithoutFamilyApps() throws Exception {
        // At a book's end, with apps.txt deleted and one plan row for 1001, item 101 and unit U01
        // with restudycnt 1 and endofbook 1.
        toMovieReview(1, "delete apps.txt",
                "put sync/1001/tb_studyplan.tsv mcode\tstudyplanymd\titemcode\tstudyunitcode\trestudycnt\tendofbook\tprocdate\\n1001\t@today\t101\tU01\t1\t1\t@now");
        // Cancel closes the replay box and opens the outcome; quit then shows the review dialog.
        acts("click btn_cancel", "wait 6000", "click btn_quit");
        assertTrue(d.topDialog() instanceof com.zalravan.hssb.student.sbpremium.ui.popup.StudyReviewDialog);
        acts("click btn_like", "click btn_confirm");
        assertEquals(NewHomeActivity.class, d.top().getClass());
        assertTrue("the plan holds no unit left", d.screen().contains("#no_study_book_textview"));
        // One review row keyed by the unit and the plan's restudycnt 1, with the like stored as
        // review = 1.
        assertEquals(1, Lesson.count(d, "sbm_study_review WHERE study_unit_code = 'U01' AND re_study_cnt = 1 AND review = 1"));
    }

    @Test
    public void leavingAStageOrACallReturnsToItsTitlePaper() throws Exception {
        d = Lesson.home(tmp.getRoot(), NO_REVIEW);
        acts("click btn_start_learn", "click btn_ok");
        // Leaving during smart study comes back to its title paper, not to the stage.
        d.leaveAndReturn();
        assertEquals(SmartStudyTitlePaperActivity.class, d.top().getClass());
        acts("click btn_ok", "click smart_study_completion_next_btn", "click btn_ok", "wait 6000", "click word_study_answer_1");
        // One pick is recorded before the call.
        assertEquals(1, StudyData.getInstance().mWordResult.size());
        TelephonyManager tm = (TelephonyManager) d.app.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call, pumped for half a second, sends the word test back to its paper and
        // drops the recorded pick.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        d.pump(500);
        assertEquals(WordTitlePaperActivity.class, d.top().getClass());
        assertEquals(0, StudyData.getInstance().mWordResult.size());
    }

    @Test
    public void aUnitWithoutAudioOrWordsStartsAtTheFirstStageItHas() throws Exception {
        // The rest 2,1,0,1,0,0,0 sets dictation_cnt 2, movie_cnt 1 and is_cdn_audio_file 0; with
        // no words either, start goes to the sentence paper.
        d = Lesson.home(tmp.getRoot(), NO_REVIEW, NO_WORDS, unit(0, "2\t1\t0\t1\t0\t0\t0"));
        acts("click btn_start_learn");
        assertEquals(SentenceTitlePaperActivity.class, d.top().getClass());
    }
}
