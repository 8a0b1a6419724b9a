/*
 * Runs the sentence re-study screen. It plays each review sentence's audio, records the learner's
 * repetition, replays that recording, and sends it for speech recognition in the background. When
 * the last sentence is done, a polling thread waits until one result exists per question, then
 * shows a summary. If any sentences were marked wrong, a practice round follows with its own
 * recording file, and then goNextStatus picks the next activity. Control passes mostly through
 * messages on mHandler, keyed by what (0 player, 1 recorder, 3 flow) and arg1. Shared base-class
 * flags such as mIsRecording and mCurStudyIndex keep the steps in order.
 */
package com.zalravan.hssb.student.sbpremium.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalravan.hssb.student.sbpremium.R;
import com.zalravan.hssb.student.sbpremium.ServiceCommon;
import com.zalravan.hssb.student.sbpremium.custom.CustomMp3WavRecorder;
import com.zalravan.hssb.student.sbpremium.custom.CustomVorbisPlayer;
import com.zalravan.hssb.student.sbpremium.data.StudyData;
import com.zalravan.hssb.student.sbpremium.ui.base.BaseStudyActivity;
import com.zalravan.hssb.student.sbpremium.ui.control.AnimationDrawableWithCallback;
import com.zalravan.hssb.student.sbpremium.ui.popup.LoadingDialog;
import com.zalravan.hssb.student.sbpremium.util.CommonUtil;
import com.zalravan.hssb.student.sbpremium.util.FlipAnimation;
import com.zalravan.hssb.student.sbpremium.util.StudyDataUtil;
import com.zalravan.hssb.student.voice.VoiceRecognizerWrapper;
import com.zalravan.recognition.data.SentenceObj;
import com.zalravan.recognition.util.NumberUtil;

import java.io.File;

/**
 * Both the normal and the wrong-practice phases share one set of player, recorder and flag fields.
 * readyWrongStudy rebinds mListen, mRecord and mRecordPlay to the practice views, so the same
 * helpers then drive the other layout.
 */
public class SentenceReStudyActivity extends BaseStudyActivity implements View.OnClickListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, AnimationDrawableWithCallback.IAnimationFinishListener {
    private RelativeLayout mParentLayout = null;
    private ImageView mListen = null;
    private ImageView mRecord = null;
    private ImageView mRecordPlay = null;
    private TextView mResultView = null;
    private TextView mStudyView = null;
    private TextView mStudyCountView = null;
    private TextView mWrongStudyView = null;
    private TextView mWrongStudyCountView = null;
    private Button mResultConfirm = null;
    private Button mNextStatus = null;
    private LoadingDialog mLoadingDialog = null;
    private PhoneStateCheckListener phoneCheckListener = null;
    private TelephonyCallback telephonyCallback = null;
    private Thread mLeaningRecordThread = null;
    private TextView mHighStudyCountView = null;
    /**
     * Length of the sentence audio that was just played, captured in playerComplete. It sets the
     * recording limit and is passed to the recognizer as an argument.
     */
    int playDuration = 0;
    /**
     * Countdown animation shown on the record button. It is built lazily once and reused; its
     * finish callback, onAnimationFinished, starts the recorder.
     */
    private AnimationDrawableWithCallback mCountDrawable = null;
    /**
     * Carries the delayed volume-meter updates. It is separate from mHandler so that onDestroy can
     * drop all of them with one removeCallbacksAndMessages(null).
     */
    private final Handler mInternalHandler = new Handler();
    LinearLayout mStudentNameLayout = null;
    TextView mTvStudentName = null;

    /**
     * Runs when the flip animation on the question text ends. Only then does the new sentence
     * appear and playback start, so the text and audio change together after the flip.
     */
    private Animation.AnimationListener studyAniListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (mContext == null) {
                return;
            }

