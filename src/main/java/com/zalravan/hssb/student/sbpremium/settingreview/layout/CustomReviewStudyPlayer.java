package com.zalravan.hssb.student.sbpremium.settingreview.layout;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;

/**
 * The review study audio player: the body audio player that also counts the time it has played
 * (getPlayTime, ms), which the screen adds to the unit's used review time and then clears.
 */
public class CustomReviewStudyPlayer extends CustomReviewCdnPlayer {
    private long mPlayTime = 0;
    private long mPlayStart = -1;    // when the running play began, -1 while not playing

    public CustomReviewStudyPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Length of the loaded file in ms, 0 when none is loaded. */
    public int getDuration() {
        return mPlayer == null ? 0 : mPlayer.getDuration();
    }

    public long getPlayTime() {
        return mPlayTime + (mPlayStart >= 0 ? SystemClock.elapsedRealtime() - mPlayStart : 0);
    }

    public void clearTime() {
        mPlayTime = 0;
        if (mPlayStart >= 0) {
            mPlayStart = SystemClock.elapsedRealtime();
        }
    }

    @Override
    protected void setPlaying(boolean playing) {
        super.setPlaying(playing);
        if (playing && mPlayStart < 0) {
            mPlayStart = SystemClock.elapsedRealtime();
        } else if (!playing && mPlayStart >= 0) {
            mPlayTime += SystemClock.elapsedRealtime() - mPlayStart;
            mPlayStart = -1;
        }
    }
}
