/*
 * Smart study plays the unit's audio through CustomVorbisPlayer, which reports to mHandler.
 * onCreate checks the file and builds the widgets and the player, records S11, then posts a start
 * message. startStudy polls until the AudioTrack is initialized, progress messages add the time
 * heard, and the end message shows the completion panel. mIsStudyStart and mIsStudyComplete decide
 * whether the play button and media keys act. A ringing call, seen through TelephonyCallback on
 * API 31+ or PhoneStateListener before that, ends the screen, and onDestroy unregisters whichever
 * listener was registered.
 */
package com.zalravan.hssb.student.sbpremium.ui;

import android.content.Context;
import android.content.Intent;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalravan.hssb.student.sbpremium.R;
import com.zalravan.hssb.student.sbpremium.custom.CustomVorbisPlayer;
import com.zalravan.hssb.student.sbpremium.data.StudyData;
import com.zalravan.hssb.student.sbpremium.ui.base.BaseStudyActivity;
import com.zalravan.hssb.student.sbpremium.ui.control.StepStatusBar;
import com.zalravan.hssb.student.sbpremium.util.CommonUtil;
import com.zalravan.hssb.student.sbpremium.util.ContentsUtil;
import com.zalravan.hssb.student.sbpremium.util.StudyDataUtil;

/**
 * Smart study: plays the unit's main audio with play/pause and its progress, counting the time
 * heard into mAudioStudyTime (S11 on entry, S12 at the end). At the end the completion panel shows;
 * its Next goes to the exam preparing title paper when the unit has something to prepare for, else
 * on as TitlePaperBaseActivity's type 1 routing does.
 */
public class SmartStudyActivity extends BaseStudyActivity implements View.OnClickListener {

    private StepStatusBar mStepStatusBar = null;
    private ImageView mPlayBtn = null;
    private ProgressBar mProgress = null;
    private TextView mPositionView = null;
    private TextView mDurationView = null;
    private Button mNextStatus = null;

    /**
     * The last reported position in ms, which is the baseline for adding up study time. It starts
     * at 0.
     */
    private int mLastPosition = 0;

    private PhoneStateCheckListener phoneCheckListener = null;
    private TelephonyCallback telephonyCallback = null;

    // what 0: player (arg1 1000 progress with arg2 = ms, 1001 end); what 3: arg1 2000 = start the audio
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // While the screen is paused, messages are dropped, not held for later.
            if (mContext == null || mIsActivityPause) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // No player means the file check failed, so player reports are ignored.
                    if (mVorbisPlayer == null) {
                        return;
                    }
                    if (msg.arg1 == 1000) {
                        updateProgress(msg.arg2);
                    } else if (msg.arg1 == 1001) {
                        studyComplete();
                    }
                    break;
                case 3:
                    if (msg.arg1 == 2000) {
                        startStudy();
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_study_main);

        // Must be set before setWidget, which reads the product name from it.
        mStudyData = StudyData.getInstance();

        // Without the audio file only the error toast shows.
        if (!ContentsUtil.isFileExist(mStudyData.mAudioSoundFile)) {
            Toast.makeText(this, getString(R.string.string_common_study_file_error), Toast.LENGTH_SHORT).show();
            // Returning here creates no widgets, no player, no start message and no call listener.
            return;
        }

        setWidget();

        mVorbisPlayer = new CustomVorbisPlayer(mHandler, mStudyData.mAudioSoundFile, mStudyData.mIsFastRewind);
        // The bar's maximum is the duration in ms, so reported positions can be set on it
        // directly.
        mProgress.setMax(mVorbisPlayer.getDuration());
        mDurationView.setText(CommonUtil.convMsecToMinSec(mVorbisPlayer.getDuration()));

        StudyDataUtil.setCurrentStudyStatus(this, "S11");
        // what 3 with arg1 2000 reaches startStudy through the handler after 500 ms.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(3, 2000, 0), 500);

