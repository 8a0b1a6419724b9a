/*
 * Shows a full-screen review popup for the current study book, filled from the StudyData
 * singleton, where the learner picks like or dislike and confirms to store the choice through
 * DatabaseUtil. The constructor binds every view and wires the listeners before onCreate runs, so
 * onCreate can size the window and set up focus on views that already exist. Input comes by touch,
 * by click or by media keys: rewind and fast-forward move focus to the right, and play or pause
 * acts on the focused view. Confirm and cancel both report to the dismiss listener from BaseDialog
 * and then dismiss.
 */
package com.zalravan.hssb.student.sbpremium.ui.popup;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalravan.hssb.student.sbpremium.R;
import com.zalravan.hssb.student.sbpremium.ServiceCommon;
import com.zalravan.hssb.student.sbpremium.data.StudyData;
import com.zalravan.hssb.student.sbpremium.db.DatabaseUtil;
import com.zalravan.hssb.student.sbpremium.ui.base.BaseDialog;
import com.zalravan.hssb.student.sbpremium.util.CommonUtil;

public class StudyReviewDialog extends BaseDialog implements View.OnClickListener, View.OnTouchListener {

    /**
     * Opaque object kept for callers through setTag and getTag; the dialog itself never reads it.
     */
    private Object mObject;

    private TextView mTitle = null;
    private TextView mBook = null;
    private TextView mConfirm = null;

    private ImageView mThumbnail = null;
    private ImageView mLike = null;
    private ImageView mHate = null;
    private ImageView mClose = null;

    private LinearLayout mButtonsLayout = null;
    private LinearLayout mAllLayout = null;
    private LinearLayout mFocusLayout = null;

    /**
     * Focus remembered when key focus is turned off, so that turning it back on in useFocus can
     * restore it.
     */
    private View mPrevFocus = null;
    /**
     * Like or dislike choice read by onConfirm; it stays false until a thumb is tapped, so
     * confirming without a pick stores 0.
     */
    private boolean mIsLike = false;

