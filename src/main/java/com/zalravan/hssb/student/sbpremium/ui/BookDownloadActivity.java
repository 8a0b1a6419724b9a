/*
 * Drives the loading screen that syncs a learner's data with the server and fetches today's study
 * content before the home screen opens. onCreate checks the network, and then a chain of handler
 * messages runs in order: upload screen (240), old recording cleanup (250, 251), upload sync
 * (222), download sync (220), old content cleanup (210), building the download list (225) and
 * asking DownloadService to update (230). The DatabaseSync calls receive mHandler, and the handler
 * also reacts to 210, 211, 220, 221 and 223, which this class does not send itself. Download
 * progress then arrives as broadcasts in mDownloadReceiver, which moves to the home screen once no
 * priority download remains. mMsgBox, the static ErrorData and the flags mExtraDownload,
 * mIsHomeStarted and mIsHomePending are shared by the handler, the receiver and the dialog
 * callback.
 */
package com.zalravan.hssb.student.sbpremium.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalravan.hssb.student.sbpremium.R;
import com.zalravan.hssb.student.sbpremium.ServiceCommon;
import com.zalravan.hssb.student.sbpremium.data.ErrorData;
import com.zalravan.hssb.student.sbpremium.data.EtcData;
import com.zalravan.hssb.student.sbpremium.db.DatabaseData;
import com.zalravan.hssb.student.sbpremium.db.DatabaseSync;
import com.zalravan.hssb.student.sbpremium.db.DatabaseUtil;
import com.zalravan.hssb.student.sbpremium.service.DownloadService;
import com.zalravan.hssb.student.sbpremium.service.DownloadServiceAgent;
import com.zalravan.hssb.student.sbpremium.ui.base.BaseActivity;
import com.zalravan.hssb.student.sbpremium.ui.base.BaseDialog;
import com.zalravan.hssb.student.sbpremium.ui.popup.MessageBox;
import com.zalravan.hssb.student.sbpremium.util.CommonUtil;
import com.zalravan.hssb.student.sbpremium.util.ContentsUtil;
import com.zalravan.hssb.student.sbpremium.util.Log;
import com.zalravan.hssb.student.sbpremium.util.Preferences;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own dialog listener: both message boxes report back through onDialogDismiss, which
 * tells them apart by their ids.
 */
public class BookDownloadActivity extends BaseActivity implements BaseDialog.OnDialogDismissListener
{
	public static final String TAG = "[BookDownloadActivity]";
	
	/**
	 * Index of the loading background. It is read from preferences and advanced by one on each
	 * launch; see showLoadingBG.
	 */
	private int 			mLoginCnt;
	private TextView 		mDownloadProgressText = null;
	private boolean 		mIsHomeStarted = false; // 중복실행 방지 체크용
	private boolean 		mIsHomePending = false; // 백그라운드에서 끝난 다운로드

	/**
	 * Filled in by serviceConnection once the bind from onCreate completes, and cleared on
	 * disconnect or in onDestroy. The download requests in this class go through static
	 * DownloadServiceAgent calls.
	 */
	private DownloadServiceAgent mServiceAgent = null;
	
	private ProgressBar mProgressBar = null;
	private TextView	mInfoText	= null;

	/**
	 * Set just before the Wi-Fi settings screen is opened, so that onResume checks the network
	 * again on return.
	 */
	private boolean mIsWifiSetting = false;
	/**
	 * True while the extra content list is in use. It selects that list in makeDownloadContentList
	 * and stops a finished priority download from opening the home screen.
	 */
	private boolean mExtraDownload = false;
	
	/**
	 * These ids let onDialogDismiss tell the sync error box (0) from the LTE warning box (1).
	 */
	private int MSGBOX_ID_SYNC_UPDOWN_NETWORK_ERROR = 0;
	/**@brief LTE 망에 대한 MsgBox ID */
	private int MSGBOX_ID_LTE_NETWORK_USE = 1;
	
	/* 로딩 백그라운드 이미지 개수 */
	private final int LOADING_BG_COUNT = 3;
	private ImageView 		mLoadingBackground;
	
	private List<String> mLogList = new ArrayList<String>();
	
	/**
	 * Read from the launch intent. When it is true, the screen can be cancelled, and
	 * startHomeActivity marks completion without opening the home screen.
	 */
	private boolean mIsFromSetting = false;
	
