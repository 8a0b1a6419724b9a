/*
 * onCreate checks the shared StudyData, wires the views and posts a delayed start message. The
 * handler then sets mIsStudyStart and shows the first question, and clicks are ignored until it
 * has done so. Each answer click goes through selectAnswer, which records the pick and either
 * shows the next question or the result panel. The confirm and next buttons, and the media play
 * and pause keys, all go through goNext, which works out the current step from which panel is
 * visible, and goNextStatus leaves for the next stage only once. Call-state listeners registered
 * in onCreate and removed in onDestroy end the test when a call rings.
 */
package com.zalravan.hssb.student.sbpremium.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalravan.hssb.student.sbpremium.R;
import com.zalravan.hssb.student.sbpremium.data.StudyData;
import com.zalravan.hssb.student.sbpremium.db.DatabaseUtil;
import com.zalravan.hssb.student.sbpremium.ui.adapter.StudyResultsWordAdapter;
import com.zalravan.hssb.student.sbpremium.ui.base.BaseStudyActivity;
import com.zalravan.hssb.student.sbpremium.ui.control.StepStatusBar;
import com.zalravan.hssb.student.sbpremium.util.Log;
import com.zalravan.hssb.student.sbpremium.util.StudyDataUtil;
import com.zalravan.hssb.student.sbpremium.vanishing.VanishingTitlePaperActivity;

/**
 * Word test: one word question at a time with its four choices (the answer is the 1-based number
 * of the right one). Each pick is stored as the word result, in the wrong list when wrong, and in
 * the DB. After the last, the result panel, then the wrong words with their answers, then the next
 * stage in TitlePaperBaseActivity's order. S31 on entry, S32 on leaving.
 */
public class WordExamActivity extends BaseStudyActivity implements View.OnClickListener {

    /**
     * Slot i here is answer number i + 1; four is also the least number of choices
     * checkValidStudyData accepts.
     */
    private static final int[] ANSWER_IDS = { R.id.word_study_answer_1, R.id.word_study_answer_2, R.id.word_study_answer_3,
            R.id.word_study_answer_4 };
    /**
     * Runs parallel to ANSWER_IDS; setStudy writes choice i into text view i.
     */
    private static final int[] ANSWER_TEXT_IDS = { R.id.word_study_answer1_text, R.id.word_study_answer2_text,
            R.id.word_study_answer3_text, R.id.word_study_answer4_text };

    private StepStatusBar mStepStatusBar = null;
    private TextView mStudyView = null;
    private TextView mStudyCountView = null;

    private PhoneStateCheckListener phoneCheckListener = null;
    private TelephonyCallback telephonyCallback = null;

