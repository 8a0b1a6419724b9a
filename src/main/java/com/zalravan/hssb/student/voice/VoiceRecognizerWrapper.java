/*
 * Wraps a VoiceRecognizerWeb to score a spoken recording against an expected sentence and hands
 * the result to one MSTTListener. Static settings, filled by setSTTInfo, decide whether
 * recognition runs at all and whether long sentences get a fixed score. Each execute overload
 * stores the expected sentence in mSentence. It then either forwards the call to the recognizer
 * or, when STT is off, posts a fixed-score result through skipSTT. setListener installs the
 * recognizer callback that may replace the total score before passing the result on.
 */
package com.zalravan.hssb.student.voice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zalravan.hssb.student.sbpremium.util.Log;
import com.zalravan.recognition.OnMSTT;
import com.zalravan.recognition.VoiceRecoginzerWebConst;
import com.zalravan.recognition.VoiceRecognizerWeb;
import com.zalravan.recognition.data.SentenceObj;

public class VoiceRecognizerWrapper {
    public static final boolean IS_DEBUG = false;
    public static final String TAG = VoiceRecognizerWrapper.class.getSimpleName();

    public VoiceRecognizerWrapper(Context context) {
        // The type and keys are read here, so setSTTInfo must run before construction for its keys
        // to reach this instance.
        mVru = new VoiceRecognizerWeb(context, sASRType);
        mVru.setAPIKeys(sAPIKeys, 0);
    }

    /**
     * Static settings shared by every instance; the defaults hold until setSTTInfo overwrites
     * them.
     */
    private static boolean sIsUseSTT = true;
    private static boolean sIsScoreFix = true;
    private static boolean sIsRecCheck = true;
    private static int sMaxLength = 30;
    private static int sRecLength = 10;
    private static int sFixedScore = 6;
    private static String[] sAPIKeys = null;
    public static void setSTTInfo(STTInfo sttInfo) {
        // A null info leaves all previous settings unchanged.
        if(sttInfo != null) {
            sIsUseSTT = sttInfo.is_use_stt;
            sIsScoreFix = sttInfo.is_score_fix;
            sIsRecCheck = sttInfo.is_rec_check;
            sMaxLength = sttInfo.max_length;
            sRecLength = sttInfo.rec_length;
            sFixedScore = sttInfo.fixed_score;
            // All five keys go into one array, which only recognizers created later receive.
            sAPIKeys = new String[]{sttInfo.api_key1, sttInfo.api_key2, sttInfo.api_key3, sttInfo.api_key4, sttInfo.api_key5};
            Log.i(TAG, "sIsUseSTT = " + sIsUseSTT + ", sIsScoreFix = " + sIsScoreFix + ", sIsRecCheck = " + sIsRecCheck + ", sMaxLength = " + sMaxLength + ", sRecLength = " + sRecLength + ", sFixedScore = " + sFixedScore);
        }
    }

    public static VoiceRecoginzerWebConst.ASRType sASRType = VoiceRecoginzerWebConst.ASRType.HYBRID;
    public MSTTListener mListener = null;
    public interface MSTTListener {
        void onResult(SentenceObj sobj);
    }

    private VoiceRecognizerWeb mVru = null;
    private String mSentence = null;
    public void execute(final String cs,
                        final String sid,
                        final String voiceFile,
                        final String sentence,
                        final String nativeLanguage,
                        final Integer lib_id,
                        final Integer rcd_no) {
        // Uses the expected sentence also as the native sentence.
        execute(cs, sid, voiceFile, sentence, sentence, nativeLanguage, lib_id, rcd_no);
    }
    public void execute(final String cs,
                        final String sid,
                        final String voiceFile,
                        final String sentence,
                        final String nativeSentence,
                        final String nativeLanguage,
                        final Integer lib_id,
                        final Integer rcd_no) {
        if(mVru != null) {
            // Stored before the branch because skipSTT and the score adjustment in setListener
            // both read it.
            mSentence = sentence;
            // With STT off, no recognition runs and the listener gets a fixed-score result
            // instead.
            if(sIsUseSTT) {
                mVru.execute(cs, sid, voiceFile, sentence, nativeSentence, nativeLanguage, lib_id, rcd_no);
            }else{
                skipSTT();
            }
        }
    }

