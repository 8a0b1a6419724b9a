/*
 * Step picker for the content test: onCreate reads the StudyData singleton, shows one button per
 * stage the unit has, and onClick opens that stage's title paper. A stage with a flag also needs a
 * non-empty question list. Exam preparing needs the audio plus at least one test stage.
 */
package com.zalravan.hssb.student.sbpremium.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalravan.hssb.student.sbpremium.R;
import com.zalravan.hssb.student.sbpremium.data.StudyData;
import com.zalravan.hssb.student.sbpremium.ui.base.BaseActivity;
import com.zalravan.hssb.student.sbpremium.vanishing.VanishingTitlePaperActivity;

/**
 * Content test: the step picker after ReviewBookSelectActivity. One button for each stage the
 * prepared unit (StudyData) has, by the same rules as the title papers' stage points; each opens
 * that stage's title paper.
 */
public class ReviewStepSelectActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.review_step_select);
        setTitlebarText(getString(R.string.string_step_select_title));

        StudyData sd = StudyData.getInstance();
        ((TextView) findViewById(R.id.review_step_name)).setText(sd.mProductName);

        // Both the flag and at least one question are needed; a paragraph flag with zero vanishing
        // questions hides the button.
        boolean paragraph = sd.mIsParagraph && sd.mVanishingQuestion.size() > 0;
        boolean dictation = sd.mIsDictation && sd.mDictation.size() > 0;
        // Audio review shows when the unit has body audio or body video.
        showStep(R.id.audio_restudy_btn, sd.mReviewIsBodyExist || sd.mReviewISBodyVideoExist);
        showStep(R.id.audio_btn, sd.mIsAudioExist);
        // For example, audio with only dictation items shows this button, while word questions
        // without audio do not.
        showStep(R.id.exam_preparing_btn, sd.mIsAudioExist
                && (sd.mWordQuestion.size() > 0 || sd.mSentenceQuestion.size() > 0 || paragraph || dictation));
        showStep(R.id.word_exam_btn, sd.mWordQuestion.size() > 0);
        showStep(R.id.sentence_exam_btn, sd.mSentenceQuestion.size() > 0);
        showStep(R.id.vanishing_exam_btn, paragraph);
        showStep(R.id.dictation_btn, dictation);
        showStep(R.id.moviereview_btn, sd.mIsMovieExist);
    }

    private void showStep(int id, boolean exists) {
        View button = findViewById(id);
        button.setVisibility(exists ? View.VISIBLE : View.GONE);
        // The listener is set even on hidden buttons; a GONE view receives no taps.
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent;
        if (id == R.id.audio_restudy_btn) {
            // Index 0 makes ReStudyTitlePaperActivity load the audio review layout and start
            // AudioReStudyActivity.
            intent = new Intent(this, ReStudyTitlePaperActivity.class).putExtra("targetActivity", 0);
        } else if (id == R.id.audio_btn) {
            intent = new Intent(this, SmartStudyTitlePaperActivity.class);
        } else if (id == R.id.exam_preparing_btn) {
            intent = new Intent(this, ExamPreparingTitlePaperActivity.class);
        } else if (id == R.id.word_exam_btn) {
            intent = new Intent(this, WordTitlePaperActivity.class);
        } else if (id == R.id.sentence_exam_btn) {
            intent = new Intent(this, SentenceTitlePaperActivity.class);
        } else if (id == R.id.vanishing_exam_btn) {
            intent = new Intent(this, VanishingTitlePaperActivity.class);
        } else if (id == R.id.dictation_btn) {
            intent = new Intent(this, DictationTitlePaperActivity.class);
        } else if (id == R.id.moviereview_btn) {
            intent = new Intent(this, MovieReviewTitlePaperActivity.class);
        } else {
            // Ids that are not stage buttons are ignored.
            return;
        }
        // This screen is not finished, so back returns to the picker.
        startActivity(intent);
    }
}
