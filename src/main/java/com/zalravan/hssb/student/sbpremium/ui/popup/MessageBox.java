package com.zalravan.hssb.student.sbpremium.ui.popup;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalravan.hssb.student.sbpremium.R;
import com.zalravan.hssb.student.sbpremium.ui.base.BaseDialog;

/**
 * Message popup with a confirm button, and a cancel button once a cancel text is set. Confirm
 * reports DIALOG_CONFIRM and cancel DIALOG_CANCEL to the listener with getId, then the box closes.
 */
public class MessageBox extends BaseDialog implements View.OnClickListener {

    private TextView mTitle = null;
    private TextView mContent = null;
    private TextView mConfirm = null;
    private TextView mCancel = null;

    /**
     * @param type 0 for the plain box, the only kind the screens use
     */
    public MessageBox(Context context, int type, String message) {
        super(context, R.style.NoAnimationDialog);
        mContext = context;
        setContentView(R.layout.msg_box);
        setCanceledOnTouchOutside(false);

        mTitle = (TextView) findViewById(R.id.msgbox_title);
        mContent = (TextView) findViewById(R.id.msgbox_content);
        mConfirm = (TextView) findViewById(R.id.btn_confirm);
        mCancel = (TextView) findViewById(R.id.btn_cancel);

        mContent.setText(message);
        mConfirm.setOnClickListener(this);
        mCancel.setOnClickListener(this);
    }

    public MessageBox(Context context, int type, int messageId) {
        this(context, type, context.getString(messageId));
    }

    public MessageBox(Context context, int type, int messageId, int titleId) {
        this(context, type, messageId);
        mTitle.setText(titleId);
        mTitle.setVisibility(View.VISIBLE);
    }

    public void setConfirmText(int id) {
        mConfirm.setText(id);
    }

    /**
     * Shows the cancel button with this text.
     */
    public void setCancelText(int id) {
        mCancel.setText(id);
        mCancel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The listener hears the result before the box closes, as in StudyReviewDialog.
        if (mDismissListener != null) {
            mDismissListener.onDialogDismiss(v.getId() == R.id.btn_confirm ? DIALOG_CONFIRM : DIALOG_CANCEL, getId());
        }
        dismiss();
    }
}
