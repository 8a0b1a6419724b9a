/*
 * Shows the end-of-study results screen and, unless running in IS_EXP mode, pushes the finished
 * study to the server before the user can leave with media keys. onCreate fills the score views
 * from StudyDataUtil's result and StudyData's question lists, then starts either UploadActivity
 * (message 240) or a direct upload sync (message 222), both routed through mHandler. Sync
 * completion messages set mIsSyncEnd, which gates the play/pause key handling. Leaving goes
 * through goNextStatus or startYoonivercity, optionally preceded once by StudyReviewDialog when
 * mReviewPass is false.
 */
package com.zalravan.hssb.student.sbpremium.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalravan.hssb.student.sbpremium.R;
import com.zalravan.hssb.student.sbpremium.ServiceCommon;
import com.zalravan.hssb.student.sbpremium.data.EtcData;
import com.zalravan.hssb.student.sbpremium.data.StudyData;
import com.zalravan.hssb.student.sbpremium.db.DatabaseSync;
import com.zalravan.hssb.student.sbpremium.db.DatabaseUtil;
import com.zalravan.hssb.student.sbpremium.ui.base.BaseActivity;
import com.zalravan.hssb.student.sbpremium.ui.base.BaseDialog;
import com.zalravan.hssb.student.sbpremium.ui.popup.LoadingDialog;
import com.zalravan.hssb.student.sbpremium.ui.popup.StudyReviewDialog;
import com.zalravan.hssb.student.sbpremium.util.CommonUtil;
import com.zalravan.hssb.student.sbpremium.util.ContentsUtil;
import com.zalravan.hssb.student.sbpremium.util.Log;
import com.zalravan.hssb.student.sbpremium.util.Preferences;
import com.zalravan.hssb.student.sbpremium.util.StudyDataUtil;

import java.util.ArrayList;
import java.util.IllegalFormatException;

