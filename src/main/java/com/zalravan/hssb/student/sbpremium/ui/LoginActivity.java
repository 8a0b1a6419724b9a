/*
 * Runs the login screen: it loads the accounts saved in the local database and picks a login path
 * in onCreate. The paths are launcher auto-login, a Yoonivercity hand-off, one-tap login of a
 * saved account, or a typed ID and password. login() checks the network through
 * mNetworkCheckHandler, which sends the login request. From then on every server reply arrives on
 * mHandler, keyed by the request ID in arg1, and each success step starts the next request:
 * registration, Yoonivercity list, app list, then the consent popup or the next screen. The fields
 * mId, mPassword, mCustomerNo and mSelectCustomer carry the chosen account between these steps.
 * Error codes become MessageBox dialogs whose dismiss callback, onDialogDismiss, decides what
 * happens next.
 */
package com.zalravan.hssb.student.sbpremium.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalravan.hssb.student.sbpremium.R;
import com.zalravan.hssb.student.sbpremium.ServiceCommon;
import com.zalravan.hssb.student.sbpremium.data.EtcData;
import com.zalravan.hssb.student.sbpremium.data.StudyData;
import com.zalravan.hssb.student.sbpremium.db.DatabaseData.LoginCustomer;
import com.zalravan.hssb.student.sbpremium.db.DatabaseUtil;
import com.zalravan.hssb.student.sbpremium.network.HttpJSONRequest;
import com.zalravan.hssb.student.sbpremium.service.DownloadService;
import com.zalravan.hssb.student.sbpremium.ui.base.BaseActivity;
import com.zalravan.hssb.student.sbpremium.ui.base.BaseDialog;
import com.zalravan.hssb.student.sbpremium.ui.base.BaseDialog.OnDialogDismissListener;
import com.zalravan.hssb.student.sbpremium.ui.popup.LoadingDialog;
import com.zalravan.hssb.student.sbpremium.ui.popup.MessageBox;
import com.zalravan.hssb.student.sbpremium.util.CommonUtil;
import com.zalravan.hssb.student.sbpremium.util.EncryptUtil;
import com.zalravan.hssb.student.sbpremium.util.Log;
import com.zalravan.hssb.student.sbpremium.util.Preferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the tabs, account rows and buttons, and as the dismiss listener
 * for the numbered MessageBox dialogs, so both user taps and dialog answers funnel into this
 * class.
 */
public class LoginActivity extends BaseActivity implements OnClickListener, OnDialogDismissListener {
	private static final String TAG = "[LoginActivity]";

	// Request ID
	private static final int REQUEST_ID_LOGIN = 100;			// 로그인 인증
	/**
	 * Each request ID is handed to HttpJSONRequest and comes back in msg.arg1, which is the only
	 * way mHandler tells replies apart, so the values must stay distinct.
	 */
	private static final int REQUEST_ID_REGI = 101;				// 단말기 등록
	private static final int REQUEST_ID_DEREGI = 102;			// 단말기 삭제
	private static final int REQUEST_ID_APP_LIST = 103;			// 학부모 앱 리스트 조회
	private static final int REQUEST_ID_DEVICE_INFO = 104;		// 단말기 정보 전송
	private static final int REQUEST_ID_YOONIVERCITY_LIST = 105; // 유니버시티 리스트 조회

	// Dialog ID
	private static final int DIALOG_ID_USE_AGREE = 1000;

	private TextView mBaseLoginButton = null;
	private TextView mEasyLoginButton = null;
	private LinearLayout mBaseLoginLayout = null;
	private LinearLayout mEasyLoginLayout = null;
	private LinearLayout mBaseLoginGuideLayout = null;
	private LinearLayout mEasyLoginGuideLayout = null;
	private LinearLayout mEasyLoginLayout1 = null;
	private LinearLayout mEasyLoginLayout2 = null;
	private EditText mIdEditText = null;
	private EditText mPasswordEditText = null;
	private ImageView mSetting = null;
	private ImageView mIdCancel = null;
	private ImageView mPasswordCancel = null;
	private TextView mLoginButton = null;

	private DatabaseUtil mDatabaseUtil = null;
	/**
	 * Accounts saved on this device, reloaded from DatabaseUtil after inserts or deletes;
	 * mSelectCustomer indexes into this list, and the easy-login layout shows its first one or two
	 * entries.
	 */
	private ArrayList<LoginCustomer> mCustomerList = null;

	private String mId = "";
	/**
	 * Filled from the text box (hashed with SHA-256 on login_btn), from the selected saved
	 * account, or from the Yoonivercity hand-off; sent as-is with the login request and stored on
	 * successful registration.
	 */
	private String mPassword = "";
	/**
	 * Customer number, name, udid and hybrid flag come from the first element of the login reply's
	 * out1 array and are reset when that array is empty.
	 */
	private int mCustomerNo = 0;
	private String mCustomerName = "";
	private String mUdid = "";
	private boolean isHybrid = false;

	/**
	 * Index into mCustomerList of the account being logged in, or -1 for credentials not yet
	 * stored (typed or Yoonivercity). With -1, successful registration inserts a database row
	 * instead of updating one, and offline or failed paths show error 999 or 998 instead of
	 * entering with a saved account.
	 */
	private int mSelectCustomer = 0;
	private int mLuncherSelectCustomer = 0;

	private LoadingDialog mProgressDialog = null;

	/**
	 * Starts true and is cleared by manual login, the Yoonivercity path or a hybrid account; while
	 * true, a login reply of -6 counts as an error unless the app runs as launcher.
	 */
	private boolean mIsAutoLogin = true;

	/**
	 * Customer number of the saved account whose user ID equals YOONIVERCITY_ID, 0 when none
	 * matches; reset after each successful login reply.
	 */
	private int mYoonivercityCustomerNo = 0;
	private TextView exp = null;

