/*
 * Shows the exam-preparation title paper with a three-minute countdown of remaining time. A
 * background thread posts a tick to mHandler every second; each tick adds 1000 ms to mCurPosition,
 * moves the progress bar and shows 180000 minus the elapsed time. The tick reaching 180000 ms
 * posts a stop message that ends the thread and calls goActivity. The study status code is set in
 * onCreate and replaced in onDestroy.
 */
package com.zalravan.hssb.student.sbpremium.ui;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalravan.hssb.student.sbpremium.R;
import com.zalravan.hssb.student.sbpremium.ui.base.TitlePaperBaseActivity;
import com.zalravan.hssb.student.sbpremium.ui.control.BothSideRoundProgressBar;
import com.zalravan.hssb.student.sbpremium.util.CommonUtil;
import com.zalravan.hssb.student.sbpremium.util.StudyDataUtil;

public class ExamPreparingTitlePaperActivity extends TitlePaperBaseActivity {
    private Thread mExamPreparingThread = null;

    private BothSideRoundProgressBar mProgress = null;
    private TextView mPreparingTimeView = null;

    private int mCurPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_ready_title_paper);
        initTitlePaper(TP_TYPE_EXAM_PREPARING);

        StudyDataUtil.setCurrentStudyStatus(this, "S21");

        ImageView iv = findViewById(R.id.befly_moving);
        AnimationDrawable animationDrawable = (AnimationDrawable) iv.getDrawable();
        animationDrawable.start();

        mPreparingTimeView = findViewById(R.id.exam_preparing_position_text);
        mProgress = findViewById(R.id.exam_preparing_progressbar);

        // preparation time: 3 minutes in milliseconds
        mProgress.setMax(180000);

        // mHandler is a field initializer, so it already exists when the thread starts posting to
        // it here.
        runExamPreparingThread();

        FirebaseCrashlytics.getInstance().log(getString(R.string.string_crash_ExamPreparingTitlePaperActivity));
    }

    private void runExamPreparingThread() {
        mExamPreparingThread = new Thread("examPreparingThread") {
            public void run() {
                // The loop ends once the thread is interrupted or mExamPreparingThread is cleared;
                // an interrupt during SystemClock.sleep only sets the flag, so one last tick can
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

    @Override
    protected void onDestroy() {
        // Records the later status code on every destroy, whether the countdown finished or the
        // screen was left early.
        StudyDataUtil.setCurrentStudyStatus(this, "S22");

        super.onDestroy();

        stopExamTimerThread();
    }

    private void setTimeView() {
        // Only remaining time is shown; at mCurPosition 45000 the label shows 135000 ms converted
        // to minutes and seconds.
        String strPosition = CommonUtil.convMsecToMinSec(180000 - mCurPosition);

        mPreparingTimeView.setText(strPosition);
    }

    private void preparingProgressUpdate() {
        mCurPosition += 1000;

        if (mCurPosition <= 180000) {
            mProgress.setProgress(mCurPosition);

            setTimeView();

            // With 1000 ms steps from 0 this triggers at exactly 180000; ticks already queued are
            // removed first, so none of them is handled after the stop message.
            if (mCurPosition >= 180000) {
                mHandler.removeMessages(3);
                mHandler.sendMessage(mHandler.obtainMessage(3, 2002, 0));
            }
        }
    }

    // what 3: exam timer message; arg1 2001 = one-second tick, 2002 = preparation time over
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only a null mContext drops messages here, so ticks keep advancing the countdown even
            // while the screen is not in the foreground.
            if (mContext == null)
                return;

            switch (msg.what) {
                case 3:
                    if (msg.arg1 == 2001) {
                        preparingProgressUpdate();
                    } else if (msg.arg1 == 2002) {
                        stopExamTimerThread();

                        goActivity();
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };
}
