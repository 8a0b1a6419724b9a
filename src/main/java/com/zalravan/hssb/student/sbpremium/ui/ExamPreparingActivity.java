/*
 * Runs a three-minute exam preparation countdown, or skips it when the current study data has no
 * audio. A background thread posts a tick message to mHandler every second; on the main thread
 * each tick adds 1000 ms to mCurPosition, moves the progress bar and rewrites the elapsed and
 * remaining labels, and the tick that reaches 180000 ms stops the thread. The next button, a media
 * play/pause key or the no-audio case leads to goNextStatus, which picks the next study screen. A
 * ringing call ends the activity, reopening the title-paper version of this step when mIsReStart
 * is set.
 */
package com.zalravan.hssb.student.sbpremium.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalravan.hssb.student.sbpremium.R;
import com.zalravan.hssb.student.sbpremium.data.StudyData;
import com.zalravan.hssb.student.sbpremium.ui.base.BaseActivity;
import com.zalravan.hssb.student.sbpremium.ui.control.BothSideRoundProgressBar;
import com.zalravan.hssb.student.sbpremium.ui.control.StepStatusBar;
import com.zalravan.hssb.student.sbpremium.util.CommonUtil;
import com.zalravan.hssb.student.sbpremium.util.StudyDataUtil;
import com.zalravan.hssb.student.sbpremium.vanishing.VanishingTitlePaperActivity;

public class ExamPreparingActivity extends BaseActivity implements View.OnClickListener {
    private StepStatusBar mStepStatusBar = null;

    /**
     * Doubles as the run flag: the loop exits once this is null, so stopExamTimerThread both
     * interrupts and clears it.
     */
    private Thread mExamPreparingThread = null;

    private BothSideRoundProgressBar mProgress = null;
    private TextView mPreparingTimeView = null;
    private TextView mPreparingExtraTimeView = null;
    private Button mNextStatus = null;

    private StudyData mStudyData = null;

    /**
     * Elapsed preparation time in milliseconds, from 0 up to 180000 in 1000 ms steps.
     */
    private int mCurPosition = 0;

    private PhoneStateCheckListener phoneCheckListener = null;

    /**
     * Used only on API level S and up; phoneCheckListener is the pre-S counterpart, and onCreate
     * registers just one of the two.
     */
    private TelephonyCallback telephonyCallback = null;

    // what 3: exam timer message; arg1 2001 = one-second tick, 2002 = preparation time over
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Ticks that arrive while mIsActivityPause is set are dropped rather than deferred, so
            // the countdown does not advance while paused even though the thread keeps posting.
            if (mContext == null || mIsActivityPause)
                return;

            switch (msg.what) {
                case 3:
                    if (msg.arg1 == 2001) {
                        preparingProgressUpdate();
                    } else if (msg.arg1 == 2002) {
                        stopExamTimerThread();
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

        mStudyData = StudyData.getInstance();
        // Without audio the countdown is skipped: goNextStatus starts the next screen and finishes
        // before any layout, thread or call listener is set up.
        if (mStudyData != null && !mStudyData.mIsAudioExist)
            goNextStatus();
        else {
            setContentView(R.layout.exam_preparing);

            StudyDataUtil.setCurrentStudyStatus(this, "S21");

            setWidget();

            runExamPreparingThread();

            FirebaseCrashlytics.getInstance().log(getString(R.string.string_crash_ExamPreparingActivity));

            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

            // TelephonyCallback takes over from PhoneStateListener at API level S; this callback
            // runs on the main executor, so callAction executes on the UI thread.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                telephonyCallback = new CallStateListener();
                telephonyManager.registerTelephonyCallback(this.getMainExecutor(), telephonyCallback);
            } else {
                phoneCheckListener = new PhoneStateCheckListener(this);
                telephonyManager.listen(phoneCheckListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }
    }

    public class CallStateListener extends TelephonyCallback implements TelephonyCallback.CallStateListener {
        private String TAG = "CallStateListener";

        @Override
        public void onCallStateChanged(int state) {
            // Only the ringing state reacts; idle and off-hook changes are ignored.
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                callAction();
            }
        }
    }

    public class PhoneStateCheckListener extends PhoneStateListener {
        ExamPreparingActivity mainActivity;

        PhoneStateCheckListener(ExamPreparingActivity mainActivity) {
            super();
            this.mainActivity = mainActivity;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                callAction();
            }
        }
    }