	/**
	 * Receives the binder from DownloadService after the bindService call in onCreate.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder)
		{
			// The cast holds because the bind targets DownloadService, whose binder is its
			// LocalBinder.
			DownloadService.LocalBinder localBinder = (DownloadService.LocalBinder)binder;
			mServiceAgent = localBinder.getServiceHandler();

			Log.i(TAG, "onServiceConnected");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) 
		{
			mServiceAgent = null;

			Log.i(TAG, "onServiceDisconnected");
		}
	};
	
	/**
	 * Created on the main thread during construction. Every step posted from the worker threads
	 * (deletion and list building) therefore comes back here before it touches views.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
				/* 오래된 녹음 파일 삭제 */
				case 250:
				{
					// Progress values in this handler are fixed milestones on the 0 to 100 bar:
					// 30, 40, 50, 90, then 100. After that, per-item download progress from the
					// receiver takes over.
					updateProgress(30);
					// The deletion runs on a worker thread and sends 251 when it is done, so the
					// next step waits for it.
					deleteOldRecordFile();
					break;
				}
				/*call upload activity*/
				case 240:
				{
					Intent intent = new Intent(mContext, UploadActivity.class);
					// The result comes back in onActivityResult, which either finishes this screen
					// or continues at 250.
					startActivityForResult(intent, REQUESTCODE_UPLOAD);
					break;
				}
				/* 녹음 파일 삭제 완료 후 업로드 동기화를 요청한다. */
				case 251:
				{
					updateProgress(40);
					mHandler.sendEmptyMessage(222);
					break;
				}
				/* 업로드 동기화 진행 */
				case 222:
				{
					// Set before the upload starts. It is cleared again at 210 or in onDestroy.
					Preferences.setStudying(mContext, true);
					syncUploadDatabaseTable();
					break;
				}
				/* 다운로드 콘텐츠 목록 생성 */
				case 225:
				{
					/* 프로그레스 업데이트 0~100기준에 맞춤. */
					updateProgress(100);
					//학습콘텐츠 리스트 추출작업으로 진입한다.
					makeDownloadContentList();
					break;
				}
				/* 다운로드 동기화 진행 */
				case 220:
				{
					updateProgress(50);
					mInfoText.setText(R.string.string_book_download_progress1);

					// When offline, syncDownloadDatabaseTable shows the error dialog itself
					// instead of reaching 211 or 221.
					syncDownloadDatabaseTable();
					break;
				}
				/* 동기화 성공 후 오래된 콘텐츠 삭제 */
				case 210:
				{
					/* 프로그레스 업데이트 0~100기준에 맞춤. */
					updateProgress(90);
					//db갱신금지플래그 false로함.
					Preferences.setStudying(mContext, false);
					// The cleanup thread sends 225 when it is done, which builds the download
					// list. The success flag is stored right after the thread starts, not after it
					// finishes.
					deleteOldContentsFile();
					
					Preferences.setSyncSuccess(mContext, true);
					break;
				}
				/* 동기화 실패 */
				case 211:
				{
					// A failed sync stops the chain here. What follows depends on the button
					// chosen in the error dialog.
					showSyncUpDownNetworkErrorDialog();
					//다운로드 실패 저장
					Preferences.setSyncSuccess(mContext, false);
					break;
				}
				
				/**@brief 기존 사용중인 고객번호가 아닌 경우 */
				case 223:
				{
					// arg1 carries the customer number whose local records are deleted before the
					// user is sent back to login.
					int oldCustomerNo = msg.arg1;
					
					DatabaseUtil databaseUtil = DatabaseUtil.getInstance(mContext);
				    databaseUtil.deleteCustomer(oldCustomerNo);
					
					startActivity(new Intent(BookDownloadActivity.this, LoginActivity.class));
					Toast.makeText(mContext, "단말에 해지된 사용자가 있어 로그인 화면으로 이동합니다", Toast.LENGTH_SHORT).show();
					finish();
					
					break;
				}