	/**
	 * Shared by both EditTexts because it recomputes everything from both fields on each change:
	 * each clear icon shows only while its field has text, and the login button is enabled only
	 * when both fields are non-empty.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			mIdCancel.setVisibility(mIdEditText.getText().length() == 0 ? View.INVISIBLE : View.VISIBLE);
			mPasswordCancel.setVisibility(mPasswordEditText.getText().length() == 0 ? View.INVISIBLE : View.VISIBLE);
			mLoginButton.setEnabled(mIdEditText.getText().length() != 0 && mPasswordEditText.getText().length() != 0);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * 네트워크 연결상태를 확인하여 로그인요청을 한다.
	 */
	public Handler mNetworkCheckHandler = new Handler() {
		// msg.arg1 carries the request ID that login() gave to CommonUtil.isAvailableNetwork; only
		// REQUEST_ID_LOGIN is acted on.
		public void handleMessage(Message msg) {
			int requestId = msg.arg1;
			switch (msg.what) {
				// Message code 260 sends the real login request, whose reply reaches mHandler.
				case 260:
					if (requestId == REQUEST_ID_LOGIN) {
						new HttpJSONRequest(mContext).requestLogin(mHandler, mId, mPassword, REQUEST_ID_LOGIN);
					}
					break;
				// Message code 261 skips the server: a saved account is entered by storing its
				// customer number in Preferences and moving on, while a new account (index -1) or
				// an empty list shows error 999.
				case 261:
					if (requestId == REQUEST_ID_LOGIN) {
						showProgressDialog(false);

						if (mSelectCustomer == -1 || mCustomerList.size() == 0) {
							showErrorMessageBox(999);
						} else {
							Preferences.setCustomerNo(mContext, mCustomerList.get(mSelectCustomer).mCustomerNo);

							startBookDownloadActivity();
						}
					}

					break;
			}
		}
	};


