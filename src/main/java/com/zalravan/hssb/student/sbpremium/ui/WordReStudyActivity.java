/*
 * onCreate resets the review results and shows the first word right away, with no delayed start
 * and no call listeners. Each answer click goes through selectAnswer, which adds to the review
 * result lists and either shows the next word or the result panel. Both panel buttons then call
 * showWrongWord, which shows one wrong word per press and hands over to goNextStatus once past the
 * last. Unlike the main word test, nothing is written to the database here, and in contents-test
 * mode the screen just finishes without starting another.
 */
package com.zalravan.hssb.student.sbpremium.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalravan.hssb.student.sbpremium.R;
import com.zalravan.hssb.student.sbpremium.ServiceCommon;
import com.zalravan.hssb.student.sbpremium.data.StudyData;
import com.zalravan.hssb.student.sbpremium.ui.base.BaseStudyActivity;
import com.zalravan.hssb.student.sbpremium.util.StudyDataUtil;

/**
 * Word quiz of the review flow: one review word at a time with its four choices. Each pick goes to
 * the review word results (and a wrong one to the review wrong list). After the last word the
 * result shows, then the wrong words with their answers, then the review sentences or the next
 * stage, as AudioReStudyActivity's end routes. R31 at its start, R32 (with the counts) at its end.
 */
