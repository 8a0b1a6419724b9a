/*
 * Runs the launch screen: it validates the device model, plays a frame-by-frame splash, then
 * chains startup steps through handler messages. The steps are the permission request, optional
 * urgent and general notice pages in a WebView, a server version and clock check, and finally the
 * login screen. mHandler runs on the main thread and carries control between steps using message
 * codes, so background threads post to it rather than touching views. mSyncHandler drives the
 * update path: upload screen, database upload sync, retries counted in mUpdateRetryCnt, download,
 * then the store listing. Every MessageBox is tagged with an id, and onDialogDismiss routes each
 * dismissal by that id; shared static fields of ServiceCommon, StudyData and ErrorData are reset
 * or filled along the way.
 */
package com.zalravan.hssb.student.sbpremium.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalravan.hssb.student.sbpremium.R;
import com.zalravan.hssb.student.sbpremium.ServiceCommon;
import com.zalravan.hssb.student.sbpremium.data.ErrorData;
import com.zalravan.hssb.student.sbpremium.data.StudyData;
import com.zalravan.hssb.student.sbpremium.db.DatabaseData;
import com.zalravan.hssb.student.sbpremium.db.DatabaseSync;
import com.zalravan.hssb.student.sbpremium.db.DatabaseUtil;
import com.zalravan.hssb.student.sbpremium.network.HttpJSONRequest;
import com.zalravan.hssb.student.sbpremium.ui.base.BaseActivity;
import com.zalravan.hssb.student.sbpremium.ui.base.BaseDialog;
import com.zalravan.hssb.student.sbpremium.ui.popup.LoadingDialog;
import com.zalravan.hssb.student.sbpremium.ui.popup.MessageBox;
import com.zalravan.hssb.student.sbpremium.util.CommonUtil;
import com.zalravan.hssb.student.sbpremium.util.Log;
import com.zalravan.hssb.student.sbpremium.util.Preferences;
import com.zalravan.hssb.student.sbpremium.util.StudyDataUtil;
import com.zalravan.hssb.student.sbpremium.vanishing.VanishingTitlePaperActivity;
import com.zalravan.hssb.student.util.FAImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class IntroActivity extends BaseActivity implements BaseDialog.OnDialogDismissListener {

	/**
	 * Posted by the splash frame listener once the last frame is reached; mHandler answers it by
	 * starting the permission check.
	 */
	private static final int SPLASH_END		= 100;
	/**
	 * Request code for UploadActivity, which mSyncHandler case 240 starts; onActivityResult only
	 * reacts to results carrying this code.
	 */
	private static final int REQUESTCODE_UPLOAD = 128;

	private String TAG = "[IntroActivity]";
	
	//소프트 업데이트 관련 변수
	private String mUpdateUrl = "";
	private String mUpdatePath = ServiceCommon.CONTENTS_PATH + "update/";
	/**
	 * The timestamp is taken when the activity object is constructed, so each instance downloads
	 * to a fresh name ending in "_hssb.apk"; appUpdate deletes every older file containing that
	 * suffix before writing.
	 */
	private String mUpdateFileName = CommonUtil.getCurrentYYYYMMDDHHMMSS() + "_hssb.apk";
	private String mUpdateFullPath = mUpdatePath + mUpdateFileName;
	//소프트 업데이트 관련 변수
	
	//메세지 박스 고유 ID
	private int MSGBOX_ID_UPDATE_NOTI = 0;
	/**
	 * Ids given to each MessageBox and compared in onDialogDismiss; they must stay distinct from
	 * each other and from MSGBOX_ID_UPDATE_NOTI, because the first matching branch there decides
	 * the action.
	 */
	private int MSGBOX_ID_UNMOUNTED_STORAGE = 1;
	private int MSGBOX_ID_INCORRECT_TIME = 2;
	private int MSGBOX_ID_NOT_SUPPORT_DEVICE = 3;
	private int MSGBOX_ID_NOT_SUPPORT_ONLY_DEVICE = 4;
	private int MSGBOX_ID_UPDATE_FILE_UPLOAD_FAILED = 5;
	private int MSGBOX_ID_UPDATE_UPLOAD_SYNC_FAILED = 6;
	private int MSGBOX_ID_UPDATE_UPLOAD_SYNC_RETRY_FAILED = 7;
	private int MSGBOX_ID_LOGIN_FAILED = 8;
	private int MSGBOX_ID_STOPPED_STUDY_FAILED = 9;
	private int MSGBOX_ID_PERMISSION_FAILED = 10;
	private int MSGBOX_ID_GOOGLE_PLAY_ERROR = 11;

	//알람 패키지 설치
	private String mAlarmPackageName = "HSSBAlarmService.apk";
	private String mAlarmPackagePath = ServiceCommon.CONTENTS_PATH + "update/";
	private String mAlarmPackageFileName = mAlarmPackagePath + mAlarmPackageName;
	//알람 패키지 설치
	
	private LoadingDialog mProgressDialog = null;
	private DatabaseUtil mDatabaseUtil = null;
	
	/**
	 * Incremented each time the user confirms a retry in onDialogDismiss; showUpdateRetryDialog
	 * switches to the final, retry-less box once it reaches 2.
	 */
	private int mUpdateRetryCnt = 0;
	private int mCustomerNo = 0;
	/**
	 * Both versions are captured in versionAndTimeCheck and reported later by sendUdateHistory
	 * after a download completes.
	 */
	private String mCurrentVersion = "";
	private String mInstallVersion = "";
	private FAImageView mFAImageView;

	private final int REQUEST_PERMISSIONS_CODE = 1000;

	/**
	 * Set when a notice page is shown; the back callback uses it to walk web history.
	 */
	private WebView webView = null;
	/**
	 * chk_noti turns true when the general notice is requested from message 100002, so back
	 * presses then navigate or close instead of asking to exit; is_noti mirrors the "don't show"
	 * checkbox that setConfig turns into a stored date.
	 */
	private boolean  chk_noti = false;
	private boolean is_noti = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);

		// Clears the experience flag and the database singleton so initSetting later reopens the
		// database from a clean state.
		ServiceCommon.IS_EXP = false;
		DatabaseUtil.closeInstance();

		// Must run before any screen logic, since it resets the shared ID/PWD fields that later
		// steps read.
		getYoonivercityIntent();
		// Security-provider failures are only printed; startup continues either way.
		initGMSProvider();

		//부적정단말기
		if(!deviceModelValidation(IntroActivity.this))
		{
			// Both branches show the same box with the same id, whose dismissal finishes the
			// activity; returning here skips setContentView, so no layout or splash is ever
			// created on an unsupported device.
			if(CommonUtil.isQ7Device())
			{
				mMsgBox = new MessageBox(IntroActivity.this, 0, R.string.string_msg_not_support_device);
				mMsgBox.setOnDialogDismissListener(IntroActivity.this);
				mMsgBox.setId(MSGBOX_ID_NOT_SUPPORT_DEVICE);
				mMsgBox.show();
			}
			else
			{
				mMsgBox = new MessageBox(IntroActivity.this, 0, R.string.string_msg_not_support_device);
				mMsgBox.setOnDialogDismissListener(IntroActivity.this);
				mMsgBox.setId(MSGBOX_ID_NOT_SUPPORT_DEVICE);
				mMsgBox.show();
			}
			return;
		}

		setContentView(R.layout.intro);
		// Acts only while the notice layout is visible; otherwise it does nothing, and because it
		// stays enabled the press is consumed. During the general notice (chk_noti) back walks web
		// history, then saves the checkbox choice and hides the layout. During the urgent notice
		// two presses within 2000 ms are needed: a press at 10000 ms records the time and toasts,
		// one at 11500 ms (not past 12000) exits, one at 12500 ms toasts again.
		OnBackPressedCallback callback = new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				if(findViewById(R.id.intro_notification_layout).getVisibility()!= View.GONE){
					if(chk_noti){
						if(webView.canGoBack()){
							webView.goBack();
						}
						else {
							setConfig();
							findViewById(R.id.intro_notification_layout).setVisibility(View.GONE);
						}
						return;
					}else if(System.currentTimeMillis() > backKeyPressedTime + 2000){
						backKeyPressedTime = System.currentTimeMillis();
						Toast.makeText(IntroActivity.this, "뒤로가기 버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT).show();
						return;
					}
					// Reaching here means the earlier branch did not return, so the press fell
					// within 2000 ms of the previous one.
					if(System.currentTimeMillis() <= backKeyPressedTime + 2000){
						ActivityCompat.finishAffinity(IntroActivity.this);
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(1);
						finish();
					}
				}

			}
		};
		// Registered against this activity's lifecycle, so the callback is removed automatically
		// when the activity is destroyed.
		getOnBackPressedDispatcher().addCallback(this, callback);
		// Server URLs are set before startAni, because every request in the chain that follows
		// depends on them.
		ServiceCommon.setServerUrl(this);
		this.startAni();

		FirebaseCrashlytics.getInstance().log(getString(R.string.string_crash_IntroActivity));
	}

	/*
	 * 전달받은 Intent의 ID, PWD 값을 세팅한다.
	 */
	private void getYoonivercityIntent(){
		
		// Cleared first so a launch without extras does not keep credentials left from an earlier
		// launch in the same process.
		ServiceCommon.YOONIVERCITY_ID = "";
		ServiceCommon.YOONIVERCITY_PWD = "";
		
		Intent intent = getIntent();
		
		if(intent!=null){
			
			// Only a non-empty ID triggers the copy; PWD is copied as delivered, even if that
			// extra is absent.
			if(intent.getStringExtra("ID")!=null && intent.getStringExtra("ID").length()>0){
				ServiceCommon.YOONIVERCITY_ID = intent.getStringExtra("ID");
				ServiceCommon.YOONIVERCITY_PWD = intent.getStringExtra("PWD");
			}
		}
	}
	
	//인트로 화면 잠깐 보여줌
	private void startAni() {

		// Adds 33 frames at 50 ms each without looping, roughly 1650 ms of animation; the listener
		// stops the animation at the last frame and starts the startup chain 10 ms later.
		mFAImageView = (FAImageView)findViewById(R.id.splash);

		mFAImageView.setInterval(50);
		mFAImageView.setLoop(false);

		mFAImageView.addImageFrame(R.drawable.seq_splash_logo_01);
		mFAImageView.addImageFrame(R.drawable.seq_splash_logo_02);
		mFAImageView.addImageFrame(R.drawable.seq_splash_logo_03);
		mFAImageView.addImageFrame(R.drawable.seq_splash_logo_04);
		mFAImageView.addImageFrame(R.drawable.seq_splash_logo_05);
		mFAImageView.addImageFrame(R.drawable.seq_splash_logo_06);
		mFAImageView.addImageFrame(R.drawable.seq_splash_logo_07);
		mFAImageView.addImageFrame(R.drawable.seq_splash_logo_08);
		mFAImageView.addImageFrame(R.drawable.seq_splash_logo_09);
		mFAImageView.addImageFrame(R.drawable.seq_splash_logo_10);
		mFAImageView.addImageFrame(R.drawable.seq_splash_logo_11);
		mFAImageView.addImageFrame(R.drawable.seq_splash_logo_12);
		mFAImageView.addImageFrame(R.drawable.seq_splash_logo_13);
		mFAImageView.addImageFrame(R.drawable.seq_splash_logo_14);
		mFAImageView.addImageFrame(R.drawable.seq_splash_logo_15);
		mFAImageView.addImageFrame(R.drawable.seq_splash_logo_16);
		mFAImageView.addImageFrame(R.drawable.seq_splash_logo_17);
		mFAImageView.addImageFrame(R.drawable.seq_splash_logo_18);
		mFAImageView.addImageFrame(R.drawable.seq_splash_logo_19);
		mFAImageView.addImageFrame(R.drawable.seq_splash_logo_20);
		mFAImageView.addImageFrame(R.drawable.seq_splash_logo_21);
		mFAImageView.addImageFrame(R.drawable.seq_splash_logo_22);
		mFAImageView.addImageFrame(R.drawable.seq_splash_logo_23);
		mFAImageView.addImageFrame(R.drawable.seq_splash_logo_24);
		mFAImageView.addImageFrame(R.drawable.seq_splash_logo_25);
		mFAImageView.addImageFrame(R.drawable.seq_splash_logo_26);
		mFAImageView.addImageFrame(R.drawable.seq_splash_logo_27);
		mFAImageView.addImageFrame(R.drawable.seq_splash_logo_28);
		mFAImageView.addImageFrame(R.drawable.seq_splash_logo_29);
		mFAImageView.addImageFrame(R.drawable.seq_splash_logo_30);
		mFAImageView.addImageFrame(R.drawable.seq_splash_logo_31);
		mFAImageView.addImageFrame(R.drawable.seq_splash_logo_32);
		mFAImageView.addImageFrame(R.drawable.seq_splash_logo_33);

		mFAImageView.startAnimation();
		
		mFAImageView.setOnFrameChangedListener(new FAImageView.OnFrameChangedListener() {
			
			@Override
			public void onFrameChanged(int position) {
				
				// Positions are zero-based, so 32 is the 33rd and final frame added above.
				if(position == 32) {
					mFAImageView.stopAnimation();
					mHandler.sendEmptyMessageDelayed(SPLASH_END, 10);
				}
					
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Animation is stopped only when the activity is really finishing, not on every pause.
		if (isFinishing()) {
			if (mFAImageView != null && mFAImageView.isAnimating()) {
				mFAImageView.stopAnimation();
			}
		}
	}

	@SuppressLint("NewApi")
	private void checkPermissions() {
		// From API 33 the set is phone state, microphone and notifications; below it, storage
		// read/write replaces notifications. Only the permissions not yet granted are requested,
		// and when none are missing the flow jumps straight to message 100001.
		String[] REQUIRED_PERMISSIONS = null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			REQUIRED_PERMISSIONS = new String[] {
					Manifest.permission.READ_PHONE_STATE,
					Manifest.permission.RECORD_AUDIO, //마이크
					Manifest.permission.POST_NOTIFICATIONS
			};
		} else {
			REQUIRED_PERMISSIONS = new String[] {
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.READ_PHONE_STATE,
					Manifest.permission.RECORD_AUDIO //마이크
			};
		}

		ArrayList<String> rejectedPermissionList = new ArrayList<>();

		for (String permission : REQUIRED_PERMISSIONS) {
			if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				rejectedPermissionList.add(permission);
			}
		}

		if (rejectedPermissionList.size() > 0) {
			String[] array = new String[rejectedPermissionList.size()];
			rejectedPermissionList.toArray(array);

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				requestPermissions(array, REQUEST_PERMISSIONS_CODE);
			}
			else {
				// Below API 23 permissions are granted at install time, so there is nothing to
				// request and the flow proceeds.
				mHandler.sendEmptyMessage(100001);
			}
		} else {
			mHandler.sendEmptyMessage(100001);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The first denied entry shows a box whose dismissal finishes the activity and stops the
		// loop; only when no entry is denied does 100001 continue the chain. An empty result
		// array, as from a cancelled request, also reaches 100001.
		switch (requestCode) {
			case REQUEST_PERMISSIONS_CODE:
				for(int i =0; i<grantResults.length; i++)
				{
					if(grantResults[i] == PackageManager.PERMISSION_GRANTED)
					{

					}
					else
					{
						mMsgBox = new MessageBox(this, 0, "권한 동의 후 사용가능합니다.");
						mMsgBox.setConfirmText(R.string.string_common_confirm);
						mMsgBox.setId(MSGBOX_ID_PERMISSION_FAILED);
						mMsgBox.setOnDialogDismissListener(IntroActivity.this);
						mMsgBox.show();

						return;
					}
				}
				mHandler.sendEmptyMessage(100001);
				break;
		}
	}

	/**
	 * Zero at start, so the first back press on the urgent notice is always more than 2000 ms
	 * after it and only shows the toast.
	 */
	private long backKeyPressedTime = 0;

	/**
	 * Only delegates to the superclass; the dispatcher callback registered in onCreate does the
	 * actual handling.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}


	/**
	 * Probes the URL on a background thread and, only on HTTP 200, configures the notice WebView
	 * on the UI thread, loads the same URL and shows the layout with its three buttons wired. Any
	 * other status or an exception posts 100002, so a failed urgent notice moves on to the general
	 * one and a failed general notice moves on to initSetting.
	 */
	private void checkNotification(String url){
		new Thread(new Runnable() {
			public void run() {
				HttpsURLConnection conn = null;
				try {
					conn = (HttpsURLConnection) new URL(url).openConnection();
					int responseCode = conn.getResponseCode();
					Log.e("ResponseCode", "" + responseCode);
					if(responseCode == HttpURLConnection.HTTP_OK) {
						IntroActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								WebView nw = (WebView)findViewById(R.id.intro_notification_webview);
								webView = nw;
								nw.setWebViewClient(new WebViewClient());
								nw.getSettings().setJavaScriptEnabled(true);
								// Remote WebView debugging follows the debuggable flag of the
								// installed build.
								WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
								nw.getSettings().setUseWideViewPort(true);
								nw.getSettings().setLoadWithOverviewMode(true);
								nw.setWebViewClient(new WebViewClient() {
									@Override
									public void onPageFinished(WebView view, String url) {
										// History and cache are cleared on every finished page
										// load.
										view.clearHistory();
										view.clearCache(true);
										super.onPageFinished(view, url);
										// The close button appears only when the finished page
										// belongs to the urgent notice URL; message 100002 hides
										// it again before loading the general notice.
										if(url.contains(ServiceCommon.URGENT_NOTIFICATION_URL)){
											findViewById(R.id.intro_notification_webView_close).setVisibility(View.VISIBLE);
										}
									}
								});
								nw.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
								nw.loadUrl(url);
								IntroActivity.this.findViewById(R.id.intro_notification_layout).setVisibility(View.VISIBLE);
								IntroActivity.this.findViewById(R.id.intro_notification_btn_chkbox).setOnClickListener(onClickListener);
								IntroActivity.this.findViewById(R.id.intro_notification_btn_close).setOnClickListener(onClickListener);
								IntroActivity.this.findViewById(R.id.intro_notification_webView_close).setOnClickListener(onClickListener);
							}
						});

					}else {
						// A non-200 answer is treated like "no notice" and advances the chain.
						mHandler.sendEmptyMessage(100002);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(100002);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}

				}
			}

		}).start();


	}

	/**
	 * With the checkbox ticked, stores the date three days from now via getCurrentYYYYMMDD2, which
	 * messages 100001 and 100002 later compare through isDiffOfDate; unticked stores an empty
	 * string. It then posts 100002 to continue the chain.
	 */
	private void setConfig(){
		Calendar calendar = Calendar.getInstance();
		if(is_noti){
			calendar.add(Calendar.DATE, 3);
			Preferences.setShowNoti(mContext, CommonUtil.getCurrentYYYYMMDD2(calendar));
		}else{
			Preferences.setShowNoti(mContext, "");
		}
		mHandler.sendEmptyMessage(100002);
	}
	/**
	 * Shows the notice layout and wires its buttons without loading any page.
	 */
	private final static int showNoti = 100000;
	/**
	 * Built with the no-argument constructor during activity construction, so it is bound to the
	 * main looper; this is why background threads post their results here before views are
	 * touched.
	 */
	private Handler mHandler = new Handler() {
		
		public void handleMessage(android.os.Message msg) {
			// Messages arriving after the base context has been cleared are dropped.
			if(mContext == null)
				return;
			Log.e(TAG, "handleMessage what : " + msg.what);
			switch (msg.what) {
			case SPLASH_END:
				checkPermissions();
				break;
			case 100001: //권한 확인 완료
					// After permissions: the urgent notice is fetched only when isDiffOfDate
					// accepts the stored date; otherwise the notices are skipped and setup starts.
					if(CommonUtil.isDiffOfDate(Preferences.getIsShowNoti(mContext), 3)) {
						checkNotification(ServiceCommon.URGENT_NOTIFICATION_URL);
					}else{
						initSetting();
					}
	    			break;
	    		// Reply of requestAppVersion started from initSetting; obj carries the parsed JSON
	    		// response.
	    		case HttpJSONRequest.RESULT_OK: //앱 버전 조회 결과
	    			versionAndTimeCheck((JSONObject)msg.obj);
	    			break;
					case showNoti:
							findViewById(R.id.intro_notification_layout).setVisibility(View.VISIBLE);
							findViewById(R.id.intro_notification_btn_chkbox).setOnClickListener(onClickListener);
							findViewById(R.id.intro_notification_btn_close).setOnClickListener(onClickListener);
							findViewById(R.id.intro_notification_webView_close).setOnClickListener(onClickListener);
							break;
			// Posted by appUpdate once the download loop has finished: the upgrade is reported,
			// then the store listing is opened.
			case 9999: //업데이트 파일 다운로드 완료
				sendUdateHistory();
				installUpdatedApp();
				break;
			case 9998: //업데이트 중지
				hideLoading();
				startLogin(); //업데이트 중지했으므로 로그인으로 이동
				break;
			case HttpJSONRequest.RESULT_FAIL:
				startLogin();
				break;
			// The first arrival with chk_noti false loads the general notice and sets the flag;
			// any later arrival, after that notice is closed or fails, goes on to initSetting.
			// This keeps the general notice to at most one showing per launch.
			case 100002: //긴급 공지 확인 후 일반 공지 표시
				if(CommonUtil.isDiffOfDate(Preferences.getIsShowNoti(mContext), 3)) {
					if(!chk_noti){
						chk_noti = true;
						findViewById(R.id.intro_notification_btn_layout).setVisibility(View.VISIBLE);
						findViewById(R.id.intro_notification_webView_close).setVisibility(View.GONE);
						checkNotification(ServiceCommon.NOTIFICATION_URL);
					}else{
						initSetting();
					}
				}else {
					initSetting();
				}
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		};
	};

	/**
	 * Handles the three notice buttons: the urgent close calls sendLogOutEvent3, the checkbox
	 * toggles is_noti and swaps its image, and the general close saves the choice through
	 * setConfig and hides the layout.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.intro_notification_webView_close:
					sendLogOutEvent3();
					break;
				case R.id.intro_notification_btn_chkbox:
					ImageView imageView  = (ImageView)findViewById(R.id.intro_notification_btn_chkbox);
					is_noti = !is_noti;
					if(is_noti){
						imageView.setImageDrawable(getResources().getDrawable(R.drawable.btn_checkbox_select_n));
					}else{
						imageView.setImageDrawable(getResources().getDrawable(R.drawable.btn_checkbox_unselect_n));
					}
					break;
				case R.id.intro_notification_btn_close:
					setConfig();
					findViewById(R.id.intro_notification_layout).setVisibility(View.GONE);
					break;
			}
		}
	};

	/**
	 * Reopens the database, triggers the alarm broadcast, fills shared logging and UI flags and
	 * resets the studying flag. It then checks storage: when storage is not mounted a box ends the
	 * app; otherwise, after 1500 ms, it asks the server for the app version, or goes straight to
	 * login when there is no network.
	 */
	private void initSetting() {
		ServiceCommon.IS_EXP = false;
		DatabaseUtil.closeInstance();
		
		CommonUtil.configureLog4j();
		mDatabaseUtil = DatabaseUtil.getInstance(IntroActivity.this);
		
		//AlarmManager 세팅
		if(!CommonUtil.isQ7Device()) {
			Intent intent = new Intent("com.zalravan.hssb.student.sbpremium.ACTION_SET_ALARM");
	        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
	        // From API 34 the broadcast is made explicit to this package, so only this app's
	        // receivers get it.
	        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE){
	            intent.setPackage(mContext.getPackageName());
	        }
	        sendBroadcast(intent);
		}
		
		String status = StudyData.getInstance().mCurrentStatus;
		Log.e(TAG, "status => "+ status);
		
		ErrorData.mLogForm = createLogForm(this);
		ServiceCommon.IS_SOFTKEY = CommonUtil.checkSoftkey(this);
		ServiceCommon.IS_GUIDE_SHOWN = false;
		CommonUtil.makeNomedia(ServiceCommon.CONTENTS_PATH);
		
		initLayout();
		
		Preferences.setStudying(this, false);
		// Without mounted external storage, startup stops at a box whose dismissal exits the
		// process.
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			mMsgBox = new MessageBox(IntroActivity.this, 0, R.string.string_msg_not_exist_storage_or_using_usb_disk);
			mMsgBox.setOnDialogDismissListener(IntroActivity.this);
			mMsgBox.setId(MSGBOX_ID_UNMOUNTED_STORAGE);
			mMsgBox.show();
		}
		else {
			// Delays the version request by 1500 ms; the reply comes back to mHandler as RESULT_OK
			// or RESULT_FAIL.
			Handler h = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (mContext == null) {
						return;
					}

					//네트워크 접속 상태 체크
					if (CommonUtil.isAvailableNetwork(mContext)) {
						new HttpJSONRequest(mContext).requestAppVersion(mHandler, 0);
					} else {
						startLogin();
					}
				}
			};

			h.sendEmptyMessageDelayed(0, 1500);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Only a stop caused while mIsHomeKey is set, and not by finishing, closes the intro.
		if(isFinishing() == false) {
			if(mIsHomeKey == true) {
				finish();
			}
		}
			
	}

	/**
	 * Picks the screen that resumes an interrupted study step from StudyData.mCurrentStatus,
	 * falling through later stages when earlier ones have no content (review questions, dictation,
	 * movie review, then the outcome screen). Partial word, sentence or vanishing results are
	 * cleared before their screens are re-entered. The activity finishes on every path.
	 */
	private void startStoppedStudy() {
		StudyData studyData = StudyData.getInstance();
		Intent intent = null;
		String status = studyData.mCurrentStatus;
		
		//재 학습
		if(status.contains("R")) {
			// Any status containing "R", including "RFN", takes this branch before the exact-match
			// checks below.
			StudyDataUtil.clearReviewResult();
			// 0 when body text or video exists, 1 for word questions, 2 for sentence questions;
			// with none of these it stays 0.
			int target = 0;
			if (studyData.mReviewIsBodyExist == true || studyData.mReviewISBodyVideoExist == true) {
				target = 0;
			}
			else if (studyData.mReviewWordQuestion.size() > 0) {
				target = 1;
			}
			else if (studyData.mReviewSentenceQuestion.size() > 0) {
				target = 2;
			}
			
			intent = new Intent(IntroActivity.this, ReStudyTitlePaperActivity.class).putExtra("targetActivity", target);
			startActivity(intent);
		}
		else if(status.equals("S01") || status.equals("S11") || status.equals("RFN")) {
			intent = new Intent(IntroActivity.this, SmartStudyTitlePaperActivity.class);
			
			startActivity(intent);
		}
		else if(status.equals("S12") || status.equals("S21")) {
			//스마트 복습 있는지 확인
			if (studyData.mWordQuestion.size() > 0 || studyData.mSentenceQuestion.size() > 0 || studyData.mSentenceQuestion.size() > 0) {
				// Questions take priority, then dictation (only when enabled and non-empty), then
				// movie review, and finally the outcome screen.
				intent = new Intent(IntroActivity.this, ExamPreparingTitlePaperActivity.class);
				startActivity(intent);
			}
			else {
				if (studyData.mIsDictation == true && studyData.mDictation.size() > 0) {
					intent = new Intent(IntroActivity.this, DictationTitlePaperActivity.class);
					startActivity(intent);
				}
				else {
					//비디오 복습
					if (studyData.mIsMovieExist == true){
						intent = new Intent(IntroActivity.this, MovieReviewTitlePaperActivity.class);
						startActivity(intent);
					}
					else {
						intent = new Intent(IntroActivity.this, StudyOutcomeActivity.class);
						startActivity(intent);
					}
				}
			}
		}
		//Smart 복습중에 종료
		else if(status.equals("S22")) {
			// Word questions take priority over sentence questions; with neither, the vanishing
			// screen opens after clearing sentence results.
			if (studyData.mWordQuestion.size() > 0) {
				StudyDataUtil.clearWordResult();//중간에 종료된 단어 초기화
				intent = new Intent(IntroActivity.this, WordTitlePaperActivity.class);
				startActivity(intent);
			}
			else if (studyData.mSentenceQuestion.size() > 0) {
				StudyDataUtil.clearSentenceResult();//중간에 종료된 문장 초기화
				intent = new Intent(IntroActivity.this, SentenceTitlePaperActivity.class);
				startActivity(intent);
			}
			else{
				StudyDataUtil.clearSentenceResult();//중간에 종료된 문장 초기화
				intent = new Intent(IntroActivity.this, VanishingTitlePaperActivity.class);
				startActivity(intent);
			}
		}
		//비디오 시청중 무시
		else if (status.equals("S31")) {
			StudyDataUtil.clearWordResult();//중간에 종료된 단어 초기화
			intent = new Intent(IntroActivity.this, WordTitlePaperActivity.class);
			startActivity(intent);
		}
		else if (status.equals("S32") || status.equals("S41")) {
			//Comprehension 있는지 확인
			if (studyData.mSentenceQuestion.size() > 0) {
				StudyDataUtil.clearSentenceResult();//중간에 종료된 문장 초기화
				intent = new Intent(IntroActivity.this, SentenceTitlePaperActivity.class);
				startActivity(intent);
			}
			else {
				if (studyData.mIsDictation == true && studyData.mDictation.size() > 0) {
					intent = new Intent(IntroActivity.this, DictationTitlePaperActivity.class);
					startActivity(intent);
				}
				else {
					//비디오 복습
					if (studyData.mIsMovieExist == true){
						intent = new Intent(IntroActivity.this, MovieReviewTitlePaperActivity.class);
						startActivity(intent);
					}
					else {
						intent = new Intent(IntroActivity.this, StudyOutcomeActivity.class);
						startActivity(intent);
					}
				}
			}
		}
		//Comprehension 중에 종료
		else if (status.equals("S42") || status.equals("S51")) {
			if (studyData.mIsDictation == true && studyData.mDictation.size() > 0) {
				intent = new Intent(IntroActivity.this, DictationTitlePaperActivity.class);
				startActivity(intent);
			}
			else {
				//비디오 복습
				if (studyData.mIsMovieExist == true){
					intent = new Intent(IntroActivity.this, MovieReviewTitlePaperActivity.class);
					startActivity(intent);
				}
				else {
					intent = new Intent(IntroActivity.this, StudyOutcomeActivity.class);
					startActivity(intent);
				}
			}
		}
		//받아쓰기 중에 종료
		else if (status.equals("S52") || status.equals("S61")) {
			//비디오 복습
			if (studyData.mIsMovieExist == true){
				intent = new Intent(IntroActivity.this, MovieReviewTitlePaperActivity.class);
				startActivity(intent);
			}
			else {
				intent = new Intent(IntroActivity.this, StudyOutcomeActivity.class);
				startActivity(intent);
			}
		}
		//비디오 복습 중에 종료
		else if (status.equals("S62")) {
			intent = new Intent(IntroActivity.this, StudyOutcomeActivity.class);
			startActivity(intent);
		}
		else if (status.equals("S71")) {
			//VACC 있는지 확인
			if (studyData.mVanishingQuestion.size() > 0) {
				// With no vanishing questions for "S71" no screen is started, and the activity
				// still finishes below.
				StudyDataUtil.clearVanishingResult();//중간에 종료된 VACC 초기화
				intent = new Intent(IntroActivity.this, VanishingTitlePaperActivity.class);
				startActivity(intent);
			}
		}
		else {
			// An unrecognised status shows the login-failed box; finish() below still runs right
			// after the box is shown.
			mMsgBox = new MessageBox(IntroActivity.this, 0, R.string.string_msg_login_failed);
			mMsgBox.setConfirmText(R.string.string_common_confirm);
			mMsgBox.setId(MSGBOX_ID_STOPPED_STUDY_FAILED);
			mMsgBox.setOnDialogDismissListener(IntroActivity.this);
			mMsgBox.show();
		}
		
		finish();
	}

	@Override
	protected void onDestroy() {		
		super.onDestroy();

		// Drops the reference held for back handling.
		if(webView != null) {
			webView = null;
		}

		overridePendingTransition(0, 0);
	}

	/**
	 * Before leaving for LoginActivity, warns about a stale sync when the local database holds
	 * saved login customers. mDatabaseUtil is still null when login is reached before initSetting,
	 * which skips the sync check.
	 */
	public void startLogin() {
		if(mDatabaseUtil != null && mDatabaseUtil.selectLoginCustomerCount() != 0) {
			lastSyncTimeCheck();
		}
		Intent intent = new Intent(this, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Reads app_version, app_url and server_date from the first element of "out1". A device clock
	 * more than five minutes off blocks startup with the time box. Otherwise an installed version
	 * lower than the server's offers the update, while equal, higher or unparsable (-1) versions
	 * go to login. Any JSON or package error also goes to login.
	 */
	private void versionAndTimeCheck(JSONObject object) {
		try {
			
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			String installVersion = "";
			String currentVersion = info.versionName;
			String serverDate = "";
	
			JSONObject jObject = object.getJSONArray("out1").getJSONObject(0);
			installVersion = jObject.getString("app_version");
			mUpdateUrl = jObject.getString("app_url");
			serverDate = jObject.getString("server_date");
			
			mCurrentVersion = currentVersion;
			mInstallVersion = installVersion;
			
			Log.e(TAG, "version : "+ installVersion + " updateUrl : " + mUpdateUrl + " serverDate : " + serverDate);
			
			boolean isRightTime = timeCheck(serverDate);
			
			if(isRightTime) {
				
				int current = CommonUtil.getVersionValue(currentVersion);
				int install = CommonUtil.getVersionValue(installVersion);
				
				if(current != -1 && install != -1) {
					if(current < install) {
						showUpdateNotiDialog();
					} else {
						startLogin();
					}
				} else {
					startLogin();
				}
			}
			else {
				//설정 값과 서버 값이 일정시간(5분) 이상 차이 남
				showTimeSyncErrorDialog();
			}
		} catch (Exception e) {
			CommonUtil.sendLog(mContext, mLogger, e.fillInStackTrace().toString());
			e.printStackTrace();
			startLogin();
		}
	}
	
	/**
	 * Dismissing this box opens the system date settings and finishes.
	 */
	private void showTimeSyncErrorDialog() {
		mMsgBox = new MessageBox(IntroActivity.this, 0, R.string.string_msg_time_sync_error);
		mMsgBox.setId(MSGBOX_ID_INCORRECT_TIME);
		mMsgBox.setOnDialogDismissListener(IntroActivity.this);
		mMsgBox.show();
	}
	
	/**
	 * Not cancelable, and onDialogDismiss acts for this id only on confirm, so any other way of
	 * closing it leaves the screen without a next step.
	 */
	private void showUpdateNotiDialog() {
		mMsgBox = new MessageBox(IntroActivity.this, 0, R.string.string_msg_exist_latest_version);
		mMsgBox.setConfirmText(R.string.string_msg_update);
		mMsgBox.setId(MSGBOX_ID_UPDATE_NOTI);
		mMsgBox.setCancelable(false);
		mMsgBox.setOnDialogDismissListener(IntroActivity.this);
		mMsgBox.show();
	}
	
	/**
	 * Shown when no activity can open the store listing; dismissal finishes the activity.
	 */
	private void showGooglePlayErrorDialog() {
		mMsgBox = new MessageBox(IntroActivity.this, 0, R.string.string_msg_google_play_error);
		mMsgBox.setConfirmText(R.string.string_common_confirm);
		mMsgBox.setId(MSGBOX_ID_GOOGLE_PLAY_ERROR);
		mMsgBox.setCancelable(false);
		mMsgBox.setOnDialogDismissListener(IntroActivity.this);
		mMsgBox.show();
	}

	/**
	 * With the count below 2, offers retry or cancel under the caller's id; at 2, offers only
	 * confirm, which leads to login. Trace: first failure at count 0 offers retry, confirm makes
	 * 1; second failure offers retry, confirm makes 2; third failure shows the final box.
	 */
	private void showUpdateRetryDialog(int msgId) {
		if(mUpdateRetryCnt == 2) {
			mMsgBox = new MessageBox(IntroActivity.this, 0, R.string.string_msg_update_sync_retry_error);
			mMsgBox.setConfirmText(R.string.string_common_confirm);
			mMsgBox.setId(MSGBOX_ID_UPDATE_UPLOAD_SYNC_RETRY_FAILED);
			mMsgBox.setOnDialogDismissListener(IntroActivity.this);
			mMsgBox.show();
		}
		else {
			mMsgBox = new MessageBox(IntroActivity.this, 0, R.string.string_msg_update_sync_error);
			mMsgBox.setConfirmText(R.string.string_msg_update_retry);
			mMsgBox.setCancelText(R.string.string_common_cancel);
			mMsgBox.setId(msgId);
			mMsgBox.setOnDialogDismissListener(IntroActivity.this);
			mMsgBox.show();
		}
	}
	
	@Override
	public void onDialogDismiss(int which, int dialogId) {
		if(MSGBOX_ID_UPDATE_NOTI == dialogId) {
			if(which == BaseDialog.DIALOG_CONFIRM) {
				// An empty update URL from the server skips the update and goes to login.
				if(mUpdateUrl.length() > 0) {
					showLoading();
					// Update starts with the upload screen; its result in onActivityResult decides
					// whether the database sync follows.
					mSyncHandler.sendEmptyMessage(240);				
				}
				else {
					startLogin();
				}
			}
		}
		else if(MSGBOX_ID_UNMOUNTED_STORAGE == dialogId || MSGBOX_ID_LOGIN_FAILED == dialogId) {
			// Ends the whole process for unmounted storage or a failed login, not just this
			// screen.
			System.exit(0);
			finish();
		}
		else if(MSGBOX_ID_INCORRECT_TIME == dialogId) {
			Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
			intent.putExtra("extra_prefs_show_button_bar", true);
			intent.putExtra("extra_prefs_set_next_text", "");
			intent.putExtra("extra_prefs_set_back_text", getString(R.string.string_common_close));
			startActivity(intent);

			finish();
		}
		else if(MSGBOX_ID_NOT_SUPPORT_DEVICE == dialogId) {
			finish();
		}
		else if(MSGBOX_ID_NOT_SUPPORT_ONLY_DEVICE == dialogId) {
			if(which == BaseDialog.DIALOG_CONFIRM) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Opens a fixed web page in a viewer on confirm; both answers finish the activity.
				intent.setData(Uri.parse("http://app.example/sbh/q7.html"));
				startActivity(intent);
				finish();
			}
			else {
				finish();
			}
		}
		else if(MSGBOX_ID_UPDATE_UPLOAD_SYNC_FAILED == dialogId) {
			if(which == BaseDialog.DIALOG_CONFIRM) {
				showLoading();
				// Restarts the database upload sync and counts the attempt toward the two-retry
				// limit.
				mSyncHandler.sendEmptyMessage(222);
				mUpdateRetryCnt++;
			}
			else {
				startLogin();
			}
		}
		else if(MSGBOX_ID_UPDATE_FILE_UPLOAD_FAILED == dialogId) {
			if(which == BaseDialog.DIALOG_CONFIRM) {
				showLoading();
				mSyncHandler.sendEmptyMessage(240);
				mUpdateRetryCnt++;
			}
			else {
				startLogin();
			}
		}
		else if(MSGBOX_ID_UPDATE_UPLOAD_SYNC_RETRY_FAILED == dialogId) {
			if(which == BaseDialog.DIALOG_CONFIRM) {
				startLogin();
			}
		}
		else if(MSGBOX_ID_PERMISSION_FAILED == dialogId) {
			finish();
		}
		else if(MSGBOX_ID_GOOGLE_PLAY_ERROR == dialogId) {
			finish();
		}
	}
	
	/**
	 * Replaces the stored dialog reference; hideLoading dismisses only the latest one shown.
	 */
	private void showLoading() {
		mProgressDialog = LoadingDialog.show(this, R.string.string_common_loading, R.string.string_updating);
	}
	
	/**
	 * Nulls the field after dismissal so a second call does nothing.
	 */
	private void hideLoading() {
		if(mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	/*
	 * AppUpgrade
	 * */
	public Handler mSyncHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 220: //앱 업데이트 시작
				appUpdate();
				break;
			case 222: //DB 업로드 동기화 시작
				syncUploadDatabaseTable();
				break;
			case 221: //DB 업로드 동기화 실패
				hideLoading();
				showUpdateRetryDialog(MSGBOX_ID_UPDATE_UPLOAD_SYNC_FAILED);
				break;
			case 223: //고객 삭제 후 다시 동기화
				// arg1 carries the customer number to remove before the upload sync is run again.
				int oldCustomerNo = msg.arg1;
				mDatabaseUtil.deleteCustomer(oldCustomerNo);
				syncUploadDatabaseTable();
				break;
			case 240: //업로드 화면 시작
				startActivityForResult(new Intent(mContext, UploadActivity.class), REQUESTCODE_UPLOAD);
				break;
			}
		};
	};

	/**
	 * Downloads mUpdateUrl on a named background thread. It creates the update folder when
	 * missing, deletes earlier "_hssb.apk" files, and on HTTP 200 streams the body to this
	 * instance's file in 1024-byte chunks before posting 9999. A non-200 status or any exception
	 * posts 9998, which leads to login. Streams and the connection are closed in finally.
	 */
	private void appUpdate() {
		Thread appUpdateThread = new Thread("appUpdate") {

			public void run() {
				HttpURLConnection conn = null;
				FileOutputStream fos = null;
				InputStream is = null;
				try {
					URL url = new URL(mUpdateUrl);
					conn = (HttpURLConnection)url.openConnection();
					conn.setDoOutput(false);
					conn.connect();
					
					File updateDir = new File(mUpdatePath);
					if(!updateDir.exists()) {
						updateDir.mkdirs();
					}
					
					String[] updateFileList = updateDir.list();
					
					for (int i = 0; i < updateFileList.length; i++) {
						
						Log.i("", "updateFileName " + i + " => " + updateFileList[i]);

					    // Matching is by substring, so every timestamped download from earlier
					    // runs is removed.
					    if(updateFileList[i].contains("_hssb.apk")) {
					         new File(updateDir, updateFileList[i]).delete();     
					    }
					}
					
					File conFile = new File(updateDir, mUpdateFileName);
					
					int responseCode = conn.getResponseCode();
					Log.e(TAG, "appUpdateThread responseCode => "+ responseCode);
					
					//네트워크 상태 체크
					if(HttpURLConnection.HTTP_OK == responseCode) {
						fos = new FileOutputStream(conFile);
						is = conn.getInputStream();
						byte[] buffer = new byte[1024];
						int length;
						while((length = is.read(buffer)) != -1) {
							fos.write(buffer, 0, length);
						}
						mHandler.sendEmptyMessage(9999);
					}
					else {
						mHandler.sendEmptyMessage(9998);
					}
					
				} catch (Exception ex) {
					CommonUtil.sendLog(mContext, mLogger, ex.fillInStackTrace().toString());
					Log.e(TAG, "appUpdate Exception !");
					ex.printStackTrace();
					mHandler.sendEmptyMessage(9998);
				} finally {
					try {
						if(fos != null) {
							fos.close();
						}
						if(is != null) {
							is.close();
						}
					} catch (IOException e) {
						CommonUtil.sendLog(mContext, mLogger, e.fillInStackTrace().toString());
						e.printStackTrace();
					}
					
					if(conn != null) {
						conn.disconnect();
					}
				}
			}
		};
		appUpdateThread.start();
	}
	
	/**
	 * Opens the app's store listing through a market URI; when no activity handles it, the Google
	 * Play error box is shown instead of finishing.
	 */
	private void installUpdatedApp() {
		hideLoading();
		
		try {
			Uri uri = Uri.parse("market://details?id=com.zalravan.hssb.student.sbpremium");
			Intent googlePlay = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(googlePlay);
			finish();
		}catch (ActivityNotFoundException anfe){
			anfe.printStackTrace();
			showGooglePlayErrorDialog();
		}
	}
	
	/**
	 * Reports the upgrade attempt to the server with device, network and version fields. Any field
	 * whose lookup throws keeps its empty default; the exception is logged and the request is
	 * still sent.
	 */
	private void sendUdateHistory() {
		HttpJSONRequest http = new HttpJSONRequest(mContext);
		ArrayList<String> paramArray = new ArrayList<String>();
		
		String customerNo = String.valueOf(Preferences.getCustomerNo(mContext));
		String currnetVersion = mCurrentVersion;
		String installVersion = mInstallVersion;
		String fRelease = "";
		String fDevice = "";
		String fKernel = "";
		String fWifiMac = "";
		String fIpAddress = "";

		try {
			fRelease = URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8");
			fRelease = fRelease.toUpperCase();
			fDevice = URLEncoder.encode(Build.MODEL, "UTF-8");
			fDevice = fDevice.toUpperCase();
			fKernel = "Update/Kernel:" + System.getProperty("os.version") + "/Build Number:" + Build.DISPLAY;
			fKernel = URLEncoder.encode(fKernel, "UTF-8");
			WifiManager wMgr = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wMgr.getConnectionInfo();
			int ipAddress = wifiInfo.getIpAddress();
			fIpAddress = String.format("%d.%d.%d.%d",  (ipAddress & 0xff), (ipAddress >> 8 & 0xff),  (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
            fWifiMac = wifiInfo.getMacAddress();
        } catch (Exception e) {
        	CommonUtil.sendLog(mContext, mLogger, e.fillInStackTrace().toString());
            Log.e("TAG", e.getMessage());
        }
		
		// Positional parameters for requestUpgradeHistory: product code, platform, release, model,
		// an empty fifth slot, kernel text, IP, customer number, MAC, current version, installed
		// server version; reordering changes what the server receives.
		paramArray.add("UNI_SB_PRE");
		paramArray.add("ANDROID");
		paramArray.add(fRelease);
		paramArray.add(fDevice);
		paramArray.add("");
		paramArray.add(fKernel);
		paramArray.add(fIpAddress);
		paramArray.add(customerNo);
		paramArray.add(fWifiMac);
		paramArray.add(currnetVersion);
		paramArray.add(installVersion);
		
		String tmp[] = paramArray.toArray(new String[paramArray.size()]);
		
		http.requestUpgradeHistory(tmp);
	}
	
	/**
	 * Parses both times with the same pattern and compares them in whole seconds. A difference up
	 * to 300 passes: server 10:00:00 against local 10:04:59 gives 299 and passes, 10:05:01 gives
	 * 301 and fails. A parse failure returns true, so the check never blocks on an unreadable
	 * date.
	 */
	private boolean timeCheck(String serverDate) {
		String checked = CommonUtil.getCurrentDateTime();
				
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date serverTime;
		Date localTime;
		
		try {
			serverTime =  dateFormat.parse(serverDate);
			localTime = dateFormat.parse(checked);
			
			long serverTimeDate = serverTime.getTime() / 1000;
			long localTimeDate = localTime.getTime() / 1000;
			
			long diffTime = Math.abs(serverTimeDate - localTimeDate);

			Log.e(TAG, "timeCheck serverTime : " + serverTimeDate + " localTime : " + localTimeDate);
			
			if(diffTime <= 60*5) {
				return true;
			}
			else
				return false;
			
		} catch (ParseException e) {
			CommonUtil.sendLog(mContext, mLogger, e.fillInStackTrace().toString());
			e.printStackTrace();
		}
		return true;
	}
	
	//SYNC 체크
	private void lastSyncTimeCheck() {
		String checked = CommonUtil.getCurrentDateTime();
		
		// The stored last-sync time is parsed with the same pattern as the current time below.
		String selectSyncInfo = mDatabaseUtil.selectSyncInfo();
				
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar now = Calendar.getInstance();
		Calendar lastSyncTime = Calendar.getInstance();
		
		try {
			now.setTime(dateFormat.parse(checked));
			lastSyncTime.setTime(dateFormat.parse(selectSyncInfo));
		} catch (ParseException e) {
			CommonUtil.sendLog(mContext, mLogger, e.fillInStackTrace().toString());
			e.printStackTrace();
		}
		
		// The warning fires only when the last sync is more than two days old: 49 hours ago warns,
		// while exactly 48 or 47 hours does not. A string that fails to parse leaves its Calendar
		// at the current time.
		now.add(Calendar.DATE, -2);
		
		if (now.compareTo(lastSyncTime)>0) {
			warnigNotification();
		}
		
	}
	
	/**
	 * Posts the "sync needed" notification under a fixed id, so repeated warnings replace one
	 * another; on API 26+ the channel is created first, which is required before posting there.
	 */
	private void warnigNotification() {
	    
	    NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	    
	    if( null == nm ) {
	        return;
	    }
	    
	    PendingIntent intent = null;
	    
	    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
	        // FLAG_IMMUTABLE exists from API 23 and is required for PendingIntents from API 31;
	        // older versions pass no flags.
	        intent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
	    }
	    else {
	        intent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), 0);
	    }    
	    
	    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
	        
	        NotificationChannel ch = null;
	        ch = new NotificationChannel("_SmartBefly_", "sb", NotificationManager.IMPORTANCE_DEFAULT);
	        ch.setShowBadge(false);
	        
	        nm.createNotificationChannel(ch);
	        
	        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, ch.getId());
	        
	        builder.setContentIntent(intent);
	        builder.setNumber(0);
	        builder.setAutoCancel(true);
	        builder.setSmallIcon(R.drawable.icon_notification_warning);
	        builder.setContentTitle(getApplicationContext().getString(R.string.app_name));
	        builder.setContentText(getString(R.string.string_need_sync_message));
	        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
	        
	        Notification noti = builder.build();
	        
	        nm.notify(SYNC_WARNING_NOTIFICATION_ID,  noti);
	        
	    }
	    else {
	        Notification.Builder builder = new Notification.Builder(getApplicationContext())
	                                        .setContentIntent(intent)
	                                        .setSmallIcon(R.drawable.icon_notification_warning)
	                                        .setContentTitle(getApplicationContext().getString(R.string.app_name))
	                                        .setContentText(getString(R.string.string_need_sync_message))
	                                        .setTicker(getString(R.string.app_name));
	        
	        Notification noti = builder.build();
	        
	        nm.notify(SYNC_WARNING_NOTIFICATION_ID,  noti);
	    }
	}
	
	/**
	 * Fixed id so each new sync warning replaces the previous one instead of stacking.
	 */
	private static final int SYNC_WARNING_NOTIFICATION_ID = 65294;
	
	/*
	 * 알람 패키지 설치 필요 유무 설정
	 * */
	@SuppressWarnings("unused")
	public boolean needInstallAlarmPackage(Context context) {
		
		// Reads up to 128 bytes of the "alarmversion" asset as the bundled version and compares it
		// with the installed alarm package's versionName. Returns true only when that package is
		// installed and the bundled version is not newer; a missing package returns false.
		boolean isInstalledAlarmPackage = false; //알람 패키지 설치 여부
		String installAlarmVersion = "";
		String currentAlarmVersion = "";
		
		int len = 0;
		byte[] buff = new byte[128];
		InputStream is = null;
		
		try {
			is = getAssets().open("alarmversion");
			len = is.read(buff);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		if(len > 0) {
			try {
				currentAlarmVersion = new String(buff, 0, len);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		try {
			PackageInfo packgeInfo = context.getPackageManager().getPackageInfo("com.zalravan.hssb.student.sbpremium.alarmservice", 0);    
			installAlarmVersion = packgeInfo.versionName;
			isInstalledAlarmPackage = true;
		}
		catch (PackageManager.NameNotFoundException pe) {
			isInstalledAlarmPackage = false;
			Log.e(TAG, "Alarm Package Not Installed");
		}

		if(isInstalledAlarmPackage) {
			int current = CommonUtil.getVersionValue(currentAlarmVersion);
			int install = CommonUtil.getVersionValue(installAlarmVersion);
			if(current <= install) {
				return true;
			}
			else
				return false;
		}
		else {
			return false;
		}
    }
	
	/**
	 * Decides whether this device may run the app, using the lines of the "device" asset. If any
	 * line is "Q7", two models must match exact build strings and every other model must equal a
	 * list entry. Otherwise a non-empty list accepts models containing any entry (entry "TAB"
	 * accepts "TAB10"). An empty or unreadable list accepts every device.
	 */
	public boolean deviceModelValidation(Context context) {
		BufferedReader br = null;
		List<String> deviceList = new ArrayList<String>();
		
		Resources resources = getResources();
		int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		int navigationBarHeight = 0;
		if (resourceId > 0) {
		    navigationBarHeight = resources.getDimensionPixelSize(resourceId);
		}
		
		String model = "";
		
		try {
			model = URLEncoder.encode(Build.MODEL, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// URL encoding turns spaces into '+', and uppercasing follows, so a model "My Tab" becomes
		// "MY+TAB"; list entries must be written in that form to match. The result is also shared
		// as ServiceCommon.MODEL_NAME.
		model = model.toUpperCase();
		ServiceCommon.MODEL_NAME = model;

		boolean isOnlyDeviceVersion = false;
		
		try {
			br = new BufferedReader(new InputStreamReader(getAssets().open("device")));
			
			String buf;
			
			while((buf = br.readLine()) != null) {
				deviceList.add(buf);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		for (int i = 0; i < deviceList.size(); i++) {
			
			String deviceName = deviceList.get(i);
			
			if(deviceName.equals("Q7")) {
				isOnlyDeviceVersion = true;
				break;
			}
		}
	
		Log.e(TAG, "isOnlyDeviceVersion : " + isOnlyDeviceVersion);
		
		//Q7 단독 버전 디바이스 빌드
		if(isOnlyDeviceVersion) {
			
			if(model.equals("Q7")) {
				if(Build.DISPLAY.equals("Q7_yoon.KOR.ANDROID4.2.2-20130817")) {	
						
				}
				else {
					return false;
				}
			}
			else if(model.equals("Q711L1BC_OGS")) {
				if(Build.DISPLAY.equals("A31S_Q71_Q711L1BC_OGS.20130717")) {	
									
				}
				else {
					return false;
				}
			}
			else {
				for (int i = 0; i < deviceList.size(); i++) {
					Log.e(TAG, "deviceList : " + i + " " + deviceList.get(i));	
					if(model.equals(deviceList.get(i))) {
						return true;
					}
				}
				return false;
			}
		}
		//일반 버전 디바이스 빌드
		else {
			//1. deviceList 가 0 이 아닐 때 (디바이스 목록이 존재할 때)
			//   model 과 비교하여 걸러낸다.
			//2. deviceList 가 0 일 때 (목록 없음 - 모든 단말기를 설치한다)
			//   문제 없이 설치한다.
			if(deviceList.size() != 0) {
				for (int i = 0; i < deviceList.size(); i++) {
					Log.e(TAG, "deviceList : " + i + " " + deviceList.get(i));	
					if(model.contains(deviceList.get(i))) {
						return true;
					}
				}
				return false;
			}
			else {
				Log.e(TAG, "deviceList size is 0, all device support");
			}
		}

		return true;
	}
	
	/**
	 * Without network the sync is abandoned with 9998, which hides the loader and goes to login.
	 */
	public void syncUploadDatabaseTable() {
		if(CommonUtil.isAvailableNetwork(mContext)) {
			new DatabaseSync(this).uploadSyncStart(mSyncHandler);
		}
		else {
			Log.e(TAG, "SyncEnd syncUploadDatabaseTable");
			mHandler.sendEmptyMessage(9998);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// Cancel goes to login; uploaded or nothing-to-upload starts the database sync; any other
		// result offers a retry under the file-upload id.
		if (REQUESTCODE_UPLOAD == requestCode) {
			Log.i(TAG, "resultCode:"+resultCode);
			
			if (Activity.RESULT_CANCELED == resultCode) {
				startLogin();
			}
			else if (UploadActivity.RESULT_UPLOADED == resultCode || UploadActivity.RESULT_NOTHING == resultCode) {
				mSyncHandler.sendEmptyMessage(222);
			}
			else {
				hideLoading();
				showUpdateRetryDialog(MSGBOX_ID_UPDATE_FILE_UPLOAD_FAILED);
			}
		}
	}
	
	private boolean getLoginInfo() {

		// Asks the login app's content provider for the current customer and mirrors it into the
		// local database and preferences.
		String callQuery = "getCustomer()";
		Uri uri = Uri.parse("content://com.zalravan.hssb.login/sbm_customer_login");

		boolean ret = true;
		boolean installed = false;

		// On these devices only "com.zalravan.pm" is required; elsewhere both the launcher and login
		// packages must be present. A missing package sets IS_LAUNCHER to false and returns true.
		if(CommonUtil.isSMT330Device() || CommonUtil.isLGDevice() )
		{
			installed = CommonUtil.checkInstalledPackage(this, "com.zalravan.pm");
			if(installed == false)
			{
				ServiceCommon.IS_LAUNCHER = false;
				return true;
			}
		}
		else
		{
			installed = CommonUtil.checkInstalledPackage(this, "com.zalravan.hssb.launchertoapp");
			if(installed == false)
			{
				ServiceCommon.IS_LAUNCHER = false;
				return true;
			}
			
			installed = CommonUtil.checkInstalledPackage(this, "com.zalravan.hssb.login");
			if(installed == false)
			{
				ServiceCommon.IS_LAUNCHER = false;
				return true;
			}
		}

		Bundle res = null; 
		try {
			res = getContentResolver().call(uri, callQuery, null, null);
		} catch (Exception e) {
			CommonUtil.sendLog(mContext, mLogger, e.fillInStackTrace().toString());
			e.printStackTrace();
		}
		
		// Only a positive customer number counts as logged in; a null bundle or number 0 makes the
		// method return false.
		if(res != null && res.getInt("mCustomerNo") > 0) {
			int r_no = res.getInt("mCustomerNo");
			
			mCustomerNo = r_no;
			
			String r_id = res.getString("mId");
			String r_pwd = res.getString("mPassword");
			String r_name = res.getString("mCustomerName");
			
			ArrayList<DatabaseData.LoginCustomer> loginCustomerList = mDatabaseUtil.selectLoginCustomer();
			
			int index = -1;
			for(int j = 0; j < loginCustomerList.size(); j++) {
				if(loginCustomerList.get(j).mCustomerNo == r_no) {
					index = j;
					break;
				}
			}
			// StudyData is cleared before the new customer number is written to Preferences below.
			if(isCustomerChange())
				StudyData.clear();
			if(index == -1) {
				mDatabaseUtil.insertCustomer(r_no, r_id, r_pwd, r_name );
				Preferences.setCustomerNo(this, r_no);
			}
			else {
				mDatabaseUtil.updateCustomer(r_no, r_id, r_pwd, r_name );
				Preferences.setCustomerNo(this, loginCustomerList.get(index).mCustomerNo);
			}
			
			ServiceCommon.IS_LAUNCHER = true;
		}
		else {
			ret = false;
		}

		return ret;
	}
	
	/**
	 * Raises the screen-off timeout to 30 minutes (1800000 ms) when it is shorter; writing system
	 * settings needs the WRITE_SETTINGS permission, and any failure is only logged.
	 */
	public void checkSleepMode() {
		try {
			int settings = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
			if(settings < 1800000){
				Settings.System.putInt(getContentResolver(),
		                    Settings.System.SCREEN_OFF_TIMEOUT, 1800000);
			}
		} catch (Exception e) {
			CommonUtil.sendLog(mContext, mLogger, e.fillInStackTrace().toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a query-string of device, customer and app fields joined by '&', with App_id and
	 * App_name left empty and no trailing '&' after the model name.
	 */
	private String createLogForm(Context context) {
		StringBuffer sb = new StringBuffer();
		StudyData s = StudyData.getInstance();
	
		sb.append("Dev_serial="+CommonUtil.getDeviceInfo("ro.serialno")).append("&");
		sb.append("Customer_no="+s.mCustomerNo).append("&");
		sb.append("Firmware_ver="+CommonUtil.getDeviceInfo("ro.build.version.release")).append("&");
		sb.append("App_id=").append("&");
		sb.append("App_name=").append("&");
		sb.append("App_ver="+CommonUtil.getAppVersion(context)).append("&");
		sb.append("model_name="+CommonUtil.getDeviceInfo("ro.product.model"));
	
		return sb.toString();
	}

	/**
	 * Lets Play services update the security provider; both failure types are printed and startup
	 * carries on.
	 */
	private void initGMSProvider() {
		try {
			ProviderInstaller.installIfNeeded(getApplicationContext());
		} catch (GooglePlayServicesRepairableException e1) {
			e1.printStackTrace();
		} catch (GooglePlayServicesNotAvailableException e1) {
			e1.printStackTrace();
		}
	}
	
	private void initLayout()
	{
		
	}

}