	/**
	 * Receives every HttpJSONRequest reply on the thread that created the activity; msg.what is
	 * RESULT_OK or RESULT_FAIL, and on RESULT_OK msg.obj is the parsed JSONObject.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.e(TAG, "handleMessage what : " + msg.what);

			switch (msg.what) {
				case HttpJSONRequest.RESULT_OK:
					Log.k("devlog", msg.obj.toString());
					// Registration reply: out2 of 0 is success, after which the account is
					// inserted (index -1) or updated locally and the chain continues with the
					// Yoonivercity list; any other value shows the server's out1 text as the
					// message.
					if (msg.arg1 == REQUEST_ID_REGI) {
						try {
							JSONObject jsonObject = (JSONObject) msg.obj;
							int result = jsonObject.getInt("out2");

							if (result == 0) {
								if (mSelectCustomer == -1) {
									mDatabaseUtil.insertCustomer(mCustomerNo, mId, mPassword, mCustomerName);
									Preferences.setCustomerNo(mContext, mCustomerNo);
									requestYoonivercityList();
								} else {
									mDatabaseUtil.updateCustomer(mCustomerNo, mId, mPassword, mCustomerName);
									Preferences.setCustomerNo(mContext, mCustomerList.get(mSelectCustomer).mCustomerNo);
									requestYoonivercityList();
								}
							} else {
								showProgressDialog(false);
								String res = "";
								res = jsonObject.getString("out1");
								showErrorMessageBox(res);
							}
						} catch (JSONException e) {
							CommonUtil.sendLog(mContext, mLogger, e.fillInStackTrace().toString());
							e.printStackTrace();
							showProgressDialog(false);
						}
					} else if (msg.arg1 == REQUEST_ID_LOGIN) {
						try {
							JSONObject jsonObject = (JSONObject) msg.obj;

							int result = jsonObject.getInt("out2");

							// Success is out2 of 1; out2 of -6 is also accepted when credentials
							// were entered manually or the app runs as launcher. For example,
							// auto-login of a saved account outside launcher mode that gets -6
							// falls to the else branch and shows the -6 message.
							if (result == 1 || ((result == -6) && (mIsAutoLogin == false || ServiceCommon.IS_LAUNCHER))) {
								JSONArray out1Array = jsonObject.getJSONArray("out1");
								// Only the first element of out1 is read; an empty array clears
								// the customer fields, so the udid test below sees an empty udid
								// and proceeds to requestRegi.
								if (out1Array.length() > 0) {
									JSONObject out1Object = out1Array.getJSONObject(0);

									mCustomerNo = out1Object.getInt("customer_no");
									mCustomerName = out1Object.getString("customer_name");
									mUdid = out1Object.getString("udid");
									isHybrid = out1Object.getString("is_hybrid_sb").equals("1") ? true : false;
									// The value is not kept, but reading it still throws
									// JSONException when the key is missing, which lands in the
									// catch below.
									out1Object.getString("device_type");

									// Publishes the logged-in account through ServiceCommon static
									// fields.
									ServiceCommon.CUSTOMER_ID = mId;
									ServiceCommon.CUSTOMER_PW = mPassword;
									ServiceCommon.CUSTOMER_NO = mCustomerNo;
									ServiceCommon.CUSTOMER_NAME = mCustomerName;
								} else {
									mCustomerNo = 0;
									mCustomerName = "";
									mUdid = "";
									isHybrid = false;
									Log.e(TAG, "login result error");
								}

								ServiceCommon.DEVICE_ID = CommonUtil.getDeviceId(mContext);

								// A non-empty udid that differs from this device's ID means the
								// account is bound to another device: the local copy is deleted,
								// the list reloaded and error 777 offered, whose confirm
								// deregisters and logs in again.
								if (!mUdid.equals(ServiceCommon.DEVICE_ID) && !mUdid.isEmpty()) {
									mDatabaseUtil.deleteCustomer(mCustomerNo);
									mCustomerList = mDatabaseUtil.selectLoginCustomer();

									// The saved-account layout is rebuilt only when no
									// Yoonivercity hand-off is in progress.
									if(ServiceCommon.YOONIVERCITY_ID.length() <= 0){
										setLoginData(false);
									}

									showProgressDialog(false);
									showErrorMessageBox(777);
								} else {
									requestRegi();
								}

								// Hand-off credentials are used for one login attempt and cleared
								// whatever the outcome of the udid check.
								ServiceCommon.YOONIVERCITY_ID = "";
								ServiceCommon.YOONIVERCITY_PWD = "";
								mYoonivercityCustomerNo = 0;
							} else {
								// For -6 the returned customer number is kept so that dismissing
								// its dialog can delete that local account; for 0 the returned
								// account is deleted if it is stored locally.
								if (result == -6) {
									JSONArray out1Array = jsonObject.getJSONArray("out1");
									if (out1Array.length() > 0) {
										JSONObject out1Object = out1Array.getJSONObject(0);

										mCustomerNo = out1Object.getInt("customer_no");
									}
								} else if (result == 0) {
									JSONArray out1Array = jsonObject.getJSONArray("out1");
									if (out1Array.length() > 0) {
										JSONObject out1Object = out1Array.getJSONObject(0);

										int deleteCustomerNo = out1Object.getInt("customer_no");

										if (checkCustomer(deleteCustomerNo)) {
											mDatabaseUtil.deleteCustomer(deleteCustomerNo);
										}
									}
								}

								showProgressDialog(false);
								// The raw out2 value is the error code; showErrorMessageBox maps
								// it to a message and tags the dialog with it.
								showErrorMessageBox(result);
							}
						} catch (JSONException e) {
							CommonUtil.sendLog(mContext, mLogger, e.fillInStackTrace().toString());
							e.printStackTrace();
							showProgressDialog(false);
						}
					} else if (msg.arg1 == REQUEST_ID_DEREGI) {
						// Whatever the deregistration reply contains, login is retried with the
						// current mId and mPassword, now that the account is no longer bound to
						// the other device.
						login();
					} else if (msg.arg1 == REQUEST_ID_YOONIVERCITY_LIST) {
						// Neither a bad result code nor a JSON error stops the chain here;
						// requestAppList follows in every case.
						try {
							JSONObject jsonObject = (JSONObject) msg.obj;
							int result = jsonObject.getInt("out2");

							if (result == 0) {
								EtcData etcData = EtcData.getInstance();
								etcData.setUniversityProduct(LoginActivity.this, jsonObject);
							} else {
								Log.e(TAG, "yoonivercity_list result error");
							}
							requestAppList();
						} catch (JSONException e) {
							e.printStackTrace();
							requestAppList();
						}
					} else if (msg.arg1 == REQUEST_ID_APP_LIST) {
						try {
							int result = ((JSONObject) msg.obj).getInt("out2");

							// Rebuilds EtcData.mFamilyApp from out1, marking each entry installed
							// if its package exists on the device; clearing first keeps repeated
							// logins from duplicating entries.
							if (result == 0) {
								JSONArray out1Array = ((JSONObject) msg.obj).getJSONArray("out1");

								EtcData etcData = EtcData.getInstance();
								etcData.mFamilyApp.clear();

								for (int i = 0; i < out1Array.length(); ++i) {
									JSONObject out1Object = out1Array.getJSONObject(i);

									EtcData.FamilyApp famillyApp = new EtcData.FamilyApp();
									famillyApp.mAppName = out1Object.getString("app_name");
									famillyApp.mPackageName = out1Object.getString("app_package_name");
									famillyApp.mAppUrl = out1Object.getString("app_url");

									if (CommonUtil.checkInstalledPackage(mContext, famillyApp.mPackageName)) {
										famillyApp.mInstall = true;
									} else {
										famillyApp.mInstall = false;
									}

									etcData.mFamilyApp.add(famillyApp);
								}

								if (out1Array.length() == 0) {
									Log.e(TAG, "app_list result error");
								}
							} else {
								Log.e(TAG, "app_list result error");
							}

							// The consent popup appears only while its shown flag is unset;
							// showUseAgreeDialog sets that flag, so later logins go straight to
							// the next screen.
							if (Preferences.getIsShowUseAgree(mContext)) {
								startBookDownloadActivity();
							} else {
								showUseAgreeDialog();
							}
						} catch (JSONException e) {
							CommonUtil.sendLog(mContext, mLogger, e.fillInStackTrace().toString());
							e.printStackTrace();
						}
					} else if (msg.arg1 == REQUEST_ID_DEVICE_INFO) {
						// Sent only after the user agrees in the consent popup; whether code is
						// 200 or not, the next screen starts, and only an unparsable reply stops
						// here.
						try {
							JSONObject jsonObject = (JSONObject) msg.obj;
							JSONObject resultObj = jsonObject.getJSONObject("result");

							int code = resultObj.getInt("code");
							if (code == 200) {
								startBookDownloadActivity();
							} else {
								CommonUtil.sendLog(mContext, mLogger, "device_info  result error");
								startBookDownloadActivity();
							}
						} catch (JSONException e) {
							CommonUtil.sendLog(mContext, mLogger, e.fillInStackTrace().toString());
							e.printStackTrace();
						}
					}
					break;
				// A failed request other than device info falls back to offline entry for a saved
				// account by storing its customer number and continuing, while a new account
				// (index -1) or empty list shows error 998.
				case HttpJSONRequest.RESULT_FAIL:
					showProgressDialog(false);

					if (msg.arg1 == REQUEST_ID_DEVICE_INFO) {
						CommonUtil.sendLog(mContext, mLogger, "device_info  result error");

						startBookDownloadActivity();
						return;
					}

					if (mSelectCustomer != -1 && mCustomerList.size() != 0) {
						Preferences.setCustomerNo(mContext, mCustomerList.get(mSelectCustomer).mCustomerNo);

						startBookDownloadActivity();
					} else {
						showErrorMessageBox(998);
					}
					break;
				default:
					super.handleMessage(msg);
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set first because initLayout looks up views from new_login.
		setContentView(R.layout.new_login);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		Preferences.setStudying(this, false);

		initLayout();

		mDatabaseUtil = DatabaseUtil.getInstance(this);
		// Saved accounts are loaded before the login path is chosen below, since every path
		// indexes into them.
		mCustomerList = mDatabaseUtil.selectLoginCustomer();
		super.onCreate(savedInstanceState);

		// On a Q7 device in launcher mode the intro layout replaces the login screen and the
		// last-used account logs in without user input.
		if (CommonUtil.isQ7Device() && ServiceCommon.IS_LAUNCHER) {
			setContentView(R.layout.intro);
			launcherLogin();
		} else {
			String yoonId = ServiceCommon.YOONIVERCITY_ID;

			if(yoonId.length() > 0){

				if(mCustomerList.size() > 0){
					int selectIndex = 0;

					// Finds the saved account whose user ID equals the Yoonivercity ID;
					// selectIndex stays 0 when none matches.
					for(int i = 0 ; i < mCustomerList.size(); i++){
						if(ServiceCommon.YOONIVERCITY_ID.equals(mCustomerList.get(i).mUserId)){
							mYoonivercityCustomerNo = mCustomerList.get(i).mCustomerNo;
							selectIndex = i;
							break;
						}
					}

					// With at most one saved account, an unmatched ID logs in with the hand-off
					// credentials and a matched one takes the normal single-account path. With two
					// or more, an unmatched ID shows error 992 instead of adding another account,
					// and a matched one is logged in directly.
					if(mCustomerList.size() < 2){
						if(mYoonivercityCustomerNo == 0){
							setYoonivercityLoginData();
						}else{
							setLoginData(false);
						}
					}else{
						if(mYoonivercityCustomerNo == 0){
							showErrorMessageBox(992);
						}else{
							setLoginData(false);
							mSelectCustomer = selectIndex;
							setLoginIdPassword();
							login();
						}
					}

				}else{
					setYoonivercityLoginData();
				}
			}else{
				// Without a hand-off, the layout is chosen by account count, and voice guides may
				// play because isTouch is true.
				setLoginData(true);
			}
		}

		keepScreen(false);

		overridePendingTransition(0, 0);

		// Adds a breadcrumb to the Crashlytics log so crash reports show this screen was opened.
		FirebaseCrashlytics.getInstance().log(getString(R.string.string_crash_LoginActivity));
	}

	@Override
	protected void onResume() {
		super.onResume();
		ServiceCommon.IS_EXP = false;
	}

	@Override
	protected void setLogOutReceiver() {
		// Finishes this activity only when the logout broadcast carries finishall=true; other
		// logout broadcasts are ignored here.
		mFinishEventReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equalsIgnoreCase("ACTIVITY_LOG_OUT_EVENT_SBPREMIUM")) {
					boolean bFinishAll = intent.getBooleanExtra("finishall", false);
					if (bFinishAll) {
						LoginActivity.this.finish();
					}
				}

			}
		};
		// Android 14 and later require an explicit export flag when registering at runtime;
		// RECEIVER_EXPORTED lets broadcasts from other apps reach this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			registerReceiver(mFinishEventReceiver, new IntentFilter("ACTIVITY_LOG_OUT_EVENT_SBPREMIUM"), RECEIVER_EXPORTED);
		} else {
			registerReceiver(mFinishEventReceiver, new IntentFilter("ACTIVITY_LOG_OUT_EVENT_SBPREMIUM"));
		}
	}

	/**
	 * Chooses the screen from the number of saved accounts: none shows the ID/password form and
	 * disables the easy-login tab, one logs that account in at once, and two or more show two
	 * rows. isTouch only decides whether voice guides play.
	 */
	public void setLoginData(boolean isTouch) {
		int easyLoginCount = mCustomerList.size();

		if (easyLoginCount == 0) {
			setLoginType(true, 0);
			mEasyLoginButton.setEnabled(false);
			if (isTouch) {
				guidePlay(R.raw.b_01);
			}
		} else if (easyLoginCount == 1) {
			setLoginType(false, easyLoginCount);
			setEasyLoginData();
			mSelectCustomer = 0;
			setLoginIdPassword();
			login();
		} else {
			setLoginType(false, easyLoginCount);
			setEasyLoginData();    // 데이터를 셋팅하고
			// The loginid extra is a customer number, not an index; 0 means none given, and a
			// number not in the list leaves the choice to the user without a guide.
			int loginid = getIntent().getIntExtra("loginid", 0);
			if (loginid != 0) {
				for (int i = 0; i < mCustomerList.size(); i++) {
					if (mCustomerList.get(i).mCustomerNo == loginid) {
						mSelectCustomer = i;
						setLoginIdPassword();
						login();
						break;
					}
				}
			} else {
				if (isTouch) {
					guidePlay(R.raw.b_04);
				}
			}
		}

		// Tab underline and fonts follow whether the easy-login tab is enabled, not which tab is
		// selected.
		if(mEasyLoginButton.isEnabled()){
			((ImageView) findViewById(R.id.normal_tab_bar)).setBackground(null);
			((ImageView) findViewById(R.id.easy_tab_bar)).setBackground(getResources().getDrawable(R.drawable.img_login_tab_line));

			((TextView) findViewById(R.id.base_login_tab)).setTypeface(mTypeface2 , Typeface.NORMAL);
			((TextView) findViewById(R.id.easy_login_tab)).setTypeface(mTypeface, Typeface.NORMAL);
		}else{
			((ImageView) findViewById(R.id.normal_tab_bar)).setBackground(getResources().getDrawable(R.drawable.img_login_tab_line));
			((ImageView) findViewById(R.id.easy_tab_bar)).setBackground(null);

			((TextView) findViewById(R.id.base_login_tab)).setTypeface(mTypeface, Typeface.NORMAL);
			((TextView) findViewById(R.id.easy_login_tab)).setTypeface(mTypeface2, Typeface.NORMAL);
		}
	}