            setStudy();
            playerResume();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sentence_restudy_main);

        mStudyData = StudyData.getInstance();
        // Fixed file used only for wrong-sentence practice recordings. recordPlayEnd deletes it
        // after each playback, so every practice attempt starts from a fresh file.
        mRecordFilePath = ServiceCommon.CONTENTS_PATH + "wrong_sentence_record.mp3";

        // On invalid data the method returns before any widget setup, the start message, or the
        // phone listener, so the screen stays idle.
        if (!checkValidStudyData()) {
            return;
        }

        setWidget();

        //step 변경
        StudyDataUtil.setCurrentStudyStatus(this, "R01");
        StudyDataUtil.setCurrentStudyStatus(this, "R41");
        // Queues what=3/arg1=2000 after 500 ms. The handler turns this into startStudy on question
        // 0, but only if the activity is not paused when the message is delivered.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(3, 2000, 0), 500);
        FirebaseCrashlytics.getInstance().log(getString(R.string.string_crash_SentenceReStudyActivity));

        TelephonyManager telephonyManager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // From API level S on, call state comes through TelephonyCallback on the main executor;
        // older levels use PhoneStateListener. onDestroy unregisters whichever of the two was set
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            telephonyCallback = new CallStateListener();
            telephonyManager.registerTelephonyCallback(getMainExecutor(), telephonyCallback);
        } else {
            phoneCheckListener = new PhoneStateCheckListener(this);
            telephonyManager.listen(phoneCheckListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * Call-state listener for levels below S. Only the ringing state acts, and it calls
     * callAction; idle and off-hook are ignored.
     */
    public class PhoneStateCheckListener extends PhoneStateListener {
        SentenceReStudyActivity mainActivity;

        PhoneStateCheckListener(SentenceReStudyActivity mainActivity) {
            this.mainActivity = mainActivity;
        }

        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:

                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    callAction();
                    break;
            }
        }
    }

    /**
     * TelephonyCallback version of the same rule for API level S and above: ringing triggers
     * callAction, and other states do nothing.
     */
    public class CallStateListener extends TelephonyCallback implements
            TelephonyCallback.CallStateListener{

        private String TAG = "CallStateListener";

        public void onCallStateChanged(int state) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    callAction();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    break;
            }
        }
    }

    /**
     * An incoming call ends this screen. If mIsReStart is set, the sentence results gathered so
     * far are cleared and the re-study title screen is opened for target 2, so the section can be
     * started again later. The isFinishing guard stops a second ring from repeating this.
     */
    public void callAction() {
        if (isFinishing()) {
            return;
        }

        if (mIsReStart) {
            StudyDataUtil.clearReviewSentenceResult();
            startActivity(new Intent(mContext, ReStudyTitlePaperActivity.class)
                    .putExtra("MuteGuideMessage", true)
                    .putExtra("targetActivity", 2));
        }

        setFinish();
        finish();
    }

    /**
     * Each view is looked up and null-checked because this layout may not contain the top-bar
     * views.
     */
    private void setTopBar() {
        if (findViewById(R.id.product_name) != null) {
            if (mStudyData != null && mStudyData.mReviewProductName != null)
                ((TextView) findViewById(R.id.product_name)).setText(mStudyData.mReviewProductName);
        }

        if (findViewById(R.id.status_name) != null) {
            ((TextView) findViewById(R.id.status_name)).setText("문장 보충");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        setTopBar();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * setWidget adds an invisible tooltip only so it can be measured here once it has been laid
     * out. Its size is stored for showToolTip's placement, and the view is then removed. Any
     * tooltip present when focus returns is measured and removed the same way.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            View v = findViewById(R.id.tooltip_text);
            if (v != null) {
                mTooltipHeight = v.getHeight();
                mTooltipWidth = v.getWidth();
                mParentLayout.removeView(v);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before the first sentence starts, media keys are not handled here and return false.
        if (!mIsStudyStart) {
            return false;
        }

        // Play and pause act the same. Key down only shows the pressed state; the action runs on
        // key up.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                // Visibility of the three layouts shows the current phase: studying, result
                // summary, or wrong-sentence practice. The button whose action onKeyUp will run is
                // shown as pressed.
                if (findViewById(R.id.sentence_study_ing_layout).getVisibility() == View.VISIBLE) {
                    if (mRecord.isEnabled() && mIsRecording) {
                        mRecord.setPressed(true);
                    }
                } else if (findViewById(R.id.sentence_study_result_layout).getVisibility() == View.VISIBLE) {
                    mResultConfirm.setPressed(true);
                } else if (findViewById(R.id.sentence_study_wrong_layout).getVisibility() == View.VISIBLE) {
                    if (findViewById(R.id.sentence_study_wrong_next_status_layout).getVisibility() == View.VISIBLE) {
                        mNextStatus.setPressed(true);
                    } else {
                        if (mRecord.isEnabled() && mIsRecording) {
                            mRecord.setPressed(true);
                        }
                    }
                }

                // Returns false even after handling, so media play/pause keys are not consumed.
                return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Mirrors onKeyDown and runs the action. While studying it stops an ongoing recording. On the
     * summary, or after practice is done, it advances. During practice it stops the recording.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (!mIsStudyStart) {
            return false;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                if (findViewById(R.id.sentence_study_ing_layout).getVisibility() == View.VISIBLE) {
                    mRecord.setPressed(false);

                    // Requires the button to be enabled, which happens only once the volume
                    // meter's first tick has arrived after recording began. A key press right
                    // after recording starts is therefore ignored.
                    if (mRecord.isEnabled() && mIsRecording) {
                        recordEnd();
                    }
                } else if (findViewById(R.id.sentence_study_result_layout).getVisibility() == View.VISIBLE) {
                    mResultConfirm.setPressed(false);
                    goNextStatus();
                } else if (findViewById(R.id.sentence_study_wrong_layout).getVisibility() == View.VISIBLE) {
                    if (findViewById(R.id.sentence_study_wrong_next_status_layout).getVisibility() == View.VISIBLE) {
                        mNextStatus.setPressed(false);
                        goNextStatus();
                    } else {
                        mRecord.setPressed(false);

                        if (mRecord.isEnabled() && mIsRecording) {
                            recordEnd();
                        }
                    }
                }

                return false;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if (!mIsStudyStart) {
            return;
        }

        // singleProcessChecker returning true drops the click. It is a base-class guard against
        // overlapping actions.
        if (singleProcessChecker()) {
            return;
        }

        switch (v.getId()) {
            case R.id.sentence_study_record_btn:
            case R.id.sentence_study_wrong_record_btn:
                if (mIsRecording) {
                    recordEnd();
                } else {
                    // A manual start passes 0, so recordStart schedules no automatic stop. The
                    // learner must stop the recording.
                    recordReady(0);
                }
                break;
            // Opens settings through the title activity with the sentence results cleared. This
            // activity is not finished here.
            case R.id.setting_base:
            case R.id.setting_result:
                StudyDataUtil.clearReviewSentenceResult();
                startActivity(new Intent(this, ReStudyTitlePaperActivity.class)
                        .putExtra("GoSetting", true)
                        .putExtra("MuteGuideMessage", true)
                        .putExtra("targetActivity", 2));
                break;
            case R.id.sentence_study_result_confirm_btn:
            case R.id.sentence_study_wrong_next_status_btn:
                goNextStatus();
                break;
        }
    }

    /**
     * Data is valid only if there is at least one review sentence, and each sentence has non-empty
     * text and a sound file that exists on disk. The first failing item ends the check. On failure
     * the user sees a toast and a log is sent.
     */
    private boolean checkValidStudyData() {
        boolean isStudyDataValid = false;

        if (mStudyData == null) {
            com.zalravan.hssb.student.sbpremium.util.Log.e("", "checkValidStudyData studyData is null !!");
        } else if (mStudyData.mReviewSentenceQuestion.isEmpty()) {
            com.zalravan.hssb.student.sbpremium.util.Log.e("", "checkValidStudyData mReviewSentenceQuestion is empty !!");
        } else {
            isStudyDataValid = true;

            for (int i = 0; i < mStudyData.mReviewSentenceQuestion.size(); i++) {
                StudyData.SentenceQuestion sentenceReview = mStudyData.mReviewSentenceQuestion.get(i);
                File file = new File(sentenceReview.mSoundFile);

                if (sentenceReview.mSentence.length() <= 0 || !file.exists()) {
                    isStudyDataValid = false;
                    break;
                }
            }
        }

        if (!isStudyDataValid) {
            Toast.makeText(this, getString(R.string.string_common_study_data_error), Toast.LENGTH_SHORT).show();
            CommonUtil.sendLog(mContext, mLogger, "SentenceReStudy 학습 데이터를 확인하시기 바랍니다.");
        }

        return isStudyDataValid;
    }

    /**
     * Binds the study-phase views, listens for clicks, and disables the three player buttons until
     * playback and recording enable them. It then shows the caption or no-caption question layout
     * based on mIsCaption, and adds the hidden tooltip that onWindowFocusChanged measures.
     */
    private void setWidget() {
        mParentLayout = (RelativeLayout) findViewById(R.id.sentence_restudy_parent_layout);
        mStudyView = (TextView) findViewById(R.id.sentence_study_question_text);
        mStudyCountView = (TextView) findViewById(R.id.sentence_study_question_count_text);
        mHighStudyCountView = (TextView) findViewById(R.id.sentence_study_question_count_text2);
        mListen = (ImageView) findViewById(R.id.sentence_study_listen_btn);
        mRecord = (ImageView) findViewById(R.id.sentence_study_record_btn);
        mRecordPlay = (ImageView) findViewById(R.id.sentence_study_recordplay_btn);
        mResultView = (TextView) findViewById(R.id.sentence_study_result_wrong_info_text);
        mResultConfirm = (Button) findViewById(R.id.sentence_study_result_confirm_btn);
        mWrongStudyView = (TextView) findViewById(R.id.sentence_study_wrong_question_text);
        mWrongStudyCountView = (TextView) findViewById(R.id.sentence_study_wrong_question_count_text);
        mNextStatus = (Button) findViewById(R.id.sentence_study_wrong_next_status_btn);
        mStudentNameLayout = findViewById(R.id.student_name_layout);
        mTvStudentName = findViewById(R.id.tv_student_name);

        mRecord.setOnClickListener(this);
        mResultConfirm.setOnClickListener(this);
        mNextStatus.setOnClickListener(this);
        mListen.setEnabled(false);
        mRecord.setEnabled(false);
        mRecordPlay.setEnabled(false);

        // Sets the number of sentences; nextStudy compares against it to decide when to show
        // results.
        mTotalStudyCount = mStudyData.mReviewSentenceQuestion.size();
        showTitlebarSettingMenu(this);
        setPreferencesCallback();

        // The two layouts are exclusive. With captions the normal layout shows the sentence text;
        // without captions the high-level layout shows only the counter.
        findViewById(R.id.sentence_study_highlevel_question_layout).setVisibility(mStudyData.mIsCaption ? View.GONE : View.VISIBLE);
        findViewById(R.id.sentence_study_normallevel_question_layout).setVisibility(!mStudyData.mIsCaption ? View.GONE : View.VISIBLE);

        // 툴팁용 텍스트뷰 생성
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.layout_tooltip, null);
        layout.setVisibility(View.INVISIBLE);
        TextView tooltipText = (TextView) layout.findViewById(R.id.tooltip_text);
        tooltipText.setText(getResources().getString(R.string.string_record_tool_tip));
        mParentLayout.addView(layout);
        initStudentName();
    }

    /**
     * Shows "Hi, <name>!" with only the name colored, and only when ServiceCommon.CUSTOMER_NAME is
     * non-empty and both views exist.
     */
    private void initStudentName() {
        String studentName = ServiceCommon.CUSTOMER_NAME;
        if(studentName != null && !studentName.isEmpty() && mStudentNameLayout != null && mTvStudentName != null) {
            mStudentNameLayout.setVisibility(View.VISIBLE);
            SpannableStringBuilder aBuf = new SpannableStringBuilder();
            aBuf.append("Hi, ");
            SpannableStringBuilder sb = new SpannableStringBuilder(studentName);
            sb.setSpan(new ForegroundColorSpan(Color.parseColor("#00b3c0")),
                    0, studentName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            aBuf.append(sb);
            aBuf.append("!");
            mTvStudentName.setText(aBuf);
        }
    }

    /**
     * Builds a bit set: 1 or 3 for body content (3 if body or body video exists), +4 for word
     * questions, +8 for sentence questions. For example, body video (3), words (4) and sentences
     * (8) give 15, so the three-step header is shown. Sets without sentence questions match no
     * case and show nothing.
     */
    private void setReStudyStatus() {
        int result = 0;
        result = mStudyData.mReviewIsBodyExist ? 3 : 1;

        if (mStudyData.mReviewISBodyVideoExist) {
            result = 3;
        }

        if (mStudyData.mReviewWordQuestion.size() > 0) {
            result |= 4;
        }

        if (mStudyData.mReviewSentenceQuestion.size() > 0) {
            result |= 8;
        }

        switch (result) {
            case 9:
                findViewById(R.id.layout_restudy_status1_3).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.sentence_restudy_title1_3)).setTextColor(getResources().getColor(R.color.color_black));
                break;
            case 11:
                findViewById(R.id.layout_restudy_status2_2).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.sentence_restudy_title2_2)).setTextColor(getResources().getColor(R.color.color_black));
                break;
            case 13:
                findViewById(R.id.layout_restudy_status2_3).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.sentence_restudy_title2_3)).setTextColor(getResources().getColor(R.color.color_black));
                break;
            case 15:
                findViewById(R.id.layout_restudy_status3).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.sentence_restudy_title3)).setTextColor(getResources().getColor(R.color.color_black));
                break;
        }
    }

    /**
     * Each call replaces the field with a new recorder for the given path; the 16000 argument
     * matches the "16000" later passed to the recognizer.
     */
    private void setRecorder(String recordFile) {
        mWavRecorder = new CustomMp3WavRecorder(recordFile, 16000);
    }

    /**
     * The player is given mHandler, and messages with what=0 arriving there are routed to
     * playerComplete when arg1 is 1001.
     */
    private void setPlayer(String soundFile) {
        mVorbisPlayer = new CustomVorbisPlayer(mHandler, soundFile);
    }

    /**
     * Starts playback, swaps in the listening icon, and starts the timed background effect.
     */
    private void playerResume() {
        mVorbisPlayer.play();
        mListen.setImageDrawable(getResources().getDrawable(R.drawable.btn_learning_listen));
        listenIngEffect();
    }

    /**
     * Spreads the listen animation over the clip length by giving each frame playTime / frameCount
     * milliseconds. For example, a 3000 ms clip with 6 frames gives 500 ms per frame. One-shot, so
     * it stops on the last frame when the audio ends.
     */
    private void listenIngEffect() {
        int playTime = mVorbisPlayer.getDuration();
        LinearLayout parentLayout = (LinearLayout) mListen.getParent();
        AnimationDrawable animDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.animation_list_listen_ing);
        AnimationDrawable drawableAni = new AnimationDrawable();

        int cnt = animDrawable.getNumberOfFrames();
        for (int i = 0; i < animDrawable.getNumberOfFrames(); i++) {
            Drawable frame = animDrawable.getFrame(i);
            drawableAni.addFrame(frame, (playTime / cnt));
        }

        drawableAni.setOneShot(true);
        parentLayout.setBackground(drawableAni);
        ((AnimationDrawable) parentLayout.getBackground()).start();

    }

    /**
     * Clears pending what=0 messages so a completion queued for this player is not handled after
     * it stops.
     */
    private void playerPauseAndStop() {
        mHandler.removeMessages(0);

        LinearLayout parentLayout = (LinearLayout) mListen.getParent();
        // The background may be null or not an animation, so the stop is wrapped; a failure is
        // only logged.
        try {
            ((AnimationDrawable) parentLayout.getBackground()).stop();
        } catch (Exception e) {
            CommonUtil.sendLog(mContext, mLogger, e.fillInStackTrace().toString());
            e.printStackTrace();
        }

        parentLayout.setBackground(null);
        mListen.setImageDrawable(getResources().getDrawable(R.drawable.selector_headset_btn_bg));
    }

    /**
     * Stops, resets the UI, releases and nulls the player. The what=0 handler checks mVorbisPlayer
     * for null, so later player messages are ignored.
     */
    private void playerEnd() {
        mVorbisPlayer.stop();
        playerPauseAndStop();

        mVorbisPlayer.release();
        mVorbisPlayer = null;
    }

    /**
     * Called when sentence audio finishes. During practice it can replay from the start while
     * mCurPlayCount is at most 1 after incrementing. The practice start sets it to 1, so the first
     * completion makes it 2 and goes on to recording. Otherwise the clip length sets the recording
     * limit and recording is prepared.
     */
    private void playerComplete() {
        if (findViewById(R.id.sentence_study_wrong_layout).getVisibility() == View.VISIBLE) {
            mCurPlayCount++;

            if (1 >= mCurPlayCount) {
                mVorbisPlayer.pause();
                mVorbisPlayer.seekTo(0);
                mVorbisPlayer.play();
                return;
            }
        }

        playDuration = mVorbisPlayer.getDuration();
        playerEnd();

        // The default limit is 20000 ms. A 4000 ms clip, for example, gives a 16000 ms limit (see
        // getMaxRecordTime).
        int maxRecordTime = getMaxRecordTime(20000, playDuration);
        recordReady(maxRecordTime);
    }

    /**
     * Flips the question text from 180 to 0 degrees around its centre over 200 ms;
     * studyAniListener finishes the change.
     */
    private void startStudyAni() {
        Animation anim = new FlipAnimation(180, 0, mStudyView.getWidth() / 2, mStudyView.getHeight() / 2, 0.0f, false);
        anim.setDuration(200);
        anim.setAnimationListener(studyAniListener);
        mStudyView.startAnimation(anim);
    }

    /**
     * Creates the player for the new clip first, so the animation listener can start it later.
     * Only with captions and after the first sentence is the change animated; otherwise text and
     * playback start at once.
     */
    private void startStudy(String soundFile) {
        mStudyView.setText("");
        setPlayer(soundFile);

        if (mStudyData.mIsCaption && mCurStudyIndex > 0) {
            startStudyAni();
        } else {
            setStudy();
            playerResume();

            // mIsStudyStart gates key and click handling. It is set on the first sentence, which
            // always takes this branch because index 0 is never animated.
            if (!mIsStudyStart) {
                mIsStudyStart = true;
            }
        }
    }

    /**
     * Shows the sentence text only in caption mode. The "n/total" counter is written to both
     * layouts, e.g. the third of five reads "3/5".
     */
    private void setStudy() {
        if (mStudyData.mIsCaption) {
            String studyStr = mStudyData.mReviewSentenceQuestion.get(mCurStudyIndex).mSentence.trim();
            com.zalravan.hssb.student.sbpremium.util.Log.i("", "setStudy reviewSentenceQuestion length => " + studyStr.length());
            mStudyView.setText(studyStr); // 문장 텍스트 설정
        }

        mStudyCountView.setText((mCurStudyIndex + 1) + "/" + mTotalStudyCount);
        mHighStudyCountView.setText((mCurStudyIndex + 1) + "/" + mTotalStudyCount);
    }

    /**
     * Moves to the next sentence, or after the last one starts waiting for all recognition
     * results. It is reached from recordPlayEnd, so each sentence completes its play-record-replay
     * cycle before the index moves.
     */
    private void nextStudy() {
        mCurStudyIndex++;

        if (mCurStudyIndex < mTotalStudyCount) {
            startStudy(mStudyData.mReviewSentenceQuestion.get(mCurStudyIndex).mSoundFile);
        } else {
            startCheckResultAddComplete();
        }
    }

    /**
     * Does nothing unless study guides are on. Text size is 26 dp plus offsets: -10 on screens
     * smaller than large, and -2 for text other than "Ready"/"Speak". For example, the record tip
     * on a normal phone is 14 dp.
     */
    private void showToolTip(String text, Drawable background) {
        if (false == mStudyData.mIsStudyGuide)
            return;

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.layout_tooltip, null);
        LinearLayout threeBtnParentLayout = (LinearLayout) findViewById(R.id.sentence_study_three_btn_parent_layout);
        TextView tooltipText = (TextView) layout.findViewById(R.id.tooltip_text);
        Typeface tf = null;
        int nOffset = 0;
        tooltipText.setText(text);
        if (background != null)
            tooltipText.setBackground(background);
        mParentLayout.addView(layout);

        int screenType = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (screenType >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            nOffset += 0;
        } else {
            nOffset += -10;
        }

        if (text.equalsIgnoreCase("Ready") || text.equalsIgnoreCase("Speak")) {
            tf = mTypeface;
        } else {
            tf = mTypeface2;
            nOffset += -2;
        }

        tooltipText.setTypeface(tf, Typeface.NORMAL);
        tooltipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26 + nOffset);

        // Places the tooltip centre just above the button row. For example, on a large screen with
        // a 1000 px parent, a 200 px button row and an 80 px tooltip, the margin is 1000 - 200 -
        // 40 - 10 = 750.
        int topMargin = 0;
        if (screenType >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            topMargin = mParentLayout.getHeight() - threeBtnParentLayout.getHeight() - (mTooltipHeight / 2) - 10;
        } else {
            topMargin = mParentLayout.getHeight() - threeBtnParentLayout.getHeight() - (mTooltipHeight / 2) - 20;
        }

        // The params are RelativeLayout.LayoutParams because addView into mParentLayout gave the
        // inflated view that layout's defaults.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        params.leftMargin = 0;
        params.topMargin = topMargin;
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout.setLayoutParams(params);
    }

    /**
     * Removes only the first view with the tooltip id, so each shown tooltip needs its own hide.
     */
    private void hideToolTip() {
        if (findViewById(R.id.tooltip_text) != null) {
            mParentLayout.removeView(findViewById(R.id.tooltip_text));
        }
    }

    /**
     * Sets the recording background and starts the 200 ms volume-tick thread.
     */
    private void startIngEffect() {
        LinearLayout parentLayout = (LinearLayout) mRecord.getParent();
        parentLayout.setBackground(getResources().getDrawable(R.drawable.btn_learning_record_bg_n));
        runLeaningRecordThread();
    }

    private void stopIngEffect() {
        stopLeaningRecordThread();
    }

    /**
     * Stops the volume thread, drops pending meter updates, and unregisters whichever call
     * listener onCreate registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLeaningRecordThread();
        mInternalHandler.removeCallbacksAndMessages(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            if (telephonyCallback != null ){
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                telephonyManager.unregisterTelephonyCallback(telephonyCallback);
            }
        } else{
            if (phoneCheckListener != null) {
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                telephonyManager.listen(phoneCheckListener, PhoneStateListener.LISTEN_NONE);
                phoneCheckListener = null;
            }
        }
    }

    /**
     * Sends a what=1/arg1=4007 tick every 200 ms. The loop reads the field each time, so
     * stopLeaningRecordThread (interrupt, then null) ends it. SystemClock.sleep does not throw on
     * interrupt, so the exit happens at the next check after the current sleep.
     */
    private void runLeaningRecordThread() {
        mLeaningRecordThread = new Thread("recordVolumeThread") {
            public void run() {
                while (mLeaningRecordThread != null && mLeaningRecordThread.isInterrupted() == false) {
                    SystemClock.sleep(200);
                    mHandler.sendMessage(mHandler.obtainMessage(1, 4007, 0));
                }
            }
        };

        mLeaningRecordThread.start();
    }

    private void stopLeaningRecordThread() {
        if (mLeaningRecordThread != null) {
            mLeaningRecordThread.interrupt();
            mLeaningRecordThread = null;
        }
    }

    /**
     * Plays the record-complete animation, then after 1200 ms stops it and replays the recording.
     * The replay sits in finally, so it runs even if stopping the animation throws.
     */
    private void completeEffect() {
        final LinearLayout parentLayout = (LinearLayout) mRecord.getParent();
        parentLayout.setBackground(getResources().getDrawable(R.drawable.animation_list_record_complete));
        mRecord.setImageDrawable(getResources().getDrawable(R.drawable.btn_learning_record));

        try {
            ((AnimationDrawable) parentLayout.getBackground()).start();
        } catch (Exception e) {
            CommonUtil.sendLog(mContext, mLogger, e.fillInStackTrace().toString());
            e.printStackTrace();
        }

        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (mContext == null) {
                    return;
                }

                try {
                    ((AnimationDrawable) parentLayout.getBackground()).stop();
                } catch (Exception e) {
                    CommonUtil.sendLog(mContext, mLogger, e.fillInStackTrace().toString());
                    e.printStackTrace();
                } finally {
                    recordPlay();
                }
            }
        };

        mRecord.postDelayed(r, 1200);
    }

    /**
     * Plays the notification sound once, if no notification player exists yet. Its completion
     * listener releases it and starts the countdown, whose end starts recording.
     */
    private void recordNotiPlay() {
        if (mRecordNotiPlayer == null) {
            mRecordNotiPlayer = MediaPlayer.create(getBaseContext(), R.raw.ding);
            if (mRecordNotiPlayer != null) {
                mRecordNotiPlayer.setOnCompletionListener(mRecordNotiCompletion);
                mRecordNotiPlayer.start();
            }
        }
    }

    private void recordNotiEnd() {
        if (mRecordNotiPlayer == null) {
            return;
        }

        if (mRecordNotiPlayer.isPlaying()) {
            mRecordNotiPlayer.stop();
        }

        mRecordNotiPlayer.release();
        mRecordNotiPlayer = null;
    }

    /**
     * Ignored while already recording. Chooses the practice file in the practice layout, otherwise
     * the current question's record file, and creates the recorder. The limit is then stored and
     * arg1=4000 is posted after 100 ms, which shows "Ready" and then starts recording.
     */
    private void recordReady(int maxTime) { // 녹음 레디
        if (mIsRecording) {
            return;
        }

        mIsRecording = true;
        mRecord.setEnabled(false);

        String recordFile = "";

        if (findViewById(R.id.sentence_study_wrong_layout).getVisibility() == View.VISIBLE) {
            recordFile = mRecordFilePath;
        } else {
            recordFile = mStudyData.mReviewSentenceQuestion.get(mCurStudyIndex).mRecordFile.trim();
        }

        setRecorder(recordFile);

        // Clears any earlier what=1 message, such as a pending auto-stop, before queuing the new
        // ready step.
        mHandler.removeMessages(1);
        mMaxRecTime = maxTime;
        mHandler.sendMessageDelayed(mHandler.obtainMessage(1, 4000, 0), 100);
    }

    private void countStart() {
        if (mCountDrawable == null) {
            AnimationDrawable animDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.animation_list_count);
            mCountDrawable = new AnimationDrawableWithCallback(animDrawable);
            mCountDrawable.setAnimationFinishListener(this);
            mCountDrawable.setOneShot(true);
        }

        mRecord.setImageDrawable(mCountDrawable);
        mCountDrawable.start();
    }

    /**
     * Finish callback of mCountDrawable: restores the record icon and starts recording.
     */
    @Override
    public void onAnimationFinished() { // mCountDrawable.start()의 콜백
        mRecord.setImageDrawable(getResources().getDrawable(R.drawable.btn_learning_record_n));
        recordStart();
    }

    /**
     * Shows "Ready" for 800 ms, then hides it and starts the recorder.
     */
    private void showRecordReady() {
        showToolTip("Ready", getResources().getDrawable(R.drawable.ready_no_text));

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideToolTip();
                recordStart();
            }
        }, 800);
    }

    /**
     * Shows "Speak" for 2 s. The first volume update also hides tooltips, 2 s after the first
     * tick.
     */
    private void showRecordSpeak() {
        showToolTip("Speak", getResources().getDrawable(R.drawable.speak_no_text));

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideToolTip();
            }
        }, 2000);
    }

    /**
     * A null recorder means recordReady has not run, so nothing starts. A limit above 0 queues
     * arg1=4004, which calls recordEnd when time runs out.
     */
    private void recordStart() {
        if (mWavRecorder == null)
            return;

        mWavRecorder.start();

        if (mMaxRecTime > 0) {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(1, 4004, 0), mMaxRecTime);
        }

        startIngEffect();
        showRecordSpeak();
    }

    private void recordEnd() {
        // Clears all what=1 messages first, including the auto-stop and pending ticks, even when
        // no recording is active.
        mHandler.removeMessages(1);

        if (mIsRecording == false)
            return;

        mRecord.setEnabled(false);
        mWavRecorder.stop();
        mIsRecording = false;

        String recordPath = "";

        if (findViewById(R.id.sentence_study_wrong_layout).getVisibility() == View.VISIBLE) {
            recordPath = mRecordFilePath;
        } else {
            recordPath = mStudyData.mReviewSentenceQuestion.get(mCurStudyIndex).mRecordFile;
        }

        // Recognition runs only in the study phase, 500 ms after stopping. That is before
        // completeEffect's 1200 ms delay leads to nextStudy, so mCurStudyIndex still refers to the
        // recorded sentence.
        if (findViewById(R.id.sentence_study_ing_layout).getVisibility() == View.VISIBLE) {
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    requestVoiceRecognize();
                }
            };

            handler.sendEmptyMessageDelayed(0, 500);
        }

        // Stops the volume thread, removes the tooltip, and begins the complete effect, which
        // leads to replay and then the next sentence.
        stopIngEffect();
        hideToolTip();
        completeEffect();
    }

    /**
     * Starts with score -99 and empty text. A missing WAV or no network stores that empty result
     * right away, so the per-question result count still grows.
     */
    private void requestVoiceRecognize() {
        mVoiceScore = -99;
        mVoiceText = "";

        // 녹음 파일이나 네트워크가 없으면 빈 결과로 처리한다.
        String fileName = mStudyData.mReviewSentenceQuestion.get(mCurStudyIndex).mRecordFile.trim();
        // Recognition reads the WAV version of the recorded file, so the .mp3 path is rewritten to
        // .wav.
        fileName = fileName.replaceAll(".mp3", ".wav");

        if (!new File(fileName).exists()) {
            setRecordResult(mVoiceText, mVoiceScore);
            return;
        }

        if (!CommonUtil.isAvailableNetwork(this, false)) {
            setRecordResult(mVoiceText, mVoiceScore);
            return;
        }

        mIsRecoginition = true;

        // Splits the path into name and folder. For example, "/x/rec/q1.wav" gives wavName
        // "q1.wav" and filePath "/x/rec/".
        String[] arr = fileName.split("/");
        String wavName = arr[arr.length - 1];
        String filePath = fileName.replace(wavName, "").trim();

        if (false == wavName.contains(".wav")) {
            wavName = wavName + ".wav";
        }

        try {
            mVoiceRecognizer = new VoiceRecognizerWrapper(getApplicationContext());
            mVoiceRecognizer.setListener(new VoiceRecognizerWrapper.MSTTListener() {
                @Override
                public void onResult(SentenceObj sentenceObj) {
                    // The listener stores the recognized sentence with the total score passed
                    // through NumberUtil.Half6; each stored result counts toward the completion
                    // check.
                    setRecordResult(sentenceObj.getRec_sentence(), NumberUtil.Half6(sentenceObj.getTotal_score()));
                }
            });

            com.zalravan.hssb.student.sbpremium.util.Log.i("", "VoiceRecognizerWeb execute start !!");
            com.zalravan.hssb.student.sbpremium.util.Log.i("Duration == ", Integer.toString(playDuration));
            // Sends the file, "16000", the sentence, its text form, the customer number, and the
            // played clip length.
            mVoiceRecognizer.execute(wavName, filePath, "16000", mStudyData.mReviewSentenceQuestion.get(mCurStudyIndex).mSentence,
                    mStudyData.mReviewSentenceQuestion.get(mCurStudyIndex).mTextSentence,
                    String.valueOf(mStudyData.mCustomerNo), playDuration, 0);
        } catch (Exception e) {
            CommonUtil.writeLog(mContext, mLogger, e.fillInStackTrace().toString());
            e.printStackTrace();
        }
    }

    /**
     * Appends one sentence result through StudyDataUtil and shows the debug score view.
     */
    private void setRecordResult(String text, int score) {
        StudyDataUtil.addSentenceResult(text, score, true);
        showVoiceDebugScreen(text, score);
    }

    /**
     * Plays back the learner's recording. Returns at once if a playback is already running. Resets
     * the record icons and plays the file with a speaker animation sized to its length;
     * recordPlayEnd then moves the flow on.
     */
    private void recordPlay() {
        if (mRecordPlayer != null) {
            if (mRecordPlayer.isPlaying() == true)
                return;
        }

        String fileName = "";

        if (findViewById(R.id.sentence_study_wrong_layout).getVisibility() == View.VISIBLE) {
            fileName = mRecordFilePath;
        } else {
            fileName = mStudyData.mReviewSentenceQuestion.get(mCurStudyIndex).mRecordFile;
        }

        ((LinearLayout) mRecord.getParent()).setBackground(null);
        mRecord.setImageDrawable(getResources().getDrawable(R.drawable.selector_record_btn_bg));
        mRecordPlay.setImageDrawable(getResources().getDrawable(R.drawable.btn_learning_repeat));

        if (fileName != null) {
            try {
                File recordFile = new File(fileName);

                if (recordFile.exists()) {
                    mRecordPlayer = new MediaPlayer();

                    if (mRecordPlayer != null) {
                        // Files of 300 bytes or less are not given to MediaPlayer and use a fixed
                        // 1000 ms display time instead.
                        int playTime = 1000;

                        if (recordFile.length() > 300) {
                            mRecordPlayer.setDataSource(this, Uri.fromFile(recordFile));
                            mRecordPlayer.setOnCompletionListener(this);
                            mRecordPlayer.setOnPreparedListener(this);
                            // prepare() is synchronous, so the duration is known here and used to
                            // time the animation frames.
                            mRecordPlayer.prepare();
                            playTime = mRecordPlayer.getDuration();
                        }

                        LinearLayout parentLayout = (LinearLayout) mRecordPlay.getParent();
                        AnimationDrawable animDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.animation_list_speaker_ing);
                        AnimationDrawable drawableAni = new AnimationDrawable();

                        int cnt = animDrawable.getNumberOfFrames();
                        for (int i = 0; i < animDrawable.getNumberOfFrames(); i++) {
                            Drawable frame = animDrawable.getFrame(i);
                            drawableAni.addFrame(frame, (playTime / cnt));
                        }

                        drawableAni.setOneShot(true);
                        parentLayout.setBackground(drawableAni);
                        ((AnimationDrawable) parentLayout.getBackground()).start();

                        // Small files have no player completion, so recordPlayEnd is scheduled
                        // after the 1000 ms display time to keep the flow moving.
                        if (recordFile.length() <= 300) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    recordPlayEnd();
                                }
                            }, playTime);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure while setting up playback goes straight to recordPlayEnd, so the
                // study still advances.
                CommonUtil.sendLog(mContext, mLogger, e.fillInStackTrace().toString());
                e.printStackTrace();
                recordPlayEnd();
            }
        }
    }

    /**
     * Stops and releases the playback player, resets the icon and animation, and deletes the
     * practice file. It then advances the sentence in the study phase, or the practice item
     * otherwise. Every study and practice step goes through here.
     */
    private void recordPlayEnd() {
        if (mRecordPlayer != null) {
            if (mRecordPlayer.isPlaying()) {
                mRecordPlayer.stop();
            }
            mRecordPlayer.release();
            mRecordPlayer = null;

            mRecordPlay.setImageDrawable(getResources().getDrawable(R.drawable.selector_echo_btn_bg));

            releaseEchoVolume();
        }

        mRecordPlay.setImageDrawable(getResources().getDrawable(R.drawable.selector_echo_btn_bg));

        LinearLayout parentLayout = (LinearLayout) mRecordPlay.getParent();

        try {
            ((AnimationDrawable) parentLayout.getBackground()).stop();
            parentLayout.setBackground(null);
        } catch (Exception e) {
            CommonUtil.sendLog(mContext, mLogger, e.fillInStackTrace().toString());
            e.printStackTrace();
        }

        File checkFile = new File(mRecordFilePath);

        if (checkFile.exists()) {
            checkFile.delete();
        }

        if (findViewById(R.id.sentence_study_ing_layout).getVisibility() == View.VISIBLE) {
            nextStudy();
        } else {
            nextWrongStudy();
        }
    }

    /**
     * Applies the echo volume before starting, and recordPlayEnd undoes it with releaseEchoVolume.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mRecordPlayer != null) {
            setEchoVolume();
            mRecordPlayer.start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        recordPlayEnd();
    }

    /**
     * Recognition finishes asynchronously, so after the last sentence a dialog is shown and a
     * thread checks once per second until the result count equals the question count. It then
     * stops itself and sends arg1=2002 to show the summary.
     */
    private void startCheckResultAddComplete() {
        mLoadingDialog = LoadingDialog.show(this,
                R.string.string_common_loading, R.string.string_sentence_supplementary_outcomes_preparing);

        mResultAddCompleteCheckThread = new Thread("resultAddCompleteCheckThread") {
            public void run() {
                while (mResultAddCompleteCheckThread != null && mResultAddCompleteCheckThread.isInterrupted() == false) {
                    SystemClock.sleep(1000);

                    if (mStudyData.mReviewSentenceQuestion.size() == mStudyData.mReviewSentenceResult.size()) {
                        // Stopping first nulls the field, which ends the loop after this pass, so
                        // 2002 is sent once.
                        stopCheckResultAddComplete();
                        mHandler.removeMessages(3);
                        mHandler.sendMessage(mHandler.obtainMessage(3, 2002, 0));
                    }
                }
            }
        };

        mResultAddCompleteCheckThread.start();
    }

    private void stopCheckResultAddComplete() {
        if (mResultAddCompleteCheckThread != null) {
            mResultAddCompleteCheckThread.interrupt();
            mResultAddCompleteCheckThread = null;
        }
    }

    /**
     * Closes the loading dialog and replaces the study layout with the summary. The wrong count
     * decides the trophy and guide sound: 1 gives trophy 02, 2 gives 03, 3 or more gives 04, and 0
     * gives trophy 01 with the all-correct text.
     */
    private void setSentenceResult() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }

        findViewById(R.id.ganji_titlebar).setVisibility(View.GONE);
        findViewById(R.id.new_top_bar_layout).setVisibility(View.GONE);
        findViewById(R.id.sentence_study_result_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.sentence_study_ing_layout).setVisibility(View.GONE);

        // Stored for goNextStatus and the practice round; a value above 0 sends the confirm button
        // into practice.
        mTotalWrongStudyCount = mStudyData.mWrongReviewSentenceQuestion.size();
        ImageView trophyView = (ImageView) findViewById(R.id.sentence_study_result_ch_img);

        ((TextView) findViewById(R.id.product_name_and_status)).setText(mStudyData.mReviewProductName);
        ((TextView) findViewById(R.id.product_name_and_status_tail)).setText(" 문장 보충");

        if (mTotalWrongStudyCount > 0) {
            if (1 == mTotalWrongStudyCount) {
                guidePlay(R.raw.b_40);
                trophyView.setImageDrawable(getResources().getDrawable(R.drawable.img_trophy_02));
            } else if (2 == mTotalWrongStudyCount) {
                guidePlay(R.raw.b_40);
                trophyView.setImageDrawable(getResources().getDrawable(R.drawable.img_trophy_03));
            } else {
                guidePlay(R.raw.b_40);
                trophyView.setImageDrawable(getResources().getDrawable(R.drawable.img_trophy_04));
            }

            mResultView.setText(mTotalWrongStudyCount + "개 틀렸네요. 틀린 문장을 확인해 보세요.");
        } else {
            guidePlay(R.raw.b_15);
            trophyView.setImageDrawable(getResources().getDrawable(R.drawable.img_trophy_01));

            mResultView.setText(getString(R.string.string_study_result_all_correct));
        }
    }

    /**
     * Stops the result guide and switches to the practice layout. It then rebinds the shared view
     * fields to the practice buttons and disables them. Practice begins only when the guide sound
     * finishes, through mWrongStudyGuideCompletion.
     */
    private void readyWrongStudy() {
        guideStop();

        findViewById(R.id.ganji_titlebar).setVisibility(View.VISIBLE);
        findViewById(R.id.new_top_bar_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.sentence_study_wrong_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.sentence_study_result_layout).setVisibility(View.GONE);

        TextView title = (TextView) findViewById(R.id.sentence_study_wrong_title_text);
        title.setText(getString(R.string.string_restudy_wrong_sentence_title));

        mListen = (ImageView) findViewById(R.id.sentence_study_wrong_listen_btn);
        mRecord = (ImageView) findViewById(R.id.sentence_study_wrong_record_btn);
        mRecordPlay = (ImageView) findViewById(R.id.sentence_study_wrong_recordplay_btn);

        mRecord.setOnClickListener(this);
        mListen.setEnabled(false);
        mRecord.setEnabled(false);
        mRecordPlay.setEnabled(false);

        guidePlay(R.raw.b_21, mWrongStudyGuideCompletion);
    }

    /**
     * When the notification sound ends, its player is released and the countdown starts.
     */
    private MediaPlayer.OnCompletionListener mRecordNotiCompletion = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {

            if (mContext == null) {
                return;
            }

            recordNotiEnd();
            countStart();
        }
    };

    /**
     * Starts the first wrong sentence once the guide ends, unless the activity context is gone or
     * the wrong list is empty.
     */
    private MediaPlayer.OnCompletionListener mWrongStudyGuideCompletion = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {

            if (mContext == null || mStudyData == null || mStudyData.mWrongReviewSentenceQuestion.size() <= 0) {
                return;
            }

            startWrongStudy(mStudyData.mWrongReviewSentenceQuestion.get(0).mSoundFile);
        }
    };

    /**
     * Updates the practice title, the sentence text, and the "n/total" counter for
     * mCurWrongStudyIndex.
     */
    private void setWrongStudy() {
        ((TextView) findViewById(R.id.status_detail_name)).setText("문장 연습");

        String studyStr = mStudyData.mWrongReviewSentenceQuestion.get(mCurWrongStudyIndex).mSentence.trim();
        com.zalravan.hssb.student.sbpremium.util.Log.i("", "setWrongStudy wrongReviewSentenceQuestion length => " + studyStr.length());
        mWrongStudyView.setText(studyStr); // 문장 텍스트 설정
        mWrongStudyCountView.setText((mCurWrongStudyIndex + 1) + "/" + mTotalWrongStudyCount);
    }

    /**
     * Practice version of studyAniListener: resets the play counter, shows the sentence, then
     * starts playback.
     */
    private Animation.AnimationListener wrongStudyAniListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (mContext == null) {
                return;
            }

            mCurPlayCount = 1;
            setWrongStudy();
            playerResume();
        }
    };

    private void startWrongStudyAni() {
        Animation anim = new FlipAnimation(180, 0, mWrongStudyView.getWidth() / 2, mWrongStudyView.getHeight() / 2, 0.0f, false);
        anim.setDuration(200);
        anim.setAnimationListener(wrongStudyAniListener);
        mWrongStudyView.startAnimation(anim);
    }

    /**
     * Like startStudy, but the flip is always used after the first practice item because practice
     * always shows text.
     */
    private void startWrongStudy(String soundFile) {
        mWrongStudyView.setText("");
        setPlayer(soundFile);

        if (mCurWrongStudyIndex > 0) {
            startWrongStudyAni();
        } else {
            mCurPlayCount = 1;
            setWrongStudy();
            playerResume();
        }
    }

    /**
     * Moves to the next wrong sentence. After the last one it hides the player controls and shows
     * the next-status button, which leads to goNextStatus.
     */
    private void nextWrongStudy() {
        mCurWrongStudyIndex++;

        if (mCurWrongStudyIndex < mTotalWrongStudyCount) {
            startWrongStudy(mStudyData.mWrongReviewSentenceQuestion.get(mCurWrongStudyIndex).mSoundFile);
        } else {
            findViewById(R.id.sentence_study_wrong_next_status_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.sentence_study_wrong_player_control_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Limit is twice the clip length, unless the default is at least three times the clip, in
     * which case it is default minus clip. With default 20000: a 6000 ms clip gives 14000, and a
     * 10000 ms clip gives 20000. A zero-length clip gives 20000.
     */
    private int getMaxRecordTime(int defaultMaxRecordTime, int playTime) {
        com.zalravan.hssb.student.sbpremium.util.Log.i("", "getMaxRecordTime playDuration => " + playTime);

        // 재생 시간의 2배, 단 기본 최대 시간이 재생 시간의 3배 이상이면 (기본 최대 시간 - 재생 시간)
        int maxRecordTime = playTime * 2;
        int customMaxRecordTime = playTime + maxRecordTime;

        if (defaultMaxRecordTime >= customMaxRecordTime) {
            maxRecordTime = defaultMaxRecordTime - playTime;
        }

        com.zalravan.hssb.student.sbpremium.util.Log.i("", "getMaxRecordTime customMaxRecordTime => " + customMaxRecordTime + " maxRecordTime => " + maxRecordTime);
        return maxRecordTime;
    }

    /**
     * On the summary with wrong sentences, confirm leads to practice. Otherwise it runs once,
     * guarded by mIsStudyComplete. It saves whether recognition ran, records the next status,
     * opens the next activity based on the study-data flags, and finishes.
     */
    private void goNextStatus() {
        if (findViewById(R.id.sentence_study_result_layout).getVisibility() == View.VISIBLE && mTotalWrongStudyCount > 0) {
            readyWrongStudy();
            return;
        }

        if (mIsStudyComplete) {
            return;
        }

        mIsStudyComplete = true;
        mStudyData.mIsReviewVoiceRecoginition = mIsRecoginition;

        // Both branches go to the smart-study title when audio exists. Otherwise they go to
        // dictation, movie review, or outcome. The second branch first goes to exam preparation if
        // any word, sentence, or paragraph vanishing questions remain.
        if (mStudyData.mIsYooniversity) {
            if (mStudyData.mIsAudioExist) {
                StudyDataUtil.setCurrentStudyStatus(this, "R42");
                StudyDataUtil.setCurrentStudyStatus(this, "RFN");
                startActivity(new Intent(this, SmartStudyTitlePaperActivity.class));
            } else {
                StudyDataUtil.setCurrentStudyStatus(this, "S01");

                if (mStudyData.mIsDictation && mStudyData.mDictation.size() > 0) {
                    startActivity(new Intent(this, DictationTitlePaperActivity.class));
                } else if (mStudyData.mIsMovieExist) {
                    startActivity(new Intent(this, MovieReviewTitlePaperActivity.class));
                } else {
                    startActivity(new Intent(this, StudyOutcomeActivity.class));
                }
            }
        } else if (mStudyData.mIsAudioExist) {
            StudyDataUtil.setCurrentStudyStatus(this, "R42");
            StudyDataUtil.setCurrentStudyStatus(this, "RFN");
            startActivity(new Intent(this, SmartStudyTitlePaperActivity.class));
        } else {
            StudyDataUtil.setCurrentStudyStatus(this, "S01");

            if (mStudyData.mWordQuestion.size() <= 0 && mStudyData.mSentenceQuestion.size() <= 0
                    && (!mStudyData.mIsParagraph || mStudyData.mVanishingQuestion.size() <= 0)) {
                if (mStudyData.mIsDictation && mStudyData.mDictation.size() > 0) {
                    startActivity(new Intent(this, DictationTitlePaperActivity.class));
                } else if (mStudyData.mIsMovieExist) {
                    startActivity(new Intent(this, MovieReviewTitlePaperActivity.class));
                } else {
                    startActivity(new Intent(this, StudyOutcomeActivity.class));
                }
            } else {
                startActivity(new Intent(this, ExamPreparingTitlePaperActivity.class));
            }
        }

        finish();
    }

    /**
     * Main-thread dispatcher for player (what=0), recorder (what=1) and flow (what=3) messages.
     * All of them are dropped while the activity context is null or the activity is paused.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mContext == null || mIsActivityPause) {
                return;
            }

            switch (msg.what) {
                case 0:
                    if (mVorbisPlayer == null)
                        break;

                    switch (msg.arg1) {
                        case 1001:
                            playerComplete();
                            break;
                    }
                    break;
                case 3:
                    switch (msg.arg1) {
                        case 2000:
                            startStudy(mStudyData.mReviewSentenceQuestion.get(0).mSoundFile);
                            break;
                        case 2002:
                            setSentenceResult();
                            break;
                    }
                    break;
                case 1:
                    // Recorder messages are ignored until recordReady has created a recorder.
                    if (mWavRecorder == null) {
                        break;
                    }

                    switch (msg.arg1) {
                        case 4000:
                            showRecordReady();
                            break;
                        case 4004:
                            recordEnd();
                            break;
                        // Each 200 ms tick enables the record button and schedules a meter update
                        // 2 s later, so the meter shows the level from 2 s earlier. Ticks sent
                        // after the thread stops are ignored.
                        case 4007:
                            if (mLeaningRecordThread != null) {
                                mInternalHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        if (mContext != null) {
                                            hideToolTip();

                                            if (mIsRecording) {
                                                // Maps ServiceCommon.RECORD_VOLUME into ten images
                                                // in steps of 10. For example, level 35 shows image
                                                // 04, anything above 90 shows image 10, and 0 or
                                                // less leaves the icon unchanged.
                                                int lastLevel = ServiceCommon.RECORD_VOLUME;
                                                Log.i("", "MSG_WHAT_RECORDER lastLevel = " + lastLevel);
                                                if (lastLevel > 0 && lastLevel <= 10) {
                                                    mRecord.setImageDrawable(mContext.getResources().getDrawable(R.drawable.seq_learning_record_volume_01));
                                                } else if (lastLevel > 10 && lastLevel <= 20) {
                                                    mRecord.setImageDrawable(mContext.getResources().getDrawable(R.drawable.seq_learning_record_volume_02));
                                                } else if (lastLevel > 20 && lastLevel <= 30) {
                                                    mRecord.setImageDrawable(mContext.getResources().getDrawable(R.drawable.seq_learning_record_volume_03));
                                                } else if (lastLevel > 30 && lastLevel <= 40) {
                                                    mRecord.setImageDrawable(mContext.getResources().getDrawable(R.drawable.seq_learning_record_volume_04));
                                                } else if (lastLevel > 40 && lastLevel <= 50) {
                                                    mRecord.setImageDrawable(mContext.getResources().getDrawable(R.drawable.seq_learning_record_volume_05));
                                                } else if (lastLevel > 50 && lastLevel <= 60) {
                                                    mRecord.setImageDrawable(mContext.getResources().getDrawable(R.drawable.seq_learning_record_volume_06));
                                                } else if (lastLevel > 60 && lastLevel <= 70) {
                                                    mRecord.setImageDrawable(mContext.getResources().getDrawable(R.drawable.seq_learning_record_volume_07));
                                                } else if (lastLevel > 70 && lastLevel <= 80) {
                                                    mRecord.setImageDrawable(mContext.getResources().getDrawable(R.drawable.seq_learning_record_volume_08));
                                                } else if (lastLevel > 80 && lastLevel <= 90) {
                                                    mRecord.setImageDrawable(mContext.getResources().getDrawable(R.drawable.seq_learning_record_volume_09));
                                                } else if (lastLevel > 90) {
                                                    mRecord.setImageDrawable(mContext.getResources().getDrawable(R.drawable.seq_learning_record_volume_10));
                                                }

                                                showToolTip(getResources().getString(R.string.string_record_tool_tip), null);
                                            }
                                        }
                                    }
                                }, 2000);

                                mRecord.setEnabled(true);
                            }
                            break;
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };
}
