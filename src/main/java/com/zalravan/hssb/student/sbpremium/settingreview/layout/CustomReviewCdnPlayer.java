package com.zalravan.hssb.student.sbpremium.settingreview.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalravan.hssb.student.sbpremium.R;
import com.zalravan.hssb.student.sbpremium.custom.CustomVorbisPlayer;
import com.zalravan.hssb.student.sbpremium.util.CommonUtil;

/**
 * Player of the review body audio (layout review_audio_restudy): play/pause, position, progress
 * bar and length of one .ogg at a time. When the file has played to the end it sends what=0,
 * arg1=1001 to the handler given with the file, and the screen moves on to the next unit.
 */
public class CustomReviewCdnPlayer extends LinearLayout {
    protected CustomVorbisPlayer mPlayer = null;
    private Handler mParentHandler = null;

    private ImageView mPlayBtn;
    private SeekBar mSeekBar;
    private TextView mCurTime;
    private TextView mTotalTime;

    public CustomReviewCdnPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.review_audio_restudy, this, true);

        mPlayBtn = (ImageView) findViewById(R.id.btn_play_pause);
        mSeekBar = (SeekBar) findViewById(R.id.seekBar1);
        mCurTime = (TextView) findViewById(R.id.review_cur_play_time);
        mTotalTime = (TextView) findViewById(R.id.review_total_play_time);

        mPlayBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                preesPlayBtn();
            }
        });
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mPlayer != null) {
                    mPlayer.seekTo(seekBar.getProgress() / 1000.0);
                }
            }
        });
    }

    /** Loads the file and plays it; its end is reported to handler. */
    public void setPlayer(String filePath, Handler handler) {
        releasePlayer();
        mParentHandler = handler;
        mPlayer = new CustomVorbisPlayer(mHandler, filePath);
        mSeekBar.setMax(mPlayer.getDuration());
        mSeekBar.setProgress(0);
        mCurTime.setText(CommonUtil.convMsecToMinSec(0));
        mTotalTime.setText(CommonUtil.convMsecToMinSec(mPlayer.getDuration()));
        play();
    }

    /** The next unit after the previous one ended: loaded and played the same way. */
    public void setAutoPlayer(String filePath, Handler handler) {
        setPlayer(filePath, handler);
    }

    /** Play/pause toggle (the button, or the remote's key on the playing unit). */
    public void preesPlayBtn() {
        if (mPlayer == null) {
            return;
        }
        if (mPlayer.isPlaying()) {
            playerPause();
        } else {
            play();
        }
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    public void playerPause() {
        if (mPlayer != null) {
            mPlayer.pause();
        }
        setPlaying(false);
    }

    /** Remote rewind / fast-forward key down and up: one seek step back or forward. */
    public void downSeekBtn(int keyCode) {
        if (mPlayer != null) {
            mPlayer.playerSeekPrecede(keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD ? 1 : 0);
        }
    }

    public void upSeekBtn(int keyCode) {
        if (mPlayer != null && mPlayer.isSeeking()) {
            mPlayer.playerSeekExcute(keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD ? 1 : 0);
        }
    }

    public void onDestroy() {
        releasePlayer();
    }

    private void play() {
        mPlayer.play();
        setPlaying(mPlayer.isPlaying());
    }

    private void releasePlayer() {
        mHandler.removeMessages(0);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        setPlaying(false);
    }

    /** Called whenever playback starts or stops. */
    protected void setPlaying(boolean playing) {
        mPlayBtn.setImageResource(playing ? R.drawable.selector_pause_btn_bg : R.drawable.selector_play_btn_bg);
    }

    // what 0 from the player: arg1 1000 = position (ms) in arg2, 1001 = played to the end
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 0) {
                return;
            }
            if (msg.arg1 == 1000) {
                mSeekBar.setProgress(msg.arg2);
                mCurTime.setText(CommonUtil.convMsecToMinSec(msg.arg2));
            } else if (msg.arg1 == 1001) {
                setPlaying(false);
                if (mParentHandler != null) {
                    mParentHandler.obtainMessage(0, 1001, 0).sendToTarget();
                }
            }
        }
    };
}
