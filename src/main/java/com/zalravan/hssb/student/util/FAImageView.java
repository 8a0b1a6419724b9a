/*
 * Plays a frame-by-frame animation on an image view by showing one stored drawable per timer tick.
 * Frames are collected with addImageFrame, and the first one added is shown at once.
 * startAnimation builds a CountDownTimer whose ticks move currentFrameIndex through drawableList.
 * When the last frame is passed, the view either wraps (loop), replays while the repeat count
 * lasts, or stops. The flag didStoppedAnimation is shared by startAnimation, stopAnimation and the
 * tick handler, and the optional listeners are told about start, each frame change and finish.
 */
package com.zalravan.hssb.student.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;

public class FAImageView extends AppCompatImageView {

    private static final int DEFAULT_INTERVAL = 1000;

    public FAImageView(Context context) {
        this(context, null);
    }

    public FAImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Read only when startAnimation builds the timer, so a change made while a timer exists takes
     * effect only after stopAnimation or reset has dropped that timer.
     */
    int interval = DEFAULT_INTERVAL;
    ArrayList<Drawable> drawableList;
    CountDownTimer countDownTimer;
    /**
     * -1 means no frame is current and startAnimation turns it into 0; a value kept from an
     * outside stopAnimation lets the next start resume from that frame.
     */
    int currentFrameIndex = -1;
    boolean loop = false;
    /**
     * Starts true so the first startAnimation passes its guard; the tick handler also reads it
     * right after calling stopAnimation to tell a finished run from a running one.
     */
    boolean didStoppedAnimation = true;
    /**
     * Number of full passes through the frames when loop is false; each pass end decrements it, so
     * with 3 frames and a count of 2 the view shows 0,1,2,0,1,2 and then finishes.
     */
    int animationRepeatCount = 1;
    boolean restoreFirstFrameWhenFinishAnimation = true;

    /**
     * @param interval 도합 인터벌을 설정한다. 기본값은 1초이다.
     */
    public void setInterval(int interval) {
        this.interval = interval;
    }

    /**
     * @param drawableRes 애니매이션에 추가할 이미지 프레임을 설정한다.
     */
    public void addImageFrame(int drawableRes) {
        // The first frame added is shown at once, so the view has an image before any animation
        // starts.
        if (drawableList == null) {
            drawableList = new ArrayList<>();
            setImageDrawable(getContext().getResources().getDrawable(drawableRes));
        }
        drawableList.add(getContext().getResources().getDrawable(drawableRes));
    }

    /**
     * @param drawable 애니매이션에 추가할 이미지 프레임을 설정한다.
     */
    public void addImageFrame(Drawable drawable) {
        if (drawableList == null) {
            drawableList = new ArrayList<>();
            setImageDrawable(drawable);
        }
        drawableList.add(drawable);
    }

    /**
     * @param bitmap 애니매이션에 추가할 이미지 프레임을 설정한다.
     */
    public void addImageFrame(Bitmap bitmap) {
        addImageFrame(new BitmapDrawable(getResources(), bitmap));
    }

