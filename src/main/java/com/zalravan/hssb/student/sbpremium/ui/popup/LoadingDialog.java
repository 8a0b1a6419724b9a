package com.zalravan.hssb.student.sbpremium.ui.popup;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalravan.hssb.student.sbpremium.R;
import com.zalravan.hssb.student.sbpremium.ui.base.BaseDialog;

/**
 * Modal progress popup. Back cancels it and sets mIsStop, so the screen that waits on it knows the
 * user stopped the work.
 */
public class LoadingDialog extends BaseDialog {

    public boolean mIsStop = false;

    private LoadingDialog(Context context, int titleId, int messageId) {
        super(context, R.style.NoAnimationDialog);
        mContext = context;
        setContentView(R.layout.new_loading);
        setCanceledOnTouchOutside(false);
        setText(R.id.loading_title, titleId);
        setText(R.id.loading_message, messageId);
    }

    /** A text id of 0 leaves that line out. */
    private void setText(int viewId, int textId) {
        TextView view = (TextView) findViewById(viewId);
        if (textId == 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(textId);
        }
    }

    public static LoadingDialog show(Context context) {
        return show(context, 0, 0);
    }

    public static LoadingDialog show(Context context, int titleId, int messageId) {
        LoadingDialog dialog = new LoadingDialog(context, titleId, messageId);
        dialog.show();
        return dialog;
    }

    @Override
    public void cancel() {
        mIsStop = true;
        super.cancel();
    }
}
