package com.zalravan.hssb.student.sbpremium.ui.h3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalravan.hssb.student.sbpremium.data.StudyData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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
        acts("click word_study_result_confirm_btn", "wait 6000");
        assertEquals("달", text("word_study_wrong_correct_answer_text"));
        acts("click word_study_wrong_next_status_btn");
        assertEquals("ReStudyTitlePaperActivity", top());
        assertEquals(2, target());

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
}
