/*
 * Shows MessageBox and LoadingDialog on a bare Robolectric activity. Each MessageBox dismissal
 * reaches mListener, which records "result/id" in mReports, so one list captures both buttons in
 * order. The loading test checks the mIsStop flag, which separates a dismissal by the user from
 * one by code.
 */
package com.zalravan.hssb.student.sbpremium.ui.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.zalravan.hssb.student.sbpremium.R;
import com.zalravan.hssb.student.sbpremium.ui.base.BaseDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageBoxTest {

    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> mReports = new ArrayList<>();
    /**
     * Joins the result code and the dialog id into one string, so a single list assertion checks
     * both the values and their order.
     */
    private final BaseDialog.OnDialogDismissListener mListener = (result, id) -> mReports.add(result + "/" + id);

    private MessageBox showBox(boolean withCancel) {
        // Builds a box with confirm text and id 777; cancel text is set only when asked for, and
        // the cancel button stays GONE without it.
        MessageBox box = new MessageBox(mActivity, 0, R.string.string_msg_can_not_connect);
        box.setConfirmText(R.string.string_common_confirm);
        if (withCancel) box.setCancelText(R.string.string_common_cancel);
        box.setId(777);
        box.setOnDialogDismissListener(mListener);
        box.show();
        return box;
    }

    @Test
    public void confirmReportsOneAndCancelTwoWithTheBoxId() {
        // Confirm closes the box and reports 1; on the second box, cancel closes it and reports 2;
        // both reports carry id 777.
        MessageBox plain = showBox(false);
        assertEquals(View.GONE, plain.findViewById(R.id.btn_cancel).getVisibility());
        plain.findViewById(R.id.btn_confirm).performClick();
        assertFalse(plain.isShowing());

        MessageBox twoButtons = showBox(true);
        assertEquals(View.VISIBLE, twoButtons.findViewById(R.id.btn_cancel).getVisibility());
        twoButtons.findViewById(R.id.btn_cancel).performClick();
        assertFalse(twoButtons.isShowing());
        assertEquals(List.of("1/777", "2/777"), mReports);
    }

    @Test
    public void loadingStoppedByTheUserIsMarkedButNotWhenClosedByCode() {
        // dismiss() called from code closes the dialog and leaves mIsStop false.
        LoadingDialog done = LoadingDialog.show(mActivity, R.string.string_common_loading, R.string.string_logging);
        done.dismiss();
        assertFalse(done.mIsStop);

        LoadingDialog stopped = LoadingDialog.show(mActivity);
        assertTrue(stopped.isShowing());
        // The back key closes the dialog and sets mIsStop, marking it as stopped by the user.
        stopped.onBackPressed();
        assertFalse(stopped.isShowing());
        assertTrue(stopped.mIsStop);
    }
}
