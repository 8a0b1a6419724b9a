/*
 * Base activity for the app's screens. On create it goes full-screen and immersive, routes the
 * media next and previous keys to the music volume, and registers three receivers: log-out, home
 * key and push message. onDestroy unregisters all three. setContentView applies the shared fonts
 * and layout sizing and wires up the title bar and settings buttons. Back presses go through a
 * dispatcher callback which, by default, needs two presses within an interval, writes a study log
 * and closes the task. On resume it may play a queued guide sound, compare the logged-in customer
 * with a content provider, verify the device login with the server through mHandler, and, after a
 * pause, send the user back to the matching title-paper screen.
 */
package com.zalravan.hssb.student.sbpremium.ui.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.zalravan.hssb.student.sbpremium.MediaButtonReceiver;
import com.zalravan.hssb.student.sbpremium.R;
import com.zalravan.hssb.student.sbpremium.ServiceCommon;
import com.zalravan.hssb.student.sbpremium.data.StudyData;
import com.zalravan.hssb.student.sbpremium.db.DatabaseUtil;
import com.zalravan.hssb.student.sbpremium.network.HttpJSONRequest;
import com.zalravan.hssb.student.sbpremium.ui.DictationTitlePaperActivity;
import com.zalravan.hssb.student.sbpremium.ui.ExamPreparingTitlePaperActivity;
import com.zalravan.hssb.student.sbpremium.ui.IntroActivity;
import com.zalravan.hssb.student.sbpremium.ui.MovieReviewTitlePaperActivity;
import com.zalravan.hssb.student.sbpremium.ui.NewSettingActivity;
import com.zalravan.hssb.student.sbpremium.ui.ReStudyTitlePaperActivity;
import com.zalravan.hssb.student.sbpremium.ui.SentenceTitlePaperActivity;
import com.zalravan.hssb.student.sbpremium.ui.SmartStudyTitlePaperActivity;
import com.zalravan.hssb.student.sbpremium.ui.WordTitlePaperActivity;
import com.zalravan.hssb.student.sbpremium.ui.control.TitleBar;
import com.zalravan.hssb.student.sbpremium.ui.popup.MessageBox;
import com.zalravan.hssb.student.sbpremium.util.CommonUtil;
import com.zalravan.hssb.student.sbpremium.util.Log4jHelper;
import com.zalravan.hssb.student.sbpremium.util.Preferences;
import com.zalravan.hssb.student.sbpremium.util.StudyDataUtil;
import com.zalravan.hssb.student.sbpremium.vanishing.VanishingTitlePaperActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the activity itself can be the listener for the title-bar
 * close button and the two setting image views; the base onClick acts only on the close button.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
	
	/**
	 * LogCat 출력 TAG
	 */
	private static			final String TAG = "BaseActivity";
	
	/**
	 * Log4j를 이용 Target
	 */
	protected				Logger mLogger = Log4jHelper.getLogger(getClass().getSimpleName());
	
	protected				List<String> mLogList = new ArrayList<>();
	
	/**
	 * 컨텍트 객체
	 */
	protected				Context mContext = null;
	
	/**
	 * zalravan font
	 */
	public static			Typeface mTypeface, mTypeface2;
	
	/**
	 * activity pause일때 true로 set -- goTitlePaperActivity()동작시 체크에 사용 
	 */
	protected 				boolean mIsActivityPause = false;
	
	/**
	 * onPause() -> onResume 체크 flag
	 */
	protected 				boolean mIsReStart = true;
	
	/**
	 * 백키 이벤트 허용 여부
	 */
	private 				boolean mIsCancelable = true;
	
	/**
	 * 타이틀바 indicator
	 */
	private 				TitleBar mIndicator = null;
	
	/**
	 * 백키를 이용한 종료 허용 여부
	 */
	private boolean 		mIsBackKeyDoublePress = true;
	
	protected				boolean mIsRequestEnd = true;
	
	/**
	 * 백키를 눌렀을 때 타임 체크
	 */
	private					long mPrevTime = 0;
	
	/**
	 * 백키 종료시 더블체크 인터벌
	 */
	private 				long mDoublePressInterval = 2000;
	
	/**
	 * 백그라운드로 진입시 APP 종료 여부
	 */
	protected 				boolean mExitInBackground = true;
	
	/**
	 * MessageBox 객체
	 */
	protected 				MessageBox mMsgBox = null;
	
	/**
	 * 가이드 플레이어
	 */
	protected 				MediaPlayer mGuidePlayer = null;
	
	/**
	 * 가이드 메시지 ID
	 */
	protected 				int mGuideMsg = 0;
	
	/**
	 * 연속 클릭 방지 체크
	 */
	protected boolean 		mIsProcess = false;

	/**
	 * Kept as fields so onDestroy can unregister the same media-button component that onCreate
	 * registered.
	 */
	private AudioManager 	mAudioManager;
	private ComponentName 	mRemoteControlResponder;
	
	/**
	 * variable for request to server 
	 */
	private static final int	REQUEST_ID_LOGIN = 100;
	/**
	 * Each ID is passed along with its HTTP request and comes back in msg.arg1, which mHandler
	 * switches on to tell a login reply from a deregistration reply.
	 */
	private static final int	REQUEST_ID_DEREGI = 101;
	
	/**
	 * finish action to other activity through instance intent.
	 */
	protected 				BroadcastReceiver mFinishEventReceiver = null;
	/**
	 * Created and registered by setHomeKeyEventReceiver during onCreate; onDestroy unregisters it
	 * and sets it to null.
	 */
	private 				BroadcastReceiver mHomeKeyEventReceiver = null;
	protected				SharedPreferences.OnSharedPreferenceChangeListener mSharedPrefChangeListener = null;
	/**
	 * Set to true by the home-key receiver and set back to false on every onResume.
	 */
	protected				boolean 		mIsHomeKey = false;
	/**
	 * Kept so the back callback can cancel the "press again" hint before closing the task.
	 */
	private Toast 			mToast = null;	
	/**
	 * Action shared by the three sendLogOutEvent methods and the receiver built in
	 * setLogOutReceiver. It is public so other classes can send or filter the same event.
	 */
	public 	static final	String 			ACTIVITY_LOG_OUT_EVENT = "ACTIVITY_LOG_OUT_EVENT_SBPREMIUM";
	
	/**
	 * flag for home key
	 */
	private static final String		SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String		SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
	/**
	 * Possible values of the "reason" extra on ACTION_CLOSE_SYSTEM_DIALOGS. The home-key receiver
	 * acts only on the home-key value; the recent-apps value matches a branch that does nothing.
	 */
	private static final String		SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
	
	/**
	 * set contentview
	 */
	@Override
	public void setContentView(int layoutResID) {
		// super runs first so the decor view already holds the inflated layout before the font and
		// size passes walk it and the findViewById lookups below run.
		super.setContentView(layoutResID);

		// Both typefaces are static, so they are loaded from assets once per process and shared by
		// every subclass instance after that.
		if(mTypeface == null) {
			mTypeface = Typeface.createFromAsset( getAssets(), "fonts/nanumsquareroundeb.ttf" );
		}
		if(mTypeface2 == null) {
			mTypeface2 = Typeface.createFromAsset( getAssets(), "fonts/nanumsquareroundb.ttf" );
		}

		// Both calls take the whole decor view, so every view in the new layout gets the global
		// font and the size adjustment.
		CommonUtil.setGlobalFont(this, getWindow().getDecorView());
		CommonUtil.setSizeLayout(this, getWindow().getDecorView());

		// May be null when the layout has no title bar; the setTitlebar and show/hide title-bar
		// helpers return early in that case.
		mIndicator = (TitleBar)findViewById( R.id.ganji_titlebar );
		// mContext is set here, not in onCreate, so it stays null until a subclass calls
		// setContentView. mHandler, singleProcessChecker and the message-box methods test it for
		// null.
		mContext = this;

		if(findViewById(R.id.titlebar_btn_setting_new) != null) {
			((ImageView)findViewById(R.id.titlebar_btn_setting_new)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// In review mode the new-settings button only shows a toast and does not open
					// the settings screen.
					if(ServiceCommon.IS_REVIEW) {
						Toast.makeText(
							mContext,
							"복습(Review)에서는 사용할 수 없는 메뉴입니다.",
							Toast.LENGTH_SHORT
						).show();
					}
					else {
						Intent i = new Intent(mContext, NewSettingActivity.class);
						startActivity(i);
					}
				}
			});
		}

		// This second settings entry opens the settings screen without the review-mode check.
		if(findViewById(R.id.iv_go_setting) != null) {
			((ImageView)findViewById(R.id.iv_go_setting)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(mContext, NewSettingActivity.class);
					startActivity(i);
				}
			});
		}

		// Both views are routed to this.onClick. Unless a subclass overrides onClick, clicks on
		// them fail the close-button id check and do nothing.
		if(findViewById(R.id.setting_result) != null) {
			((ImageView)findViewById(R.id.setting_result)).setOnClickListener(this);
		}

		if(findViewById(R.id.setting_base) != null) {
			((ImageView)findViewById(R.id.setting_base)).setOnClickListener(this);
		}

	}

	/**
	 * Screen diagonal in inches, from the pixel size divided by the physical dpi on each axis.
	 * Example: 1200x1920 px at 240 dpi gives 5 and 8 inches, and sqrt(25+64) ≈ 9.43.
	 */
	protected double getScreenInch() {
		double screenInch = 0;
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
	    int width = dm.widthPixels;
	    int height = dm.heightPixels;

	    float wi=(float)width/dm.xdpi;
	    float hi=(float)height/dm.ydpi;
	    double x = Math.pow(wi,2);
	    double y = Math.pow(hi,2);
	     
	    screenInch = Math.sqrt(x+y);
	    
	    Log.i("", "screen inch => " + screenInch);
	    
	    return screenInch;
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {	
		super.onBackPressed();
	}
	
	/**
	 * titlebar event received
	 */
	@Override
	public void onClick(View v) {
		// Only the title-bar close button finishes the activity; every other id returns.
		if( v.getId() != R.id.titlebar_btn_close ) {
			return;
		}
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The keep-screen-on flag is set for every device except those matched by isYS25Device.
		if(!CommonUtil.isYS25Device()) {
			keepScreen( true );
		}
		super.onCreate(savedInstanceState);
		// Passing this as the lifecycle owner means the callback runs only while the activity is
		// at least started, and it is removed when the activity is destroyed.
		getOnBackPressedDispatcher().addCallback(this, mBackPressedCallback);
		// The fullscreen window flag and applyImmersiveMode together hide the status and
		// navigation bars.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		applyImmersiveMode();

		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		
		// 미디어 버튼중 기능이 적용되도록 구동토록 함.
		mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		mRemoteControlResponder = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName() );
		// Sends hardware media-button events to the MediaButtonReceiver component; onDestroy
		// unregisters it with mRemoteControlResponder.
		mAudioManager.registerMediaButtonEventReceiver( mRemoteControlResponder );

		setMediaVolumeOnly();
		
		// Both receivers are registered as not exported on API 34 and above, so they get only
		// broadcasts from within the app.
		setLogOutReceiver();
		setHomeKeyEventReceiver();

		// From API 34 a context-registered receiver must state whether it is exported. The push
		// receiver is exported, and the PUSH_PERMISSION argument limits delivery to senders that
		// hold that permission.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			registerReceiver(mPushReceiver, new IntentFilter("com.zalravan.hssb.student.sbpremium.PUSH_MESSAGE"), PUSH_PERMISSION, null, Context.RECEIVER_EXPORTED);
			return;
		}
		else {
			registerReceiver(mPushReceiver, new IntentFilter("com.zalravan.hssb.student.sbpremium.PUSH_MESSAGE"), PUSH_PERMISSION, null);
		}
	}

	/**
	 * Back-press flow. If back is disabled by setCancelable(false), the press is ignored. In
	 * double-press mode, normal operation needs a second press within mDoublePressInterval; it
	 * then logs the study, clears the studying flag and calls finishAffinity. In experience or
	 * review mode the double press and log are skipped: the studying flag is still cleared, then
	 * default back handling runs.
	 */
	private final OnBackPressedCallback mBackPressedCallback = new OnBackPressedCallback(true) {
		@Override
		public void handleOnBackPressed() {

			// if back key is canceled.
			if(!mIsCancelable) {
				return;
			}

			if(mIsBackKeyDoublePress) {
				// if back key is double press event.
				if(!ServiceCommon.IS_EXP && !ServiceCommon.IS_REVIEW) {
					long now = System.currentTimeMillis();

					// The press counts as a first press when no time is stored yet or when the
					// last press is older than the interval. Example with 2000 ms: a press at
					// 10,000 stores the time; a press at 11,500 (1,500 later) goes on to exit; a
					// press at 12,500 instead (2,500 later) starts over as a first press.
					if( 0 >= mPrevTime || ( mDoublePressInterval < now - mPrevTime ) ) {
						// In contents-test mode the hint toast is not shown, but the time is still
						// recorded, so two presses are still needed.
						if(!ServiceCommon.IS_CONTENTS_TEST) {
							mToast = Toast.makeText(BaseActivity.this, getString(R.string.string_backkey_toast_message), Toast.LENGTH_SHORT);
							
							if(mToast != null) {
								mToast.show();
							}
						}

						mPrevTime = now;
						return;
					}

					if(!ServiceCommon.IS_EXP && !ServiceCommon.IS_CONTENTS_TEST) {
						StudyData sd = StudyData.getInstance();
						// Writes a study-log row for the current StudyData with status code "02"
						// before clearing it. Total audio minutes are multiplied by 60 to give
						// seconds, and the audio study time is divided by 1000.
						DatabaseUtil.getInstance(mContext).insertStudyLog(sd.mCustomerNo, sd.mProductNo, sd.mStudyUnitCode,
								sd.mStudyUnitNo, sd.mReStudyCnt, sd.mCurrentStatus, CommonUtil.getCurrentDateTime(), 0,
								sd.mAudioTotalMin * 60, sd.mAudioStudyTime / 1000, "02", 0, 0, 0, 0, 0, 0, 0);
						StudyData.clear();
					}
				}

				// 구동중인 콘텐츠(스터디)를 종료시키는 지점.
				cancelStudyingFlag();

				// Only normal operation closes every activity in the task here. Experience,
				// contents-test and review modes fall through to the default back handling below.
				if(!ServiceCommon.IS_EXP && !ServiceCommon.IS_CONTENTS_TEST && !ServiceCommon.IS_REVIEW) {
					if(mToast != null) {
						mToast.cancel();
					}
					finishAffinity();
					return;
				}
			}

			// Disabling the callback before re-dispatching lets the dispatcher pass the press to
			// the activity's default back handling instead of calling this callback again;
			// re-enabling it afterwards means the next press comes back here.
			setEnabled(false);
			getOnBackPressedDispatcher().onBackPressed();
			setEnabled(true);
		}
	};

	/**
	 * Hides the status and navigation bars. With BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, a swipe
	 * brings them back only for a moment.
	 */
	protected void applyImmersiveMode() {
		Window window = getWindow();
		WindowInsetsControllerCompat windowInsetsController = new WindowInsetsControllerCompat( window, window.getDecorView() );
		windowInsetsController.setSystemBarsBehavior( WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE );
		windowInsetsController.hide( WindowInsetsCompat.Type.systemBars() );
	}

	/**
	 * @category 단축키 처리 onKeyDown
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes key-down for media next and previous so the system does not act on them; the
		// volume change happens once, in onKeyUp.
		switch( keyCode ) {
			case KeyEvent.KEYCODE_MEDIA_NEXT:
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 미디어 다음/이전 키로 음량을 조절한다.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch( keyCode ) {
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				((AudioManager)getSystemService(Context.AUDIO_SERVICE)).adjustStreamVolume( AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
				return true;
			
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				((AudioManager)getSystemService(Context.AUDIO_SERVICE)).adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
				return true;
		}
		
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Applied again on every focus gain, because dialogs or other windows can bring the system
		// bars back.
		if(hasFocus) {
			applyImmersiveMode();
		}
	}

	/**
	 * onResume Activity
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// isEndApp is a process-wide flag. The first activity to resume while it is set and not
		// finishing clears it, shows the message and finishes itself.
		if(ServiceCommon.isEndApp) {
			if(!((Activity)this.mContext).isFinishing()) {
				Log.e("ss99km01", "ss99km01 isEndApp finish()");
				ServiceCommon.isEndApp = false;
				Toast.makeText(this.mContext, this.mContext.getString(R.string.string_msg_same_url_request), Toast.LENGTH_LONG).show();
				((Activity)this.mContext).finish();
			}
		}
		
		mIsHomeKey = false;
		
		// 가이드 메세지가 있는지 확인하고 있으면 재생.
		if(mGuideMsg > 0) {
			guidePlay( mGuideMsg );
			mGuideMsg = 0;
		}
		
		// In launcher mode, if isCustomerChange reports a different or missing customer, every
		// screen except the intro screen clears the study state, opens the intro screen and
		// finishes.
		if( ServiceCommon.IS_LAUNCHER ) {
			// 로그인한 고객번호와 동일한지 체크.
			if(isCustomerChange()) {
				if(!this.mContext.getClass().getName().contains("IntroActivity")) {
					// 현재 구동중인 스터디를 초기화하는 작업이 필요함.
					cancelStudyingFlag();
					StudyData.clear();
					startActivity(new Intent(this, IntroActivity.class));
					finish();
				}
			}
		}
		// The server login check runs only for screens whose class name contains one of these
		// fragments. The match is by substring, so every class with "TitlePaperActivity" in its
		// name is checked.
		if(	this.mContext.getClass().getName().contains("NewHomeActivity") ||
			this.mContext.getClass().getName().contains("StudyOutcomeActivity") ||
			this.mContext.getClass().getName().contains("TitlePaperActivity") ||
			this.mContext.getClass().getName().contains("NewFamilyAppActivity")){
			checkLogin();
		}
		
		// mIsActivityPause is false until the first onPause, so a fresh start does not redirect.
		// Any later resume sends the user to the title-paper screen that matches the current
		// activity.
		if( mIsActivityPause ) {
			mIsActivityPause = false;
			
			goTitlePaperActivity();
		}
	}
	
	/**
	 * Picks the title-paper screen by class-name substring, and the first match wins. Example: a
	 * resumed WordExamActivity clears the word result, starts WordTitlePaperActivity with
	 * MuteGuideMessage set to true, then finishes itself. The re-study branches send
	 * targetActivity 0, 1 or 2 for audio, word or sentence. An activity with no match returns
	 * without finishing.
	 */
	private void goTitlePaperActivity() {
		if(this.mContext.getClass().getName().contains("AudioReStudyActivity")) {
			startActivity(new Intent(this, ReStudyTitlePaperActivity.class).putExtra("MuteGuideMessage", true).putExtra("targetActivity", 0));
		}
		else if(this.mContext.getClass().getName().contains("WordReStudyActivity")) {
			StudyDataUtil.clearReviewWordResult();
			
			startActivity(new Intent(this, ReStudyTitlePaperActivity.class).putExtra("MuteGuideMessage", true).putExtra("targetActivity", 1));
		}
		else if(this.mContext.getClass().getName().contains("SentenceReStudyActivity")) {
			StudyDataUtil.clearReviewSentenceResult();
			
			startActivity(new Intent(this, ReStudyTitlePaperActivity.class).putExtra("MuteGuideMessage", true).putExtra("targetActivity", 2));
		}
		else if(this.mContext.getClass().getName().contains("SmartStudyActivity")) {
			startActivity(new Intent(this.mContext, SmartStudyTitlePaperActivity.class).putExtra("MuteGuideMessage", true));
		}		
		else if(this.mContext.getClass().getName().contains("ExamPreparingActivity")) {
			startActivity(new Intent(this, ExamPreparingTitlePaperActivity.class).putExtra("MuteGuideMessage", true));
		}
		else if(this.mContext.getClass().getName().contains("WordExamActivity")) {
			StudyDataUtil.clearWordResult();
			
			startActivity(new Intent(this, WordTitlePaperActivity.class).putExtra("MuteGuideMessage", true));
		}
		else if(this.mContext.getClass().getName().contains("SentenceExamActivity")) {
			StudyDataUtil.clearSentenceResult();
			
			startActivity(new Intent(this, SentenceTitlePaperActivity.class).putExtra("MuteGuideMessage", true));
		}
		else if(this.mContext.getClass().getName().contains("VanishingExamActivity")) {
			StudyDataUtil.clearVanishingResult();

			startActivity(new Intent(this, VanishingTitlePaperActivity.class).putExtra("MuteGuideMessage", true));
		}
		else if(this.mContext.getClass().getName().contains("DictationActivity")) {
			startActivity(new Intent(this.mContext, DictationTitlePaperActivity.class).putExtra("MuteGuideMessage", true));
		}
		else if(this.mContext.getClass().getName().contains("MovieReviewActivity")) {
			startActivity(new Intent(this, MovieReviewTitlePaperActivity.class).putExtra("MuteGuideMessage", true));
		}
		else {
			return;
		}

		Log.d("ss99km01", "ss99km01 " + this.mContext.getClass().getName() + " finish()");

		finish();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// onPause sets mIsReStart to true and onUserLeaveHint sets it to false; mIsActivityPause
		// is what onResume reads to trigger goTitlePaperActivity.
		mIsReStart = true;
		mIsActivityPause = true;
		
	}
	
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		Log.i(TAG, this.getClass().getSimpleName() + " onUserLeaveHint()");

		mIsReStart = false;
	}
	
	/**
	 * Asks the login content provider for its customer. Returns false when the call throws or
	 * returns a null bundle. Returns true when the provider's customer number is 0 or less, or
	 * positive but different from the stored one. Example: provider 1234 and stored 1234 gives
	 * false; provider 0 gives true.
	 */
	public boolean isCustomerChange() {
		Uri uri = Uri.parse("content://com.zalravan.hssb.login/sbm_customer_login");
		Bundle bundle = null;
		boolean isChanged = false;
		try {
			bundle = getContentResolver().call(uri, "getCustomer()", null, null);
		} catch(Exception e) {
			CommonUtil.sendLog(mContext, mLogger, e.fillInStackTrace().toString());
			
			e.printStackTrace();
		}
		
		if(bundle != null) {
			if(bundle.getInt("mCustomerNo") > 0) {
				if(bundle.getInt("mCustomerNo") != Preferences.getCustomerNo(this)) {
					isChanged = true;
				}
			} else {
				isChanged = true;
			}
		}
		return isChanged;
	}
	
	/**
	 * 서비스 서버에 로그인을 요청하여 등록된 기기인지 확인한다.
	 */
	private void checkLogin() {
		// The request is sent only when a network is available; the reply comes to mHandler tagged
		// with REQUEST_ID_LOGIN.
		if(CommonUtil.isAvailableNetwork(this, false)) {
			new HttpJSONRequest(mContext).requestLogin(mHandler,
					ServiceCommon.CUSTOMER_ID,
					ServiceCommon.CUSTOMER_PW,
					REQUEST_ID_LOGIN);
		}
	}
	
	/**
	 * A box that is still showing is dismissed first, so only one message box is on screen.
	 * Closing this box deletes the local customer record, clears study data, closes the database
	 * and broadcasts the log-out event, which makes every activity whose receiver is registered
	 * call finishAffinity.
	 */
	public void showErrorMessageBox() {
		if(mMsgBox != null) {
			if(mMsgBox.isShowing()) {
				mMsgBox.dismiss();
			}
		}

		mMsgBox = new MessageBox( this, 0, R.string.string_msg_unregistered_device);
		mMsgBox.setConfirmText(R.string.string_common_confirm);
		mMsgBox.setOnDialogDismissListener( new BaseDialog.OnDialogDismissListener() {
			@Override
			public void onDialogDismiss( int dialogResult, int dialogId ) {
				DatabaseUtil.getInstance( mContext ).deleteCustomer( ServiceCommon.CUSTOMER_NO );
				StudyData.clear();
				DatabaseUtil.closeInstance();

				//로그아웃시도...
				sendLogOutEvent2();
			}
		} );
		
		if(mContext != null) {
			mMsgBox.show();
		}
	}

	/**
	 * Same flow as showErrorMessageBox, with a message chosen by the caller, but the local
	 * customer record is kept.
	 */
	public void showInvalidDeviceMessageBox(int str_id) {
		if(mMsgBox != null) {
			if(mMsgBox.isShowing()) {
				mMsgBox.dismiss();
			}
		}

		mMsgBox = new MessageBox( this, 0, str_id);
		mMsgBox.setConfirmText(R.string.string_common_confirm);
		mMsgBox.setOnDialogDismissListener( new BaseDialog.OnDialogDismissListener() {
			@Override
			public void onDialogDismiss( int dialogResult, int dialogId ) {
				StudyData.clear();
				DatabaseUtil.closeInstance();

				//로그아웃시도...
				sendLogOutEvent2();
			}
		} );

		if(mContext != null) {
			mMsgBox.show();
		}
	}


	private void requestDeleteUser() {
		// The reply is handled in mHandler's REQUEST_ID_DEREGI branch, which deletes the local
		// customer, clears study data and broadcasts log-out.
		if(CommonUtil.isAvailableNetwork(mContext)) {
			new HttpJSONRequest(mContext).requestDeRegi(mHandler,
					ServiceCommon.CUSTOMER_NO,
					REQUEST_ID_DEREGI);
		}
	}
	
	/**
	 * Receives HTTP results on the main thread. msg.what gives success or failure and msg.arg1
	 * gives the request ID. Failures are ignored.
	 */
	public Handler mHandler = new Handler() {

		/**
		 * 서비스 서버로부터 데이터를 수신
		 */
		@Override
		public void handleMessage(Message msg) {
			// mContext is null after onDestroy, so a reply that arrives late is dropped.
			if(mContext == null) {
				return;
			}
			
			switch( msg.what ) {
				case HttpJSONRequest.RESULT_OK :
					switch( msg.arg1 ) {
						case REQUEST_ID_LOGIN :
							try {
								JSONObject jsonObject = (JSONObject)msg.obj;
								// out2 decides the outcome: -6 or -5 shows the error box, any
								// other value except 1 shows the invalid-device box, and 1 goes on
								// to the device-id check. A JSON parse error is only printed.
								int res = jsonObject.getInt("out2");
								if(res == -6) {
									showErrorMessageBox();
								} else if(res == -5) {
									showErrorMessageBox();
								} else if(res != 1) {
									showInvalidDeviceMessageBox(R.string.string_msg_invalid_device);
								} else {
									jsonObject = jsonObject.getJSONArray("out1").getJSONObject(0);
									String udid = jsonObject.getString("udid");

									// The udid of the first out1 element must be non-empty and
									// equal to this device's id; otherwise the error box runs the
									// log-out flow. Example: out2 = 1 with a matching udid shows
									// nothing.
									if(!udid.equals(CommonUtil.getDeviceId(mContext)) || udid.isEmpty()) {
										showErrorMessageBox();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							break;


						case REQUEST_ID_DEREGI :
							DatabaseUtil.getInstance(mContext).deleteCustomer(ServiceCommon.CUSTOMER_NO);
							StudyData.clear();
							sendLogOutEvent2();
							break;

						default :
							break;
					}
					break;


				case HttpJSONRequest.RESULT_FAIL :
					break;

				default :
					super.handleMessage(msg);
					break;
			}
		}
	};
	
	/**
	 * 화면 유지/해제
	 * @param flag
	 */
	protected void keepScreen( boolean flag ) {
		// Sets the keep-screen-on flag on the content frame, so it applies while that view is
		// shown.
		View view = findViewById(android.R.id.content);
		view.setKeepScreenOn( flag );
	}
	
	/**
	 * wifi lisetener 생성
	 */
	protected void setPreferencesCallback() {
		// Does nothing if a listener is already set, so repeated calls do not register it twice.
		if(mSharedPrefChangeListener != null) {
			return;
		}
		
		mSharedPrefChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
				if( key == null ) {
					return;
				}
				
				// Only changes to the Wi-Fi level or network type update the title-bar signal
				// icon; other keys, and a null key, are ignored.
				if( "WifiLevel".equals( key ) || "NetworkType".equals( key ) ) {
					mIndicator.setSensitiveIcon( true, Preferences.getWifiSignalLevel( sp ) );
				}
				
				
			}
		};
		
		SharedPreferences pref = Preferences.getPref(this);
		if( pref != null ) {
			pref.registerOnSharedPreferenceChangeListener( mSharedPrefChangeListener );
			
			// for making shared prefence value set.
			mSharedPrefChangeListener.onSharedPreferenceChanged( pref, "WifiLevel" );
			mSharedPrefChangeListener.onSharedPreferenceChanged( pref, "NetworkType" );
		}
		
		mIndicator.reflectChangeStatus();
	}
	
	/**
	 * wifi listener 해제
	 */
	protected void unsetPreferencesCallback() {
		// The listener is cleared only after it is unregistered from the preferences, so a later
		// setPreferencesCallback can register a new one.
		if( mSharedPrefChangeListener != null ) {
			SharedPreferences pref = Preferences.getPref( this );
			
			if( pref != null ) {
				pref.unregisterOnSharedPreferenceChangeListener( mSharedPrefChangeListener );
				mSharedPrefChangeListener = null;
			}
		}
	}
	
	/**
	 * Activity가 종료되면 해당 메서드가 호출된다.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		
		mHandler.removeMessages( 4545 );
		
		// Pairs with the media-button registration in onCreate.
		mAudioManager.unregisterMediaButtonEventReceiver( mRemoteControlResponder );
		
		unsetPreferencesCallback();
		
		if(mContext != null) {
			mContext = null;
		}
		
		// unregisterReceiver throws if a receiver is not registered, so the calls are wrapped; one
		// exception skips the remaining calls in this block.
		try {
			if(mFinishEventReceiver != null) {
				unregisterReceiver(mFinishEventReceiver);
				mFinishEventReceiver = null;
			}
			
			if(mHomeKeyEventReceiver != null) {
				unregisterReceiver(mHomeKeyEventReceiver);
				mHomeKeyEventReceiver = null;
			}

			unregisterReceiver(mPushReceiver);
		} catch(Exception e) {
			CommonUtil.sendLog(mContext, mLogger, e.fillInStackTrace().toString());
			
			e.printStackTrace();
		}
		
		// Only a box that is still showing is dismissed and cleared here.
		if(isShowingMsgBox()) {
			mMsgBox.dismiss();
			mMsgBox.setOnDialogDismissListener( null );
			mMsgBox = null;
		}
		
		// 가이드 플레이어 종료
		guideStop();
	}
	
	private void setHomeKeyEventReceiver() {
		mHomeKeyEventReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Reacts only when the system-dialog close reason is the home key. It writes a
				// study-log row with status code "03" and sets mIsHomeKey; the recent-apps reason
				// is ignored.
				if(action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
					String reason = intent.getStringExtra( SYSTEM_DIALOG_REASON_KEY );
					if(reason != null) {
						if(reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
							StudyData sd = StudyData.getInstance();
							DatabaseUtil.getInstance(mContext).insertStudyLog(sd.mCustomerNo, sd.mProductNo, sd.mStudyUnitCode,
									sd.mStudyUnitNo, sd.mReStudyCnt, sd.mCurrentStatus, CommonUtil.getCurrentDateTime(), 0,
									sd.mAudioTotalMin * 60, sd.mAudioStudyTime / 1000, "03", 0, 0, 0, 0, 0, 0, 0);
							mIsHomeKey = true;
						} else if(reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
								
						}
					}
				}
			}
			
		};

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS), Context.RECEIVER_NOT_EXPORTED);
			return;
		}
		else {
			registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		}
	}
	
	protected void setLogOutReceiver() {
		mFinishEventReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Any log-out event closes this activity's task with finishAffinity. The
				// "finishall" extra is not read here, so the three sendLogOutEvent methods have
				// the same effect on this receiver.
				if(intent.getAction().equalsIgnoreCase(ACTIVITY_LOG_OUT_EVENT)) {
					
					finishAffinity();
				}
			}
		};

		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			registerReceiver(mFinishEventReceiver, new IntentFilter(ACTIVITY_LOG_OUT_EVENT), Context.RECEIVER_NOT_EXPORTED);
			return;
		}
		else {
			registerReceiver(mFinishEventReceiver, new IntentFilter(ACTIVITY_LOG_OUT_EVENT));
		}
	}
	protected void sendLogOutEvent() {
		Intent intent = new Intent(ACTIVITY_LOG_OUT_EVENT);
		// On API 34 and above the intent is limited to this package so it reaches the receiver
		// registered as not exported.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			intent.setPackage(mContext.getPackageName());
		}
		sendBroadcast(intent);
	}
	
	protected void sendLogOutEvent2() {
		Intent intent = new Intent(ACTIVITY_LOG_OUT_EVENT);
		intent.putExtra("finishall", true);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			intent.setPackage(mContext.getPackageName());
		}
		sendBroadcast(intent);
	}

	public void sendLogOutEvent3() {
		Intent intent = new Intent(ACTIVITY_LOG_OUT_EVENT);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			intent.setPackage(mContext.getPackageName());
		}
		sendBroadcast(intent);
	}

	/** 메시지 박스 출력여부 */
	public boolean isShowingMsgBox() {
		// True only when a box exists and is currently showing.
		if( mMsgBox != null && mMsgBox.isShowing() ) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * @category 연속클릭방지 체크
	 * @return		true : 연속 클릭임 / false : 클릭 가능함.
	 */
	protected boolean singleProcessChecker() {
		// Returns true to block while a 500 ms window is open. Example: a click at 0 ms returns
		// false and opens the window; a click at 300 ms returns true; the timer thread clears the
		// flag at 500 ms. Each call that opens a window creates a new Timer.
		if(mIsProcess) {
			return true;
		}
		
		// Before setContentView or after onDestroy, mContext is null, so every click is blocked.
		if(mContext == null) {
			return true;
		}

		mIsProcess = true;
		
		TimerTask tt = new TimerTask() {
			@Override
			public void run() {
				mIsProcess = false;
			}
		};
		
		new Timer().schedule(tt, 500);
		
		tt = null;
		
		return false;
	}

	/**
	 * @category 연속실행 방지 해제 메서드
	 */
	private void cancelStudyingFlag() {
		try {
			// The studying preference is cleared on a new thread, so the caller does not wait for
			// the write.
			new Thread( new Runnable() {
				@Override
				public void run() {
					Preferences.setStudying( BaseActivity.this, false );
				}
			} ).start();
		} catch( Exception e ) {
			CommonUtil.sendLog(mContext, mLogger, e.fillInStackTrace().toString());
			
			e.printStackTrace();
		}
	}
	
	/**
	 * 별도로 Media Volume 키로 제어하기 위해 구동
	 */
	protected void setMediaVolumeOnly() {
		// While this activity is in front, the hardware volume keys change the music stream
		// instead of the ringer.
		setVolumeControlStream( AudioManager.STREAM_MUSIC );
	}
	
	/**
	 * @category		가이드 플레이어 재생 (리소스를 이용)
	 * @param res
	 */
	protected void guidePlay(int res) {
		// Any player already running is stopped and released first, so only one guide sound plays
		// at a time. MediaPlayer.create returns null on failure, and then nothing plays.
		if(mGuidePlayer != null) {
			guideStop();
		}
		
		mGuidePlayer = MediaPlayer.create(getBaseContext(), res);
		
		if(mGuidePlayer != null) {
			mGuidePlayer.start();
		}
	}
	
	/**
	 * @description		가이드 플레이여 재생 + 재생완료 리스너 (리소스를 이용)
	 * @param res
	 * @param listener
	 */
	protected void guidePlay(int res, MediaPlayer.OnCompletionListener listener) {
		if(mGuidePlayer != null) {
			guideStop();
		}
		

		// Same as guidePlay(int). The completion listener is attached before start, so it fires
		// when this sound ends.
		mGuidePlayer = MediaPlayer.create(getBaseContext(), res);
		
		if(mGuidePlayer != null) {
			mGuidePlayer.setOnCompletionListener(listener);
			mGuidePlayer.start();
		}
	}
	
	/**
	 * @category		가이드 플레이어 정지/해제 
	 */
	protected void guideStop() {
		if(mGuidePlayer == null) {
			return;
		}
		
		// stop is called only while playing. release always runs, and the field is set to null so
		// the next guidePlay creates a fresh player.
		if(mGuidePlayer.isPlaying()) {
			mGuidePlayer.stop();
		}
		
		mGuidePlayer.release();
		mGuidePlayer = null;
	}
	
	/**
	 * @category	가이드 메세지 지정
	 * @param res
	 */
	protected void setGuideMsg(int res) {
		// The sound is not played now: the next onResume plays it and then resets the value to 0,
		// and 0 means nothing is queued.
		mGuideMsg = res;
	}
	
	@Override
	public void finish() {
		// Sets the exit animation before the activity finishes.
		overridePendingTransition( 0, R.anim.slide_in_right);
		
		super.finish();
	}
	

	/**
	 * @description		BaseActivity를 상속받는 클래스에서 onBackPressed() 동작을 허용 또는 막을 경우 사용.
	 * @param flag
	 */
	protected void setCancelable(boolean flag) {
		// With false, handleOnBackPressed returns at once, so back does nothing at all.
		mIsCancelable = flag;
	}
	
	/**
	 * @description		백키 연속 두번 눌러할 경우에 사용.
	 * @param flag
	 */
	protected void setBackKeyDoublePress( boolean flag ) {
		// With false, the double press, study log and finishAffinity are skipped, and back falls
		// through to the default handling, which finishes only this activity.
		mIsBackKeyDoublePress = flag;
	}
	
	protected void setDoublePressInterval( long interval ) {
		// Maximum gap in milliseconds between two back presses that still counts as a double
		// press; the default is 2000. Example: with 3000, presses 2.5 s apart exit.
		mDoublePressInterval = interval;
	}
	
	/**
	 * transfer right keycode for remote control.
	 * 
	 * @param keyCode
	 * @return
	 */
	protected int getCorrectKeyCode( int keyCode ) {
		// On devices matched by isQ7Device, an unknown key code is treated as media fast-forward;
		// every other code is returned unchanged.
		if(CommonUtil.isQ7Device() && keyCode == KeyEvent.KEYCODE_UNKNOWN) {
			return KeyEvent.KEYCODE_MEDIA_FAST_FORWARD;
		} else {
			return keyCode;
		}
	}
	
	/** A push message is taken only from a sender holding this signature permission (the manifest's). */
	public static final String PUSH_PERMISSION = "com.zalravan.hssb.student.sbpremium.permission.PUSH_MESSAGE";

	/**
	 * @category 	메시지 박스 동작.
	 */
	private BroadcastReceiver mPushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Shows the "message" extra in a new message box. abortBroadcast stops lower-priority
			// receivers from getting the broadcast when it is sent as an ordered broadcast.
			if(intent.getAction().equals("com.zalravan.hssb.student.sbpremium.PUSH_MESSAGE")) {
				String result = intent.getStringExtra("message");
				mMsgBox = new MessageBox(context, 0, result);
				mMsgBox.setConfirmText(R.string.string_common_confirm);
				mMsgBox.show();
				
				abortBroadcast();	
			}
		}
	};
	
	public void setTitlebarText( String msg )
	{
		// A missing title bar or a null text leaves the title unchanged.
		if(mIndicator == null) { return; }
		if(msg == null) { return; }
		mIndicator.setTitle( msg );
	}

	public void setTitlebarCategory(String category) {

	}

	public void showTitlebarHomeMenu( View.OnClickListener listener ) {
		if( mIndicator == null ) { return; }
		mIndicator.showHomeButton( true, listener );
	}
	
	public void showTitlebarHomeMenu(  ) {
		if( mIndicator == null ) { return; }
		mIndicator.showHomeButton( true, null );
	}
	
	public void showTitlebarSettingMenu( View.OnClickListener listener ) {
		if(mIndicator == null) { return; }
		mIndicator.showSettingButton( true, listener );
	}

	public void showTitlebarSettingMenu( ) {
		if(mIndicator == null) { return; }
		mIndicator.showSettingButton( true, null );
	}

	public void hideTitlebarSettingMenu( ) {
		if(mIndicator == null) { return; }
		mIndicator.showSettingButton( false, null );
	}

	public void showTitlebarCloseMenu( ) {
		if(mIndicator == null) { return; }
		// Uses this activity as the listener, so the close button goes to the base onClick and
		// finishes the activity.
		mIndicator.showCloseButton( true, this );
	}
	
	public void showTitlebarCloseMenu( View.OnClickListener listener ) {
		if(mIndicator == null) { return; }
		mIndicator.showCloseButton( true, listener );
	}

	public void showUserName( ) {

	}
	/**
	 * @description		핸드폰에 사설 4스킬 어플이 존재하는지 체크하는 부분과,
	 * 					실행하는 부분
	 */
	protected void start4SkillLogin( ) {
		// If the package is installed, its launcher component is started in a new task with the
		// customer number, name, id and password as extras. A missing launch intent shows a
		// failure toast; a missing package shows a message box that asks the user to install the
		// app.
		if( CommonUtil.checkInstalledPackage( this, "com.zalravan.fourskillbefly" ) ) {
			Intent addr = getPackageManager().getLaunchIntentForPackage( "com.zalravan.fourskillbefly" );
			if( addr != null ) {
				ComponentName cn = addr.getComponent();
				String classPath = cn.getClassName();
		        String packagePath = cn.getPackageName();
		        Intent mIntent = new Intent(Intent.ACTION_MAIN);
		        mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		        mIntent.setComponent(new ComponentName(packagePath, classPath));
		        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		        Bundle bundle = new Bundle();
				bundle.putInt("CustomerNo", ServiceCommon.CUSTOMER_NO);
				bundle.putString("CustomerName", ServiceCommon.CUSTOMER_NAME);
				bundle.putString("mId", ServiceCommon.CUSTOMER_ID);
				bundle.putString("mPassword", ServiceCommon.CUSTOMER_PW);
		        mIntent.putExtras(bundle);

		        startActivity(mIntent);
			} else {
				Toast.makeText(this, "윤선생평가 앱 구동에 실패하였습니다.", Toast.LENGTH_SHORT).show();
			}
		} else {
			mMsgBox = new MessageBox(this, 0, "윤선생평가 앱의 설치가 필요합니다.\n\n구글 플레이 스토어에서 '윤선생평가' 로\n검색하셔서 앱을 설치하여 주십시오.");
			mMsgBox.setConfirmText( R.string.string_common_confirm );
			mMsgBox.show();
		}
	}
	
	protected void startYoonivercityApp( ) {
		if(CommonUtil.checkInstalledPackage(this, "com.zalravan.yplanet")) {
			// The app is launched only when a customer number is set and the id and password are
			// non-empty; otherwise the call does nothing.
			if(ServiceCommon.CUSTOMER_NO != 0 && !"".equals(ServiceCommon.CUSTOMER_ID) && !"".equals(ServiceCommon.CUSTOMER_PW)) {
				Intent addr = getPackageManager().getLaunchIntentForPackage("com.zalravan.yplanet");
				ComponentName cn = addr.getComponent();
				String classPath = cn.getClassName();
				String packagePath = cn.getPackageName();
				Intent mIntent = new Intent(Intent.ACTION_MAIN);
				mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				mIntent.setComponent(new ComponentName(packagePath, classPath));
				// NEW_TASK together with CLEAR_TASK removes the target's existing task, so the app
				// always starts fresh with the extras below.
				mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				
				mIntent.putExtra("PKG", "com.zalravan.hssb.student.sbpremium");
				mIntent.putExtra("ID", ServiceCommon.CUSTOMER_ID);
				mIntent.putExtra("PWD", ServiceCommon.CUSTOMER_PW);
				mIntent.putExtra("MCODE", ServiceCommon.CUSTOMER_NO);
				startActivity(mIntent);
			}
		} else {
			mMsgBox = new MessageBox(this, 0, "Y-Planet 앱의 설치가 필요합니다.\n\n구글 플레이 스토어에서 'Y-Planet' 로\n검색하셔서 앱을 설치하여 주십시오.");
			mMsgBox.setConfirmText( R.string.string_common_confirm );
			mMsgBox.show();
		}
	}
}
