/*
 * Builds its view in the constructor and starts asynchronous preparation right away, so the
 * MediaPlayer listeners drive everything after that. onPrepared sets the seek range and can
 * autostart. mProgress then runs every 500 ms on the main looper while playing, updating the seek
 * bar, the time and the furthest point watched, which the seek listener uses as the forward limit.
 * Completion and errors go to the caller's handler, and the dialog listener turns the replay
 * answer into a restart or a final 6002. Detaching the view releases the player and sets it to
 * null, after which the public methods do nothing.
 */
package com.zalravan.hssb.student.sbpremium.custom;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalravan.hssb.student.sbpremium.R;
import com.zalravan.hssb.student.sbpremium.ui.base.BaseDialog;
import com.zalravan.hssb.student.sbpremium.util.CommonUtil;
import com.zalravan.hssb.student.sbpremium.util.Log;

/**
 * A video view (layout_video_frame) on a MediaPlayer with play/pause, a seek bar and the times.
 * Reports to the handler: what=8 arg1 6001 when playback ends (the caller asks whether to
 * replay; mDialogDismissListener takes the answer: confirm replays, anything else sends 6002),
 * 6002 when done; on a player error what=10 with the error's what/extra when isReportError, else
 * 6002. Without isFastRewind the seek bar goes forward only within the part already watched.
 * isStream shows the loading view while the player buffers.
 */
public class CustomVideoPlayer extends FrameLayout implements SurfaceHolder.Callback {
    private static final String TAG = "CustomVideoPlayer";

    /**
     * Set to null on detach, so every use in this class checks for null first.
     */
    public MediaPlayer mPlayer = new MediaPlayer();
    private final Handler mHandler;
    /**
     * The progress updates always run on the main thread, whatever looper the caller's handler
     * uses.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private final boolean mIsAutoStart;
    private final boolean mIsFastRewind;
    private final boolean mIsReportError;
    private boolean mIsPrepared = false;
    /**
     * The furthest position reached, in ms. It only grows, and it caps forward seeks when fast
     * rewind is off.
     */
    private int mWatched = 0;
    private final ImageView mPlayPause;
    private final SeekBar mSeekBar;
    private final TextView mPlayTime;
    private final View mLoading;

    public BaseDialog.OnDialogDismissListener mDialogDismissListener = new BaseDialog.OnDialogDismissListener() {
        @Override
        public void onDialogDismiss(int dialogResult, int dialogId) {
            // Checks for null because the answer may arrive after the view has been detached and
            // the player released.
            if (dialogResult == BaseDialog.DIALOG_CONFIRM && mPlayer != null) {
                mPlayer.seekTo(0);
                startBtn();
            } else {
                send(8, 6002, 0);
            }
        }
    };

    private final Runnable mProgress = new Runnable() {
        @Override
        public void run() {
            if (mPlayer == null || !mIsPrepared) return;
            int position = mPlayer.getCurrentPosition();
            // For example, after watching to 42000 ms and seeking back to 10000, mWatched stays
            // 42000.
            mWatched = Math.max(mWatched, position);
            mSeekBar.setProgress(position);
            mPlayTime.setText(CommonUtil.convMsecToMinSec(position));
            // Reschedules only while playing, so a pause or the end of the video lets the chain
            // stop. startBtn posts it again.
            if (mPlayer.isPlaying()) mUiHandler.postDelayed(this, 500);
        }
    };