        FirebaseCrashlytics.getInstance().log(getString(R.string.string_crash_SmartStudyActivity));

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // From API 31 (S) the callback runs on the main executor; older versions use the
        // PhoneStateListener form. onDestroy undoes whichever one was registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            telephonyCallback = new CallStateListener();
            telephonyManager.registerTelephonyCallback(getMainExecutor(), telephonyCallback);
        } else {
            phoneCheckListener = new PhoneStateCheckListener(this);
            telephonyManager.listen(phoneCheckListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    private void setWidget() {
        mStepStatusBar = (StepStatusBar) findViewById(R.id.setp_statusbar);
        mPlayBtn = (ImageView) findViewById(R.id.audio_study_play_btn);
        mProgress = (ProgressBar) findViewById(R.id.audio_study_progressbar);
        mPositionView = (TextView) findViewById(R.id.audio_study_position_text);
        mDurationView = (TextView) findViewById(R.id.audio_study_position_text2);
        mNextStatus = (Button) findViewById(R.id.smart_study_completion_next_btn);

        mPlayBtn.setOnClickListener(this);
        mNextStatus.setOnClickListener(this);
        // Stays disabled until startStudy finds the player ready.
        mPlayBtn.setEnabled(false);

        setTitlebarText(mStudyData.mProductName);
        showTitlebarSettingMenu(this);
        setPreferencesCallback();

        mStepStatusBar.setHighlights(2);
    }

    /** Starts once the player's AudioTrack is ready, retrying every 100 ms until then. */
    private void startStudy() {
        // Not ready yet: the same message is posted again 100 ms later, and mIsStudyStart stays
        // false.
        if (mVorbisPlayer.getState() == AudioTrack.STATE_UNINITIALIZED) {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(3, 2000, 0), 100);
            return;
        }
        mIsStudyStart = true;
        mPlayBtn.setEnabled(true);
        playerResume();
    }

    private void playerResume() {
        mVorbisPlayer.play();
        mPlayBtn.setImageDrawable(getResources().getDrawable(R.drawable.selector_pause_btn_bg));
    }

    private void playerPause() {
        mVorbisPlayer.pause();
        // Pending player reports queued before the pause are discarded.
        mHandler.removeMessages(0);
        mPlayBtn.setImageDrawable(getResources().getDrawable(R.drawable.selector_play_btn_bg));
    }

    private void playPause() {
        // Plays and pauses are ignored before the start, after completion, or when there is no
        // player.
        if (mVorbisPlayer == null || !mIsStudyStart || mIsStudyComplete) {
            return;
        }
        if (mVorbisPlayer.isPlaying()) {
            playerPause();
        } else {
            playerResume();
        }
    }

    /** Adds the time heard since the last report; a jump back (a seek) adds nothing. */
    private void updateProgress(int position) {
        // For example, a baseline of 5000 and a report of 5300 add 300 ms. A seek back to 2000
        // adds nothing but moves the baseline, so the replayed part counts again as it plays
        // forward.
        if (position > mLastPosition) {
            mStudyData.mAudioStudyTime += position - mLastPosition;
        }
        mLastPosition = position;
        mProgress.setProgress(position);
        mPositionView.setText(CommonUtil.convMsecToMinSec(position));
    }

    private void studyComplete() {
        // The end can arrive more than once; only the first time records S12 and swaps the panels.
        if (mIsStudyComplete) {
            return;
        }
        mIsStudyComplete = true;
        mPlayBtn.setEnabled(false);
        StudyDataUtil.setCurrentStudyStatus(this, "S12");

        findViewById(R.id.smart_study_layout).setVisibility(View.GONE);
        findViewById(R.id.smart_study_completion_layout).setVisibility(View.VISIBLE);
    }

    /** Exam preparing when the title papers show its point (audio and a test or dictation), else the first stage with content. */
    private void goNextStatus() {
        StudyData sd = mStudyData;
        boolean dictation = sd.mIsDictation && sd.mDictation.size() > 0;
        boolean vanishing = sd.mIsParagraph && sd.mVanishingQuestion.size() > 0;
        Class<?> next;
        // For example, with no word or sentence questions, a paragraph flag but zero vanishing
        // questions, no dictation and a movie, the next screen is MovieReview.
        if (sd.mWordQuestion.size() > 0 || sd.mSentenceQuestion.size() > 0 || vanishing || dictation) {
            next = ExamPreparingTitlePaperActivity.class;
        } else if (sd.mIsMovieExist) {
            next = MovieReviewTitlePaperActivity.class;
        } else {
            next = StudyOutcomeActivity.class;
        }
        startActivity(new Intent(this, next));
        finish();
    }

    @Override
    public void onClick(View v) {
        // When this check returns true the tap is dropped.
        if (singleProcessChecker()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.audio_study_play_btn) {
            playPause();
        } else if (id == R.id.smart_study_completion_next_btn) {
            goNextStatus();
        } else if (id == R.id.setting_base) {
            // Opens the title paper's settings over this screen; this activity keeps running.
            startActivity(new Intent(this, SmartStudyTitlePaperActivity.class)
                    .putExtra("GoSetting", true)
                    .putExtra("MuteGuideMessage", true));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Media play and pause are swallowed on key down and handled on key up.
        switch (getCorrectKeyCode(keyCode)) {
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (getCorrectKeyCode(keyCode)) {
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                // After completion the media key acts as the Next button.
                if (mIsStudyComplete) {
                    goNextStatus();
                } else {
                    playPause();
                }
                return false;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    /** An incoming call ends the study; a restarted screen reopens its title paper with the guide muted. */
    public void callAction() {
        // Guards against a second ring, or the other listener, running this again while finishing.
        if (!isFinishing()) {
            if (mIsReStart) {
                startActivity(new Intent(mContext, SmartStudyTitlePaperActivity.class).putExtra("MuteGuideMessage", true));
            }
            setFinish();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending start and progress messages are cleared so none reaches a destroyed screen.
        mHandler.removeCallbacksAndMessages(null);
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Only the listener that onCreate registered is non-null here.
        if (telephonyCallback != null) {
            telephonyManager.unregisterTelephonyCallback(telephonyCallback);
        }
        if (phoneCheckListener != null) {
            telephonyManager.listen(phoneCheckListener, PhoneStateListener.LISTEN_NONE);
            phoneCheckListener = null;
        }
    }

    /**
     * Used from API 31; only the ringing state ends the study.
     */
    public class CallStateListener extends TelephonyCallback implements TelephonyCallback.CallStateListener {
        @Override
        public void onCallStateChanged(int state) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                callAction();
            }
        }
    }

    /**
     * Used before API 31, with the same ringing check as the callback above.
     */
    public class PhoneStateCheckListener extends PhoneStateListener {
        SmartStudyActivity mainActivity;

        PhoneStateCheckListener(SmartStudyActivity activity) {
            mainActivity = activity;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                callAction();
            }
        }
    }
}