    /**
     * 애니매이션을 시작한다.
     */
    public void startAnimation() {

        if (drawableList == null || drawableList.size() == 0) {
            throw new IllegalStateException("You should add at least one frame");
        }

        // A call while already running returns here, so the timer is never started twice.
        if (!didStoppedAnimation) {
            return;
        }

        didStoppedAnimation = false;

        if (startAnimationListener != null) {
            startAnimationListener.onStartAnimation();
        }

        if (currentFrameIndex == -1) {
            currentFrameIndex = 0;
        }

        // Shows the current frame right away instead of waiting for the first counted tick.
        setImageDrawable(drawableList.get(currentFrameIndex));

        if (countDownTimer == null) {

            // Long.MAX_VALUE as the total time keeps the timer ticking until stopAnimation cancels
            // it, which is why onFinish can stay empty.
            countDownTimer = new CountDownTimer(Long.MAX_VALUE, interval) {
                @Override
                public void onTick(long millisUntilFinished) {

                    // Ignores a tick that arrives after stopAnimation has set the flag.
                    if (didStoppedAnimation) {
                        return;
                    }

                    // The timer also ticks at once on start; the frame shown then stays one interval.
                    if (Long.MAX_VALUE - millisUntilFinished < interval) {
                        return;
                    }

                    // 다음 index로 카운트
                    currentFrameIndex++;

                    // 마지막 index일 때 loop 처리
                    if (currentFrameIndex == drawableList.size()) {
                        // With loop on, every wrap reports onFinishAnimation(true) and restarts at
                        // frame 0 without stopping.
                        if (loop) {
                            if(finishAnimationListener != null) finishAnimationListener.onFinishAnimation(true);
                            currentFrameIndex = 0;
                        } else {
                            animationRepeatCount--;

                            if (animationRepeatCount <= 0) {
                                // stopAnimation sets the flag, so this same tick falls into the
                                // finished branch below instead of showing a frame; that branch
                                // then overwrites this index.
                                currentFrameIndex = drawableList.size() - 1;
                                stopAnimation();
                                if(finishAnimationListener != null) finishAnimationListener.onFinishAnimation(loop);
                            } else {
                                currentFrameIndex = 0;
                            }
                        }
                    }

                    // 애니매이션 실행중일 때
                    if (!didStoppedAnimation) {
                        if (frameChangedListener != null) {
                            frameChangedListener.onFrameChanged(currentFrameIndex);
                        }

                        setImageDrawable(drawableList.get(currentFrameIndex));
                    }
                    // 애니매이션 종료되었을 때
                    else {
                        // Setting -1 afterwards makes the next startAnimation begin from frame 0.
                        if (restoreFirstFrameWhenFinishAnimation) {
                            setImageDrawable(drawableList.get(0));
                        }

                        currentFrameIndex = -1;
                    }
                }

                @Override
                public void onFinish() {

                }
            };
        }

        countDownTimer.start();

    }

    /**
     * @return 애니매이션이 실행중인지 여부를 리턴한다.
     */
    public boolean isAnimating() {
        return !didStoppedAnimation;
    }

    /**
     * 애니매이션을 종료한다.
     */
    public void stopAnimation() {
        if (countDownTimer != null) {
            // Cancelling and dropping the timer makes the next start build a new one with the
            // current interval; currentFrameIndex is kept, so an outside stop pauses on the shown
            // frame.
            countDownTimer.cancel();
        }
        didStoppedAnimation = true;
        countDownTimer = null;
    }

    /**
     * @param loop 애니매이션의 루핑여부를 설정한다.
     */
    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    /**
     * @param restore 애니매이션 종료시 1번째 프레임으로 복원할지 여부를 설정한다.
     */
    public void setRestoreFirstFrameWhenFinishAnimation(boolean restore) {
        this.restoreFirstFrameWhenFinishAnimation = restore;
    }

    /**
     * @param repeatCount 애니매이션의 반복 횟수를 설정한다.
     */
    public void setAnimationRepeatCount(int repeatCount) {
        this.animationRepeatCount = repeatCount;
    }

    /**
     *  애니매이션을 초기화한다. 여기서는 애니매이션이 모두 제거된다.
     */
    public void reset() {
        // After this, startAnimation throws until frames are added again, and the next frame added
        // is shown at once.
        stopAnimation();

        if (drawableList != null) {
            drawableList.clear();
            drawableList = null;
        }

        currentFrameIndex = -1;
    }

    /**
     * 애니매이션 시작때 이벤트처리 리스너를 등록한다.
     * @param listener
     */
    public void setOnStartAnimationListener(OnStartAnimationListener listener) {
        startAnimationListener = listener;
    }
    private OnStartAnimationListener startAnimationListener = null;

    public interface OnStartAnimationListener {
        void onStartAnimation();
    }

    /**
     * 애니매이션 프레임변환시 이벤트처리 리스너를 등록한다.
     * @param listener
     */
    public void setOnFrameChangedListener(OnFrameChangedListener listener) {
        frameChangedListener = listener;
    }
    private OnFrameChangedListener frameChangedListener = null;

    public interface OnFrameChangedListener {
        void onFrameChanged(int frameIdx);
    }

    /**
     * 애니매이션 종료시 이벤트처리 리스너를 등록한다.
     * @param listener
     */
    public void setOnFinishAnimationListener(OnFinishAnimationListener listener) {
        finishAnimationListener = listener;
    }
    private OnFinishAnimationListener finishAnimationListener = null;

    public interface OnFinishAnimationListener {
        void onFinishAnimation(boolean loop);
    }
}