    public StudyReviewDialog(Context context) {
        super(context, R.style.NoAnimationDialog);
        mContext = context;
        init(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams lpWindow = getWindow().getAttributes();

        lpWindow.width = WindowManager.LayoutParams.MATCH_PARENT;
        lpWindow.height = WindowManager.LayoutParams.MATCH_PARENT;

        getWindow().setAttributes(lpWindow);

        setCanceledOnTouchOutside(false);
        // Key-driven focus is used when Bluetooth is on or when the YS25 device check passes;
        // otherwise focus is parked on the button layout.
        boolean hasBluetooth = CommonUtil.isBluetoothEnabled(getContext());
        useFocus(hasBluetooth || CommonUtil.isYS25Device());
    }

    /**
     * With key focus on, makes the confirm text focusable and restores the remembered view,
     * falling back to confirm when nothing was remembered or the remembered view is the parking
     * layout. With it off, saves the current focus and moves focus to the button layout, since
     * confirm is no longer focusable.
     */
    private void useFocus(boolean isBluetooth) {
        if(isBluetooth) {
            mConfirm.setFocusable(true);
            mConfirm.setFocusableInTouchMode(true);
            if(mPrevFocus == null || mPrevFocus == mFocusLayout) mPrevFocus = mConfirm;
            mPrevFocus.requestFocus();
        } else {
            mPrevFocus = getCurrentFocus();
            mConfirm.setFocusable(false);
            mFocusLayout.requestFocus();
        }
    }

    private void init(Context context) {

        setContentView(R.layout.study_review);
        StudyData study = StudyData.getInstance();

        // For example, a series contraction "ABC" and book number 3 give "ABC 3권".
        String bookTitle = String.format("%s %d권", study.mSeriesContraction, study.mRealBookNo);
        String dialogTitle = mContext.getString(R.string.string_study_review_title_start) + mContext.getString(R.string.string_study_review_title_end);

        mTitle = (TextView) findViewById(R.id.study_review_title);
        mBook = (TextView) findViewById(R.id.study_review_book_name);

        mTitle.setText(dialogTitle);
        mBook.setText(bookTitle);

        mTitle.setSelected(true);

        mButtonsLayout = (LinearLayout) findViewById(R.id.buttons_area);
        mAllLayout = (LinearLayout) findViewById(R.id.study_review_layout);
        mFocusLayout = (LinearLayout) findViewById(R.id.btn_layout);

        mConfirm = (TextView) findViewById(R.id.btn_confirm);

        mThumbnail = (ImageView) findViewById(R.id.thumbnail);
        mLike = (ImageView) findViewById(R.id.btn_like);
        mHate = (ImageView) findViewById(R.id.btn_hate);
        mClose = (ImageView) findViewById(R.id.popup_close);

        mLike.setOnClickListener(this);
        mHate.setOnClickListener(this);
        mConfirm.setOnTouchListener(this);

        mConfirm.setOnClickListener(this);
        mClose.setOnClickListener(this);

        // Downloads into mThumbnail the image named by ServiceCommon.TODAY_STUDY_THUMNAIL, passing
        // book_thumbnail_default as the default drawable.
        CommonUtil.downloadImage(mContext, ServiceCommon.TODAY_STUDY_THUMNAIL, mThumbnail, R.drawable.book_thumbnail_default, false, false);
    }

    /**
     * @param string text strings
     */
    public void setConfirmText(String string) {
        // Null or empty text is ignored and leaves the confirm view as it was; otherwise the text
        // is set and the view made visible, which show then uses to decide whether the button area
        // appears.
        if (string == null || string.length() <= 0) {
            return;
        }
        mConfirm.setText(string);
        mConfirm.setVisibility(View.VISIBLE);
    }

    /**
     * @param id resource ID
     */
    public void setConfirmText(int id) {
        // Ids of zero or below are skipped before any resource lookup.
        if (id <= 0) {
            return;
        }
    	setConfirmText(mContext.getString(id));
    }

    /**
     * Has no effect; this dialog has no cancel view.
     *
     * @param string text strings
     */
    public void setCancelText(String string) {
        if (string == null || string.length() <= 0) {
            return;
        }
    }

    /**
     * @param id resource ID
     */
    public void setCancelText(int id) {
        // Same resource-id guard as setConfirmText; the looked-up string reaches the string
        // overload, which changes nothing.
        if (id <= 0) {
            return;
        }
        setCancelText(mContext.getString(id));
    }
    
    /**
     * Set visibility of view (Confirm view) 
     */
    public void setConfirmVisibility(int visibility) {
        // Called before show, this decides whether show keeps the button area; after show it only
        // changes the confirm view.
        mConfirm.setVisibility(visibility);
    }

    /**
     * Has no effect; this dialog has no cancel view.
     */
    public void setCancelVisibility(int visibility) {
    }

    public void setTag(Object pObject) {
        mObject = pObject;
    }

    public Object getTag() {
        return mObject;
    }

    @Override
    public void show() {
        // The context is cast to Activity, so the dialog expects an Activity context; showing is
        // skipped once that activity is finishing.
        if( mContext == null || ((Activity)mContext).isFinishing() ) return;
        super.show();

        // Runs after super.show, when onCreate has already set up the window and focus.
        if (mConfirm.getVisibility() != View.VISIBLE) {

            // both button visibility is gone
            mButtonsLayout.setVisibility(View.GONE);
            // With no buttons shown, the whole layout is given this click listener.
            mAllLayout.setOnClickListener(this);
        } else {

            // A previous show may have hidden the area, so it is restored whenever confirm is
            // visible.
            mButtonsLayout.setVisibility(View.VISIBLE); // must be VISIBLE again
        }
    }

    // Q7 devices report this key with key code 0
    private int getCorrectKeyCode(int keyCode) {
        // Only a zero key code on that device is remapped; on other devices KEYCODE_UNKNOWN passes
        // through unchanged.
        if (CommonUtil.isQ7Device() && keyCode == KeyEvent.KEYCODE_UNKNOWN) {
            keyCode = KeyEvent.KEYCODE_MEDIA_FAST_FORWARD;
        }
        return keyCode;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        keyCode = getCorrectKeyCode(keyCode);
        switch (keyCode) {
        case KeyEvent.KEYCODE_MEDIA_PLAY:
        case KeyEvent.KEYCODE_MEDIA_PAUSE:
            // Play or pause only marks the focused visible view pressed here, for feedback; the
            // action fires on key up, and returning false leaves the event unconsumed.
            View currentFocus = getCurrentFocus();
            if (currentFocus != null && currentFocus.getVisibility() == View.VISIBLE) {
                if (!currentFocus.isPressed()) {
                    currentFocus.setPressed(true);
                }
            }

            return false;

        default:
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        keyCode = getCorrectKeyCode(keyCode);
        switch (keyCode) {
        case KeyEvent.KEYCODE_MEDIA_REWIND:
        case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            // Rewind and fast-forward both move focus to the right, so there is no backward step.
            nextFocus();
            return false;

        case KeyEvent.KEYCODE_MEDIA_PLAY:
        case KeyEvent.KEYCODE_MEDIA_PAUSE:

            View currentFocus = getCurrentFocus();
            if (currentFocus != null) {
                if (currentFocus.getVisibility() == View.VISIBLE) {
                    if (currentFocus.isPressed()) {
                        currentFocus.setPressed(false);
                    }
                }
                // Any focused view other than confirm, such as a thumb or the close image, is
                // handled as cancel.
                if (R.id.btn_confirm == currentFocus.getId()) {
                    onConfirm();
                } else {
                    onCancel();
                }
            }

            return false;

        default:
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * When the search finds no view to the right, focus stays where it is.
     */
    private void nextFocus() {

        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {

            View nextFocus = currentFocus.focusSearch(View.FOCUS_RIGHT);
            if (nextFocus != null) {
                nextFocus.requestFocus();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Only the finger lift is examined; earlier events fall through to normal handling.
        if (MotionEvent.ACTION_UP != event.getAction()) {
            return false;
        }
        // In touch mode a first tap on a focusable view normally only takes focus; when the view
        // is pressed but not yet focused, the click is fired here and the event consumed, so
        // confirm reacts on the first tap.
        if (v.isFocusable() && v.isFocusableInTouchMode() && v.isPressed() && !v.isFocused()) {
            v.performClick();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel : {
                onCancel();
                break;
            }

            case R.id.btn_confirm : {
                onConfirm();
                break;
            }

            case R.id.btn_like : {
                onSelect(true);
                break;
            }

            case R.id.btn_hate : {
                onSelect(false);
                break;
            }

            case R.id.popup_close : {
                onCancel();
                break;
            }

            default : {
                break;
            }
        }
    }

    private void onConfirm() {

        StudyData study = StudyData.getInstance();
        // Stores the review against the customer, product, study unit and restudy count from
        // StudyData, with 1 for like and 0 otherwise, before notifying and dismissing.
        DatabaseUtil.getInstance(mContext).insertStudyReivew(study.mCustomerNo, study.mProductNo, study.mStudyUnitCode, study.mReStudyCnt, mIsLike ? 1 : 0);
        if (null != mDismissListener) {

            mDismissListener.onDialogDismiss(DIALOG_CONFIRM, getId());
        }
        dismiss();

    }

    private void onCancel() {

        if (null != mDismissListener) {

            mDismissListener.onDialogDismiss(DIALOG_CANCEL, getId());
        }
        dismiss();
    }

    private void onSelect(boolean isOn) {

        if (isOn) {
            mIsLike = true;
            // Each choice lights its own thumb and switches the other off, so at most one appears
            // selected.
            mLike.setImageDrawable(mContext.getResources().getDrawable(R.drawable.btn_good_on_n));
            mHate.setImageDrawable(mContext.getResources().getDrawable(R.drawable.btn_bad_off_n));
        } else {
            mIsLike = false;
            mHate.setImageDrawable(mContext.getResources().getDrawable(R.drawable.btn_bad_on_n));
            mLike.setImageDrawable(mContext.getResources().getDrawable(R.drawable.btn_good_off_n));
        }
    }
}
