package com.zalravan.hssb.student.sbpremium.ui.popup;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.zalravan.hssb.student.sbpremium.R;
import com.zalravan.hssb.student.sbpremium.ui.base.BaseDialog;

/**
 * Guide popups shown over the study screens.
 */
public class ShowPopup {

    private static ShowPopup mInstance = null;

    public static ShowPopup getInstance() {
        if (mInstance == null) {
            mInstance = new ShowPopup();
        }
        return mInstance;
    }

    /**
     * Shows how the study screen is used; OK or Back closes it. The caller learns of the close
     * through its own OnDismissListener.
     */
    public Dialog ShowLearningTutorial(Activity activity) {
        final BaseDialog dialog = new BaseDialog(activity, R.style.NoAnimationDialog);
        dialog.setContentView(R.layout.popup_learning);
        dialog.setCanceledOnTouchOutside(false);
        dialog.findViewById(R.id.tv_popup_text_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }
}
