package com.zalravan.hssb.student.sbpremium.vanishing.state.impl;

import com.zalravan.hssb.student.sbpremium.vanishing.VanishingExamActivity;
import com.zalravan.hssb.student.sbpremium.vanishing.data.VanishingWord;
import com.zalravan.hssb.student.sbpremium.vanishing.layout.VanishingView;
import com.zalravan.hssb.student.sbpremium.vanishing.state.VanishingState;

/**
 * A question from its start. Step 0: the whole paragraph, the five-second count, the question's
 * sound, then the student reads it aloud (record) and hears it back (echo). Each later step
 * blanks more words (VanishingWord) and goes count, record, echo. After the echo of the last
 * step the activity gets stepComplete with the question's retry count.
 */
public class StepInit implements VanishingState {
    protected VanishingExamActivity mActivity;
    protected VanishingView mView;
    protected VanishingWord mWord;
    protected int mStep = 0;

    public StepInit(VanishingExamActivity activity, VanishingView view, VanishingWord word) {
        mActivity = activity;
        mView = view;
        mWord = word;
    }

    @Override
    public void Init() {
        showStep(0);
    }

    protected void showStep(int step) {
        mStep = step;
        mView.showWords(mWord, step);
        if (step > 0) {
            mView.setStepInfo(mView.getQuestionCnt() + " " + step + "/" + VanishingWord.STEP_COUNT + "단계");
        }
        mView.startTimeCounter();
    }

    @Override
    public void Destory() {
        mView.recordPlayDestroy();
    }

    @Override
    public void endTimeCounter() {
        // Only the whole paragraph is heard first; with words gone the student reads at once.
        if (mStep == 0) {
            mView.playSound(mWord.getSoundFile());
        } else {
            mView.readyRecord(mWord.getRecordFile());
        }
    }

    @Override
    public void playerComplete(int count) {
        mView.readyRecord(mWord.getRecordFile());
    }

    @Override
    public void reocordComplete() {
        mView.playEcho();
    }

    @Override
    public void echoComplete() {
        if (mStep < VanishingWord.STEP_COUNT) {
            showStep(mStep + 1);
        } else {
            mActivity.stepComplete(mWord.getRetryCount());
        }
    }
}
