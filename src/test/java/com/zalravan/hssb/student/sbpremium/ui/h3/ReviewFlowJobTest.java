package com.zalravan.hssb.student.sbpremium.ui.h3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.zalravan.hssb.student.sbpremium.ServiceCommon;
import com.zalravan.hssb.student.sbpremium.custom.CustomVideoPlayer;
import com.zalravan.hssb.student.sbpremium.data.StudyData;
import com.zalravan.hssb.student.sbpremium.ui.Lesson;
import com.zalravan.hssb.student.sbpremium.util.ContentsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

/** The review part of today's lesson: body audio, words, sentences, then on to the smart study title paper. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = start.Start.SCREEN)
public class ReviewFlowJobTest extends H3Base {

    private int target() {
        return d.top().getIntent().getIntExtra("targetActivity", 0);
    }

    @Test
    public void audioThenWordsThenSentencesThenSmartStudy() throws Exception {
        home();
        d.act("click btn_start_learn");
        assertEquals("ReStudyTitlePaperActivity", top());
        assertEquals(0, target());
        assertTrue(d.screen().contains("\"본문 듣기\""));
        acts("click btn_ok", "click tv_popup_text_ok");
        assertTrue(d.log.toString().contains("#status_name \"본문 듣기\""));
        for (int i = 0; i < 50 && "AudioReStudyActivity".equals(top()); i++) d.pump(200);
        // the body (a one-second clip) ended: the review words are next
        assertEquals("ReStudyTitlePaperActivity", top());
        assertEquals(1, target());
        assertTrue(d.screen().contains("\"단어 보충\""));

        acts("click btn_ok");
        assertEquals("sun", text("word_study_question_text"));
        acts("click word_study_answer_1", "wait 6000", "click word_study_answer_1", "wait 6000");
        StudyData sd = StudyData.getInstance();
        assertEquals(2, sd.mReviewWordResult.size());
        assertTrue(sd.mReviewWordResult.get(0).mIsCorrect);
        assertFalse(sd.mReviewWordResult.get(1).mIsCorrect);
        assertEquals("moon", sd.mWrongReviewWordQuestion.get(0).mQuestion);
        assertNotNull(Lesson.result(d, "review_word_exam_start_dt"));
        acts("click word_study_result_confirm_btn", "wait 6000");
        assertEquals("달", text("word_study_wrong_correct_answer_text"));
        acts("click word_study_wrong_next_status_btn");
        assertEquals("ReStudyTitlePaperActivity", top());
        assertEquals(2, target());
        assertEquals("R32 2 1", Lesson.result(d, "review_status || ' ' || review_word_cnt || ' ' || review_word_incorrect_cnt"));
        assertNotNull(Lesson.result(d, "review_word_exam_end_dt"));

        // silence: both takes score 0, then the practice round of the wrong sentences
        acts("mic silence", "click btn_ok");
        assertEquals("SentenceReStudyActivity", top());
        assertEquals(2, sd.mReviewSentenceResult.size());
        assertEquals(2, sd.mWrongReviewSentenceQuestion.size());
        assertTrue(text("sentence_study_result_wrong_info_text").startsWith("2개"));
        acts("click sentence_study_result_confirm_btn", "wait 30000", "click sentence_study_wrong_next_status_btn");
        // the unit has main audio: the review is finished (RFN) and smart study is next
        assertEquals("SmartStudyTitlePaperActivity", top());
        assertEquals("RFN", sd.mCurrentStatus);
    }

    private int position() {
        return ((SeekBar) d.find("audio_study_progressbar")).getProgress();
    }

    /** P04 (its body lasts six minutes) finished last: the audio review in audio mode, as the student uses its controls. */
    @Test
    public void audioModePauseSeekMemoAndEcho() throws Exception {
        driver();
        Path results = new File(d.server.getDataDir(), "sync/1001/sbm_study_result.tsv").toPath();
        Files.writeString(results, Files.readString(results).replace("@today-40 16:40", "@today-1 17:40"));
        String take = ServiceCommon.CONTENTS_PATH + "audio_record.mp3";
        long[] echo = { -1 };
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            if (source.equals(DataSource.toDataSource(take))) echo[0] = new File(take).length();
            return new ShadowMediaPlayer.MediaInfo(200, 0);
        });
        home();
        d.speaker(true);
        acts("click btn_start_learn", "click btn_ok");
        assertEquals("Phonics Fun 2권 - P04", text("product_name"));
        d.click("tv_popup_text_ok");
        d.pump(2500);
        assertEquals("06:00", text("audio_study_position_text2"));
        int heard = position();
        assertTrue(heard >= 1000 && heard <= 2500);

        d.click("audio_study_play_btn");
        d.pump(6000);
        assertEquals(heard, position());
        assertFalse(d.find("audio_study_record_btn").isEnabled());
        d.click("audio_study_play_btn");
        d.pump(6000);
        heard = position();
        assertTrue(heard >= 6000);
        // the rewind key: five seconds back; the part heard stays marked
        d.key(KeyEvent.KEYCODE_MEDIA_REWIND);
        d.pump(1000);
        assertTrue(position() < heard - 1000);
        assertTrue(((SeekBar) d.find("audio_study_progressbar")).getSecondaryProgress() >= heard);

        // the memo: the body waits while the student writes, with the writing tip shown
        d.click("audio_study_write_btn");
        d.pump(1500);
        heard = position();
        assertEquals(d.app.getString(com.zalravan.hssb.student.sbpremium.R.string.string_write_tool_tip), text("tooltip_text"));
        d.pump(4500);
        assertEquals(heard, position());
        // (taps closer than half a second in real time count as one: pumps of 6 s of app time between them)
        d.click("audio_study_write_btn");
        d.pump(6000);
        assertTrue(position() > heard);

        // record and echo: a ding, the take from the microphone, then the take played back and the body again
        d.mic("silence");
        d.click("audio_study_record_btn");
        d.pump(6000);
        heard = position();
        d.click("audio_study_record_btn");
        d.pump(2000);
        assertTrue(echo[0] > 0);
        assertFalse(new File(take).exists());
        d.pump(3000);
        assertTrue(position() > heard);

        // the rest of the body at once: the unit has no review questions, so smart study is next
        d.speaker(false);
        d.pump(6000);
        assertEquals("SmartStudyTitlePaperActivity", top());
        assertEquals("RFN", StudyData.getInstance().mCurrentStatus);
    }

    /** Review sentence takes that cannot be played back do not stop the review sentences: their result comes up. */
    @Test
    public void reviewSentenceTakesThatCannotBePlayedBackDoNotStopTheReview() throws Exception {
        home();
        acts("click btn_start_learn", "click btn_ok", "click tv_popup_text_ok");
        for (int i = 0; i < 50 && "AudioReStudyActivity".equals(top()); i++) d.pump(200);
        acts("click btn_ok", "click word_study_answer_1", "wait 6000", "click word_study_answer_1", "wait 6000",
                "click word_study_result_confirm_btn", "wait 6000", "click word_study_wrong_next_status_btn");
        for (StudyData.SentenceQuestion q : StudyData.getInstance().mReviewSentenceQuestion) {
            ShadowMediaPlayer.addException(DataSource.toDataSource(d.app, Uri.fromFile(new File(q.mRecordFile))), new java.io.IOException("unplayable"));
        }
        acts("mic silence", "click btn_ok");
        assertEquals("SentenceReStudyActivity", top());
        assertTrue(text("sentence_study_result_wrong_info_text").startsWith("2개"));
    }

    /** A take that cannot be played back: its echo ends at once, the controls come back and the body plays on. */
    @Test
    public void aTakeThatCannotBePlayedBackGivesTheControlsBack() throws Exception {
        driver();
        Path results = new File(d.server.getDataDir(), "sync/1001/sbm_study_result.tsv").toPath();
        Files.writeString(results, Files.readString(results).replace("@today-40 16:40", "@today-1 17:40"));
        ShadowMediaPlayer.addException(DataSource.toDataSource(ServiceCommon.CONTENTS_PATH + "audio_record.mp3"), new java.io.IOException("unplayable"));
        home();
        d.speaker(true);
        acts("click btn_start_learn", "click btn_ok");
        d.click("tv_popup_text_ok");
        d.pump(2500);
        d.mic("silence");
        d.click("audio_study_record_btn");
        d.pump(6000);
        d.click("audio_study_record_btn");
        d.pump(3000);
        int heard = position();
        assertTrue(d.find("audio_study_record_btn").isEnabled());
        assertTrue(d.find("audio_study_write_btn").isEnabled());
        d.pump(3000);
        assertTrue(position() > heard);
        d.speaker(false);
    }

    /** P03 with a body video: the audio review plays it in video mode, offers a replay at its end, then the review words. */
    @Test
    public void videoModeWhenTheUnitHasABodyVideo() throws Exception {
        driver();
        Path units = new File(d.server.getDataDir(), "sync/wye_befly_study_unit.tsv").toPath();
        Files.writeString(units, Files.readString(units).replaceFirst("(202\tP03(\t[^\t]*){14})\t0", "$1\t1"));
        String video = ContentsUtil.getBodyVideoFilePath(2, 2, 1);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                source.equals(DataSource.toDataSource(video)) ? 5000 : 200, 0));
        home();
        assertTrue(new File(video).exists());
        acts("click btn_start_learn", "click btn_ok");
        d.click("tv_popup_text_ok");
        d.pump(2500);
        assertEquals(View.GONE, d.top().findViewById(com.zalravan.hssb.student.sbpremium.R.id.audio_study_ing_layout).getVisibility());
        CustomVideoPlayer player = (CustomVideoPlayer) ((ViewGroup) d.find("animation_study_layout")).getChildAt(0);
        assertTrue(player.isPlaying());
        assertEquals("00:05", text("video_total_time_text"));
        assertEquals("R11", StudyData.getInstance().mCurrentStatus);

        d.pump(3000);
        assertTrue(d.screen().contains("다시 보시겠습니까?"));
        d.act("click btn_confirm");
        assertTrue(d.screen().contains("다시 보시겠습니까?"));
        d.act("click btn_cancel");
        assertEquals("ReStudyTitlePaperActivity", top());
        assertEquals(1, target());
        assertEquals("R12", StudyData.getInstance().mCurrentStatus);
    }
}
