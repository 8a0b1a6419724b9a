/*
 * A LinearLayout that shows one vanishing-test question, drawing the paragraph with its blanked
 * words, and drives the five-second countdown, the question's Vorbis sound, MP3 recording and the
 * MediaPlayer echo. Player, recorder and countdown events all arrive on one main-thread Handler.
 * Each finished step is reported to the hosting VanishingExamActivity, which getContext must be,
 * through sendVorbisComplete, sendRecordComplete, sendEchoComplete or endFiveTimeCounter.
 * readyRecord has to run before recording so the file path is set, and recordPlayDestroy stops
 * everything without reporting.
 */
package com.zalravan.hssb.student.sbpremium.vanishing.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalravan.hssb.student.sbpremium.R;
import com.zalravan.hssb.student.sbpremium.custom.CustomMp3Recorder;
import com.zalravan.hssb.student.sbpremium.custom.CustomVorbisPlayer;
import com.zalravan.hssb.student.sbpremium.util.Log;
import com.zalravan.hssb.student.sbpremium.vanishing.VanishingExamActivity;
import com.zalravan.hssb.student.sbpremium.vanishing.data.VanishingWord;

import java.io.File;

/**
 * The vanishing test's panel (layout vanishing_cloze): the paragraph with its vanished words, the
 * five-second count, the question's sound, the record button and the echo of the recording. Each
 * of these reports its end to VanishingExamActivity, which hands it to the current state.
 */
public class VanishingView extends LinearLayout {
    private static final String TAG = "VanishingView";
    private static final int COUNT_SECONDS = 5;
    /**
     * 2 keeps countdown ticks apart from the player's what 0 and the recorder's what 1 on the
     * shared Handler.
     */
    private static final int MSG_COUNT = 2;

    private TextView mQuestionCnt;
    private TextView mStepInfo;
    private TextView mText;
    private TextView mTooltip;
    private ImageView mRecordBtn;

    private CustomVorbisPlayer mPlayer = null;
    private CustomMp3Recorder mRecorder = null;
    private MediaPlayer mEchoPlayer = null;
    private String mRecordFile = "";
    /**
     * Counts sounds played to the end since the last recordPlayDestroy; the activity receives it
     * with each completion.
     */
    private int mPlayCount = 0;
    /**
     * Seconds left on the countdown.
     */
    private int mCount = 0;

