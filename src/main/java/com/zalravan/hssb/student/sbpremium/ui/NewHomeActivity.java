package com.zalravan.hssb.student.sbpremium.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalravan.hssb.student.sbpremium.R;
import com.zalravan.hssb.student.sbpremium.ServiceCommon;
import com.zalravan.hssb.student.sbpremium.data.StudyData;
import com.zalravan.hssb.student.sbpremium.db.DatabaseData;
import com.zalravan.hssb.student.sbpremium.db.DatabaseUtil;
import com.zalravan.hssb.student.sbpremium.service.DownloadService;
import com.zalravan.hssb.student.sbpremium.service.DownloadServiceAgent;
import com.zalravan.hssb.student.sbpremium.ui.base.BaseActivity;
import com.zalravan.hssb.student.sbpremium.ui.popup.LoadingDialog;
import com.zalravan.hssb.student.sbpremium.ui.popup.MessageBox;
import com.zalravan.hssb.student.sbpremium.util.CommonUtil;
import com.zalravan.hssb.student.sbpremium.util.ContentsUtil;
import com.zalravan.hssb.student.sbpremium.util.Preferences;
import com.zalravan.hssb.student.sbpremium.util.StudyDataUtil;
import com.zalravan.hssb.student.sbpremium.util.YdaConverter;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Home: today's units of the plan (in trial mode the trial program's units), or "no study". Start
 * builds the session's StudyData for the chosen unit, converts its audio, and opens the first stage:
 * the review title paper when the unit has a review part, else the smart study title paper when it
 * has audio, else exam preparing's. In trial mode a unit whose content is not on the device is first
 * downloaded in the DownloadService, as the content-test mode's ReviewBookSelectActivity does.
 */
