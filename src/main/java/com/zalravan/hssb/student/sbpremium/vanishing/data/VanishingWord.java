package com.zalravan.hssb.student.sbpremium.vanishing.data;

import com.zalravan.hssb.student.sbpremium.data.StudyData;

/**
 * One vanishing question split into its words. Step 0 shows the whole paragraph; at each later
 * step one more word of every STEP_COUNT vanishes (step 1: words 0, 3, 6, ...; step 2: also
 * 1, 4, 7, ...), until at step STEP_COUNT the whole paragraph is gone.
 */
public class VanishingWord {
    public static final int STEP_COUNT = 3;

    private StudyData.VanishingQuestion mQuestion;
    private String[] mWords;

    public VanishingWord(StudyData.VanishingQuestion question) {
        mQuestion = question;
        // The display text is preferred; the spoken sentence stands in when it is empty.
        String text = question.mTextSentence.trim().length() > 0 ? question.mTextSentence : question.mSentence;
        mWords = text.trim().split("\\s+");
    }

    public String[] getWords() {
        return mWords;
    }

    public boolean isVanished(int wordIndex, int step) {
        return wordIndex % STEP_COUNT < step;
    }

    public String getSoundFile() {
        return mQuestion.mSoundFile;
    }

    public String getRecordFile() {
        return mQuestion.mRecordFile;
    }

    public int getRetryCount() {
        return mQuestion.mRetryCnt;
    }
}