    public CustomVideoPlayer(Context context, Handler handler, String path, boolean isAutoStart, boolean isFastRewind,
                             boolean isStream, boolean isReportError) {
        super(context);
        mHandler = handler;
        mIsAutoStart = isAutoStart;
        mIsFastRewind = isFastRewind;
        mIsReportError = isReportError;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        inflate(context, R.layout.layout_video_frame, this);
        mPlayPause = (ImageView) findViewById(R.id.video_play_pause_btn);
        mSeekBar = (SeekBar) findViewById(R.id.video_seek_bar);
        mPlayTime = (TextView) findViewById(R.id.video_play_time_text);
        mLoading = findViewById(R.id.video_loading);
        ((SurfaceView) findViewById(R.id.video_view)).getHolder().addCallback(this);

        mPlayPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlaying()) pauseBtn();
                else startBtn();
            }
        });
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress set by code, from mProgress or the clamp below, arrives with fromUser
                // false and is ignored, so it causes no seek.
                if (!fromUser || !mIsPrepared) return;
                // Backward seeks are never limited. For example, with 30000 ms watched, a drag to
                // 45000 snaps back to 30000 and seeks there.
                if (!mIsFastRewind && progress > mWatched) {
                    progress = mWatched;
                    seekBar.setProgress(progress);
                }
                mPlayer.seekTo(progress);
                mPlayTime.setText(CommonUtil.convMsecToMinSec(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mIsPrepared = true;
                mLoading.setVisibility(View.GONE);
                // The seek bar's range is the duration in ms, so its progress values are player
                // positions in ms.
                mSeekBar.setMax(mp.getDuration());
                ((TextView) findViewById(R.id.video_total_time_text)).setText(CommonUtil.convMsecToMinSec(mp.getDuration()));
                if (mIsAutoStart) startBtn();
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // One last update so the bar and time show the end. The player is no longer
                // playing, so this does not reschedule.
                mProgress.run();
                mPlayPause.setImageResource(android.R.drawable.ic_media_play);
                send(8, 6001, 0);
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                error(what, extra);
                // Returning true marks the error as handled, so MediaPlayer does not also call
                // onCompletion. That keeps 6001 from following an error.
                return true;
            }
        });
        if (isStream) {
            mPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    // Returning false leaves the info event unconsumed. The loading view stays up
                    // from creation until onPrepared hides it.
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) mLoading.setVisibility(View.VISIBLE);
                    else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) mLoading.setVisibility(View.GONE);
                    return false;
                }
            });
        }
        try {
            mPlayer.setDataSource(path);
            mPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "open " + path + " : " + e);
            // A source that cannot be opened is reported like a player error, with
            // MEDIA_ERROR_UNKNOWN and MEDIA_ERROR_IO. The message is sent from inside the
            // constructor.
            error(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    private void error(int what, int extra) {
        Log.e(TAG, "error " + what + " / " + extra);
        if (mIsReportError) send(10, what, extra);
        else send(8, 6002, 0);
    }

    private void send(int what, int arg1, int arg2) {
        if (mHandler != null) mHandler.obtainMessage(what, arg1, arg2).sendToTarget();
    }

    public boolean isPrepared() {
        return mIsPrepared;
    }

    public boolean isPlaying() {
        // Checks mIsPrepared first, so the MediaPlayer is not asked for its state before
        // preparation or after release.
        return mIsPrepared && mPlayer != null && mPlayer.isPlaying();
    }

    /** The pressed look of the play/pause button (media keys). */
    public void setPlayPressed(boolean pressed) {
        mPlayPause.setPressed(pressed);
    }

    public void startBtn() {
        // A press before onPrepared is ignored. Without autostart, playback starts only on a later
        // call.
        if (!mIsPrepared || mPlayer == null) return;
        mPlayer.start();
        mPlayPause.setImageResource(android.R.drawable.ic_media_pause);
        // Removes any pending run before posting, so two update chains never run at once.
        mUiHandler.removeCallbacks(mProgress);
        mUiHandler.post(mProgress);
    }

    public void pauseBtn() {
        if (!isPlaying()) return;
        mPlayer.pause();
        mPlayPause.setImageResource(android.R.drawable.ic_media_play);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Attaches the display whenever the surface is ready, whether preparation has finished or
        // not.
        if (mPlayer != null) mPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaches the display before the surface goes away, so the player does not draw into a
        // destroyed surface.
        if (mPlayer != null) mPlayer.setDisplay(null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the updates before releasing, so mProgress does not run against a player that is
        // being released.
        mUiHandler.removeCallbacks(mProgress);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            // With mIsPrepared false, isPlaying, startBtn and pauseBtn all return early from now
            // on.
            mIsPrepared = false;
        }
    }
}