public class NewHomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Trial mode has no logged-in customer: the study runs under the number that
     * ReviewBookSelectActivity.makeStudyData gives a study without a login, the trial plan's mcode.
     */
    private static final int EXP_CUSTOMER_NO = 1111;

    private ArrayList<DatabaseData.TodayStudyUnit> mUnits = new ArrayList<>();
    private int mSelected = 0;
    private LoadingDialog mLoadingDialog = null;
    private YdaConverter mYdaConvert = null;
    // set when the service takes the unit that Start queued in trial mode (132, while the loading box is up): its end
    // (133, priority 0/0) or failure (134) is then the unit's
    private boolean mIsUnitDownload = false;

    private final BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int eventType = intent.getIntExtra("event_type", 0);
            if (eventType == 132 && ServiceCommon.IS_EXP && mLoadingDialog != null) {
                DownloadServiceAgent.RequestStart(NewHomeActivity.this);
                mIsUnitDownload = true;
            } else if (eventType == 133 && mIsUnitDownload && intent.getIntExtra("priority_count", 0) == 0
                    && intent.getIntExtra("priority_position", 0) == 0) {
                mIsUnitDownload = false;
                startUnit();
            } else if (eventType == 134 && mIsUnitDownload) {
                mIsUnitDownload = false;
                hideLoading();
                mMsgBox = new MessageBox(NewHomeActivity.this, 0, intent.getIntExtra("fail_reason", 0) == -3
                        ? R.string.string_msg_sync_updown_file_not_found : R.string.string_msg_sync_updown_network_error);
                mMsgBox.setConfirmText(R.string.string_common_confirm);
                mMsgBox.show();
            }
        }
    };

    // what 2: the converter is done (arg1 = the share of files converted)
    private Handler mConvertHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                hideLoading();
                if (msg.arg1 < 100) {
                    Toast.makeText(NewHomeActivity.this, R.string.string_common_study_file_error, Toast.LENGTH_SHORT).show();
                }
                startFirstStage();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_home);

        showTitlebarSettingMenu();
        setPreferencesCallback();

        findViewById(R.id.btn_start_learn).setOnClickListener(this);

        IntentFilter filter = new IntentFilter("com.zalravan.hssb.student.sbpremium.service.ACTION_RECEIVE_AGENT_EVENT");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            registerReceiver(mDownloadReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mDownloadReceiver, filter);
        }
        // without a login nothing has started the download service yet
        if (ServiceCommon.IS_EXP) {
            startService(new Intent(this, DownloadService.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        showStudyUnits();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unsetPreferencesCallback();
        unregisterReceiver(mDownloadReceiver);
    }

    private int getCustomerNo() {
        return ServiceCommon.IS_EXP ? EXP_CUSTOMER_NO : Preferences.getCustomerNo(this);
    }

    private void showStudyUnits() {
        DatabaseUtil db = DatabaseUtil.getInstance(this);
        int customerNo = getCustomerNo();
        mUnits = ServiceCommon.IS_EXP ? db.selectExpStudyUnit(customerNo, ServiceCommon.EXP_PROGRAM_INDEX)
                : db.selectTodayStudyUnit(customerNo);

        LinearLayout list = (LinearLayout) findViewById(R.id.home_study_layout);
        list.removeAllViews();
        for (int i = 0; i < mUnits.size(); i++) {
            final int index = i;
            TextView row = (TextView) getLayoutInflater().inflate(R.layout.new_home_item, list, false);
            row.setText(getUnitName(mUnits.get(i)));
            row.setOnClickListener(v -> selectUnit(index));
            list.addView(row);
        }

        boolean empty = mUnits.isEmpty();
        findViewById(R.id.no_study_book_layout).setVisibility(empty ? View.VISIBLE : View.GONE);
        findViewById(R.id.today_study_layout).setVisibility(empty ? View.GONE : View.VISIBLE);
        if (!empty) {
            selectUnit(Math.min(mSelected, mUnits.size() - 1));
        }
    }

    private String getUnitName(DatabaseData.TodayStudyUnit unit) {
        String name = String.format(Locale.US, getString(R.string.string_home_unit_name), unit.mSeriesName, unit.mRealBookNo, unit.mStudyUnitCode);
        return unit.mExpName.isEmpty() ? name : unit.mExpName + " " + name;
    }

    private void selectUnit(int index) {
        mSelected = index;
        DatabaseData.TodayStudyUnit unit = mUnits.get(index);
        ((TextView) findViewById(R.id.tv_studyunit_name)).setText(getUnitName(unit));
        ((TextView) findViewById(R.id.tv_study_status)).setText(unit.mStudyStatus.isEmpty()
                ? R.string.string_home_status_ready : R.string.string_home_status_stopped);
        CommonUtil.downloadImage(this, getBookImageUrl(unit), (ImageView) findViewById(R.id.iv_home_book_cover),
                R.drawable.book_thumbnail_default, false, false);
    }

    /** The unit's book image under the server's content address. */
    private static String getBookImageUrl(DatabaseData.StudyUnit unit) {
        return ServiceCommon.CONTENTS_URL + String.format(Locale.US, "images/books/main/%d_%d.jpg", unit.mSeriesNo, unit.mRealBookNo);
    }

    @Override
    public void onClick(View v) {
        if (singleProcessChecker()) {
            return;
        }
        if (v.getId() == R.id.btn_start_learn && !mUnits.isEmpty() && mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog.show(this);
            startUnit();
        }
    }

    /** Trial mode queues a unit whose content is not all on the device; else the study starts. */
    private void startUnit() {
        DatabaseData.TodayStudyUnit unit = mUnits.get(mSelected);
        DatabaseUtil db = DatabaseUtil.getInstance(this);
        if (ServiceCommon.IS_EXP && ContentsUtil.getUnitContentDownlaodPercent(this, unit.mProductNo, unit.mSeriesNo, unit.mBookNo,
                unit.mRealBookNo, unit.mStudyUnitNo, unit.mStudyUnitCode, null) < 100) {
            db.updateDownloadContentNoPriority();
            for (DatabaseData.DownloadStudyUnit download : db.selectExpDownloadStudyUnit(EXP_CUSTOMER_NO, unit.mProductNo)) {
                if (download.mStudyUnitCode.equals(unit.mStudyUnitCode)) {
                    download.mIsPriority = true;
                    db.insertDownloadContentList(download);
                }
            }
            DownloadServiceAgent.RequestUpdate(this);
        } else {
            ServiceCommon.TODAY_STUDY_THUMNAIL = getBookImageUrl(unit);
            ArrayList<String> yda = StudyDataUtil.makeStudyData(this, unit, getCustomerNo());
            Preferences.setStudying(this, true);
            mYdaConvert = new YdaConverter(mConvertHandler, yda.toArray(new String[0]));
            mYdaConvert.start();
        }
    }

    private void hideLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = null;
    }

    private void startFirstStage() {
        StudyData studyData = StudyData.getInstance();
        Intent intent;
        if (studyData.mIsReviewExist) {
            int target = (studyData.mReviewIsBodyExist || studyData.mReviewISBodyVideoExist) ? 0
                    : studyData.mReviewWordQuestion.size() > 0 ? 1 : 2;
            intent = new Intent(this, ReStudyTitlePaperActivity.class).putExtra("targetActivity", target);
        } else {
            StudyDataUtil.setCurrentStudyStatus(this, "S01");
            intent = new Intent(this, studyData.mIsAudioExist ? SmartStudyTitlePaperActivity.class
                    : ExamPreparingTitlePaperActivity.class);
        }
        startActivity(intent);
        // The trial home stays below the lesson (StudyOutcomeActivity comes back to it with CLEAR_TOP).
        if (!ServiceCommon.IS_EXP) {
            finish();
        }
    }
}