    public void callAction() {
        // Prevents starting another screen when the activity is already closing, for example when
        // a call event arrives after goNextStatus has called finish.
        if (!isFinishing()) {
            if (mIsReStart) {
                startActivity(new Intent(mContext, ExamPreparingTitlePaperActivity.class)
                        .putExtra("MuteGuideMessage", true));
            }

            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stopping the thread here keeps it from posting ticks to the handler after the activity
        // is gone.
        stopExamTimerThread();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (telephonyCallback != null) {
                ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).unregisterTelephonyCallback(telephonyCallback);
            }
        } else {
            if (phoneCheckListener != null) {
                ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneCheckListener, PhoneStateListener.LISTEN_NONE);
                phoneCheckListener = null;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                // Key down only shows the next button as pressed; the step change waits for key
                // up, so one press advances once.
                mNextStatus.setPressed(true);
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }

        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                mNextStatus.setPressed(false);

                goNextStatus();

                break;
            default:
                return super.onKeyUp(keyCode, event);
        }

        return false;
    }

    public void onClick(View v) {
        // A true result from singleProcessChecker means this click is ignored.
        if (singleProcessChecker() == true)
            return;

        int id = v.getId();
        if (id == R.id.exam_preparing_completion_next_btn) {
            goNextStatus();
        } else if (id == R.id.setting_base) {
            // Opens the title-paper version of this step with GoSetting and MuteGuideMessage set;
            // this activity is not finished here.
            startActivity(new Intent(this, ExamPreparingTitlePaperActivity.class)
                    .putExtra("GoSetting", true)
                    .putExtra("MuteGuideMessage", true));
        }
    }

    private void setWidget() {
        mPreparingTimeView = findViewById(R.id.exam_preparing_position_text);
        mPreparingExtraTimeView = findViewById(R.id.exam_preparing_extratime_text);
        mProgress = findViewById(R.id.exam_preparing_progressbar);
        mNextStatus = findViewById(R.id.exam_preparing_completion_next_btn);
        mStepStatusBar = findViewById(R.id.setp_statusbar);

        mNextStatus.setOnClickListener(this);

        // preparation time: 3 minutes in milliseconds
        mProgress.setMax(180000);

        setTitlebarCategory(getString(R.string.string_titlebar_category_study));

        setTitlebarText(mStudyData.mProductName);

        showTitlebarSettingMenu(this);

        setPreferencesCallback();

        mStepStatusBar.setHighlights(4);

        // Draws the initial 0 ms state before the first tick arrives one second later.
        setTimeView();
    }

    private void runExamPreparingThread() {
        mExamPreparingThread = new Thread("examPreparingThread") {
            public void run() {
                // SystemClock.sleep keeps sleeping through an interrupt and restores the flag, so
                // after stopExamTimerThread the loop ends at its next check, and one last tick may
                // still be posted.
                while (mExamPreparingThread != null && !isInterrupted()) {
                    SystemClock.sleep(1000);
                    mHandler.sendMessage(mHandler.obtainMessage(3, 2001, 0));
                }
            }
        };

        mExamPreparingThread.start();
    }

    private void stopExamTimerThread() {
        if (mExamPreparingThread != null) {
            mExamPreparingThread.interrupt();
            mExamPreparingThread = null;
        }
    }

    private void setTimeView() {
        // Shows elapsed over total, then the remaining time; for example at mCurPosition 60000 the
        // second label ends with 120000 ms converted to minutes and seconds.
        String strPosition = CommonUtil.convMsecToMinSec(mCurPosition);
        strPosition += getString(R.string.string_common_margin_slash);
        strPosition += CommonUtil.convMsecToMinSec(180000);

        mPreparingTimeView.setText(strPosition);

        strPosition = getString(R.string.string_exam_preparing_extratime);
        strPosition += getString(R.string.string_common_space);
        strPosition += CommonUtil.convMsecToMinSec(180000 - mCurPosition);

        mPreparingExtraTimeView.setText(strPosition);
    }

    private void preparingProgressUpdate() {
        mCurPosition += 1000;

        // Ticks past 180000 are ignored, so a late tick posted before the thread exits cannot push
        // the bar or labels beyond the limit.
        if (mCurPosition <= 180000) {
            mProgress.setProgress(mCurPosition);

            setTimeView();

            if (mCurPosition == 180000) {
                // Removes any queued ticks before posting the stop message; for example 179000 +
                // 1000 = 180000 fills the bar and shows zero remaining, then 2002 stops the
                // thread.
                mHandler.removeMessages(3);
                mHandler.sendMessage(mHandler.obtainMessage(3, 2002, 0));
            }
        }
    }

    private void goNextStatus() {
        // Word questions go first, then sentence questions, and with neither the vanishing step
        // follows; the status code is recorded before finishing.
        if (mStudyData.mWordQuestion.size() > 0)
            startActivity(new Intent(this, WordTitlePaperActivity.class));
        else if (mStudyData.mSentenceQuestion.size() > 0)
            startActivity(new Intent(this, SentenceTitlePaperActivity.class));
        else
            startActivity(new Intent(this, VanishingTitlePaperActivity.class));

        StudyDataUtil.setCurrentStudyStatus(this, "S22");

        finish();
    }
}