public class WordReStudyActivity extends BaseStudyActivity implements View.OnClickListener {
    /**
     * Slot i here is answer number i + 1.
     */
    private static final int[] ANSWER_IDS = { R.id.word_study_answer_1, R.id.word_study_answer_2,
            R.id.word_study_answer_3, R.id.word_study_answer_4 };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.word_restudy_main);

        mStudyData = StudyData.getInstance();

        // With no review words this returns before any listeners are set and before mIsStudyStart,
        // so no click is handled.
        if (mStudyData.mReviewWordQuestion.isEmpty()) {
            Toast.makeText(this, getString(R.string.string_common_study_data_error), Toast.LENGTH_SHORT).show();
            return;
        }

        ((TextView) findViewById(R.id.status_name)).setText(R.string.string_word_restudy);

        for (int id : ANSWER_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.word_study_result_confirm_btn).setOnClickListener(this);
        findViewById(R.id.word_study_wrong_next_status_btn).setOnClickListener(this);

        // The results start over: a return through the title paper has cleared them already.
        StudyDataUtil.clearReviewWordResult();
        StudyDataUtil.setCurrentStudyStatus(this, "R31");
        mTotalStudyCount = mStudyData.mReviewWordQuestion.size();
        // The index and total are set before setQuestion reads them.
        mCurStudyIndex = 0;
        setQuestion();
        // Set after the first word is shown, so clicks count only from then on.
        mIsStudyStart = true;

        FirebaseCrashlytics.getInstance().log(getString(R.string.string_crash_WordReStudyActivity));
    }

    @Override
    protected void onStart() {
        // onStart runs after onCreate and on every return, so the review unit's name is written
        // again each time the screen comes back.
        super.onStart();
        // the review unit's name, over the lesson's that BaseStudyActivity shows
        ((TextView) findViewById(R.id.product_name)).setText(mStudyData.mReviewProductName);
    }

    private void setQuestion() {
        StudyData.WordQuestion question = mStudyData.mReviewWordQuestion.get(mCurStudyIndex);

        ((TextView) findViewById(R.id.word_study_question_count_text)).setText((mCurStudyIndex + 1) + "/" + mTotalStudyCount);
        ((TextView) findViewById(R.id.word_study_question_text)).setText(question.mQuestion);

        for (int i = 0; i < ANSWER_IDS.length; i++) {
            TextView answer = (TextView) findViewById(ANSWER_IDS[i]);
            // A word with three choices leaves the fourth slot blank and INVISIBLE, which keeps
            // its layout space.
            boolean has = i < question.mDistractorList.size();
            // Choices are labelled with their number, for example "2. apple".
            answer.setText(has ? (i + 1) + ". " + question.mDistractorList.get(i) : "");
            answer.setVisibility(has ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /** Stores the pick (1-4) as the review result of the current word. */
    private void selectAnswer(int answer) {
        StudyData.WordQuestion question = mStudyData.mReviewWordQuestion.get(mCurStudyIndex);

        StudyData.WordResult result = new StudyData.WordResult();
        result.mQuestionOrder = question.mQuestionOrder;
        result.mWordQuestionNo = question.mWordQuestionNo;
        result.mCorrectAnswer = question.mAnswer;
        result.mCustomerAnswer = answer;
        // A click on slot 1 gives answer 1, which is correct when mAnswer is 1.
        result.mIsCorrect = question.mAnswer == answer;
        result.mMeaning = question.mMeaning;
        result.mSoundFile = question.mSoundFile;
        mStudyData.mReviewWordResult.add(result);

        if (!result.mIsCorrect) {
            mStudyData.mWrongReviewWordQuestion.add(question);
        }

        // With 5 words, the fifth pick makes the index 5, which equals the total, so the result
        // panel shows.
        if (++mCurStudyIndex < mTotalStudyCount) {
            setQuestion();
            return;
        }

        findViewById(R.id.word_study_ing_layout).setVisibility(View.GONE);
        findViewById(R.id.word_study_result_layout).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.word_study_result_wrong_count_text)).setText(getString(
                R.string.string_study_result_wrong_word_count, mTotalStudyCount, mStudyData.mWrongReviewWordQuestion.size()));
    }

    /** Shows the wrong word at mCurWrongStudyIndex with its answer; past the last one, goes on. */
    private void showWrongWord() {
        // Recomputed from the list on each call.
        mTotalWrongStudyCount = mStudyData.mWrongReviewWordQuestion.size();
        // This also covers the case with no wrong words, where the first press on confirm goes
        // straight on.
        if (mCurWrongStudyIndex >= mTotalWrongStudyCount) {
            goNextStatus();
            return;
        }

        StudyData.WordQuestion question = mStudyData.mWrongReviewWordQuestion.get(mCurWrongStudyIndex);
        findViewById(R.id.word_study_result_layout).setVisibility(View.GONE);
        findViewById(R.id.word_study_wrong_layout).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.word_study_wrong_question_count_text)).setText((mCurWrongStudyIndex + 1) + "/" + mTotalWrongStudyCount);
        ((TextView) findViewById(R.id.word_study_wrong_question_text)).setText(question.mQuestion);
        ((TextView) findViewById(R.id.word_study_wrong_correct_answer_text)).setText(question.mMeaning);
        // Moving the index after showing means that with 2 wrong words, presses show index 0, then
        // index 1, and the third press goes on.
        mCurWrongStudyIndex++;
    }

    /** Review sentences next when there are some; otherwise on as AudioReStudyActivity's end goes. */
    private void goNextStatus() {
        // Ensures the next stage starts only once.
        if (mIsStudyComplete) {
            return;
        }
        mIsStudyComplete = true;
        StudyDataUtil.setCurrentStudyStatus(this, "R32");

        // In contents-test mode no next screen is opened, but the screen still finishes.
        if (!ServiceCommon.IS_CONTENTS_TEST) {
            if (mStudyData.mReviewSentenceQuestion.size() > 0) {
                // Review sentences come next through their title paper.
                startActivity(new Intent(this, ReStudyTitlePaperActivity.class).putExtra("targetActivity", 2));
            } else if (mStudyData.mIsAudioExist) {
                // With audio, the status becomes RFN and the smart study title page opens.
                StudyDataUtil.setCurrentStudyStatus(this, "RFN");
                startActivity(new Intent(this, SmartStudyTitlePaperActivity.class));
            } else {
                // Without audio, the status becomes S01, and the exam or the later stages follow.
                StudyDataUtil.setCurrentStudyStatus(this, "S01");
                // For Yooniversity, the exam preparation is skipped.
                if (mStudyData.mIsYooniversity) {
                    goAfterExam();
                } else if (mStudyData.mWordQuestion.size() > 0 || mStudyData.mSentenceQuestion.size() > 0
                        || (mStudyData.mIsParagraph && mStudyData.mVanishingQuestion.size() > 0)) {
                    startActivity(new Intent(this, ExamPreparingTitlePaperActivity.class));
                } else {
                    goAfterExam();
                }
            }
        }

        // Runs on every path, including contents-test mode.
        finish();
    }

    private void goAfterExam() {
        // Dictation, then a movie review, else the outcome screen; the first that applies wins.
        if (mStudyData.mIsDictation && mStudyData.mDictation.size() > 0) {
            startActivity(new Intent(this, DictationTitlePaperActivity.class));
        } else if (mStudyData.mIsMovieExist) {
            startActivity(new Intent(this, MovieReviewTitlePaperActivity.class));
        } else {
            startActivity(new Intent(this, StudyOutcomeActivity.class));
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks before the start, or any that singleProcessChecker rejects, are dropped.
        if (!mIsStudyStart || singleProcessChecker()) {
            return;
        }

        int id = v.getId();
        for (int i = 0; i < ANSWER_IDS.length; i++) {
            if (id == ANSWER_IDS[i]) {
                selectAnswer(i + 1);
                return;
            }
        }
        if (id == R.id.word_study_result_confirm_btn || id == R.id.word_study_wrong_next_status_btn) {
            showWrongWord();
        } else if (id == R.id.setting_base) {
            // The review results are cleared and this screen finishes, so the title paper restarts
            // the review with its settings flag.
            StudyDataUtil.clearReviewWordResult();
            startActivity(new Intent(this, ReStudyTitlePaperActivity.class).putExtra("GoSetting", true)
                    .putExtra("MuteGuideMessage", true).putExtra("targetActivity", 1));
            finish();
        }
    }
}
