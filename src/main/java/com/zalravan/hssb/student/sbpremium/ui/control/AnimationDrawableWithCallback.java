/*
 * Copies the frames and durations of a source animation, then on start schedules a main-thread
 * callback after the sum of those durations; stop or a new start removes the pending one. The
 * finish time comes from the posted delay, not from watching frames change.
 */
package com.zalravan.hssb.student.sbpremium.ui.control;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;

/**
 * A copy of a frame animation that tells its listener when a one-shot run has shown its last
 * frame for that frame's duration.
 */
public class AnimationDrawableWithCallback extends AnimationDrawable {

    public interface IAnimationFinishListener {
        void onAnimationFinished();
    }

    private IAnimationFinishListener mFinishListener = null;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mFinish = new Runnable() {
        @Override
        public void run() {
            if (mFinishListener != null) {
                mFinishListener.onAnimationFinished();
            }
        }
    };

    public AnimationDrawableWithCallback(AnimationDrawable source) {
        // Only frames and durations are copied; the source's one-shot flag is not, so
        // setOneShot(true) must be called on this copy for start to schedule the callback.
        for (int i = 0; i < source.getNumberOfFrames(); i++) {
            addFrame(source.getFrame(i), source.getDuration(i));
        }
    }

    public void setAnimationFinishListener(IAnimationFinishListener listener) {
        mFinishListener = listener;
    }

    @Override
    public void start() {
        // Drops a callback pending from an earlier start, so a restart reports only once.
        mHandler.removeCallbacks(mFinish);
        super.start();
        if (isOneShot()) {
            long total = 0;
            for (int i = 0; i < getNumberOfFrames(); i++) {
                // Example: frames of 100, 100 and 200 ms give a 400 ms delay.
                total += getDuration(i);
            }
            mHandler.postDelayed(mFinish, total);
        }
    }

    @Override
    public void stop() {
        mHandler.removeCallbacks(mFinish);
        super.stop();
    }
}