    public void execute(final String cs,
                        final String sid,
                        final String url,
                        final String sentence,
                        final String nativeLanguage,
                        final Integer lib_id,
                        final String[] table_arr,
                        final Integer rcdNo) {
        execute(cs, sid, url, sentence, sentence, nativeLanguage, lib_id, table_arr, rcdNo);
    }

    public void execute(final String cs,
                        final String sid,
                        final String url,
                        final String sentence,
                        final String nativeSentence,
                        final String nativeLanguage,
                        final Integer lib_id,
                        final String[] table_arr,
                        final Integer rcdNo) {
        if(mVru != null) {
            mSentence = sentence;
            if(sIsUseSTT) {
                mVru.execute(cs, sid, url, sentence, nativeSentence, nativeLanguage, lib_id, table_arr, rcdNo);
            }else{
                skipSTT();
            }
        }
    }

    public void skipSTT() {
        if(mListener != null) {
            // The result is built and delivered on the main thread; mSentence is read when the
            // runnable runs, so an execute call in between changes the reported sentence.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    SentenceObj obj = new SentenceObj();
                    // With the default sFixedScore of 6 this gives 6 × 16.6 = 99.6, set as both
                    // score and total score, and the expected sentence stands in as both
                    // recognized and native text.
                    double fixedScore = sFixedScore * 16.6;
                    obj.setRec_sentence(mSentence);
                    obj.setNative_sentence(mSentence);
                    obj.setScore(fixedScore);
                    obj.setTotal_score(fixedScore);

                    Log.e(TAG, "skipSTT - fixedScore = " + fixedScore);
                    mListener.onResult(obj);
                }
            });
        }
    }

    public void setListener(MSTTListener listener) {
        if(mVru != null) {
            mListener = listener;
            // Recognizer results reach mListener only through this callback, which is installed
            // here and nowhere else.
            mVru.mstt = new OnMSTT () {
                @Override
                public void getSentenceObj(SentenceObj sobj) {
                    if(mListener != null) {
                        mListener.onResult(getFixedResult(sobj));
                    }
                }

                private SentenceObj getFixedResult(SentenceObj sobj) {
                    Log.i(TAG, "mVru.isRetry = " + mVru.isRetry);
                    // Scores are adjusted only for the GOOGLE type with score fixing on; otherwise
                    // the recognizer's object passes through unchanged.
                    if(sASRType == VoiceRecoginzerWebConst.ASRType.GOOGLE) {
                        if(sIsScoreFix) {
                            try {
                                String sentence = mSentence;
                                String recSentence = sobj.getRec_sentence();
                                double score = sobj.getTotal_score();

                                // A null expected or recognized sentence throws here; the catch
                                // below then lets sobj through with its score untouched.
                                int sentenceLength = sentence.length();
                                int recLength = recSentence.length();

                                Log.i(TAG, "sentence = " + sentence + ", recSentence = " + recSentence + ", score = " + score + ", sentenceLength = " + sentenceLength + ", recLength = " + recLength);

                                // With the defaults 30 and 10, a 35-character sentence recognized
                                // as 12 characters gets 99.6, while one recognized as 8 characters
                                // keeps its score; with the rec check off, only the sentence
                                // length counts.
                                if(
                                        sentenceLength >= sMaxLength &&
                                        (
                                            !sIsRecCheck ||
                                            (
                                                sIsRecCheck && recLength >= sRecLength
                                            )
                                        )
                                ) {
                                    double fixedScore = sFixedScore * 16.6;
                                    Log.e(TAG, "score = " + score + ", fixedScore = " + fixedScore);
                                    // Only the total score is replaced, and the recognizer's
                                    // per-item score is kept.
                                    sobj.setTotal_score(fixedScore);
                                }
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    return sobj;
                }
            };
        }
    }

}
