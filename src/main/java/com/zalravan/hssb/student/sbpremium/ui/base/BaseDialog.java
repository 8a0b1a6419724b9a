/*
 * A base dialog that keeps itself full screen, hides the navigation bar, applies the shared font
 * and size layout to its content, and turns key presses into volume changes or dismiss reports.
 * Immersive mode is set in onCreate, set again when system bar visibility changes, and set again
 * when focus returns. The Back key reports DIALOG_CANCEL with the dialog's id to an optional
 * listener.
 */
package com.zalravan.hssb.student.sbpremium.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.zalravan.hssb.student.sbpremium.util.CommonUtil;

public class BaseDialog extends Dialog {
    public static final int DIALOG_CONFIRM = 1;
    public static final int DIALOG_CANCEL = 2;
    public interface OnDialogDismissListener {
        public void onDialogDismiss(int dialogResult, int dialogId);
    }
    /**
     * If this is null, Back still reaches the default handling but nobody is notified.
     */
    protected OnDialogDismissListener mDismissListener = null;
    protected Context mContext = null;
    /**
     * Defaults to 0 until setId is called and is passed to the listener as dialogId.
     */
    private int mDialogId = 0;

    public BaseDialog(Context context, int theme) {
        super(context, theme);

        // 상태바 전체화면
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void setId(int dialogId) {
        mDialogId = dialogId;
    }

    public int getId() {
        return mDialogId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 전체화면(네비게이션버튼 감추기)
        final View decorView = getWindow().getDecorView();
        // Sticky immersive bars can come back for a moment, so the listener below hides them again
        // whenever their visibility changes.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Returning focus, for example after a system overlay, can restore the bars, so they are
        // hidden again here.
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Font and sizing run after the layout is inflated so they reach every view under the
        // decor view, and only this setContentView overload applies them.
        super.setContentView(layoutResID);
        CommonUtil.setGlobalFont(getContext(), getWindow().getDecorView());
        CommonUtil.setSizeLayout(getContext(), getWindow().getDecorView());
    }

    public void setOnDialogDismissListener(OnDialogDismissListener listener){
        mDismissListener = listener;
    }

    // 키 이벤트 오버라이드
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Media next and previous act as volume up and down for the music stream, and the
            // system volume UI is shown.
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                AudioManager audioManagerUp = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                audioManagerUp.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                AudioManager audioManagerDown = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                audioManagerDown.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean isConsumed = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is reported here but not consumed, so super.onKeyUp still runs the default
                // Back handling.
                if(mDismissListener != null){
                    mDismissListener.onDialogDismiss(DIALOG_CANCEL, getId());
                }
                break;
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_SEARCH:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                // Key up is consumed for these keys so the default handling does not run; media
                // next and previous were already handled on key down.
                isConsumed = true;
                break;
        }
        return isConsumed ? isConsumed : super.onKeyUp(keyCode, event);
    }
}