	/**
	 * Shows one easy-login row holding only the hand-off ID and logs it in as a new account (index
	 * -1, not auto-login), so a successful registration inserts it into the database.
	 */
	public void setYoonivercityLoginData() {
		setLoginType(false, 1);

		findViewById(R.id.login_exp).setVisibility(View.GONE);

		LinearLayout layout = (LinearLayout) mEasyLoginLayout1.findViewById(R.id.member_layout1);

		((TextView) layout.findViewById(R.id.member_name)).setText("");
		((TextView) layout.findViewById(R.id.member_code)).setText("(" + ServiceCommon.YOONIVERCITY_ID + ")");
		((TextView) layout.findViewById(R.id.login_date)).setText("");
		((TextView) layout.findViewById(R.id.login_ampm)).setText("");
		((TextView) layout.findViewById(R.id.login_time)).setText("");

		layout.setOnClickListener(this);

		mId = ServiceCommon.YOONIVERCITY_ID;
		mPassword = ServiceCommon.YOONIVERCITY_PWD;
		mIsAutoLogin = false;
		mSelectCustomer = -1;
		login();

		if(mEasyLoginButton.isEnabled()){
			((ImageView) findViewById(R.id.normal_tab_bar)).setBackground(null);
			((ImageView) findViewById(R.id.easy_tab_bar)).setBackground(getResources().getDrawable(R.drawable.img_login_tab_line));

			((TextView) findViewById(R.id.base_login_tab)).setTypeface(mTypeface2 , Typeface.NORMAL);
			((TextView) findViewById(R.id.easy_login_tab)).setTypeface(mTypeface, Typeface.NORMAL);
		}else{
			((ImageView) findViewById(R.id.normal_tab_bar)).setBackground(getResources().getDrawable(R.drawable.img_login_tab_line));
			((ImageView) findViewById(R.id.easy_tab_bar)).setBackground(null);

			((TextView) findViewById(R.id.base_login_tab)).setTypeface(mTypeface, Typeface.NORMAL);
			((TextView) findViewById(R.id.easy_login_tab)).setTypeface(mTypeface2, Typeface.NORMAL);
		}

	}


