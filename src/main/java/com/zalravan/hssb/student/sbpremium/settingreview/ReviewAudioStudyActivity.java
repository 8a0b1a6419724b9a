/*
 * Lists the signed-in customer's review audio books from the local database as expandable groups
 * with their units as children, and takes a chosen unit through download, conversion and a confirm
 * dialog into a study screen. A tap, or a key press through pressBlueToothItem, goes through
 * checkPlay. Depending on its code, the unit is sent to the bound DownloadService, converted by
 * YdaConverter, or confirmed and started directly. Download progress arrives as broadcasts on
 * mDownloadReceiver, and conversion and playback results arrive as messages on mHandler. The
 * shared fields reviewBook, reviewUnit, selectGroupPos and selectChilePos must be set before
 * convertYdaToOgg, downloadContents or makeStudyData run, because these read them without taking
 * arguments. Confirming starts makeStudyData, which fills the StudyData singleton, prepares files
 * and then launches SmartStudyTitlePaperActivity.
 */
package com.zalravan.hssb.student.sbpremium.settingreview;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalravan.hssb.student.sbpremium.R;
import com.zalravan.hssb.student.sbpremium.ServiceCommon;
import com.zalravan.hssb.student.sbpremium.data.ErrorData;
import com.zalravan.hssb.student.sbpremium.data.StudyData;
import com.zalravan.hssb.student.sbpremium.db.DatabaseData;
import com.zalravan.hssb.student.sbpremium.db.DatabaseUtil;
import com.zalravan.hssb.student.sbpremium.service.DownloadService;
import com.zalravan.hssb.student.sbpremium.service.DownloadServiceAgent;
import com.zalravan.hssb.student.sbpremium.settingreview.adapter.ReviewAudioExpandableAdapter;
import com.zalravan.hssb.student.sbpremium.settingreview.layout.CustomReviewStudyPlayer;
import com.zalravan.hssb.student.sbpremium.ui.SmartStudyTitlePaperActivity;
import com.zalravan.hssb.student.sbpremium.ui.base.BaseActivity;
import com.zalravan.hssb.student.sbpremium.ui.base.BaseDialog;
import com.zalravan.hssb.student.sbpremium.ui.popup.LoadingDialog;
import com.zalravan.hssb.student.sbpremium.ui.popup.MessageBox;
import com.zalravan.hssb.student.sbpremium.util.CommonUtil;
import com.zalravan.hssb.student.sbpremium.util.ContentsUtil;
import com.zalravan.hssb.student.sbpremium.util.Log;
import com.zalravan.hssb.student.sbpremium.util.Preferences;
import com.zalravan.hssb.student.sbpremium.util.YdaConverter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

/**
 * Acts as its own listener for child clicks, group expansion and message box dismissal, so all
 * selection and dialog results return to the methods below.
 */