    // what 3: arg1 2000 = show the first question
    private Handler mHandler = new Handler() {
        // Only message 3 with arg1 2000 is handled here.
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive while the screen is paused, or before mContext is set, are
            // ignored.
            if (mContext == null || mIsActivityPause) {
                return;
            }
            if (msg.what == 3 && msg.arg1 == 2000) {
                // This flag gates onClick and the media keys, so no answer can count before the
                // first question is on screen.
                mIsStudyStart = true;
                setStudy();
            } else {
                super.handleMessage(msg);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.word_study_main);
        // StudyData is a singleton holding the questions and results shared with the other stages.
        mStudyData = StudyData.getInstance();

        // With bad data, nothing below runs: no start message and no call listeners.
        if (!checkValidStudyData()) {
            return;
        }

        setWidget();

        StudyDataUtil.setCurrentStudyStatus(this, "S31");
        // The first question appears 500 ms after creation.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(3, 2000, 0), 500);

        FirebaseCrashlytics.getInstance().log(getString(R.string.string_crash_WordExamActivity));

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // TelephonyCallback is used on Android 12 (API 31) and later, PhoneStateListener before
        // that; only one of the two is ever set, and onDestroy checks both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            telephonyCallback = new CallStateListener();
            telephonyManager.registerTelephonyCallback(getMainExecutor(), telephonyCallback);
        } else {
            phoneCheckListener = new PhoneStateCheckListener(this);
            telephonyManager.listen(phoneCheckListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /** Every question needs its word and four choices. */
    private boolean checkValidStudyData() {
        // An empty question list is invalid; every question is checked, not just up to the first
        // bad one.
        boolean result = !mStudyData.mWordQuestion.isEmpty();
        for (StudyData.WordQuestion question : mStudyData.mWordQuestion) {
            // With fewer than four choices, setStudy's get(i) would throw.
            if (question.mQuestion.isEmpty() || question.mDistractorList.size() < ANSWER_IDS.length) {
                result = false;
            }
        }
        if (!result) {
            Log.e("", "checkValidStudyData mWordQuestion is not valid !!");
            Toast.makeText(this, getString(R.string.string_common_study_data_error), Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    private void setWidget() {
        mStepStatusBar = (StepStatusBar) findViewById(R.id.setp_statusbar);
        mStudyView = (TextView) findViewById(R.id.word_study_question_text);
        mStudyCountView = (TextView) findViewById(R.id.word_study_question_count_text);

        for (int id : ANSWER_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.word_study_result_confirm_btn).setOnClickListener(this);
        findViewById(R.id.word_study_wrong_next_status_btn).setOnClickListener(this);

        // Used for the "n/total" text and as the end test in selectAnswer.
        mTotalStudyCount = mStudyData.mWordQuestion.size();

        ((TextView) findViewById(R.id.status_name)).setText("WP");
        setTitlebarText(mStudyData.mProductName);
        showTitlebarSettingMenu(this);
        setPreferencesCallback();

        mStepStatusBar.setHighlights(8);
    }

    private void setStudy() {
        // mCurStudyIndex starts at BaseStudyActivity's value and moves only in selectAnswer.
        StudyData.WordQuestion question = mStudyData.mWordQuestion.get(mCurStudyIndex);
        mStudyView.setText(question.mQuestion);
        // At index 0 of 10 questions this shows "1/10".
        mStudyCountView.setText((mCurStudyIndex + 1) + "/" + mTotalStudyCount);
        for (int i = 0; i < ANSWER_TEXT_IDS.length; i++) {
            ((TextView) findViewById(ANSWER_TEXT_IDS[i])).setText(question.mDistractorList.get(i));
        }
    }

    /** Stores the pick (1-based) as the current question's result and moves on. */
    private void selectAnswer(int answer) {
        StudyData.WordQuestion question = mStudyData.mWordQuestion.get(mCurStudyIndex);
        StudyData.WordResult result = new StudyData.WordResult();
        result.mQuestionOrder = question.mQuestionOrder;
        result.mWordQuestionNo = question.mWordQuestionNo;
        result.mCorrectAnswer = question.mAnswer;
        result.mCustomerAnswer = answer;
        // Both sides are 1-based: a click on the third slot gives 3, which is correct when mAnswer
        // is 3.
        result.mIsCorrect = answer == question.mAnswer;
        result.mMeaning = question.mMeaning;
        result.mSoundFile = question.mSoundFile;
        mStudyData.mWordResult.add(result);
        if (!result.mIsCorrect) {
            // The question itself, not the result, goes in the wrong list, because setWrongStudy
            // reads its text and choices.
            mStudyData.mWrongWordQuestion.add(question);
        }
        // Each answer is written as soon as it is given, not in one batch at the end.
        DatabaseUtil.getInstance(this).insertWordDetail(mStudyData, result);

        // After the last answer the index equals the total, and onClick's bound check then ignores
        // further answer clicks.
        mCurStudyIndex++;
        if (mCurStudyIndex < mTotalStudyCount) {
            setStudy();
        } else {
            setWordResult();
        }
    }

    private void setWordResult() {
        findViewById(R.id.word_study_ing_layout).setVisibility(View.GONE);
        findViewById(R.id.word_study_result_layout).setVisibility(View.VISIBLE);

        // The wrong count is fixed here, and goNext and setWrongStudy rely on it.
        mTotalWrongStudyCount = mStudyData.mWrongWordQuestion.size();
        TextView resultView = (TextView) findViewById(R.id.word_study_result_wrong_count_text);
        if (mTotalWrongStudyCount == 0) {
            resultView.setText(R.string.string_study_result_all_correct);
        } else {
            // The format takes the total and the number right: 10 questions with 3 wrong give 10
            // and 7.
            resultView.setText(getString(R.string.string_word_result_count, mTotalStudyCount, mTotalStudyCount - mTotalWrongStudyCount));
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.new_word_result_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // The adapter gets both lists and shows them in a two-column grid.
        recyclerView.setAdapter(new StudyResultsWordAdapter(mStudyData.mWordQuestion, mStudyData.mWordResult, this));
    }

    private void setWrongStudy() {
        findViewById(R.id.word_study_result_layout).setVisibility(View.GONE);
        findViewById(R.id.word_study_wrong_layout).setVisibility(View.VISIBLE);

        // Only reached when the wrong list is non-empty, because goNext checks the count first.
        StudyData.WordQuestion question = mStudyData.mWrongWordQuestion.get(mCurWrongStudyIndex);
        ((TextView) findViewById(R.id.word_study_wrong_question_text)).setText(question.mQuestion);
        ((TextView) findViewById(R.id.word_study_wrong_correct_answer_text)).setText(
                getString(R.string.string_word_wrong_answer, question.mDistractorList.get(question.mAnswer - 1)));
        ((TextView) findViewById(R.id.word_study_wrong_question_count_text)).setText((mCurWrongStudyIndex + 1) + "/" + mTotalWrongStudyCount);
    }

    /** From the result panel to the wrong words, through them one by one, then to the next stage. */
    private void goNext() {
        // The visible panel decides the step, since buttons and media keys share this path.
        if (findViewById(R.id.word_study_result_layout).getVisibility() == View.VISIBLE) {
            if (mTotalWrongStudyCount > 0) {
                mCurWrongStudyIndex = 0;
                setWrongStudy();
            } else {
                goNextStatus();
            }
        } else if (findViewById(R.id.word_study_wrong_layout).getVisibility() == View.VISIBLE) {
            // With 3 wrong, presses show indices 0, 1 and 2; the next press makes it 3, which
            // equals the total, so the test moves on.
            if (++mCurWrongStudyIndex < mTotalWrongStudyCount) {
                setWrongStudy();
            } else {
                goNextStatus();
            }
        }
    }

    private void goNextStatus() {
        // Repeated presses or keys start the next stage only once.
        if (mIsStudyComplete) {
            return;
        }
        mIsStudyComplete = true;

        StudyDataUtil.setCurrentStudyStatus(this, "S32");

        Class<?> next;
        // The first stage that has content wins: sentences, then vanishing paragraphs, then
        // dictation, then a movie review, else the outcome screen.
        if (mStudyData.mSentenceQuestion.size() > 0) {
            next = SentenceTitlePaperActivity.class;
        } else if (mStudyData.mIsParagraph && mStudyData.mVanishingQuestion.size() > 0) {
            next = VanishingTitlePaperActivity.class;
        } else if (mStudyData.mIsDictation && mStudyData.mDictation.size() > 0) {
            next = DictationTitlePaperActivity.class;
        } else if (mStudyData.mIsMovieExist) {
            next = MovieReviewTitlePaperActivity.class;
        } else {
            next = StudyOutcomeActivity.class;
        }
        startActivity(new Intent(this, next));
        finish();
    }

    @Override
    public void onClick(View v) {
        // Clicks before the start, or any that singleProcessChecker rejects, are dropped.
        if (!mIsStudyStart || singleProcessChecker()) {
            return;
        }
        int id = v.getId();
        for (int i = 0; i < ANSWER_IDS.length; i++) {
            // Answer clicks after the last question are ignored, because the answer views may
            // still receive clicks.
            if (id == ANSWER_IDS[i] && mCurStudyIndex < mTotalStudyCount) {
                selectAnswer(i + 1);
                return;
            }
        }
        if (id == R.id.word_study_result_confirm_btn || id == R.id.word_study_wrong_next_status_btn) {
            goNext();
        } else if (id == R.id.setting_base) {
            // Settings clear the word results and reopen the title paper with its settings flag;
            // this screen is not finished here.
            StudyDataUtil.clearWordResult();
            startActivity(new Intent(this, WordTitlePaperActivity.class)
                    .putExtra("GoSetting", true)
                    .putExtra("MuteGuideMessage", true));
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The key code is mapped through getCorrectKeyCode before the switch.
        switch (getCorrectKeyCode(keyCode)) {
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                if (mIsStudyStart) {
                    goNext();
                }
                // Play and pause advance only once the test has started, and return false either
                // way.
                return false;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    /** An incoming call ends the test; a restarted screen reopens its title paper with the guide muted. */
    public void callAction() {
        // Guards against a second ring reopening or finishing twice.
        if (!isFinishing()) {
            // Only a restarted screen reopens its title paper; otherwise the test simply ends.
            if (mIsReStart) {
                StudyDataUtil.clearWordResult();
                startActivity(new Intent(mContext, WordTitlePaperActivity.class).putExtra("MuteGuideMessage", true));
            }
            setFinish();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the delayed start message, so setStudy cannot run after destroy.
        mHandler.removeCallbacksAndMessages(null);
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyCallback != null) {
            telephonyManager.unregisterTelephonyCallback(telephonyCallback);
        }
        if (phoneCheckListener != null) {
            // LISTEN_NONE stops the old-style listener's callbacks before the reference is
            // dropped.
            telephonyManager.listen(phoneCheckListener, PhoneStateListener.LISTEN_NONE);
            phoneCheckListener = null;
        }
    }

    public class CallStateListener extends TelephonyCallback implements TelephonyCallback.CallStateListener {
        @Override
        public void onCallStateChanged(int state) {
            // Only ringing ends the test; answering or going idle does nothing.
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                callAction();
            }
        }
    }

    public class PhoneStateCheckListener extends PhoneStateListener {
        WordExamActivity mainActivity;

        PhoneStateCheckListener(WordExamActivity activity) {
            mainActivity = activity;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Same ringing rule as CallStateListener, for versions before Android 12.
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                callAction();
            }
        }
    }
}
