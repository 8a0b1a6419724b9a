/*
 * Settings screen that ties two data-network switches and four echo-volume steps to Preferences,
 * shows up to two stored login accounts, and opens the review and book download screens. onCreate
 * reads IsLoginSetting first, because it decides whether the review buttons get listeners or their
 * section is hidden. setUserList fills mCustomerList, and onClick and onDialogDismiss both read it
 * by row position. A delete tap opens a MessageBox whose id is that row index, and the confirmed
 * result comes back to onDialogDismiss. Both logging in and some deletes go through startLogin,
 * which restarts LoginActivity in a fresh task.
 */
package com.zalravan.hssb.student.sbpremium.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalravan.hssb.student.sbpremium.R;
import com.zalravan.hssb.student.sbpremium.ServiceCommon;
import com.zalravan.hssb.student.sbpremium.data.StudyData;
import com.zalravan.hssb.student.sbpremium.db.DatabaseData;
import com.zalravan.hssb.student.sbpremium.db.DatabaseUtil;
import com.zalravan.hssb.student.sbpremium.settingreview.ReviewAudioCdnActivity;
import com.zalravan.hssb.student.sbpremium.settingreview.ReviewAudioStudyActivity;
import com.zalravan.hssb.student.sbpremium.ui.base.BaseActivity;
import com.zalravan.hssb.student.sbpremium.ui.base.BaseDialog;
import com.zalravan.hssb.student.sbpremium.ui.popup.MessageBox;
import com.zalravan.hssb.student.sbpremium.util.Preferences;

import java.util.ArrayList;

/**
 * Settings: only the entries whose effect the app reads. Review body audio, review study audio and
 * the data sync need a logged-in customer, so the boolean extra IsLoginSetting (from the login
 * screen) hides them. The stored accounts: a tap logs in as that one through LoginActivity's
 * "loginid"; delete removes it from this device.
 */
public class NewSettingActivity extends BaseActivity implements BaseDialog.OnDialogDismissListener {
    /** Echo volume in percent of each step (off, low, middle, high). */
    private static final int[] VOLUME_STEPS = { 0, 20, 40, 60 };
    private static final int[] VOLUME_IDS = { R.id.setting_volume_step_1, R.id.setting_volume_step_2,
            R.id.setting_volume_step_3, R.id.setting_volume_step_4 };
    /**
     * Each row holds the row layout (tap to log in), the name text and the delete button. The
     * number of rows caps how many stored accounts can show.
     */
    private static final int[][] USER_IDS = {
            { R.id.setting_user_1st_layout, R.id.setting_user_1st_name, R.id.setting_user_1st_delete },
            { R.id.setting_user_2nd_layout, R.id.setting_user_2nd_name, R.id.setting_user_2nd_delete } };