	/**
	 * Linear search by customer number; returns -1 when no saved account has that number.
	 */
	public int getSelectedCustomerIndex(int customerNo) {
		for (int i = 0; i < mCustomerList.size(); ++i) {
			if (mCustomerList.get(i).mCustomerNo == customerNo) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Resumes the account whose number Preferences last stored; if it is not among the saved
	 * accounts, a toast is shown and sendLogOutEvent2 runs instead of a login.
	 */
	public void launcherLogin() {
		setContentView(R.layout.intro);

		mSelectCustomer = getSelectedCustomerIndex(Preferences.getCustomerNo(mContext));

		// Guards both ends of the index, since getSelectedCustomerIndex returns -1 for an unknown
		// number.
		if (mCustomerList.size() > mSelectCustomer && mSelectCustomer >= 0) {
			setLoginIdPassword();
			login();
		} else {
			Toast.makeText(this, "잘못된 로그인 정보입니다.", Toast.LENGTH_SHORT).show();
			sendLogOutEvent2();
		}
	}

	/**
	 * Raises the music stream to 66% of its maximum only when it is lower, and never lowers it.
	 */
	private void setVolume() {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);    // 최대 볼륨 값;
		int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);    // 현재 볼륨 값;

		// Integer arithmetic truncates: a maximum of 15 gives 15 * 66 / 100 = 990 / 100 = 9.
		int volume = maxVolume * 66 / 100;

		// 현재 볼륨값이 66%보다 적을경우 66%로 볼륨 설정
		if (currentVolume < volume) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		}
	}

	private void initLayout() {
		setTitlebarText(getString(R.string.string_common_login));
		showTitlebarSettingMenu(this);

		mBaseLoginButton = (TextView) findViewById(R.id.base_login_tab);
		mEasyLoginButton = (TextView) findViewById(R.id.easy_login_tab);
		mBaseLoginLayout = (LinearLayout) findViewById(R.id.base_login_layout);
		mEasyLoginLayout = (LinearLayout) findViewById(R.id.easy_login_layout);
		mBaseLoginGuideLayout = (LinearLayout) findViewById(R.id.base_login_guide_layout);
		mEasyLoginGuideLayout = (LinearLayout) findViewById(R.id.easy_login_guide_layout);
		mLoginButton = (TextView) findViewById(R.id.login_btn);

		mIdEditText = (EditText) findViewById(R.id.id_edittext);
		// Moves the selected highlight to the focused field's parent row so that only one of the
		// two rows looks active.
		mIdEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					((LinearLayout) mPasswordEditText.getParent()).setSelected(false);
					((LinearLayout) mIdEditText.getParent()).setSelected(true);
					((LinearLayout) mIdEditText.getParent()).requestFocus();
				}
			}
		});

		mPasswordEditText = (EditText) findViewById(R.id.password_edittext);
		mPasswordEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					((LinearLayout) mPasswordEditText.getParent()).setSelected(true);
					((LinearLayout) mIdEditText.getParent()).setSelected(false);
					((LinearLayout) mPasswordEditText.getParent()).requestFocus();
				}
			}
		});
		mIdCancel = (ImageView) findViewById(R.id.id_cancel_imageview);
		mPasswordCancel = (ImageView) findViewById(R.id.password_cancel_imageview);

		mEasyLoginLayout1 = (LinearLayout) findViewById(R.id.easy_login_layout1);
		mEasyLoginLayout2 = (LinearLayout) findViewById(R.id.easy_login_layout2);

		mBaseLoginButton.setOnClickListener(this);
		mEasyLoginButton.setOnClickListener(this);

		mIdEditText.addTextChangedListener(mTextWatcher);
		mPasswordEditText.addTextChangedListener(mTextWatcher);

		mIdCancel.setOnClickListener(this);
		mPasswordCancel.setOnClickListener(this);
		mLoginButton.setOnClickListener(this);

		mSetting = (ImageView) findViewById(R.id.titlebar_btn_setting_new);

		mSetting.setOnClickListener(this);

		// Experience mode needs the network; without it a popup is shown and this screen stays
		// open.
		findViewById(R.id.login_exp).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(CommonUtil.isAvailableNetwork(mContext, false)){
					Intent intent = new Intent(LoginActivity.this , ExperienceStartActivity.class);
					startActivity(intent);
					finish();
				}else{
					showNetworkErrorPopup();
				}
			}
		});
	}

	/**
	 * For easy login the count must be 0 to 2, otherwise nothing changes. A count of 1 shows the
	 * single-row layout; 0 or 2 show the two-row layout and disable the base-login tab, for
	 * example count 2 leaves only easy login usable.
	 */
	private void setLoginType(boolean isBaseLogin, int essyDataCount) {
		if (isBaseLogin == false && (essyDataCount < 0 || essyDataCount > 2)) {
			// 오류
			Log.e(TAG, "easyLoginCount Error : " + essyDataCount);
			return;
		}

		mBaseLoginButton.setSelected(isBaseLogin);
		mEasyLoginButton.setSelected(!isBaseLogin);

		mBaseLoginLayout.setVisibility(isBaseLogin ? View.VISIBLE : View.GONE);
		mEasyLoginLayout.setVisibility(isBaseLogin ? View.GONE : View.VISIBLE);
		mBaseLoginGuideLayout.setVisibility(View.VISIBLE);

		if (isBaseLogin == false) {
			mEasyLoginLayout1.setVisibility(essyDataCount == 1 ? View.VISIBLE : View.GONE);
			mEasyLoginLayout2.setVisibility(essyDataCount == 1 ? View.GONE : View.VISIBLE);
		}

		if (isBaseLogin == false && essyDataCount != 1) {
			mBaseLoginButton.setEnabled(false);
		} else {
			mBaseLoginButton.setEnabled(true);
		}
	}

	/**
	 * One saved account fills the single row; otherwise the two-row layout is filled from indices
	 * 0 and 1, so that branch needs at least two accounts.
	 */
	public void setEasyLoginData() {

		findViewById(R.id.login_exp).setVisibility(View.GONE);

		if (mCustomerList.size() == 1) {
			LinearLayout layout = (LinearLayout) mEasyLoginLayout1.findViewById(R.id.member_layout1);
			setEasyLoginText(mCustomerList.get(0), layout);
			layout.setOnClickListener(this);
		} else {
			LinearLayout layout = (LinearLayout) mEasyLoginLayout2.findViewById(R.id.member_layout2_1);
			setEasyLoginText(mCustomerList.get(0), layout);
			layout.setOnClickListener(this);

			Button btn = (Button) layout.findViewById(R.id.easy_login_btn);
			// Both rows share the easy_login_btn ID, so each button gets its own fixed ID that
			// onClick matches to select index 0 or 1.
			btn.setId(1616324786);
			btn.setOnClickListener(this);

			LinearLayout layout1 = (LinearLayout) mEasyLoginLayout2.findViewById(R.id.member_layout2_2);
			setEasyLoginText(mCustomerList.get(1), layout1);
			layout1.setOnClickListener(this);

			Button btn1 = (Button) layout1.findViewById(R.id.easy_login_btn);
			btn1.setId(1616324787);
			btn1.setOnClickListener(this);
		}
	}

	/**
	 * Splits the formatted last-login string into date (characters 0 to 9), the part at 10 to 11,
	 * and time (12 to 16), so a non-empty result must be at least 17 characters long.
	 */
	public void setEasyLoginText(LoginCustomer customer, LinearLayout layout) {
		((TextView) layout.findViewById(R.id.member_name)).setText(customer.mCustomerName);
		((TextView) layout.findViewById(R.id.member_code)).setText("(" + customer.mUserId + ")");

		String lastLoginStr = "";
		if (customer.mLastLogin != null && customer.mLastLogin.length() != 0) {
			lastLoginStr = CommonUtil.dbDateToEasyLoginDate(customer.mLastLogin);
		} else {
			lastLoginStr = "";
		}

		if (lastLoginStr.length() == 0) {
			((TextView) layout.findViewById(R.id.login_date)).setText("");
			((TextView) layout.findViewById(R.id.login_ampm)).setText("");
			((TextView) layout.findViewById(R.id.login_time)).setText("");
		} else {
			((TextView) layout.findViewById(R.id.login_date)).setText(lastLoginStr.substring(0, 10));
			((TextView) layout.findViewById(R.id.login_ampm)).setText(lastLoginStr.substring(10, 12));
			((TextView) layout.findViewById(R.id.login_time)).setText(lastLoginStr.substring(12, 17));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.base_login_tab:
				setLoginType(true, 0);
				break;
			case R.id.easy_login_tab:
				setLoginType(false, mCustomerList.size());
				break;
			// The two fixed button IDs set in setEasyLoginData select index 0 or 1 exactly as
			// tapping the row does.
			case 1616324786:
				mSelectCustomer = 0;
				setLoginIdPassword();
				login();
				break;
			case 1616324787:
				mSelectCustomer = 1;
				setLoginIdPassword();
				login();
				break;
			case R.id.member_layout1:
				mSelectCustomer = 0;
				setLoginIdPassword();
				login();
				break;
			case R.id.member_layout2_1:
				mSelectCustomer = 0;
				setLoginIdPassword();
				login();
				break;
			case R.id.member_layout2_2:
				mSelectCustomer = 1;
				setLoginIdPassword();
				login();
				break;
			case R.id.id_cancel_imageview:
				mIdEditText.setText("");
				break;
			case R.id.password_cancel_imageview:
				mPasswordEditText.setText("");
				break;
			case R.id.login_btn:

				// Manual login is refused once two accounts are saved, showing error 990; the
				// count is read fresh from the database rather than from mCustomerList.
				if (mDatabaseUtil.selectLoginCustomer().size() >= 2) {
					showErrorMessageBox(990);
					return;
				}
				mId = mIdEditText.getText().toString();
				// The password is hashed with SHA-256 before being stored in mPassword, so the
				// login request and the saved account both hold the hash.
				mPassword = EncryptUtil.getSHA256(mPasswordEditText.getText().toString());

				if (loginInputCheck()) {
					mSelectCustomer = -1;
					login();
					mIsAutoLogin = false;
				}
				break;
			case R.id.titlebar_btn_setting_new:
				Intent intent = new Intent(this, NewSettingActivity.class);
				intent.putExtra("IsLoginSetting", true);
				startActivity(intent);
				break;

			default:
				break;
		}
	}

	/**
	 * Reads serial, OS release and model from system properties and reports them with the customer
	 * number; isFirst becomes "1" or "0".
	 */
	private void requestDeviceInfo(boolean isFirst) {
		String serial = CommonUtil.getDeviceInfo("ro.serialno");
		String os_version = CommonUtil.getDeviceInfo("ro.build.version.release");
		String model_name = CommonUtil.getDeviceInfo("ro.product.model");
		String isFirstUse = isFirst ? "1" : "0";

		HttpJSONRequest jsonRequest = new HttpJSONRequest(mContext);
		jsonRequest.requestCurrentDeviceInfo(mHandler, serial, String.valueOf(mCustomerNo), os_version, model_name, isFirstUse, REQUEST_ID_DEVICE_INFO);
	}

	private void requestAppList() {
		HttpJSONRequest jsonRequest = new HttpJSONRequest(mContext);
		jsonRequest.requestAppList(mHandler, mCustomerNo, REQUEST_ID_APP_LIST);
	}

	private void requestYoonivercityList() {
		HttpJSONRequest jsonRequest = new HttpJSONRequest(mContext);
		jsonRequest.requestYoonivercityList(mHandler, REQUEST_ID_YOONIVERCITY_LIST);
	}

	private void startBookDownloadActivity() {
		// The next screen is skipped when the loading dialog reports mIsStop, yet DownloadService
		// still starts, the name is saved and this activity still finishes.
		if (mProgressDialog == null || (mProgressDialog != null && mProgressDialog.mIsStop == false)) {
			if (ServiceCommon.IS_EXPERIENCES) {
				startActivity(new Intent(this, NewHomeActivity.class));
			} else {
				FirebaseCrashlytics.getInstance().setUserId(String.valueOf(mCustomerNo));
				FirebaseCrashlytics.getInstance().log(mCustomerNo + " | " + mCustomerName + " | " + ServiceCommon.DEVICE_ID);

				startActivity(new Intent(this, BookDownloadActivity.class));
			}
		}

		try {
			// Falls back to the saved account's name when the login reply gave none; with index -1
			// the lookup throws and the exception is only logged, leaving the name empty.
			if (mCustomerName.length() == 0)
				mCustomerName = mCustomerList.get(mSelectCustomer).mCustomerName;
		} catch (Exception e) {
			CommonUtil.sendLog(mContext, mLogger, e.fillInStackTrace().toString());
			e.printStackTrace();
		}

		startService(new Intent(mContext, DownloadService.class));

		// The welcome toast is suppressed in launcher mode and when no name is known.
		if (mCustomerName.length() != 0 && !ServiceCommon.IS_LAUNCHER) {
			Toast.makeText(this, mCustomerName + "님 환영합니다.", Toast.LENGTH_SHORT).show();
		}

		Preferences.setCustomerName(this, mCustomerName);

		finish();
	}

	/**
	 * Codes 888 and 889 both map to the same empty ID/password message.
	 */
	private boolean loginInputCheck() {
		if (mId.length() == 0) {
			showErrorMessageBox(888);
			return false;
		}

		if (mPassword.length() == 0) {
			showErrorMessageBox(889);
			return false;
		}

		return true;
	}

	/**
	 * Copies the user ID and stored password of the selected account; the stored password is
	 * whatever mPassword held when that account was registered.
	 */
	private void setLoginIdPassword() {
		int selectCustomer = mSelectCustomer;
		int customerSize = mCustomerList.size();

		if (customerSize <= selectCustomer) {
			Log.e(TAG, "Error Customer list");
		}

		LoginCustomer customer = mCustomerList.get(selectCustomer);

		mId = customer.mUserId;
		mPassword = customer.mUserPassword;
	}

	/**
	 * 네트워크 연결상태를 확인하여 로그인요청을 한다.
	 */
	private void login() {
		// On Q7 devices the admin auth file must permit login, otherwise error 991 ends the
		// attempt here.
		if (CommonUtil.isQ7Device()) {
			if (!checkAuthPassHomeSBAdmin()) {
				showErrorMessageBox(991);
				return;
			}
		}

		// Launcher mode logs in behind the intro layout, so no loading dialog is shown.
		if (!ServiceCommon.IS_LAUNCHER)
			showProgressDialog(true);
		// The network check answers on mNetworkCheckHandler with REQUEST_ID_LOGIN in arg1, which
		// either sends the server login or enters offline.
		CommonUtil.isAvailableNetwork(this, false, mNetworkCheckHandler, REQUEST_ID_LOGIN);
	}

	/**
	 * Uses su to create the app.sb.homesbadmin data directory if absent and an empty pass file
	 * named with the current timestamp inside it; failures are only printed.
	 */
	public void makeAuthPassFile() {
		// 만들어졌는지 확인하고
		File file = new File("/data/data/app.sb.homesbadmin/");

		if (!file.exists()) {
			try {
				Process pro = Runtime.getRuntime().exec("su - mkdir /data/data/app.sb.homesbadmin/");
				pro.waitFor();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		String fileName = "/data/data/app.sb.homesbadmin/pass" + CommonUtil.getCurrentYYYYMMDDHHMMSS() + ".txt";

		try {
			Process pro = Runtime.getRuntime().exec("su - touch " + fileName);
			pro.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	// true - 등록 가능
	private boolean checkAuthPassHomeSBAdmin() {

		// These device checks bypass the auth file entirely and allow login.
		if (CommonUtil.isSMT330Device() || CommonUtil.isLGDevice() || CommonUtil.isYS25RDevice()) {
			return true;
		}

		try {
			// Changes the file's mode through su before it is read below.
			Process pro = Runtime.getRuntime().exec("su - chmod 777 /data/data/app.sb.homesbadmin/authpass.txt");
			pro.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}


		BufferedReader br;
		try {
			// A missing file counts as permitted: the pass file is created and login proceeds.
			br = new BufferedReader(new FileReader("/data/data/app.sb.homesbadmin/authpass.txt"));
		} catch (FileNotFoundException e) {
			// 파일이 없으면 만들어지지 않은 것이니까 만들어준다.
			e.printStackTrace();
			makeAuthPassFile();

			return true;
		}

		String currentLine = "";
		String authType = "";

		// readLine()으로 한줄씩 읽어 AuthType 값을 찾는다.
		try {
			// Only the first line containing AuthType is used, with its "AuthType=" prefix
			// removed; if no line matches, authType stays empty.
			while ((currentLine = br.readLine()) != null) {
				if (currentLine.contains("AuthType")) {
					authType = currentLine.replace("AuthType=", "");
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		Log.e(TAG, "authType : " + authType);

		// Values A, B or empty allow login; any other value blocks it with error 991.
		if (authType.equals("A") || authType.equals("B") || authType.equals("")) {
			return true; // 가능하게 한다.
		} else {
			return false; // 불가능하게 한다.
		}
	}

	private void requestRegi() {

		// Offline at this point follows the same fallback as message code 261: saved accounts
		// continue, new ones show error 999.
		if (!CommonUtil.isAvailableNetwork(this, false)) {
			if (mSelectCustomer == -1 || mCustomerList.size() == 0) {
				showErrorMessageBox(999);
			} else {
				Preferences.setCustomerNo(mContext, mCustomerList.get(mSelectCustomer).mCustomerNo);
				startBookDownloadActivity();
			}
			return;
		}

		// Accounts flagged hybrid in the login reply are not registered; error -10 is shown and
		// auto-login is turned off.
		if (isHybrid) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			showErrorMessageBox(-10);
			mIsAutoLogin = false;
		} else {
			HttpJSONRequest jsonRequest = new HttpJSONRequest(mContext);

			String tel = "";
			// Registration parameters are positional, so their order matters: a "U" value,
			// customer number, device ID, an empty field, OS release, URL-encoded model, phone
			// number, and "1" when no phone number is known, otherwise "0".
			List<String> list = new ArrayList<>();
			list.add("U");
			list.add(String.valueOf(mCustomerNo));
			list.add(CommonUtil.getDeviceId(mContext));
			list.add("");
			list.add(Build.VERSION.RELEASE);
			try {
				// The model name is URL-encoded so spaces and symbols survive the request; if
				// encoding fails, "unknown" takes its place.
				list.add(URLEncoder.encode(Build.MODEL, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				CommonUtil.sendLog(mContext, mLogger, e.fillInStackTrace().toString());
				list.add("unknown");
				e.printStackTrace();
			}
			tel = CommonUtil.getPhoneNumber(mContext);
			list.add(tel);
			list.add(tel.isEmpty() ? "1" : "0");

			jsonRequest.requestRegi(mHandler, list.toArray(new String[0]), REQUEST_ID_REGI);
		}
	}

	/**
	 * Null-safe membership test by customer number over the saved accounts.
	 */
	private boolean checkCustomer(int customerNo) {
		if (mCustomerList == null) {
			return false;
		}

		if (mCustomerList.size() > 0) {
			for (LoginCustomer customer : mCustomerList) {
				if (customer.mCustomerNo == customerNo) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * 서버에서 받은 메세지를 확인 버튼과 함께 보여준다.
	 */
	public void showErrorMessageBox(String message) {
		showProgressDialog(false);
		// Unlike the numeric version, this box gets no id or dismiss listener here, so
		// onDialogDismiss is not wired to it.
		mMsgBox = new MessageBox(this, 0, message);
		mMsgBox.setConfirmText(R.string.string_common_confirm);
		mMsgBox.show();
	}

	/**
	 * Maps an error code to a string resource, plays a voice guide for some codes, and tags the
	 * box with the code so onDialogDismiss can react. For example, login out2 of 0 gives
	 * string_msg_does_not_match with guide b_02. Codes -5 and 777 keep the default
	 * already-registered message; unknown codes are logged.
	 */
	public void showErrorMessageBox(int no) {
		int msgId = R.string.string_msg_already_registered_other_device;
		int msgTitleId = 0;

		if (no == 0 || no == -1) {
			msgId = R.string.string_msg_does_not_match;
			guidePlay(R.raw.b_02);
		} else if (no == -5) {
			// 이미 등록된 단말기입니다.\n다른 단말기로 등록하려면자녀의 기기관리 화면에서자녀의 기기를 해제 후 등록하세요.
		} else if (no == -10) {
			//tablet SB type: hybrid
			msgId = R.string.string_msg_bm_error2;
		} else if (no == -9) {
			msgId = R.string.string_msg_bm_error;
		} else if (no == -6) {
			//bm 계정 아님
			msgId = R.string.string_msg_already_not_registered_device;
		} else if (no == 222) {
			msgId = R.string.string_msg_model_error;
			msgTitleId = R.string.string_popup_checkbox_oneweek_noshow;
		} else if (no == 777) {
			// 다른 단말기에 등록된 계정
		} else if (no == 888 || no == 889) {
			msgId = R.string.string_msg_id_password_is_empty;
		} else if (no == 999 || no == 998) {
			guidePlay(R.raw.b_03);
			msgId = R.string.string_msg_id_not_registerd;
		} else if (no == 990) {
			msgId = R.string.string_settings_user_addition_msg;
		} else if (no == 991) {
			msgId = R.string.string_msg_homesbadmin_auth_error;
		} else if (no == 992) {
			msgId = R.string.string_msg_add_yoonivercity_user_error;
		} else {
			Log.e(TAG, "unknown error : " + no);
			msgId = R.string.string_msg_unknown_error;
		}

		// Only code 222 gets a title; 777 also gets a cancel button, because onDialogDismiss
		// treats its confirm and cancel differently.
		if (no == 222) {
			mMsgBox = new MessageBox(this, 0, msgId, msgTitleId);
		} else {
			mMsgBox = new MessageBox(this, 0, msgId);
		}

		mMsgBox.setConfirmText(R.string.string_common_confirm);
		mMsgBox.setId(no);
		mMsgBox.setOnDialogDismissListener(this);

		if (no == 777) {
			mMsgBox.setCancelText(R.string.string_common_cancel);
		}
		mMsgBox.show();
	}

	/**
	 * 사용 동의 팝업은 한번만 띄운다.
	 */
	private void showUseAgreeDialog() {
		// The flag is set before showing, so later logins skip the popup whether the user agreed,
		// disagreed or just closed it.
		Preferences.setIsShowUseAgree(mContext, true);

		if (isFinishing() == false) {
			mMsgBox = new MessageBox(this, 0, getString(R.string.string_msg_use_agree));
			mMsgBox.setId(DIALOG_ID_USE_AGREE);
			mMsgBox.setConfirmText(R.string.string_use_agree);
			mMsgBox.setOnDialogDismissListener(this);
			mMsgBox.setCancelText(R.string.string_use_disagree);
			mMsgBox.show();
		}
	}

	public void showProgressDialog(boolean visibility) {
		if (visibility) {
			mProgressDialog = LoadingDialog.show(this, R.string.string_common_loading, R.string.string_logging);
		} else {
			// Hiding clears the reference, which lets startBookDownloadActivity proceed because it
			// checks for a null dialog.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		}
	}

	//포커스 넣기
	@Override
	public void onDialogDismiss(int button, int dialogId) {
		// Id 0 follows login out2 of 0, whose account may have just been deleted, so the saved
		// list is reloaded, rows refreshed and the ID/password form shown.
		if (dialogId == 0 && mCustomerList.size() != 0) {
			mCustomerList.clear();
			mCustomerList = mDatabaseUtil.selectLoginCustomer();
			if (mCustomerList.size() > 0) {
				setEasyLoginData();
			}
			setLoginType(true, 0);
		}
		// In launcher mode these codes end the session, and the branches below are skipped.
		if (ServiceCommon.IS_LAUNCHER &&
				(dialogId == -1 || dialogId == -5
						|| dialogId == 777 || dialogId == 990
						|| dialogId == -6)) {
			// In launcher mode a -6 answer also deletes the local account before the session ends.
			if (dialogId == -6) {
				mDatabaseUtil.deleteCustomer(mCustomerNo);
			}
			StudyData.clear();
			sendLogOutEvent2();
			finish();
			return;
		}
		// These codes clear both fields and focus the ID box; for 777, confirm deregisters the
		// account from its other device (the reply retries login) and cancel logs out.
		if (dialogId == 0 || dialogId == -1 || dialogId == -5 || dialogId == -10 || dialogId == -9 || dialogId == 777 || dialogId == 990) {
			mPasswordEditText.setText("");
			mIdEditText.setText("");

			if (mIdEditText.isFocusable() && !mIdEditText.isFocused()) {
				mIdEditText.requestFocus();
			}
			if (dialogId == 777) {
				if (button == BaseDialog.DIALOG_CONFIRM) {    // 확인
					new HttpJSONRequest(mContext).requestDeRegi(mHandler, mCustomerNo, REQUEST_ID_DEREGI);
				} else if (button == BaseDialog.DIALOG_CANCEL) {
					StudyData.clear();
					sendLogOutEvent2();
					finish();
				}
			}
		} else if (dialogId == -6) {
			//계정 오류 모두 삭제
			mDatabaseUtil.deleteCustomer(mCustomerNo);
			mCustomerList = mDatabaseUtil.selectLoginCustomer();

			setLoginData(false);
		} else if (dialogId == 222) {
			// After the model message, launcher mode continues with the app list and other modes
			// with registration.
			if (ServiceCommon.IS_LAUNCHER) {
				requestAppList();
			} else {
				requestRegi();
			}
		} else if (dialogId == DIALOG_ID_USE_AGREE) {
			// The answer is stored; agreeing first sends device info, whose reply opens the next
			// screen, while disagreeing opens it at once.
			if (button == BaseDialog.DIALOG_CONFIRM) {    // 동의
				Preferences.setUseAgree(mContext, true);
				requestDeviceInfo(true);
			} else if (button == BaseDialog.DIALOG_CANCEL) {    // 미동의
				Preferences.setUseAgree(mContext, false);
				startBookDownloadActivity();
			}
		} else if (dialogId == 992) {
			// Error 992 falls back to the normal saved-account layout, with voice guides.
			setLoginData(true);
		} else if (dialogId == 999) {
			// Clears the base class's mExitInBackground flag before leaving for the system Wi-Fi
			// settings.
			mExitInBackground = false;

			Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
			intent.putExtra("extra_prefs_show_button_bar", true);
			intent.putExtra("extra_prefs_set_next_text", "");
			intent.putExtra("extra_prefs_set_back_text", getString(R.string.string_common_close));

			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		// Dismisses the loading dialog and unregisters the logout receiver; removing mHandler's
		// queued messages drops replies still waiting to be handled.
		showProgressDialog(false);
		super.onDestroy();
		try {
			if (mFinishEventReceiver != null) {
				unregisterReceiver(mFinishEventReceiver);
				mFinishEventReceiver = null;
			}
		} catch (Exception e) {
			CommonUtil.sendLog(mContext, mLogger, e.fillInStackTrace().toString());
			e.printStackTrace();
		}

		overridePendingTransition(0, 0);

		if (mHandler != null)
			mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Plain network error notice without an id or dismiss listener, so closing it leaves the
	 * screen unchanged.
	 */
	public void showNetworkErrorPopup() {
		mMsgBox = new MessageBox(this, 0, getString(R.string.string_msg_can_not_connect));
		mMsgBox.setConfirmText(R.string.string_common_confirm);
		mMsgBox.show();
	}
}