public class StudyOutcomeActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "[StudyOutcomeActivity]";

	private TextView mStudyContent     = null;
	private TextView mWordTotalCnt     = null;
	private TextView mWordRightCnt     = null;
	private TextView mSentenceTotalCnt = null;
	private TextView mSentenceRightCnt = null;
	private TextView mRunningTime      = null;
	private TextView m4SkillText       = null;
	private TextView mNoStudylText     = null;
	private LinearLayout mWordArea = null;

	private LinearLayout mSentenceArea = null;
	private LinearLayout mDurationArea = null;
	private TextView mTitleText        = null;
	private LinearLayout mVanishingArea = null;
	private LoadingDialog mProgressDialog     = null;
	private StudyReviewDialog mStudyReview = null;

	/**
	 * Set once an upload finishes, fails on cancel, or is skipped; until then play/pause key
	 * presses are ignored.
	 */
	private boolean mIsSyncEnd     = false;
	/**
	 * Remembers which button opened the review dialog, so its dismiss listener continues to the
	 * same destination.
	 */
	private boolean mIsNextStudy   = false;
	/**
	 * Set before the review dialog opens, so a second click skips the dialog and goes straight on.
	 */
	private boolean mReviewComplete = false;
	/**
	 * False only for a first restudy that ends the book, which makes the exit buttons show
	 * StudyReviewDialog first.
	 */
	private boolean mReviewPass     = true;

	private static final int REQUESTCODE_UPLOAD    = 128;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.study_outcome);

        setPreferencesCallback();

        mStudyContent     = (TextView) findViewById(R.id.study_content);
        mWordTotalCnt     = (TextView) findViewById(R.id.word_total_cnt);
        mWordRightCnt     = (TextView) findViewById(R.id.word_right_cnt);
        mSentenceTotalCnt = (TextView) findViewById(R.id.sentence_total_cnt);
        mSentenceRightCnt = (TextView) findViewById(R.id.sentence_right_cnt);
        mRunningTime      = (TextView) findViewById(R.id.running_time);
        m4SkillText       = (TextView) findViewById(R.id.fourskill_befly_text);
        mNoStudylText     = (TextView) findViewById(R.id.outcome_nostudy_text);

        findViewById(R.id.btn_quit).setOnClickListener(this);
        findViewById(R.id.btn_4skill).setOnClickListener(this);

        mSentenceArea = (LinearLayout) findViewById(R.id.outcome_sentence_area);
        mWordArea = (LinearLayout) findViewById(R.id.outcome_word_area);
        mDurationArea = (LinearLayout) findViewById(R.id.outcome_duration_area);
        mVanishingArea = (LinearLayout) findViewById(R.id.outcome_vanishing_area);
        mTitleText = (TextView) findViewById(R.id.study_outcome_title);

        StudyDataUtil.setCurrentStudyStatus(this, "SFN");

        StudyData.StudyResult result = StudyDataUtil.getStudyResult();

        mStudyContent.setText(result.mProductName);

        mRunningTime.setText(getValue(result.mStudyTotalTime));

        // The weight is set on the live LayoutParams before the first layout pass, so no
        // requestLayout is needed; later branches raise it to 150 when the duration panel is the
        // only content.
        LinearLayout.LayoutParams container = (LinearLayout.LayoutParams) findViewById(R.id.outcome_duration_layout).getLayoutParams();
        container.weight = 50.0f;

        StudyData currentStudy = StudyData.getInstance();

        if (currentStudy != null) {
			if (currentStudy.mReStudyCnt == 1 && currentStudy.mIsEndOfBook) {
				mReviewPass = false;
			}

			Log.i(TAG, "mIsYooniversity = " + currentStudy.mIsYooniversity);

			if (currentStudy.mIsYooniversity) {
				if (currentStudy.mIsAudioExist) {
					container.weight = 150.0f;
				}
				else {
					findViewById(R.id.outcome_duration_layout).setVisibility(View.GONE);
					mNoStudylText.setVisibility(View.VISIBLE);

					mNoStudylText.setText(getString(R.string.string_learning_outcome_yplanet_review));

					// The variable is rebound here, so the 150 weight lands on the no-study text,
					// which replaces the hidden duration layout.
					container = (LinearLayout.LayoutParams) findViewById(R.id.outcome_nostudy_text).getLayoutParams();
					container.weight = 150.0f;
				}

				findViewById(R.id.btn_4skill).setVisibility(View.VISIBLE);
			}
			else {
				// Each result area is shown only if its question list is non-empty; an empty list
				// leaves that area in its layout-defined visibility.
				if (currentStudy.mWordQuestion.size() > 0) {
					mWordTotalCnt.setText(getValue(result.mWordTotal));

					mWordRightCnt.setText(getValue(result.mWordCorrect));

					mWordArea.setVisibility(View.VISIBLE);
				}

				if (currentStudy.mSentenceQuestion.size() > 0) {
					mSentenceTotalCnt.setText(getValue(result.mSentenceTotal));

					mSentenceRightCnt.setText(getValue(result.mSentenceCorrect));

					mSentenceArea.setVisibility(View.VISIBLE);
				}

				if (currentStudy.mVanishingQuestion.size() > 0) {
					// Only paragraph studies can show the vanishing area: caption studies or unit
					// codes containing "V" always do. Otherwise the sentence score decides; e.g. 3
					// of 8 gives 300/8 = 37 under integer division, which is below 50. The
					// mSentenceTotal > 0 check avoids dividing by zero.
					if (currentStudy.mIsParagraph) {

						if (currentStudy.mIsCaption || currentStudy.mStudyUnitCode.contains("V")) {
							mVanishingArea.setVisibility(View.VISIBLE);
						}
						// Show the vanishing result only when the sentence score is below 50%
						else if (result.mSentenceTotal > 0 && result.mSentenceCorrect * 100 / result.mSentenceTotal < 50) {
							mVanishingArea.setVisibility(View.VISIBLE);
						}
					}
				}

				// With no word, sentence or vanishing questions, only the duration panel has
				// content; without audio it is hidden too and the no-study text is shown instead.
				if (currentStudy.mWordQuestion.size() == 0 && currentStudy.mSentenceQuestion.size() == 0 && currentStudy.mVanishingQuestion.size() == 0) {
					if (currentStudy.mIsAudioExist) {
						container.weight = 150.0f;
					}
					else {
						mDurationArea.setVisibility(View.INVISIBLE);
						m4SkillText.setVisibility(View.INVISIBLE);
						mNoStudylText.setVisibility(View.VISIBLE);
					}
				}

				// The 4skill button needs both the concurrent-yplanet flag for this customer and
				// the current product appearing in the Yoonivercity product list.
				if (DatabaseUtil.getInstance(this).isYplanetConcurrent(currentStudy.mCustomerNo) && isYoonivercityProduct()) {
					findViewById(R.id.btn_4skill).setVisibility(View.VISIBLE);
				}
				else {
					findViewById(R.id.btn_4skill).setVisibility(View.GONE);
				}
			}
		}

        deleteOggFile();

        // isAvailableNetwork(this, true) routes through UploadActivity, while the false variant
        // syncs directly. With no network at all, an offline study is counted in Preferences so a
        // later 222 message can reset it, and the screen is unlocked at once.
        if ( !ServiceCommon.IS_EXP ) {
            if ( ServiceCommon.IS_CONTENTS_TEST ) {
                // Content-test builds skip syncing and close immediately.
                mIsSyncEnd = true;

                finish();
            }
            else {
                if ( CommonUtil.isAvailableNetwork(this, true) ) {
                    mHandler.sendEmptyMessage(240);

                    Log.e(TAG, "UploadStart");

                    showProgressDialog(true);
                }
                else {
                    if ( CommonUtil.isAvailableNetwork(this, false) ) {
                        mHandler.sendEmptyMessage(222);

                        showProgressDialog(true);
					}
                    else {
                        if (EtcData.getInstance().mIsOffline) {
                            int cnt = Preferences.getOfflineStudyCnt(mContext) + 1;

                            Preferences.setOfflineStudyCnt(mContext, cnt);
                        }

                        mIsSyncEnd = true;
                    }
                }
            }
        }

        setGuideMsg(R.raw.b_28);

		FirebaseCrashlytics.getInstance().log(getString(R.string.string_crash_StudyOutcomeActivity));
		
		// Buttons are made key-focusable only when Bluetooth is on or on a YS25 device, i.e. when
		// media keys are likely the input.
		useFocus((CommonUtil.isBluetoothEnabled(this) || CommonUtil.isYS25Device()));

		initStudentName();
    }

    /**
     * Prefixes the title with the student's name in a colored span covering the whole name,
     * followed by a fixed suffix. A null or empty name leaves the layout's default title.
     */
    private void initStudentName() {
		if(ServiceCommon.CUSTOMER_NAME != null && !ServiceCommon.CUSTOMER_NAME.isEmpty()) {
			String studentName = ServiceCommon.CUSTOMER_NAME;
			SpannableStringBuilder title = new SpannableStringBuilder();
			SpannableStringBuilder nameText = new SpannableStringBuilder(studentName);
			nameText.setSpan(new ForegroundColorSpan(Color.parseColor("#00b3c0")), 0, studentName.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
			title.append(nameText);
			title.append("의 학습결과");
			mTitleText.setText(title);
		}
	}

	/**
	 * Converts the count to its decimal string, e.g. 12 becomes "12"; "0" is the fallback the
	 * catches leave in place.
	 */
	private String getValue(int iValue) {
		String value = "0";

		try {
			value = String.valueOf(iValue);
		}
		catch(NullPointerException npe) {
			CommonUtil.sendLog(mContext, mLogger, npe.fillInStackTrace().toString());

			npe.printStackTrace();
		}
		catch(IllegalFormatException ife) {
			CommonUtil.sendLog(mContext, mLogger, ife.fillInStackTrace().toString());

			ife.printStackTrace();
		}

		return value;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_MEDIA_PLAY :
			case KeyEvent.KEYCODE_MEDIA_PAUSE :
				if ( mIsSyncEnd ) {
                    View v = getCurrentFocus();

                    if (v != null) {
                        if (R.id.btn_quit == v.getId()) {
                            findViewById(R.id.btn_quit).setPressed(true);
                        }
                        else if (R.id.btn_4skill == v.getId()) {
                            findViewById(R.id.btn_4skill).setPressed(true);
                        }
                    }
				}

				return false;
			default :
				return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Key codes are mapped through getCorrectKeyCode here, but not in onKeyDown.
		keyCode = getCorrectKeyCode(keyCode);

		switch (keyCode) {
			case KeyEvent.KEYCODE_MEDIA_REWIND:
			case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
				// Rewind and fast-forward cycle focus rightward between the buttons.
				nextFocus();
				return false;
			case KeyEvent.KEYCODE_MEDIA_PLAY :
			case KeyEvent.KEYCODE_MEDIA_PAUSE :
				// This path runs goNextStatus or startYoonivercity directly, without the
				// singleProcessChecker and review-dialog steps that onClick applies.
				if ( mIsSyncEnd ) {
                    View v = getCurrentFocus();

                    if (v != null) {
                        if (R.id.btn_quit == v.getId()) {
                            findViewById(R.id.btn_quit).setPressed(false);

                            goNextStatus();
                        }
                        else if (R.id.btn_4skill == v.getId()) {
                            findViewById(R.id.btn_4skill).setPressed(false);

                            startYoonivercity();
                        }
                    }
				}

				return false;
			default :
				return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public void onClick(View view) {
		// singleProcessChecker returning true drops the click.
		if (singleProcessChecker()) {
			return;
		}

		switch (view.getId()) {
			case R.id.btn_quit : {
				// The review dialog is offered at most once and never in content-test or IS_EXP
				// mode; afterward both buttons act directly.
				if (!mReviewPass && !mReviewComplete && !ServiceCommon.IS_CONTENTS_TEST && !ServiceCommon.IS_EXP) {
					mIsNextStudy   = true;
					mReviewComplete = true;
					showStudyReviewDialog();
				}
				else {
					goNextStatus();
				}
				break;
			}
			case R.id.btn_4skill : {
				if (!mReviewPass && !mReviewComplete && !ServiceCommon.IS_CONTENTS_TEST && !ServiceCommon.IS_EXP) {
					mIsNextStudy   = false;
					mReviewComplete = true;
					showStudyReviewDialog();
				}
				else {
					startYoonivercity();
				}

				break;
			}	
		}
	}

	/**
	 * Whatever the dialog result, dismissal continues to the destination chosen by mIsNextStudy.
	 */
	private void showStudyReviewDialog() {
		mStudyReview = new StudyReviewDialog(this);

		mStudyReview.setOnDialogDismissListener(new BaseDialog.OnDialogDismissListener() {
			@Override
			public void onDialogDismiss(int dialogResult, int dialogId) {
				if (mIsNextStudy) {
					goNextStatus();
				}
				else {
					startYoonivercity();
				}
			}
		});

		mStudyReview.setConfirmText("제출하기");
		mStudyReview.show();
	}

	/**
	 * Clears the studying flag and the shared StudyData before leaving. NewFamilyAppActivity is
	 * shown only when family apps are listed and a network is available. Otherwise home opens,
	 * with CLEAR_TOP in IS_EXP mode to reuse an existing home instance.
	 */
	private void goNextStatus() {
		Preferences.setStudying(mContext, false);

		StudyData.clear();

		if (EtcData.getInstance().mFamilyApp.size() > 0 && CommonUtil.isAvailableNetwork(this, false)) {
			Intent intent = new Intent(this, NewFamilyAppActivity.class);

			startActivity(intent);
		}
		else {
			if ( ServiceCommon.IS_EXP ) {
				startActivity(new Intent(this, NewHomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
			else {
				startActivity(new Intent(this, NewHomeActivity.class));
			}
		}

		finish();
	}

	/**
	 * Removes the downloaded ogg audio for the studied unit and, when a review unit was attached,
	 * for that unit too.
	 */
	public void deleteOggFile() {
		StudyData studyData = StudyData.getInstance();

		ContentsUtil.deleteOggFile(studyData.mSeriesNo, studyData.mBookNo, studyData.mStudyUnitNo);

		if (studyData.mIsReviewExist) {
			ContentsUtil.deleteOggFile(studyData.mReviewSeriesNo, studyData.mReviewBookNo, studyData.mReviewStudyUnitNo);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled upload closes the screen without syncing; any other result continues with
		// the direct upload sync via message 222.
		if ( REQUESTCODE_UPLOAD == requestCode ) {
			Log.i("", "resultCode:" + resultCode);

			if ( resultCode == RESULT_CANCELED ) {
				showProgressDialog(false);
				finish();
			}
			else {
				mHandler.sendEmptyMessage(222);
			}
		}
	}

	/**
	 * Without a network, only the progress dialog is dismissed; otherwise DatabaseSync reports
	 * back through mHandler.
	 */
	public void syncUploadDatabaseTable() {
		if ( CommonUtil.isAvailableNetwork(mContext, false) ) {
            new DatabaseSync(this).uploadSyncStart(mHandler, true, true);
		}
		else {
			Log.e(TAG, "SyncEnd syncUploadDatabaseTable");

			showProgressDialog(false);
		}
	}

	/**
	 * Downloads tables for the stored customer number; reachable through message 220.
	 */
	public void syncDownloadDatabaseTable() {
		if ( CommonUtil.isAvailableNetwork(mContext, false) ) {
			new DatabaseSync(this).downloadSyncStart(mHandler, Preferences.getCustomerNo(this));
		}
		else {
			Log.e(TAG, "SyncEnd syncDownloadDatabaseTable");
			
			showProgressDialog(false);
		}
	}

	/**
	 * Showing always creates a new LoadingDialog and overwrites the stored reference; hiding only
	 * acts on a dialog that is still showing.
	 */
	public void showProgressDialog(boolean bShow) {
		if ( bShow ) {
			mProgressDialog = LoadingDialog.show(mContext);
		}
		else {
			if ( mProgressDialog != null && mProgressDialog.isShowing() ) {
				dismissWithCheck(mProgressDialog);
			}
		}
	}
	
	/**
	 * Unwraps the dialog's context wrapper to find its Activity and skips dismissing while that
	 * Activity is finishing. A non-Activity base context is dismissed directly.
	 */
	public void dismissWithCheck(LoadingDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            Context context = ((ContextWrapper) dialog.getContext()).getBaseContext();

            if (context instanceof Activity) {
                if (!((Activity)context).isFinishing()) {
                    dismissWithTryCatch(dialog);
                }
            }
            else {
                dismissWithTryCatch(dialog);
            }
        }
    }

	/**
	 * Any exception from dismiss is swallowed so closing the dialog never crashes the screen.
	 */
	public void dismissWithTryCatch(LoadingDialog dialog) {
		try {
			dialog.dismiss();
		}
		catch (final Exception e) {
			// Do nothing.
		}
	}

	private void start4Skill() {
		start4SkillLogin();

		if (CommonUtil.checkInstalledPackage(mContext, "com.zalravan.fourskillbefly")) {
			sendLogOutEvent2();
		}
	}

	/**
	 * Linear search of the Yoonivercity product list for the current study's product number; an
	 * empty list yields false.
	 */
	private boolean isYoonivercityProduct() {
		ArrayList<EtcData.YoonivercityProduct> list = EtcData.getInstance().getUniversityProduct(this);

		int productNo = StudyData.getInstance().mProductNo;

		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).mProductNo == productNo) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Sends the logout event only when the com.zalravan.yplanet package is installed.
	 */
	private void startYoonivercity() {
		startYoonivercityApp();

		if (CommonUtil.checkInstalledPackage(mContext, "com.zalravan.yplanet")) {
			sendLogOutEvent2();
		}
	}

	/**
	 * Created during activity construction, so it is bound to the main thread's looper and its
	 * callbacks run on the UI thread. Unlisted message codes fall through untouched.
	 */
	public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 220:
                    syncDownloadDatabaseTable();
                    break;

                case 240:
                    startActivityForResult(new Intent(mContext, UploadActivity.class), REQUESTCODE_UPLOAD);
                    break;

                // These codes finish syncing: the dialog is closed and play/pause keys are
                // unlocked.
                case 210:
                case 211:
                case 221: {
                    Log.e(TAG, "SyncEnd " + msg.what);

					showProgressDialog(false);

                    mIsSyncEnd = true;
                    break;
                }
				case 222:
					// The offline study counter is reset before uploading, so studies counted
					// while offline are covered by this upload.
					Preferences.setOfflineStudyCnt(mContext, 0);

					syncUploadDatabaseTable();

					break;
            }

            super.handleMessage(msg);
        }
    };
    
	/**
	 * Moves focus to the nearest focusable view on the right; it does nothing without a current
	 * focus or at the right edge.
	 */
	private void nextFocus() {
		View v = getCurrentFocus();

        if (v != null) {
    		View nextView = v.focusSearch(View.FOCUS_RIGHT);

    		if (nextView != null) {
    			nextView.requestFocus();
    		}
        }
 	}
	
	/**
	 * In both branches the 4skill button is asked for initial focus. Touch-mode focusability is
	 * enabled only in the focus mode, so key navigation works after touch input.
	 */
	private void useFocus(boolean useFocus) {
		TextView quitButton = (TextView)findViewById(R.id.btn_quit);
		TextView fourSkillButton = (TextView)findViewById(R.id.btn_4skill);
		
		if ( useFocus ) {
			quitButton.setFocusable(true);
			quitButton.setFocusableInTouchMode(true);
			
			fourSkillButton.setFocusable(true);
			fourSkillButton.setFocusableInTouchMode(true);
			
			fourSkillButton.requestFocus();
		}
		else {
			quitButton.setFocusable(false);
			
			fourSkillButton.setFocusable(false);
			
			fourSkillButton.requestFocus();
		}
	}
}