    private boolean mIsLoginSetting = false;
    /**
     * Row i on screen is element i here. The list is reloaded by setUserList, and every lookup by
     * row index is first bounded by its size.
     */
    private ArrayList<DatabaseData.LoginCustomer> mCustomerList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_settings);

        mIsLoginSetting = getIntent().getBooleanExtra("IsLoginSetting", false);

        setTitlebarText(getString(R.string.string_settings));
        showTitlebarCloseMenu();
        setBackKeyDoublePress(false);

        // The review section is hidden and its buttons get no listeners.
        if (mIsLoginSetting) {
            findViewById(R.id.study_setting_review).setVisibility(View.GONE);
        } else {
            findViewById(R.id.setting_review_cnd_audio).setOnClickListener(this);
            findViewById(R.id.setting_review_study_audio).setOnClickListener(this);
            findViewById(R.id.setting_book_download).setOnClickListener(this);
        }

        setSwitch(R.id.setting_switch_use_data_network, Preferences.getUseDataNetwork(Preferences.getPref(this)));
        setSwitch(R.id.setting_switch_downloadable_ondata_network, Preferences.getDownloadOnDataNetwork(Preferences.getPref(this)));

        // The step at or below the stored volume is checked.
        int volume = Preferences.getStudyEchoVolume(this);
        for (int i = 0; i < VOLUME_IDS.length; i++) {
            RadioButton step = (RadioButton) findViewById(VOLUME_IDS[i]);
            // For example, a stored volume of 30 checks step 2 (30 >= 20 and 30 < 40), 40 checks
            // step 3, and 75 checks step 4, the last. A value below 0 checks none.
            step.setChecked(volume >= VOLUME_STEPS[i] && (i + 1 == VOLUME_STEPS.length || volume < VOLUME_STEPS[i + 1]));
            step.setOnClickListener(this);
        }

        for (int[] ids : USER_IDS) {
            findViewById(ids[0]).setOnClickListener(this);
            findViewById(ids[2]).setOnClickListener(this);
        }
        // Called after the row listeners are set; rows with no account are hidden, so their
        // listeners never fire.
        setUserList();

        FirebaseCrashlytics.getInstance().log("NewSettingActivity 실행");
    }

    private void setSwitch(final int id, boolean on) {
        CompoundButton button = (CompoundButton) findViewById(id);
        // The stored value is applied before the listener is attached, so this setChecked writes
        // nothing back to Preferences.
        button.setChecked(on);
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The download service listens for both keys and stops or restarts its download.
                if (id == R.id.setting_switch_use_data_network) {
                    Preferences.setUseDataNetwork(mContext, isChecked);
                } else {
                    Preferences.setDownloadOnDataNetwork(mContext, isChecked);
                }
            }
        });
    }

    private void setUserList() {
        // Accounts beyond the second are loaded but have no row. A list of one hides the second
        // row.
        mCustomerList = DatabaseUtil.getInstance(this).selectLoginCustomer();
        for (int i = 0; i < USER_IDS.length; i++) {
            boolean has = i < mCustomerList.size();
            findViewById(USER_IDS[i][0]).setVisibility(has ? View.VISIBLE : View.GONE);
            if (has) {
                DatabaseData.LoginCustomer customer = mCustomerList.get(i);
                ((TextView) findViewById(USER_IDS[i][1])).setText(customer.mCustomerName + " (" + customer.mUserId + ")");
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A volume tap is stored at once and stops here, before the account and button checks.
        for (int i = 0; i < VOLUME_IDS.length; i++) {
            if (id == VOLUME_IDS[i]) {
                Preferences.setStudyEchoVolume(this, VOLUME_STEPS[i]);
                return;
            }
        }
        // The loop is bounded by both the row count and the list size, so no row index past the
        // list is read.
        for (int i = 0; i < USER_IDS.length && i < mCustomerList.size(); i++) {
            if (id == USER_IDS[i][0]) {
                startLogin(mCustomerList.get(i).mCustomerNo);
                return;
            } else if (id == USER_IDS[i][2]) {
                mMsgBox = new MessageBox(this, 0, getString(R.string.string_msg_delete_user, mCustomerList.get(i).mCustomerName));
                mMsgBox.setConfirmText(R.string.string_common_delete);
                mMsgBox.setCancelText(R.string.string_common_cancel);
                // The row index becomes the dialog id, which onDialogDismiss uses to find the
                // customer again.
                mMsgBox.setId(i);
                mMsgBox.setOnDialogDismissListener(this);
                mMsgBox.show();
                return;
            }
        }

        if (id == R.id.setting_review_cnd_audio) {
            startActivity(new Intent(this, ReviewAudioCdnActivity.class));
        } else if (id == R.id.setting_review_study_audio) {
            startActivity(new Intent(this, ReviewAudioStudyActivity.class));
        } else if (id == R.id.setting_book_download) {
            startActivity(new Intent(this, BookDownloadActivity.class).putExtra("fromSetting", true));
        } else {
            // Any other id, such as the title bar's, is left to the base class.
            super.onClick(v);
        }
    }

    @Override
    public void onDialogDismiss(int result, int dialogId) {
        // Only result 1 deletes. The bound check covers a list that is now shorter than it was
        // when the dialog opened.
        if (result != 1 || dialogId >= mCustomerList.size()) {
            return;
        }
        // The customer number is read before the delete so that it can still be compared with the
        // logged-in one.
        int customerNo = mCustomerList.get(dialogId).mCustomerNo;
        DatabaseUtil.getInstance(this).deleteCustomer(customerNo);
        Toast.makeText(this, R.string.string_msg_deleted_user, Toast.LENGTH_SHORT).show();

        // The login screen behind holds the old list, and the logged-in account may be gone: both
        // start login again.
        if (mIsLoginSetting || customerNo == ServiceCommon.CUSTOMER_NO) {
            startLogin(0);
        } else {
            // Otherwise the rows are rebuilt from the database, so the deleted account's row
            // disappears.
            setUserList();
        }
    }

    /** Login from the start, with the stored account to log in as (0 for none). */
    private void startLogin(int customerNo) {
        // Study data and the review flag are reset before the new task starts.
        // FLAG_ACTIVITY_CLEAR_TASK removes every screen behind this one.
        StudyData.clear();
        ServiceCommon.IS_REVIEW = false;
        startActivity(new Intent(this, LoginActivity.class).putExtra("loginid", customerNo)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }
}