public class ReviewAudioStudyActivity extends BaseActivity
		implements ExpandableListView.OnChildClickListener, BaseDialog.OnDialogDismissListener, ExpandableListView.OnGroupExpandListener {

	private final static String TAG = "wusi12";

	/**
	 * Posted by setStudySoundFilePathTask once the study files are prepared; it shares mHandler
	 * with message codes 0 and 2 and must stay distinct from them.
	 */
	private final static int STUDY_START = 100;

	/**
	 * Dialog ids passed to MessageBox.setId and compared in onDialogDismiss to decide what a
	 * confirm does.
	 */
	private int MSGBOX_ID_AUDIO_FINISH 		= 0;
	private int MSGBOX_ID_ACTIVITY_FINISH	= 1;
	private int MSGBOX_ID_PLAY_FINISH		= 2;
	private int MSGBOX_ID_BOOK_SELECT		= 3;

	/**
	 * 복습학습 장 시간 비율
	 */
	private final int PERCENT_LONG = 1000; // series 4686 / 4703 / 4724
	/**
	 * getTimePercent returns one of these two values as a percentage of the audio duration, giving
	 * the credited review time that later play time is checked against.
	 */
	private final int PERCENT_DEFAULT = 120;

	private DatabaseUtil		mDatabaseUtil 	= null;
	/**
	 * Filled asynchronously by onServiceConnected after the bind in onCreate, and cleared on
	 * disconnect and in onDestroy.
	 */
	private DownloadServiceAgent mServiceAgent  = null;

	private TextView txtSeriesName, txtSeriesUnitName;

	private ExpandableListView reviewListView;

	private LinearLayout layoutListData;
	private LinearLayout layoutListNoData;

	/**
	 * Loaded once in onCreate; group and child positions from the list and the adapter index into
	 * this list and each book's sorted mUnitList.
	 */
	private ArrayList<DatabaseData.ReviewStudyAudio> reviewBookList;
	private ReviewAudioExpandableAdapter reviewListAdapter;

	private YdaConverter mYdaConvert = null;

	/**
	 * Current book and unit shared by conversion, download, result recording and study setup;
	 * reviewBook being non-null is what marks that a unit has been chosen.
	 */
	private DatabaseData.ReviewStudyAudio reviewBook = null;
	private DatabaseData.ReviewStudyAudioUnit reviewUnit = null;
	/**
	 * Positions of the chosen unit; selectAudioPlay reads them to set reviewBook and reviewUnit,
	 * so they must be assigned first.
	 */
	private int selectChilePos = -1;
	private int selectGroupPos = -1;

	private LoadingDialog mProgressDialog = null;
	/**
	 * Set once and never reset here, so event 135 triggers downloadContents at most once per
	 * activity instance.
	 */
	private boolean mExtraDownload = false;

	private CustomReviewStudyPlayer mReviewPlayer;

	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mServiceAgent = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			DownloadService.LocalBinder binder = (DownloadService.LocalBinder) service;
			mServiceAgent = binder.getServiceHandler();

			Log.i(TAG, "onServiceConnected");
		}

	};

	/**
	 * Created without an explicit looper during activity construction, so it handles messages on
	 * the main thread and may touch views and dialogs directly.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			// 액티비티가 종료되면
			if(mContext == null)
				return;

			switch(msg.what) {
				case 0: // the player's report; arg1 1001 is the end of playback
					// Only arg1 1001 leads to a result write, and other values
					// are ignored. mAudioPlayTime 0 marks a unit with no stored result yet, so the
					// first result is inserted and later ones are accumulated.
					if(msg.arg1 == 1001 && reviewBook != null) {
						if(reviewUnit.mAudioPlayTime == 0) { // 최초 학습 (반복횟수가 있는 재학습은 0)
							insertReviewStudyResult();
						} else { // 재학습
							if(!updateReviewStudyResult()) { // 재학습 DB 관리 및 시간 체크
								showAudioPlayFinishDialog(MSGBOX_ID_PLAY_FINISH);
							}
						}
					}
					break;

				// YdaConverter's result: only a full conversion (arg1 100) starts playback.
				case 2:
					if(msg.arg1 == 100) {
						selectAudioPlay();
					}
					break;

				// Launches the study screen only after the file preparation that posted this
				// message, then closes the loading dialog shown by makeStudyData.
				case STUDY_START:
					startActivity(new Intent(mContext, SmartStudyTitlePaperActivity.class));
					hideLoading();
					break;

				default:
					super.handleMessage(msg);
					break;
			}
		}
	};

	/**
	 * Registered in onCreate and unregistered in onDestroy; it reacts only to the agent event
	 * action and branches on the integer event_type extra.
	 */
	BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if("com.zalravan.hssb.student.sbpremium.service.ACTION_RECEIVE_AGENT_EVENT".equals(action)) {

				int type = intent.getIntExtra("event_type", 0);

				switch(type) {
					case 135:
						if (!mExtraDownload) {
							mExtraDownload = true;
							downloadContents();
						}
						break;

					case 132:
						// Asks the download service to begin processing its queue.
						DownloadServiceAgent.RequestStart(ReviewAudioStudyActivity.this);
						break;

					case 133:
						int count = intent.getIntExtra("priority_count", 0);
						int position = intent.getIntExtra("priority_position", 0);

						Log.e(TAG, "DOWNLOAD_STATE " + String.format("Pri(%d/%d)",
								intent.getIntExtra("priority_position", 0),
								intent.getIntExtra("priority_count", 0)));

						// Missing extras also read as 0. The dialog check limits conversion to a
						// download this screen started through showLoading, because hideLoading
						// nulls mProgressDialog.
						if(count == 0 && position == 0) {
							if(mProgressDialog != null && mProgressDialog.isShowing()) {
								hideLoading();
								convertYdaToOgg();
							}
						}
						break;

					case 134:
						// The loading dialog is closed first. Reasons not listed below leave the
						// stored error message unchanged, but the network error popup is still
						// shown.
						hideLoading();
						int failReason = intent.getIntExtra("fail_reason", 0);
						
						if(failReason == -5) {
							ErrorData.setErrorMsg(ErrorData.ERROR_HTTP_FILE_DOWNLOAD, "NOT_AVAILABLE_NETWORKS");
						} else if(failReason == -2) {
							ErrorData.setErrorMsg(ErrorData.ERROR_HTTP_FILE_DOWNLOAD, "NOT ENOUGH SPACE");
						} else if(failReason == -3) {
							ErrorData.setErrorMsg(ErrorData.ERROR_HTTP_FILE_NOT_FOUND, "");
						} else if(failReason == -1) {
							ErrorData.setErrorMsg(ErrorData.ERROR_HTTP_FILE_DOWNLOAD, "UNMOUNTED_STORAGE");
						}
						showDownloadNetworkErrorPopup();
						break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Also created on the main thread, so work posted to it runs on the main thread after the
	 * current message finishes.
	 */
	Handler mDownloadHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.review_audio_study_select);
		overridePendingTransition(0, 0);
		// Clears the studying flag on entry, since this screen only lists content until a study is
		// confirmed.
		Preferences.setStudying(mContext, false);
		setTitlebarText(getString(R.string.string_settings_review_study_audio));
		showTitlebarCloseMenu();
		setBackKeyDoublePress(false);
		// Preference listener
		setPreferencesCallback();
		findViewById(R.id.setting_play_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		((TextView)findViewById(R.id.review_txt_info)).setText(R.string.string_settings_review_study_audio_info);
		((TextView)findViewById(R.id.list_no_data_txt)).setText("스마트 학습 음원이"); // no data 텍스트는 스마트 학습으로 표시


		// list Adapting
		reviewListView = (ExpandableListView) findViewById(R.id.review_audio_cdn_listview);
		reviewListView.setOnChildClickListener(this);
		reviewListView.setGroupIndicator(null);
		reviewListView.setDivider(null);
		reviewListView.setOnGroupExpandListener(this);

		mReviewPlayer = (CustomReviewStudyPlayer)findViewById(R.id.review_audio_player);

		layoutListData = (LinearLayout)findViewById(R.id.list_data);
		layoutListNoData = (LinearLayout)findViewById(R.id.list_no_data);

		txtSeriesName =  ((TextView)findViewById(R.id.review_txt_series_name));
		txtSeriesName.setAlpha(0.4f);
		findViewById(R.id.review_txt_info).setAlpha(0.4f);

		mDatabaseUtil = DatabaseUtil.getInstance(this);
		reviewBookList = mDatabaseUtil.selectReviewStudyBookList(Preferences.getCustomerNo(this));
		// The adapter and txtSeriesUnitName are created only in this branch, so with an empty list
		// they stay null and the no-data layout is shown instead.
		if(reviewBookList.size() > 0) {
			layoutListData.setVisibility(View.VISIBLE);
			layoutListNoData.setVisibility(View.INVISIBLE);
			for(int i = 0; i < reviewBookList.size(); i++) {
				// Sorts each book's units by ascending unit number, so child positions follow unit
				// order; units 3, 1, 2 become 1, 2, 3.
				Collections.sort(reviewBookList.get(i).mUnitList, new Comparator<DatabaseData.ReviewStudyAudioUnit>() {
					@Override
					public int compare(DatabaseData.ReviewStudyAudioUnit lhs, DatabaseData.ReviewStudyAudioUnit rhs) {
						return lhs.mStudyUnitNo > rhs.mStudyUnitNo ? 1 : (lhs.mStudyUnitNo == rhs.mStudyUnitNo) ? 0 : -1;
					}
				});
			}

			reviewListAdapter = new ReviewAudioExpandableAdapter(this, reviewBookList);
			reviewListView.setAdapter(reviewListAdapter);
			// Expanding the first group also calls onGroupExpand, which collapses the others when
			// singleProcessChecker allows it.
			reviewListView.expandGroup(0);
			txtSeriesUnitName =  ((TextView)findViewById(R.id.review_txt_book_no_unit_code));
			
			// With Bluetooth enabled or on that device type, the adapter's key-navigation
			// highlight starts on the first group.
			if(CommonUtil.isBluetoothEnabled(this) || CommonUtil.isYS25Device())
				selectBlueToothFirstItem();
		} else {
			layoutListData.setVisibility(View.INVISIBLE);
			layoutListNoData.setVisibility(View.VISIBLE);
		}

		// The field is still null at this point, so the bind always happens; the agent arrives
		// later through serviceConnection.
		if(mServiceAgent == null) {
			Intent intent = new Intent(this, DownloadService.class);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}

		// From Android 14 a context-registered receiver must declare whether it is exported;
		// RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			registerReceiver(mDownloadReceiver, new IntentFilter("com.zalravan.hssb.student.sbpremium.service.ACTION_RECEIVE_AGENT_EVENT"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mDownloadReceiver, new IntentFilter("com.zalravan.hssb.student.sbpremium.service.ACTION_RECEIVE_AGENT_EVENT"));
		}

		FirebaseCrashlytics.getInstance().log(getString(R.string.string_crash_ReviewAudioStudyActivity)); // 파이어베이스 기록용
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if(mReviewPlayer != null)
			mReviewPlayer.onDestroy();

		// Undoes the register and bind from onCreate; both are done unconditionally there, so they
		// are undone unconditionally here.
		unregisterReceiver(mDownloadReceiver);
		
		unbindService(serviceConnection);
		mServiceAgent = null;

		overridePendingTransition(0,0);
	}
	
	/**
	 * Converts the current unit's .yda file and reports progress through mHandler.
	 */
	private void convertYdaToOgg() {
		// Only reviewBook is checked. reviewUnit is assigned together with it at every call site.
		// The conversion result comes back on mHandler as message 2, arg1 the percentage converted.
		if(reviewBook == null)
			return;

		// The content path pattern takes series, book and unit numbers twice, once for the folder
		// and once for the file name, and ".yda" is appended for the single input.
		ArrayList<String> ydaList = new ArrayList<>();
	
		String contentPath = String.format(ContentsUtil.CONTENT_LOCAL_FILE_PREFIX,
					reviewBook.mSeriesNo, reviewBook.mBookNo, reviewUnit.mStudyUnitNo,
					reviewBook.mSeriesNo, reviewBook.mBookNo, reviewUnit.mStudyUnitNo);
		
		ydaList.add(contentPath+".yda");
	
		// Each call builds a new converter and replaces the reference to any earlier one.
		mYdaConvert = new YdaConverter(mHandler, ydaList.toArray(new String[0]));
		mYdaConvert.start();
	}

	/**
	 * Reached from a tap, a key press, a finished conversion (message 2) or a confirmed replay.
	 * The confirm dialog it opens leads to makeStudyData through MSGBOX_ID_BOOK_SELECT.
	 */
	private void selectAudioPlay() {
		reviewBook      = reviewBookList.get(selectGroupPos);
		reviewUnit      = reviewBook.mUnitList.get(selectChilePos);
		
		String title = reviewBook.mSeriesName + " " +  reviewUnit.mRealBookNo + "권 - " + reviewUnit.mStudyUnitCode;
		showBookSelectDialog(title);
	}

	public void makeStudyData() {
		// The loading dialog stays up until mHandler handles STUDY_START after the file setup
		// below.
		showLoading();
		StudyData.clear();
		
		// Marks the session as a review; in this file only the close button in onClick sets it
		// back to false.
		ServiceCommon.IS_REVIEW = true;

		StudyData studyData = StudyData.getInstance();
		int customerNo = Preferences.getCustomerNo(mContext);
		DatabaseData.StudyOption studyOption = mDatabaseUtil.selectStudyOption(customerNo);
		
		studyData.mIsAutoArtt		= studyOption.mIsAutoArtt;
		studyData.mIsCaption		= studyOption.mIsCaption;
		studyData.mIsStudyGuide	    = studyOption.mIsStudyGuide;
		// Unlike the surrounding flags, fast rewind is always enabled for review and ignores the
		// stored option.
		studyData.mIsFastRewind		= true;
		studyData.mIsDictation		= studyOption.mIsDictation;
		
		studyData.mRTagRepeatCnt        = studyOption.mRepeatCnt;
		
		studyData.mIsAudioRecordUpload 	= studyOption.isRecordUpload;
		studyData.mIsParagraph			= studyOption.isParagraph;
		studyData.mIsVIPSkip = studyOption.isVIPSkip;
		studyData.mIsWpTimeLimit = studyOption.isWPTimeLimit;
		
		studyData.mCustomerNo = customerNo;
		studyData.mProductNo = reviewBook.mProductNo;
		studyData.mStudyUnitCode = reviewUnit.mStudyUnitCode;
		studyData.mStudyUnitNo = reviewUnit.mStudyUnitNo;
		studyData.mReStudyCnt = reviewBook.mRestudyCnt;
		studyData.mProductName = String.format("%s %d권 - %s", reviewBook.mSeriesName,
				reviewBook.mRealBookNo, reviewUnit.mStudyUnitCode);
		studyData.mRealBookNo       = reviewBook.mRealBookNo;
		studyData.mSeriesNo			= reviewBook.mSeriesNo;
		studyData.mSeriesName       = reviewBook.mSeriesName;
		studyData.mBookNo			= reviewBook.mBookNo;
		// Practice count is fixed at 5 for review rather than taken from the study options.
		studyData.mPracticeCnt = 5;

		// 오디오 파일은 복습학습에서 이미 체크했음.
		studyData.mIsAudioExist = true;
		studyData.mIsZipExist = reviewUnit.mIsCdnZip;
		studyData.mPopquizSkip = mDatabaseUtil.selectPopquizSkip(studyData.mProductNo, studyData.mStudyUnitCode);
		
		// Unit codes containing "R" always show captions, overriding the stored caption option.
		if(studyData.mStudyUnitCode.contains("R"))
			studyData.mIsCaption = true;
		
		// makeVideoFileList
		int tag = ContentsUtil.getVTag(studyData.mSeriesNo, studyData.mBookNo, studyData.mStudyUnitNo);
		// Adds one video path per tag index starting at 1; a tag count of 3 adds files 1, 2 and 3,
		// and 0 adds none.
		for(int i = 1; i <= tag; i++)
			studyData.mVideoFile.add(ContentsUtil.getVideoFilePath(studyData.mSeriesNo, studyData.mBookNo, studyData.mStudyUnitNo, i));
		
		// setPageInfo
		studyData.mPageInfo = mDatabaseUtil.selectPageInfo(reviewBook.mSeriesNo, reviewBook.mRealBookNo, reviewUnit.mStudyUnitNo);

		// 임시파일 생성
		CommonUtil.makeDirs(ServiceCommon.AUDIO_RECORD_PATH);
		CommonUtil.makeDirs(ServiceCommon.EXAM_RECORD_PATH);
		CommonUtil.makeDirs(ServiceCommon.EXAM_RECORD_UPLOAD_PATH);

		// Audio paths, unzipping and the study launch are deferred to mDownloadHandler.
		setStudySoundFilePath();
	}

	private void setStudySoundFilePath() {
		// The task runs on the looper of mDownloadHandler after makeStudyData returns, not inside
		// it.
		mDownloadHandler.post(new Runnable() {
			@Override
			public void run() {
				setStudySoundFilePathTask();
			}
		});
	}

	public void setStudySoundFilePathTask() {
		StudyData studyData = StudyData.getInstance();

		// Set Audio File
		studyData.mAudioTagFile 	= ContentsUtil.getTagFilePath(studyData.mSeriesNo, studyData.mBookNo, studyData.mStudyUnitNo);
		studyData.mAudioSoundFile 	= ContentsUtil.getAudioFilePath(studyData.mSeriesNo, studyData.mBookNo, studyData.mStudyUnitNo);
		studyData.mPopupStudyPath	= ContentsUtil.getPopupContentsPath(studyData.mSeriesNo, studyData.mBookNo, studyData.mStudyUnitNo);
		
		// Zip content is unpacked into the popup study folder. The archive is deleted only when
		// unzip reports success. Any exception is printed, and the study still starts because
		// STUDY_START is sent regardless.
		if(studyData.mIsZipExist) {
			try {
				String zipPath  = ContentsUtil.getPopupContentsFilePath(studyData.mSeriesNo, studyData.mBookNo, studyData.mStudyUnitNo) + ".zip";
				if((!zipPath.isEmpty()) && CommonUtil.unzip(zipPath, studyData.mPopupStudyPath)) {
					File file = new File(zipPath);
					if(file.exists())
						file.delete();
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		mHandler.sendEmptyMessage(STUDY_START);
	}
	
	/**
	 * 재생 가능한 상태인지 체크
	 */
	private int checkPlay(int groupPosition, int childPosition) {
		// Returns 0 when the unit is fully downloaded and its .ogg exists, -4 when downloaded but
		// the .ogg is missing (convert), -2 when not downloaded and no network is available, and
		// -1 when not downloaded with a network (download).
		DatabaseData.ReviewStudyAudio book = reviewBookList.get(groupPosition);
		DatabaseData.ReviewStudyAudioUnit unit = book.mUnitList.get(childPosition);
		String audioPath = String.format(ContentsUtil.CONTENT_LOCAL_FILE_PREFIX,
				book.mSeriesNo, book.mBookNo, unit.mStudyUnitNo,
				book.mSeriesNo, book.mBookNo, unit.mStudyUnitNo)
				+ ".yda";
		ContentsUtil.isFileExist(audioPath);

		if(ContentsUtil.getUnitSmartStudyContentDownlaodPercent(mContext, book.mProductNo,
				book.mSeriesNo,	book.mBookNo, unit.mRealBookNo, unit.mStudyUnitNo, unit.mStudyUnitCode) == 100) {
			// The playable file is the .ogg counterpart of the .yda path, produced by
			// YdaConverter.
			String oggPath = ContentsUtil.extYdaToOgg(audioPath);
			boolean isFileExist = ContentsUtil.isFileExist(oggPath);

			if(isFileExist)
				return 0;
			else
				return -4;
		} else { // when you need to receive files, it check the internet first.
			if(!CommonUtil.isAvailableNetwork(mContext, true)){
				return -2;
			}
			return -1;
		}
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Each non-error branch records the positions before acting, because selectAudioPlay and
		// the handler rely on them once the download or conversion completes.
		int check = checkPlay(groupPosition, childPosition);
		
		if(check == 0) { // 콘텐츠 다운로드 완료 상태
			selectGroupPos = groupPosition;
			selectChilePos = childPosition;
			selectAudioPlay();
		} else if(check == -1) {
			selectGroupPos = groupPosition;
			selectChilePos = childPosition;
			reviewBook = reviewBookList.get(groupPosition);
			reviewUnit = reviewBook.mUnitList.get(selectChilePos);
			downloadContents();
			showLoading();
		} else if(check == -2) { //네트워크 상태
			showDownloadNetworkErrorPopup();
		} else if(check == -4) { // 파일 오류
			selectGroupPos = groupPosition;
			selectChilePos = childPosition;
			reviewBook = reviewBookList.get(groupPosition);
			reviewUnit = reviewBook.mUnitList.get(selectChilePos);
			convertYdaToOgg();
		}

		// Returning false leaves the click unconsumed so the list's default child handling still
		// runs.
		return false;
	}

	private void insertReviewStudyResult() {
		// First result for a unit. Credited time is the duration times the series percent over
		// 100; a duration of 600 gives 720 by default, or 6000 for the listed series. Nothing is
		// written if the duration is 0, so mAudioPlayTime stays 0 and the next finish inserts
		// again.
		if(mReviewPlayer != null) {
			// 콘텐츠 재생 시간 설정
			reviewUnit.mAudioPlayTime = mReviewPlayer.getDuration();

			// 인정시간 계산
			reviewUnit.mReviewTime = mReviewPlayer.getDuration() * getTimePercent(reviewBook.mSeriesNo) / 100;

			// 사용 횟수
			reviewUnit.mUseCnt++;

			// 사용 시간
			reviewUnit.mUseTime = (int)mReviewPlayer.getPlayTime();
			
			if(reviewUnit.mAudioPlayTime > 0) {
				mDatabaseUtil.insertReviewStudyResult(Preferences.getCustomerNo(this), reviewBook.mProductNo,
						reviewUnit.mStudyUnitCode, reviewBook.mRestudyCnt,
						reviewUnit.mAudioPlayTime, reviewUnit.mReviewTime, reviewUnit.mUseTime, reviewUnit.mUseCnt);
				
				mReviewPlayer.clearTime();
			}
		}
	}

	/**
	 * Adds this play's time to the stored total and writes it, then reports whether the total is
	 * still within the credited time. With mReviewTime 720 and mUseTime 700, a 50-unit play makes
	 * 750 and returns false, so the caller shows the finish dialog.
	 */
	private boolean updateReviewStudyResult() {
		// 사용 횟수
		reviewUnit.mUseCnt++;

		// 사용 시간 누적
		reviewUnit.mUseTime += (int)mReviewPlayer.getPlayTime();
		mDatabaseUtil.updateReviewStudyResult(Preferences.getCustomerNo(this), reviewBook.mProductNo,
				reviewUnit.mStudyUnitCode, reviewBook.mRestudyCnt, reviewUnit.mUseTime, reviewUnit.mUseCnt);

		// Resets the player's counter so the same play time is not added again on the next update.
		mReviewPlayer.clearTime();

		// 인정시간 체크
		return !(reviewUnit.mReviewTime < reviewUnit.mUseTime);
	}

	/**
	 * Queues the unit's content in the database and then asks the service to refresh; completion
	 * comes back as broadcast event 133.
	 */
	private void downloadContents() {
		DatabaseData.DownloadStudyUnit unit = null;
		Map<String, String> downloadList = null;

		// 1. 스마트 학습 컨텐츠
		downloadList = ContentsUtil.getDownloadSmartStudyContentList(reviewBook, reviewUnit);
		if(!downloadList.isEmpty()) {
			// Smart study files are keyed by series*1000 + book*100 + unit, so series 12, book 3,
			// unit 5 gives 12305.
			for (Map.Entry<String, String> entry : downloadList.entrySet())
				mDatabaseUtil.insertDownloadContent(reviewBook.mSeriesNo * 1000 + reviewBook.mBookNo * 100 + reviewUnit.mStudyUnitNo,
						entry.getKey(), entry.getValue(), true);
		}

		// 2. 페이지 테스트 컨텐츠
		unit = new DatabaseData.DownloadStudyUnit();
		unit.mSeriesNo = reviewBook.mSeriesNo;
		unit.mStudyUnitNo = reviewUnit.mStudyUnitNo;
		downloadList = ContentsUtil.getDownloadPageList(mContext, unit, reviewBook.mRealBookNo);
		if(!downloadList.isEmpty()) {
			// Page test files use the real book number and no unit part, so series 12, real book 3
			// gives 12300, shared by all units of that book.
			for (Map.Entry<String, String> entry : downloadList.entrySet())
				mDatabaseUtil.insertDownloadContent(reviewBook.mSeriesNo*1000 + reviewBook.mRealBookNo*100, entry.getKey(), entry.getValue(), true);
		}

		DownloadServiceAgent.RequestUpdate(mContext);
	}

	/**
	 * The caller picks the id: MSGBOX_ID_PLAY_FINISH from the handler, MSGBOX_ID_AUDIO_FINISH from
	 * key selection, where a confirm replays the current unit.
	 */
	private void showAudioPlayFinishDialog(int msgBoxID) {
		mMsgBox = new MessageBox(this, 0, R.string.string_settings_review_audio_finish);
		mMsgBox.setConfirmText(R.string.string_common_complete);
		mMsgBox.setCancelText(R.string.string_common_cancel);
		mMsgBox.setId(msgBoxID);
		mMsgBox.setOnDialogDismissListener(this);
		mMsgBox.show();
	}

	/**
	 * Only a confirm result acts; a cancel, or an id without a branch here, dismisses with no
	 * effect.
	 */
	@Override
	public void onDialogDismiss(int result, int dialogId) {
		// 재생 종료 팝업
		if(MSGBOX_ID_AUDIO_FINISH == dialogId) {
			if(result == BaseDialog.DIALOG_CONFIRM) {
				selectAudioPlay();
			}
		} else if(MSGBOX_ID_ACTIVITY_FINISH == dialogId) {
			if(result == BaseDialog.DIALOG_CONFIRM) {
				finish();
			}
		} else if (MSGBOX_ID_BOOK_SELECT == dialogId) {
			if(result == BaseDialog.DIALOG_CONFIRM) {
				makeStudyData();
			}
		}
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		// When singleProcessChecker returns false, expanding a group collapses every other group,
		// so at most one stays open.
		boolean disabled = singleProcessChecker();

		if(!disabled) {
			// 하나만 열기
			int len = reviewListAdapter.getGroupCount();

			for(int i = 0; i < len; i++) {
				if(i != groupPosition)
					reviewListView.collapseGroup(i);
			}
		}
	}

	private void showLoading() {
		// Each call replaces mProgressDialog; hideLoading nulls it, which the download receiver
		// uses to tell whether this screen is waiting.
		mProgressDialog = LoadingDialog.show(ReviewAudioStudyActivity.this, R.string.string_common_book_downloading, R.string.string_review_download);
	}
	private void hideLoading() {
		if(mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		// The title bar close clears the review flag before finishing, unlike the
		// setting_play_close button in onCreate, which only finishes.
		if (v.getId() == R.id.titlebar_btn_close) {
			ServiceCommon.IS_REVIEW = false;
			finish();
		}
	}

	/**
	 * 블루투스 또는 OTG 키 처리 분리.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys are first normalised by getCorrectKeyCode. Next and previous are consumed. Play,
		// pause, rewind and fast forward return false without reaching the base class. All other
		// keys go to the base class.
		int correctKeyCode = getCorrectKeyCode(keyCode);
		switch (correctKeyCode) {
			/**
			 * 재생/일시정지 버튼
			 */
			case KeyEvent.KEYCODE_MEDIA_PLAY:
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
				break;
			/**
			 * 블루투스 장치 키(>>, <<)
			 */
			case KeyEvent.KEYCODE_MEDIA_NEXT:
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				return true;
			case KeyEvent.KEYCODE_MEDIA_REWIND:
			case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
				break;
			default:
				return super.onKeyDown(correctKeyCode, event);
		}
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Mirrors onKeyDown so that key up and key down are handled the same way for each media
		// key.
		int correctKeyCode = getCorrectKeyCode(keyCode);
		switch (correctKeyCode) {
			/**
			 * 재생/일시정지 버튼
			 */
			case KeyEvent.KEYCODE_MEDIA_PLAY:
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
				break;
			/**
			 * 블루투스 장치 키(>>, <<)
			 */
			case KeyEvent.KEYCODE_MEDIA_NEXT:
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				return true;
			case KeyEvent.KEYCODE_MEDIA_REWIND:
			case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
				break;
			default:
				return super.onKeyUp(correctKeyCode, event);
		}
		return false;
	}

	private void selectBlueToothFirstItem() {
		if(reviewBookList.size() <= 0)
			return;

		// Key navigation always starts on the first group's header.
		int index = 0;
	
		reviewListAdapter.selectBlueToothGroup(index);
	}

	/**
	 * Moves forward and skips units the adapter marks unselectable. With 4 units, start 1 and unit
	 * 2 unselectable, it returns 3. If it runs past the last unit, it returns INVALID_POSITION.
	 */
	private int checkChildNextSelect(int groupPosition, int childIndex) {
		childIndex++;

		if (reviewBookList.get(groupPosition).mUnitList.size() > childIndex) {
			if (reviewListAdapter.isChildSelectable(groupPosition, childIndex))
				return childIndex;
			else
				return checkChildNextSelect(groupPosition, childIndex);
		} else {
			return ExpandableListView.INVALID_POSITION;
		}
	}

	/**
	 * Moves backward the same way and returns INVALID_POSITION once the index drops below 0;
	 * passing the unit count as the start checks the last unit first.
	 */
	private int checkChildPreSelect(int groupPosition, int childIndex) {
		childIndex = childIndex - 1;

		if(childIndex < 0)
			return ExpandableListView.INVALID_POSITION;

		if(reviewListAdapter.isChildSelectable(groupPosition, childIndex))
			return childIndex;
		else
			return checkChildPreSelect(groupPosition, childIndex);
	}

	/**
	 * In an open group, it steps to the next selectable unit, or to the next group's header after
	 * the last one. Past the last group it wraps to group 0, so with 3 groups, index 2 moves to 0.
	 */
	private void selectBlueToothNextItem() {
		if(reviewBookList.size() <= 0)
			return;

		int groupPosition = reviewListAdapter.getBluetoothGroupIndex();
		int childPosition = reviewListAdapter.getBluetoothChildIndex();

		if(reviewListAdapter.isExpandGroup(groupPosition)) { // 서브 리스트 순환.
			int index = checkChildNextSelect(groupPosition, childPosition);

			if(index == ExpandableListView.INVALID_POSITION) {
				groupPosition++;

				if(reviewBookList.size() <= groupPosition)
					groupPosition = 0;

				reviewListAdapter.selectBlueToothGroup(groupPosition);
			} else {
				reviewListAdapter.selectBlueToothChild(groupPosition, index);
			}
		} else { // 서브 리스트 없음. 셀렉되지 않도록.
			groupPosition++;

			if(reviewBookList.size() <= groupPosition)
				groupPosition = 0;

			reviewListAdapter.selectBlueToothGroup(groupPosition);
		}

		// Scrolls the list so that the index of the chosen group is at the top.
		reviewListView.setSelectionFromTop(groupPosition, 0);
	}

	/**
	 * From a header it goes to the previous group and wraps to the last group. From the first unit
	 * it goes back to its own header. Otherwise it goes to the previous selectable unit.
	 */
	private void selectBlueToothPrevItem() {
		if(reviewBookList.size() <= 0)
			return;

		int groupPosition = reviewListAdapter.getBluetoothGroupIndex();
		int childPosition = reviewListAdapter.getBluetoothChildIndex();

		if(reviewListAdapter.isExpandGroup(groupPosition)) { // 서브 리스트 순환.
			if (childPosition == ExpandableListView.INVALID_POSITION) {
				groupPosition--;

				if (groupPosition < 0)
					groupPosition = reviewBookList.size() - 1;

				reviewListAdapter.selectBlueToothGroup(groupPosition);
			} else if (childPosition == 0) {
				reviewListAdapter.selectBlueToothGroup(groupPosition);
			} else {
				int index = checkChildPreSelect(groupPosition, childPosition);

				if (index == ExpandableListView.INVALID_POSITION)
					reviewListAdapter.selectBlueToothGroup(groupPosition);
				else
					reviewListAdapter.selectBlueToothChild(groupPosition, index);
			}
		} else { // 서브 리스트 없음. 셀렉되지 않도록.
			groupPosition--;

			if(groupPosition < 0)
				groupPosition = reviewBookList.size() - 1;

			if(reviewListAdapter.isExpandGroup(groupPosition)) {
				// Entering an open group from below highlights its last selectable unit, or its
				// header if none is selectable.
				int index = checkChildPreSelect(groupPosition, reviewBookList.get(groupPosition).mUnitList.size());

				if(index == ExpandableListView.INVALID_POSITION)
					reviewListAdapter.selectBlueToothGroup(groupPosition);
				else
					reviewListAdapter.selectBlueToothChild(groupPosition, index);
			} else {
				reviewListAdapter.selectBlueToothGroup(groupPosition);
			}
		}

		reviewListView.setSelectionFromTop(groupPosition, 0);
	}

	/**
	 * Acts like a confirm key on the highlighted item: a closed group opens, an open group's
	 * header closes it, and a unit is checked and handled like a tap.
	 */
	private void pressBlueToothItem() {
		if(reviewBookList.size() <= 0)
			return;

		int groupPosition = reviewListAdapter.getBluetoothGroupIndex();
		int childPosition = reviewListAdapter.getBluetoothChildIndex();

		if(!reviewListAdapter.isExpandGroup(groupPosition)) // 서브리스트가 접혀있음
		{
			reviewListView.expandGroup(groupPosition);
		}
		else // 서브 리스트가 펼쳐져 있음.
		{
			if(childPosition == ExpandableListView.INVALID_POSITION) { // 부모 포지션 선택
				reviewListView.collapseGroup(groupPosition);
			} else {
				if(reviewListAdapter.isChildSelectable(groupPosition, childPosition)) { // 재생가능
					// Pressing the unit already chosen toggles the player instead of re-running
					// the selection.
					if(selectGroupPos == groupPosition && selectChilePos == childPosition) { // 현재 재생중인 컨텐츠
						mReviewPlayer.preesPlayBtn();
						return;
					}

					if(mReviewPlayer.isPlaying()) {
						mReviewPlayer.playerPause();
					}

					// The earlier unit's play is saved before switching. If its credited time is
					// exceeded, the dialog is shown and this press ends with the earlier selection
					// kept.
					if(reviewBook != null) { // 만약 재생한 컨텐츠가 있으면 DB 시간 업데이트
						if(reviewUnit.mAudioPlayTime == 0) { // 최초 학습 (반복횟수가 있는 재학습은 0)
							insertReviewStudyResult();
						} else { // 재학습
							if(!updateReviewStudyResult()) { // 재학습 DB 관리 및 시간 체크
								showAudioPlayFinishDialog(MSGBOX_ID_AUDIO_FINISH);
								return;
							}
						}
					}

					int check = checkPlay(groupPosition, childPosition);

					if(check == 0) { // 콘텐츠 다운로드 완료 상태
						selectGroupPos = groupPosition;
						selectChilePos = childPosition;
						selectAudioPlay();
					} else if(check == -1) {
						selectGroupPos = groupPosition;
						selectChilePos = childPosition;
						reviewBook = reviewBookList.get(groupPosition);
						reviewUnit = reviewBook.mUnitList.get(selectChilePos);
						downloadContents();
						showLoading();
					} else if(check == -2) { //네트워크 상태
						showDownloadNetworkErrorPopup();
					} else if(check == -3) {
						showReStudySelectErrorPopup();
					} else if(check == -4) { // 파일 오류
						selectGroupPos = groupPosition;
						selectChilePos = childPosition;
						reviewBook = reviewBookList.get(groupPosition);
						reviewUnit = reviewBook.mUnitList.get(selectChilePos);
						convertYdaToOgg();
					}
				} else { // 재생 불가능
					if(selectGroupPos == groupPosition && selectChilePos == childPosition) {
						mReviewPlayer.preesPlayBtn();
					}
				}
			}
		}
	}

	/**
	 * Shown for both a missing network and any download failure event; it has no id or listener,
	 * so closing it triggers nothing here.
	 */
	public void showDownloadNetworkErrorPopup() {
		mMsgBox = new MessageBox(this, 0, getString(R.string.string_msg_can_not_connect));
		mMsgBox.setConfirmText(R.string.string_common_confirm);
		mMsgBox.show();
	}

	public void showReStudySelectErrorPopup() {
		mMsgBox = new MessageBox(this, 0, getString(R.string.string_settings_review_study_audio_error));
		mMsgBox.setConfirmText(R.string.string_common_confirm);
		mMsgBox.show();
	}

	/**
	 * The dialog text is the unit title, a newline, and the fixed prompt; confirming reaches
	 * makeStudyData through onDialogDismiss.
	 */
	private void showBookSelectDialog(String title) {
		String message = getString(R.string.string_msg_review_smart_study);
		StringBuffer buffer = new StringBuffer().append(title).append("\n" ).append(message);
		mMsgBox = new MessageBox(this, 0, buffer.toString());
		mMsgBox.setConfirmText(R.string.string_common_start);
		mMsgBox.setCancelText(R.string.string_common_cancel);
		mMsgBox.setId(MSGBOX_ID_BOOK_SELECT);
		mMsgBox.setOnDialogDismissListener(ReviewAudioStudyActivity.this);
		mMsgBox.show();
	}

	// 시리즈별 콘텐츠 시간 비율
	private int getTimePercent(int seriesNo) {
		// The listed series numbers use PERCENT_LONG and all other series use PERCENT_DEFAULT;
		// insertReviewStudyResult multiplies by this and divides by 100.
		switch (seriesNo) {
			case 4686:
			case 4703:
			case 4724:
				return PERCENT_LONG;
			default:
				return PERCENT_DEFAULT;
		}
	}
}