				/* 다운로드 서비스에 업데이트를 요청한다. */
				case 230:
				{
					// The service answers with broadcasts that mDownloadReceiver handles.
					DownloadServiceAgent.RequestUpdate(mContext);
					mInfoText.setText(R.string.string_book_download_progress2);
					break;
				} 
				/*sync fail*/
				case 221:
				{
					showSyncUpDownNetworkErrorDialog();
					Preferences.setSyncSuccess(mContext, false);
					
					break;
				}
			}
			
			super.handleMessage(msg);
		}
	};

	/**
	 * Request code that marks results coming from UploadActivity.
	 */
	private static final int REQUESTCODE_UPLOAD = 128;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		setContentView(R.layout.book_download);
		
		// mContext is used by the handler, the threads and the receiver. It is set here, before
		// any of them can run.
		mContext = this;
		
		/* from the settings page the back button returns to it. */
		mIsFromSetting = getIntent().getBooleanExtra("fromSetting", false);
		setCancelable(mIsFromSetting);
		setBackKeyDoublePress(!mIsFromSetting);
		
		mDownloadProgressText = (TextView)findViewById(R.id.download_progress_textview);
		mProgressBar = (ProgressBar)findViewById(R.id.progress);
		// The bar runs from 0 to 100, matching the percentages written by both updateProgress
		// overloads.
		mProgressBar.setProgress(0);
		mProgressBar.setMax(100);
		
		mInfoText = (TextView)findViewById(R.id.info_textview);
		mLoadingBackground = (ImageView) findViewById(R.id.loading_bg);
		
		super.onCreate(savedInstanceState);
		
		/* 로딩바 이미지 show. */
		showLoadingBG();
		// Starts the step chain. The messages it posts are handled only after onCreate returns, so
		// the receiver and the bind below are set up first.
		checkNetwork();
		//DownloadService 브로드케스트 등록
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// From Android 13, a runtime receiver states whether it is exported.
			// RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
			registerReceiver(mDownloadReceiver, new IntentFilter("com.zalravan.hssb.student.sbpremium.service.ACTION_RECEIVE_AGENT_EVENT"), Context.RECEIVER_NOT_EXPORTED);
		}else{
			registerReceiver(mDownloadReceiver, new IntentFilter("com.zalravan.hssb.student.sbpremium.service.ACTION_RECEIVE_AGENT_EVENT"));
		}
	
		// mServiceAgent is still null on a fresh onCreate, so the bind takes place every time.
		if(mServiceAgent == null)
		{
				Intent intent = new Intent(BookDownloadActivity.this, DownloadService.class);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
					// On Android 14 and later, the extra flag allows activity starts from the
					// bound service's side.
					bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE | Context.BIND_ALLOW_ACTIVITY_STARTS);
				} else {
					bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
				}
		}
		
		FirebaseCrashlytics.getInstance().log(getString(R.string.string_crash_BookDownloadActivity));
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// Only a return from the Wi-Fi settings opened by this screen rechecks the network; other
		// resumes skip the check.
		if(mIsWifiSetting)
		{
			mIsWifiSetting = false;
			checkNetwork();
		}
		// A download that ended while the app was in the background goes home on return.
		if(mIsHomePending)
		{
			startHomeActivity();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if(REQUESTCODE_UPLOAD == requestCode)
		{
			Log.i("", "resultCode:"+resultCode);
			
			//resultCode가 0이면 종료한다.
			if(RESULT_CANCELED == resultCode)
			{
				finish();
			}
			else
			{
				// Any result other than cancelled continues at 250 with the cleanup step.
				mHandler.sendEmptyMessage(250);
			}
		}
	}

	//sync
	/**
	 * @brief 서버와 데이터를 업로드하는 api호출
	 */
	public void syncUploadDatabaseTable()
	{
		// When offline, this shows the dialog and records the sync as failed; it does not send
		// 211 or 221.
		if(!CommonUtil.isAvailableNetwork(mContext, false))
		{
			Preferences.setSyncSuccess(mContext, false);
			ErrorData.setErrorMsg(ErrorData.ERROR_NOT_AVAILABLE_NETWORKS, "NOT_AVAILABLE_NETWORKS");
			showSyncUpDownNetworkErrorDialog();
		}
		else
		{
			// DatabaseSync reports its outcome by sending messages to mHandler.
			DatabaseSync databaseSync = new DatabaseSync(this);
			databaseSync.uploadSyncStart(mHandler);
		}
	}
	
	/**
	 * @brief 서버와 데이터를 다운로드하는 api호출
	 */
	public void syncDownloadDatabaseTable()
	{
		if(!CommonUtil.isAvailableNetwork(mContext, false))
		{
			Preferences.setSyncSuccess(mContext, false);
			ErrorData.setErrorMsg(ErrorData.ERROR_NOT_AVAILABLE_NETWORKS, "NOT_AVAILABLE_NETWORKS");
			showSyncUpDownNetworkErrorDialog();
		}
		else
		{
			DatabaseSync databaseSync = new DatabaseSync(this);
			// The download sync is scoped to the stored customer number.
			databaseSync.downloadSyncStart(mHandler, Preferences.getCustomerNo(this));
		}
	}

	@Override
	public void onDialogDismiss(int result, int id)
	{
		/** sync 업,다운로드과정 에러 창 */
		if(id == MSGBOX_ID_SYNC_UPDOWN_NETWORK_ERROR)
		{
			//1: 확인, //2: 네트워크설정
			if(result == BaseDialog.DIALOG_CONFIRM)
			{
				// Confirming moves on to the home screen despite the failed step.
				startHomeActivity();
			}
			else
			{
				// Any other result, including the network settings button, opens Wi-Fi settings.
				// mIsWifiSetting makes onResume run checkNetwork again on return.
				mExitInBackground = false;
				mIsWifiSetting = true;
				
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				intent.putExtra("extra_prefs_show_button_bar", true);
				intent.putExtra("extra_prefs_set_next_text", "");
				intent.putExtra("extra_prefs_set_back_text",  getString(R.string.string_common_close));    
				startActivity(intent);
			}
		}
		/** LTE 네트워크 접속시  */
		else if(id == MSGBOX_ID_LTE_NETWORK_USE)
		{
			//2: Wifi 설정 화면으로 이동.
			if(result == BaseDialog.DIALOG_CANCEL)
			{
				mExitInBackground = false;
				mIsWifiSetting = true;
				
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				intent.putExtra("extra_prefs_show_button_bar", true);
				intent.putExtra("extra_prefs_set_next_text", "");
				intent.putExtra("extra_prefs_set_back_text",  getString(R.string.string_common_close));    
				startActivity(intent);
			}
			//그 외: 업로드 화면 호출.
			else
			{
				// Choosing to start on the mobile connection continues with the upload screen.
				mHandler.sendEmptyMessage(240);
			}
		}
	}
	
	/**@brief 네트워크 접속 상태 체크 */
	private void checkNetwork()
	{
		/* 와이파이 사용가능시. */
		if (CommonUtil.isAvailableNetwork(this, true))
		{
			//LTE인 경우 경고 팝업을 띄운다.
			if(EtcData.getInstance().mIsLTE)
			{
				// The LTE flag is read from EtcData. The warning lets the user either start now or
				// open Wi-Fi settings.
				showLTEWarningDialog();
			}
			/* 업로드 화면 호출. */
			else
			{
				mHandler.sendEmptyMessage(240);
			}
		}	
		/**@brief  모바일 망으로 접속시. */
		else if(CommonUtil.isAvailableNetwork(this, false))
		{
			// This branch is reached when the check with true fails but the check with false
			// passes. It skips both the upload screen and the LTE warning and starts cleanup at
			// 250.
			mHandler.sendEmptyMessage(250);
		}
		/**@brief 오프라인인 경우. */
		else
		{
			// With no connection nothing is synced. The error dialog offers network settings, and
			// the return from there reruns this check through onResume.
			Preferences.setSyncSuccess(mContext, false);
			
			ErrorData.setErrorMsg(ErrorData.ERROR_NOT_AVAILABLE_NETWORKS, "NOT_AVAILABLE_NETWORKS");
			showSyncUpDownNetworkErrorDialog();
		}
	}
	
	/**@brief LTE 접속시 경고창 팝업 */
	private void showLTEWarningDialog()
	{
		// The confirm button continues with the upload and the cancel button opens Wi-Fi settings,
		// as handled in onDialogDismiss.
		mMsgBox = new MessageBox(this, 0, getString(R.string.string_msg_wifi_is_not_connected));
		mMsgBox.setId(MSGBOX_ID_LTE_NETWORK_USE);		
		mMsgBox.setConfirmText(R.string.string_common_start);
		mMsgBox.setOnDialogDismissListener(this);		
		mMsgBox.setCancelText(R.string.string_wifi_setting);
		mMsgBox.show();
	}
	
	/**
	 * @brief 다운 및 업로드 작업 실패함 팝업.
	 */
	private void showSyncUpDownNetworkErrorDialog()
	{
		// Broadcasts and handler messages can still arrive while the activity is closing, so no
		// dialog is built then.
		if (isFinishing() || isDestroyed()) {
			return;
		}
		
		// Only one message box is kept at a time: an open one, such as the LTE warning, is
		// dismissed before the error box replaces it.
		if(null != mMsgBox && mMsgBox.isShowing())
		{
			mMsgBox.dismiss();
		}
		
		// The text depends on the last error stored in ErrorData. File-not-found gets its own
		// text. A message containing NOT_AVAILABLE_NETWORKS gets the network text plus a settings
		// button, and anything else gets the offline save text. The last two cases also mark the
		// app offline in EtcData.
		if(ErrorData.getErrorCode() == ErrorData.ERROR_HTTP_FILE_NOT_FOUND){
			mMsgBox = new MessageBox(mContext, 0,
					getString(R.string.string_msg_sync_updown_file_not_found));
		}else{
			EtcData.getInstance().mIsOffline = true;
			
			if(ErrorData.getErrorMsg().contains("NOT_AVAILABLE_NETWORKS"))
			{
				if(mContext != null) {
					// The stored error message is appended below the text.
					mMsgBox = new MessageBox(mContext, 0, getString(R.string.string_msg_sync_updown_newwork_error2) + "\n" + ErrorData.getErrorMsg());
					mMsgBox.setCancelText(R.string.string_network_setting);
				}
			}
			else
			{
				mMsgBox = new MessageBox(mContext, 0, 
						getString(R.string.string_msg_sync_updown_save_error_offline2));
			}
		}

		// Every box built here uses id 0, so its buttons go to the sync error branch of
		// onDialogDismiss.
		if(null != mMsgBox)
		{
			mMsgBox.setConfirmText(R.string.string_common_confirm);
			mMsgBox.setId(MSGBOX_ID_SYNC_UPDOWN_NETWORK_ERROR);		
			mMsgBox.setOnDialogDismissListener(this);
			
			if(mContext != null)
			{
				mMsgBox.show();
			}
		}
	}
	
	/**
	 * Handles events broadcast by the download service. It is registered in onCreate and
	 * unregistered in onDestroy.
	 */
	BroadcastReceiver mDownloadReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if("com.zalravan.hssb.student.sbpremium.service.ACTION_RECEIVE_AGENT_EVENT".equals(action))
			{
				/* 팝업이 떠 있는 동안에는 이벤트를 처리하지 않는다. */
				if(null != mMsgBox && mMsgBox.isShowing())
					return;
				
				// Events that arrive while any message box is open are dropped, not queued, so
				// progress updates and home navigation pause while a dialog is shown.
				int eventType = intent.getIntExtra("event_type", 0);
				
				switch(eventType)
				{
					/* DOWNLOAD_START */
					case 128:
					{
						Log.e(TAG, "DOWNLOAD_START");
						break;
					}
					
					/* DOWNLOAD_STOP */
					case 129:
					{
						Log.e(TAG, "DOWNLOAD_STOP");
						break;
					}
					
					/* DOWNLOAD_STATE */
					case 133:
					{
							int totalCount = intent.getIntExtra("total_count", 0);
							int totalPosition = intent.getIntExtra("total_position", 0);
							int priortyCount = intent.getIntExtra("priority_count", 0);
							int priortyPosition = intent.getIntExtra("priority_position", 0);
							
							Log.e(TAG, "DOWNLOAD_STATE " + String.format("Tot(%d/%d), Pri(%d/%d)", totalPosition, totalCount, priortyPosition, priortyCount));
							// A zero priority count is skipped because updateProgress divides by
							// it.
							if(priortyCount != 0) {
								updateProgress(priortyPosition, priortyCount);
							}
							
							// When both priority values are 0 and no extra download was started,
							// the screen moves home. startHomeActivity ignores repeated calls.
							if(priortyPosition == 0 && priortyCount == 0 && !mExtraDownload)
							{
								startHomeActivity();
							}
						break;
					}
					
					/* START_LEARNING */
					case 130:
					{
						// If one of today's priority units has extra content, the running download
						// is stopped and the list is rebuilt with that content. The rebuild ends
						// by sending 230, which asks the service to update.
						if(isDownloadContentList()) {
							DownloadServiceAgent.RequestStop(BookDownloadActivity.this);
							
							mExtraDownload = true;
							
							makeDownloadContentList();
							
						} else {
							mExtraDownload = false;
						}							
						
						Log.e(TAG, "START_LEARNING");
						break;
					}				

					/* CONTENTS_UPDATE */
					case 132:
					{
						Log.e(TAG, "CONTENTS_UPDATE");
						// A content update restarts the download through the service.
						DownloadServiceAgent.RequestStart(BookDownloadActivity.this);
						break;
					}

					/* DOWNLOAD_COMPLETE */
					case 135:
					{
						Log.e(TAG, "DOWNLOAD_COMPLETE");
						break;
					}				

					/* DOWNLOAD_FAIL */
					case 134:
					{
						Log.e(TAG, "DOWNLOAD_FAIL");

						// Known failure codes become an ErrorData entry that picks the dialog
						// text; any other code leaves the previous ErrorData as it was. Only -5
						// leads to the box with the network settings button, and -3 to the
						// file-not-found text.
						int nFailReason = intent.getIntExtra("fail_reason", 0);

						if(nFailReason == -1){
							ErrorData.setErrorMsg(ErrorData.ERROR_HTTP_FILE_DOWNLOAD, "UNMOUNTED_STORAGE");
						}else if(nFailReason == -3){
							ErrorData.setErrorMsg(ErrorData.ERROR_HTTP_FILE_NOT_FOUND, "resInfo");
						} else if(nFailReason == -2){
							ErrorData.setErrorMsg(ErrorData.ERROR_HTTP_FILE_DOWNLOAD, "NOT ENOUGH SPACE");
						}else if(nFailReason == -5){
							ErrorData.setErrorMsg(ErrorData.ERROR_HTTP_FILE_DOWNLOAD, "NOT_AVAILABLE_NETWORKS");
						}

						showSyncUpDownNetworkErrorDialog();

						break;
					}
				}
			}
		}
	};
	
	/**@brief 오늘 학습 단원의 다운로드 콘텐츠 목록을 DB에 저장한다. */
	private void makeDownloadContentList()
	{
		// Runs on a worker thread because it reads and writes the database. It hands back to the
		// handler with 230 when it is done.
		new Thread("makeDownloadContentList") {
			public void run() 
			{
				// Without a context the list is skipped, but 230 is still sent, so the service is
				// still asked to update.
				if(mContext == null)
				{
					mHandler.sendEmptyMessage(230);
					return;
				}
				
				DatabaseUtil databaseUtil = DatabaseUtil.getInstance(mContext);
				ArrayList<DatabaseData.DownloadStudyUnit> downloadStudyUnitList = databaseUtil.selectTodayDownloadStudyUnit(Preferences.getCustomerNo(mContext));
				for(int i=0; i < downloadStudyUnitList.size(); i++) 
				{
					DatabaseData.DownloadStudyUnit downloadStudyUnit = downloadStudyUnitList.get(i);
					
					// mExtraDownload, set by the receiver before this call, chooses between the
					// regular and the extra content lists.
					Map<String, String> contentList = mExtraDownload ? ContentsUtil.getExtraDownloadContentList(downloadStudyUnit) : ContentsUtil.getDownloadContentList(downloadStudyUnit);
					for(Map.Entry<String, String> entry : contentList.entrySet())
					{
						// Each unit is stored under a combined number: series times 1000, plus
						// book times 100, plus unit. For example, series 2, book 3, unit 5 gives
						// 2305. Each entry keeps the unit's priority flag.
						databaseUtil.insertDownloadContent(downloadStudyUnit.mSeriesNo * 1000 + downloadStudyUnit.mBookNo * 100 + downloadStudyUnit.mStudyUnitNo,
								entry.getKey(), entry.getValue(), downloadStudyUnit.mIsPriority);   						
					}
					
					/* 추가 다운로드가 아닌 경우 교재 페이지 목록도 저장한다. */
					if(!mExtraDownload) {
						Map<String, String> bookPageList = ContentsUtil.getDownloadPageList(mContext, downloadStudyUnit, downloadStudyUnit.mRealBookNo);
					
						if(!bookPageList.isEmpty())
						{
							for(Map.Entry<String, String> entry : bookPageList.entrySet())
							{
								// Book pages are stored under the real book number with 0 in the
								// unit place, so series 2 and real book 3 give 2300, one key for
								// every unit of that book.
								databaseUtil.insertDownloadContent(downloadStudyUnit.mSeriesNo * 1000 + downloadStudyUnit.mRealBookNo * 100, 
										entry.getKey(), entry.getValue(), downloadStudyUnit.mIsPriority);
							}
						}
					}
				}

				mHandler.sendEmptyMessage(230);
			}
		}.start();
	}
	
	/**
	 * Returns true when at least one of today's units is marked priority and has a non-empty extra
	 * content list. The lists are built only to check this and are not stored. It runs on the
	 * caller's thread, which is the main thread when called from the receiver.
	 */
	private boolean isDownloadContentList()
	{
		boolean isTobePriority = false;
		
		DatabaseUtil databaseUtil = DatabaseUtil.getInstance(mContext);
		ArrayList<DatabaseData.DownloadStudyUnit> downloadStudyUnitList = databaseUtil.selectTodayDownloadStudyUnit(Preferences.getCustomerNo(mContext));
		for(int i=0; i < downloadStudyUnitList.size(); i++) 
		{
			DatabaseData.DownloadStudyUnit downloadStudyUnit = downloadStudyUnitList.get(i);

			Map<String, String> contentList = ContentsUtil.getExtraDownloadContentList(downloadStudyUnit);
			for(Map.Entry<String, String> entry : contentList.entrySet())
			{
				if(downloadStudyUnit.mIsPriority) isTobePriority = true;
			}
		}
		
		return isTobePriority;
	}
	
	/**@brief 홈 액티비티로 이동 */
	synchronized private void startHomeActivity()
	{
		// The flag makes navigation happen at most once; opened from settings it is set without
		// navigating. A call while the app is not in the foreground leaves it unset and is made
		// again by onResume.
		if(isFinishing()) return;
		
		if(mIsHomeStarted) return;
			
		mIsHomePending = !CommonUtil.isHSSBForeground(this);

		if(!mIsHomePending)
		{
			mIsHomeStarted = true;
			if(!mIsFromSetting){
				Log.e(TAG, "Start home");
				
				Intent intent = new Intent(this, NewHomeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);	
				finish();
			} 
		}
	}

	/**
	 * Shows a count as a percent using integer division, so count must be above 0. For example, 3
	 * of 8 gives 300 / 8 = 37%.
	 */
	private void updateProgress(int position, int count)
	{
		mProgressBar.setProgress(position * 100 / count);
		mDownloadProgressText.setText(String.valueOf(position * 100 / count) + "%");
	}

	private void updateProgress(int position)
	{
		mProgressBar.setProgress(position);
		mDownloadProgressText.setText(String.valueOf(position) + "%");
	}

	@Override
	protected void onDestroy()
	{
		//다운로드 액티비티가 종료되었으므로 db갱신금지 플래그를 false로 둠.
		Preferences.setStudying(this, false);
		
		// Unbound unconditionally because onCreate always binds it.
		unbindService(serviceConnection);
		mServiceAgent = null;
		
		super.onDestroy();

		try{
			// Wrapped so that a failed unregister is logged through CommonUtil.sendLog instead of
			// ending onDestroy with an exception.
			unregisterReceiver(mDownloadReceiver);
		}catch (Exception e){
			CommonUtil.sendLog(mContext, mLogger, e.fillInStackTrace().toString());
		}
	
	}
	
	/**
	 * 30일이 지난 녹음 파일 및 DB 백업 폴더 삭제
	 */
	private void deleteOldRecordFile()
	{
		// Cleans three folders in turn off the main thread and then sends 251. The chain continues
		// even when none of the folders exist.
		new Thread("oldRecordFileDelete") 
		{
			public void run() 
			{
				deleteOldRecordFile(ServiceCommon.AUDIO_RECORD_PATH);
				deleteOldRecordFile(ServiceCommon.EXAM_RECORD_PATH);
				deleteOldRecordFile(ServiceCommon.DB_BACK_UP_PATH);
				
				mHandler.sendEmptyMessage(251);
			}
			
			// Only direct subfolders are examined. Each subfolder whose name parses as an old date
			// is removed with its contents, while plain files and names that fail to parse are
			// kept.
			private void deleteOldRecordFile(String path)
			{
				File rootDir = new File(path);
				if(rootDir.exists()){
					File[] dirList = rootDir.listFiles();

					if(null != dirList){
						for(File dateDir : dirList)
						{
							if(dateDir.isDirectory() && isOldAudioDir(dateDir.getName()))
							{
								CommonUtil.deleteDirectory(dateDir);
							}
						}
					}
				}
			}
			
			// Parses the folder name and today's date with the yyyyMMdd pattern. It reports old
			// only when today is strictly later than the folder date plus 30 days, so a folder
			// from 31 days ago is removed and one from exactly 30 days ago is kept.
			private boolean isOldAudioDir(String modifyDate)
			{	
				String currentDate = CommonUtil.getCurrentYYYYMMDD();

				SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
				Calendar currentCal = Calendar.getInstance();
				Calendar modifyCal = Calendar.getInstance();
				try 
				{
					currentCal.setTime(format.parse(currentDate));
					modifyCal.setTime(format.parse(modifyDate));
				} 
				catch (ParseException e) 
				{
					CommonUtil.writeLog(mContext, mLogger, e.fillInStackTrace().toString());
					e.printStackTrace();
					return false;
				}
				
				modifyCal.add(Calendar.DATE, 30);

				return currentCal.compareTo(modifyCal) > 0;
			}
		}.start();
	}
	
	/**
	 * 유효하지 않거나 학습 완료 후 30일이 지난 단원의 콘텐츠 폴더 삭제
	 */
	private void deleteOldContentsFile()
	{
		// Loads the valid and the 30-day-finished unit paths from the database first, then walks
		// the content folder. It sends 225 whether or not a context was available.
		new Thread("oldContentsFileDelete") 
		{
			private ArrayList<String> mValidUnitPathList = new ArrayList<String>();
			private ArrayList<String> mFinished30DaysUnitPathList = new ArrayList<String>();
			
			public void run() 
			{
				if(mContext != null)
				{
					DatabaseUtil databaseUtil = DatabaseUtil.getInstance(mContext);
					mValidUnitPathList = databaseUtil.selectValidUnitPath();
					mFinished30DaysUnitPathList = databaseUtil.selectStudyFinished30DaysUnitPath();

					deleteOldContentPath(ServiceCommon.STUDY_CONTENT_PATH);
				}

				mHandler.sendEmptyMessage(225);
			}

			public void deleteOldContentPath(String path)
			{
				File rootDir = new File(path);
				if(rootDir.exists()){
					File[] dirList = rootDir.listFiles();

					if(null != dirList){

						for(File dateDir : dirList)
						{
							if(dateDir.isDirectory()){
								String filePath = dateDir.getPath();
								// The content root is stripped and the rest is split on slashes. A
								// folder whose remainder splits into exactly three pieces is
								// treated as a unit folder and checked; any other folder is
								// searched one level deeper.
								String deletePath = filePath.replace(ServiceCommon.STUDY_CONTENT_PATH, "");
								String[] split = deletePath.split("[/]");

								if(split.length == 3) {
									boolean isValid = false;

									for (int j = 0; j < mValidUnitPathList.size(); j++) {

										if (dateDir.getPath().equals(mValidUnitPathList.get(j))) {
											isValid = true;
										}
									}

									boolean is30DaysFinished = false;

									for (int j = 0; j < mFinished30DaysUnitPathList.size(); j++) {

										if (dateDir.getPath().equals(mFinished30DaysUnitPathList.get(j))) {
											is30DaysFinished = true;
										}
									}

									// A unit folder is removed if its full path is missing from
									// the valid list or present in the 30-day-finished list. Both
									// comparisons use the exact path string.
									if (isValid == false || is30DaysFinished == true) {
										deleteDirectory(dateDir);
									}
								}else{
									deleteOldContentPath(dateDir.getPath());
								}
							}
						}
					}
				}
			}

			// After the unit folder is removed, its parent and then its grandparent are removed
			// only if they are left empty. An emptied book folder can therefore let its series
			// folder go too.
			private void deleteDirectory(File dir)
			{
				String bookPath = dir.getPath().substring(0, dir.getPath().lastIndexOf("/"));
				String seriesPath = bookPath.substring(0, bookPath.lastIndexOf("/"));
				CommonUtil.deleteDirectory(dir);
				deleteDirectory(bookPath);
				deleteDirectory(seriesPath);
			}

			// Deletes the folder only when it exists and has no entries. It returns true just when
			// that delete succeeded.
			public boolean deleteDirectory(String path)
			{
				boolean isSuccess = false;

				File dir = new File(path)  ;

				if (!dir.exists()) {
					return isSuccess;
				}

				if (dir.listFiles().length == 0){
					isSuccess = dir.delete();
				}

				return isSuccess;
			}
		}.start();
	}
	
	/**
	 * @brief 로딩cnt에 따라 백그라운드 이미지와 로딩 텍스트를 보여준다. */
	private void showLoadingBG()
	{
		//로딩 배경 이미지를 순환하면서 보여주도록 설정.
		mLoginCnt = Preferences.getLoginCnt(mContext);
		
		// Rotates through three backgrounds. A stored count above 2 restarts at 0, the count picks
		// the drawable, and then it is stored one higher. The switch below uses the raised value,
		// so background 1 pairs with text case 1, 2 with 2, and 3 with 3.
		if(mLoginCnt > (LOADING_BG_COUNT - 1))
		{
			Preferences.setLoginCnt(mContext, 0);
			mLoginCnt = 0;
		}
		
		/* 첫 번째 로딩 배경 drawable 리소스 ID부터 순서대로 사용 */
		mLoadingBackground.setBackgroundResource(new int[] {R.drawable.loading_bg_1, R.drawable.loading_bg_2, R.drawable.loading_bg_3}[mLoginCnt]);
		
		Preferences.setLoginCnt(mContext, ++mLoginCnt);
		
		/* progress Layout. */
		LinearLayout parentLayout1 = (LinearLayout)findViewById(R.id.sync_ing_parent_layout1);
		LinearLayout parentLayout2 = (LinearLayout)findViewById(R.id.sync_ing_parent_layout2);
		
		/* 태블릿 기기인지 여부체크. */
		boolean mbIsTablet = false;
		// Screens of size LARGE or above count as tablets and get 23dip text instead of 18dip.
		if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE){
			
			mbIsTablet = true;
		}
		
		/* loading bg, 텍스트 구분지어 뷰를 그리도록 함. */
		switch (mLoginCnt) {
		/* 로딩cnt 3일때. */
		case 3:
			// Each sentence is split across several views so that single parts can use mTypeface
			// instead of mTypeface2. parentLayout1 holds the first line and parentLayout2 the
			// second.
			TextView loadingTextView1 = new TextView(this);
			loadingTextView1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			loadingTextView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mbIsTablet ? 23 : 18);
			loadingTextView1.setTextColor(Color.parseColor("#333333"));
			loadingTextView1.setText("녹음활동에서는 먼저 " + "원어민 발음을 잘 듣고 마이크 아이콘에");
			loadingTextView1.setTypeface(mTypeface2);
			
			parentLayout1.addView(loadingTextView1);
			
			TextView loadingTextView2 = new TextView(this);
			loadingTextView2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			loadingTextView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mbIsTablet ? 23 : 18);
			loadingTextView2.setTextColor(Color.parseColor("#333333"));
			loadingTextView2.setText("불이 들어오면 따라 읽은 뒤 ");
			loadingTextView2.setTypeface(mTypeface2);
			
			parentLayout2.addView(loadingTextView2);
			
			TextView loadingTextView3 = new TextView(this);
			loadingTextView3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			loadingTextView3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mbIsTablet ? 23 : 18);
			loadingTextView3.setTextColor(Color.parseColor("#333333"));
			loadingTextView3.setText("OK버튼");
			loadingTextView3.setTypeface(mTypeface);
			
			parentLayout2.addView(loadingTextView3);
			
			TextView loadingTextView4 = new TextView(this);
			loadingTextView4.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			loadingTextView4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mbIsTablet ? 23 : 18);
			loadingTextView4.setTextColor(Color.parseColor("#333333"));
			loadingTextView4.setText("을 눌러야 올바르게 녹음됩니다.");
			loadingTextView4.setTypeface(mTypeface2);
			
			parentLayout2.addView(loadingTextView4);
			
			break;
		/* 로딩cnt 2일때. */
		case 2:
			TextView loadingTextView5 = new TextView(this);
			loadingTextView5.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			loadingTextView5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mbIsTablet ? 23 : 18);
			loadingTextView5.setTextColor(Color.parseColor("#333333"));
			loadingTextView5.setText("본 학습 완료 후에는 ");
			loadingTextView5.setTypeface(mTypeface2);
			
			parentLayout1.addView(loadingTextView5);
			
			TextView loadingTextView6 = new TextView(this);
			loadingTextView6.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			loadingTextView6.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mbIsTablet ? 23 : 18);
			loadingTextView6.setTextColor(Color.parseColor("#333333"));
			loadingTextView6.setText("단어 연습, 문장 연습, 문단 연습, 받아쓰기 ");
			loadingTextView6.setTypeface(mTypeface);
			
			parentLayout1.addView(loadingTextView6);
			
			TextView loadingTextView7 = new TextView(this);
			loadingTextView7.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			loadingTextView7.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mbIsTablet ? 23 : 18);
			loadingTextView7.setTextColor(Color.parseColor("#333333"));
			loadingTextView7.setText("등");
			loadingTextView7.setTypeface(mTypeface2);
			
			parentLayout1.addView(loadingTextView7);
			
			TextView loadingTextView8 = new TextView(this);
			loadingTextView8.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			loadingTextView8.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mbIsTablet ? 23 : 18);
			loadingTextView8.setTextColor(Color.parseColor("#333333"));
			loadingTextView8.setText("인공지능 기반의 다양한 반복 훈련으로 배운 내용을 내 것으로 만듭니다.");
			loadingTextView8.setTypeface(mTypeface2);
			
			parentLayout2.addView(loadingTextView8);
			
			break;
		/* 로딩cnt 1일때. */
		case 1:
			TextView loadingTextView9 = new TextView(this);
			loadingTextView9.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			loadingTextView9.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mbIsTablet ? 23 : 18);
			loadingTextView9.setTextColor(Color.parseColor("#333333"));
			loadingTextView9.setText("스마트베플리 학습을 모두 재미있게 마쳤나요?");
			loadingTextView9.setTypeface(mTypeface2);
			
			parentLayout1.addView(loadingTextView9);
			
			TextView loadingTextView10 = new TextView(this);
			loadingTextView10.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			loadingTextView10.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mbIsTablet ? 23 : 18);
			loadingTextView10.setTextColor(Color.parseColor("#333333"));
			loadingTextView10.setText("이제 평가로 자신의 ");
			loadingTextView10.setTypeface(mTypeface2);
			
			parentLayout2.addView(loadingTextView10);
			
			TextView loadingTextView11 = new TextView(this);
			loadingTextView11.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			loadingTextView11.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mbIsTablet ? 23 : 18);
			loadingTextView11.setTextColor(Color.parseColor("#333333"));
			loadingTextView11.setText("실력을 확인");
			loadingTextView11.setTypeface(mTypeface);
			
			parentLayout2.addView(loadingTextView11);
			
			TextView loadingTextView12 = new TextView(this);
			loadingTextView12.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			loadingTextView12.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mbIsTablet ? 23 : 18);
			loadingTextView12.setTextColor(Color.parseColor("#333333"));
			loadingTextView12.setText("해 보세요.");
			loadingTextView12.setTypeface(mTypeface2);
			
			parentLayout2.addView(loadingTextView12);
			
			break;
		}
	}
}