    public VanishingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.vanishing_cloze, this, true);

        mQuestionCnt = (TextView) findViewById(R.id.vanishing_cloze_question_count_text);
        mStepInfo = (TextView) findViewById(R.id.vanishing_cloze_step_info);
        mText = (TextView) findViewById(R.id.vanishing_txt);
        mTooltip = (TextView) findViewById(R.id.vanishing_tooltip_text);
        mRecordBtn = (ImageView) findViewById(R.id.vanishing_cloze_record_btn);
        // Recording stays off until readyRecord enables it.
        setRecordEnabled(false);

        // The first tap records, the second ends the recording.
        mRecordBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-null mRecorder marks a recording in progress; recordEnd sets it back to
                // null.
                if (mRecorder == null) {
                    recordStart();
                } else {
                    recordEnd();
                }
            }
        });
    }

    public void setQuestionCnt(String questionCnt) {
        mQuestionCnt.setText(questionCnt);
    }

    public String getQuestionCnt() {
        return mQuestionCnt.getText().toString();
    }

    public void setStepInfo(String stepInfo) {
        mStepInfo.setText(stepInfo);
    }

    /** Shows the paragraph with the words of this step blanked out (they keep their place). */
    public void showWords(VanishingWord word, int step) {
        // Words are joined by single spaces. A vanished word keeps its text but is drawn
        // transparent on a grey background, so the gap keeps the word's width. For example, at
        // step 1 with five words, words 0 and 3 are blanked.
        SpannableStringBuilder sb = new SpannableStringBuilder();
        String[] words = word.getWords();
        for (int i = 0; i < words.length; i++) {
            if (i > 0) {
                sb.append(" ");
            }
            int start = sb.length();
            sb.append(words[i]);
            if (word.isVanished(i, step)) {
                sb.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), start, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.setSpan(new BackgroundColorSpan(Color.parseColor("#B0BEC5")), start, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        mText.setText(sb);
    }

    /** Counts 5..1 under the paragraph, then reports endFiveTimeCounter. */
    public void startTimeCounter() {
        mCount = COUNT_SECONDS;
        showTooltip(String.valueOf(mCount));
        // Ticks come one second apart: 5 shows at once, then 4, 3, 2 and 1, and the tick after 1
        // hides the tooltip and reports, five seconds in all.
        mHandler.sendEmptyMessageDelayed(MSG_COUNT, 1000);
    }

    public void playSound(String soundFile) {
        // Any earlier player is stopped and released first, so only one sound plays at a time.
        releasePlayer();
        mPlayer = new CustomVorbisPlayer(mHandler, soundFile);
        mPlayer.play();
    }

    /** Lets the student record into recordFile with the record button (or the media key). */
    public void readyRecord(String recordFile) {
        mRecordFile = recordFile;
        showTooltip(getContext().getString(R.string.string_record_tool_tip));
        setRecordEnabled(true);
    }

    private void recordStart() {
        // The recorder reports on the same Handler, which is how a recording that stops by itself
        // reaches recordEnd.
        mRecorder = new CustomMp3Recorder(mHandler, 44100);
        mRecorder.setFilePath(mRecordFile);
        mRecorder.start();

        mTooltip.setVisibility(View.INVISIBLE);
        mRecordBtn.setImageResource(R.drawable.animation_list_record_ing);
        ((AnimationDrawable) mRecordBtn.getDrawable()).start();
    }

    private void recordEnd() {
        // The recorder is stopped only while it is still recording, since it may have stopped by
        // itself; the reference is cleared before the activity is told.
        if (mRecorder.isRecording()) {
            mRecorder.stop();
        }
        mRecorder = null;
        setRecordEnabled(false);
        activity().sendRecordComplete();
    }

    /** Plays the recording back at the echo volume, then reports sendEchoComplete. */
    public void playEcho() {
        try {
            mEchoPlayer = new MediaPlayer();
            // Plays the file that readyRecord set.
            mEchoPlayer.setDataSource(getContext(), Uri.fromFile(new File(mRecordFile)));
            mEchoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    echoEnd();
                }
            });
            mEchoPlayer.prepare();
            // The echo volume is set after prepare and before start; releaseEcho restores it.
            activity().setEchoVolume();
            mEchoPlayer.start();
        } catch (Exception e) {
            // A recording that cannot be played is skipped; the step goes on.
            Log.e(TAG, "playEcho " + e);
            // Posting delivers the failure after playEcho returns, as a normal completion would,
            // and echoEnd still releases the player.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    echoEnd();
                }
            });
        }
    }

    private void echoEnd() {
        releaseEcho();
        activity().sendEchoComplete();
    }

    /** Stops the count, the sound, the recorder and the echo without reporting anything. */
    public void recordPlayDestroy() {
        // Drops pending countdown ticks and queued player and recorder messages, so none of them
        // reach the activity afterwards.
        mHandler.removeCallbacksAndMessages(null);
        releasePlayer();
        if (mRecorder != null) {
            if (mRecorder.isRecording()) {
                mRecorder.stop();
            }
            mRecorder = null;
        }
        releaseEcho();
        setRecordEnabled(false);
        mTooltip.setVisibility(View.INVISIBLE);
        mPlayCount = 0;
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    private void releaseEcho() {
        if (mEchoPlayer != null) {
            // stop is called only while playing; the volume is restored only when an echo player
            // existed.
            if (mEchoPlayer.isPlaying()) {
                mEchoPlayer.stop();
            }
            mEchoPlayer.release();
            mEchoPlayer = null;
            activity().releaseEchoVolume();
        }
    }

    private void setRecordEnabled(boolean enabled) {
        // Setting the idle image also replaces the recording animation; when disabled the button
        // is drawn at 40% opacity.
        mRecordBtn.setImageResource(R.drawable.selector_record_btn_bg);
        mRecordBtn.setEnabled(enabled);
        mRecordBtn.setAlpha(enabled ? 1.0f : 0.4f);
    }

    private void showTooltip(String text) {
        mTooltip.setText(text);
        mTooltip.setVisibility(View.VISIBLE);
    }

    private VanishingExamActivity activity() {
        // Throws ClassCastException if the view is hosted by any other context.
        return (VanishingExamActivity) getContext();
    }

    // what 0 = the sound player (arg1 1001: played to the end), 1 = the recorder (arg1 4004:
    // stopped by itself), 2 = a second of the count
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Only arg1 1001 (played to the end) counts as done; other player messages are
                    // ignored.
                    if (msg.arg1 == 1001) {
                        mPlayCount++;
                        releasePlayer();
                        activity().sendVorbisComplete(mPlayCount);
                    }
                    break;
                case 1:
                    // The null check keeps a self-stop that arrives after a tap has already ended
                    // the recording from reporting it a second time.
                    if (msg.arg1 == 4004 && mRecorder != null) {
                        recordEnd();
                    }
                    break;
                case MSG_COUNT:
                    mCount--;
                    if (mCount > 0) {
                        showTooltip(String.valueOf(mCount));
                        sendEmptyMessageDelayed(MSG_COUNT, 1000);
                    } else {
                        mTooltip.setVisibility(View.INVISIBLE);
                        activity().endFiveTimeCounter();
                    }
                    break;
            }
        }
    };
}
