/*
 * Plays a list of dictation audio clips one at a time so the learner can listen and write each
 * sentence. It tracks which clips have been heard and moves to the next study step once all have
 * been heard and the learner confirms. onCreate copies the file paths from the shared StudyData
 * and sizes the progress bar. It then either starts at once (test mode) or first requests a server
 * time sync; readyStudy posts MSG_START_PLAY so startPlay runs a second later. prev, next and
 * startPlay share mCursor and mPlayer: each move releases the old player, marks the new item
 * heard, redraws the bar and prepares a new MediaPlayer, which starts in onPrepared. Finishing
 * runs showFinishConfirm, onDialogDismiss, onOk, a second sync, then goNextStatus; a ringing call
 * closes the screen.
 */
package com.zalravan.hssb.student.sbpremium.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalravan.hssb.student.sbpremium.R;
import com.zalravan.hssb.student.sbpremium.ServiceCommon;
import com.zalravan.hssb.student.sbpremium.data.StudyData;
import com.zalravan.hssb.student.sbpremium.network.HttpJSONRequest;
import com.zalravan.hssb.student.sbpremium.ui.base.BaseDialog;
import com.zalravan.hssb.student.sbpremium.ui.base.BaseStudyActivity;
import com.zalravan.hssb.student.sbpremium.ui.control.StepStatusBar;
import com.zalravan.hssb.student.sbpremium.ui.popup.MessageBox;
import com.zalravan.hssb.student.sbpremium.util.CommonUtil;
import com.zalravan.hssb.student.sbpremium.util.Log;
import com.zalravan.hssb.student.sbpremium.util.StudyDataUtil;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DictationActivity extends BaseStudyActivity
		implements View.OnClickListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnPreparedListener, BaseDialog.OnDialogDismissListener{

	/**
	 * Message code for mHandler; receiving it runs startPlay.
	 */
	public static final int MSG_START_PLAY = 128;

	private StepStatusBar mStepStatusBar = null;
	private ImageView mBtnPrev = null;
	private ImageView mBtnNext = null;
	private ImageView mBtnPlayPause = null;
	private TextView mTooltip = null;

	/**
	 * Index of the current item, kept in 0..mTotCnt-1 by the wrap-around in prev and next.
	 */
	private int mCursor = 0;
	private int mTotCnt = 0;
	/**
	 * Width of one progress segment in pixels, derived in onCreate from a fixed total width
	 * divided by the item count.
	 */
	private int mItemW = 0;
	private int mCursorW = 0;
	private int mMarginLeft = 0;
	private int mMarginRight = 0;
	/**
	 * Rows select the state (0 current, 1 already heard, 2 not yet heard); columns select the
	 * shape (0 first segment, 1 middle, 2 last).
	 */
	private final int [] [] mArrBG = new int [][] {
			{R.drawable.red_01,R.drawable.red_02,R.drawable.red_03} ,
			{R.drawable.blue_01,R.drawable.blue_02,R.drawable.blue_03} ,
			{R.drawable.white_01,R.drawable.white_02,R.drawable.white_03} ,
	};

	/**
	 * Per-item audio path plus heard flag, filled once in onCreate from the shared study data.
	 */
	private ArrayList<DictationInfo> mDictation = new ArrayList<>();

	private MediaPlayer mPlayer = null;
	private boolean mStarted = false;
	private AnimationDrawable mAnimationDrawable = null;

	/**
	 * At most one of these two is non-null, chosen by SDK level in onCreate and unregistered in
	 * onDestroy.
	 */
	private PhoneStateCheckListener phoneCheckListener = null;
	private TelephonyCallback telephonyCallback = null;

	LinearLayout mStudentNameLayout = null;
	TextView mTvStudentName = null;

	/**
	 * An index at or past the list size yields an empty path instead of throwing.
	 */
	private String getFileName(int index) {
		if(mDictation != null && index < mDictation.size())	{
			return mDictation.get(index).fileName;
		}
		return "";
	}
	
	private boolean getWasStudy(int index) {
		if(mDictation != null && index < mDictation.size())	{
			return mDictation.get(index).wasStudy;
		}
		return false;
	}
	
	private void setWasStudy(int index) {
		if(mDictation != null && index < mDictation.size())	{
			mDictation.get(index).wasStudy = true;
		}
	}
	
	/**
	 * True only when every item's wasStudy flag is set; startPlay sets the flag, so this turns
	 * true once each item has been visited.
	 */
	private boolean isFinishedStudy() {
		if(mDictation == null)	{
			return false;
		}
		
		for(DictationInfo info : mDictation)	{
			if(!info.wasStudy)	{
				return false;
			}
		}
		return true;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dictation);
		
		// 공통부
		mStudyData = StudyData.getInstance();

		// On missing or empty data a toast is shown and setup stops here, so the division by
		// mTotCnt further down never runs with zero.
		if(!checkValidStudyData())	{
			return;
		}
		
		mTotCnt = mStudyData.mDictation.size();
		for(int i = 0; i < mStudyData.mDictation.size(); i++) {
			mDictation.add(new DictationInfo(mStudyData.mDictation.get(i)));
		}
		
		TextView tvStepName = (TextView) findViewById(R.id.status_name);
		tvStepName.setText("Dictation");

		TextView tvStepDetailName = (TextView) findViewById(R.id.status_detail_name);
		tvStepDetailName.setText("문장을 잘 듣고 받아 써 보세요.");		
		
		ImageView speaker = (ImageView) findViewById(R.id.dictation_speaker);
		// The cast requires the speaker image's drawable to be an AnimationDrawable.
		mAnimationDrawable = (AnimationDrawable) speaker.getDrawable();
		
		mAnimationDrawable.start();
		
		showTitlebarSettingMenu(this);
		
		setPreferencesCallback();
		
		TextView tvQuestionCount = (TextView) findViewById(R.id.dictation_study_question_count_text);
		// Starts at "1/N" because mCursor begins at 0.
		tvQuestionCount.setText("1/" + mTotCnt);
		
		mStepStatusBar = (StepStatusBar) findViewById(R.id.setp_statusbar);
		if (mStepStatusBar != null) {
			mStepStatusBar.setHighlights(64);
		}
		
		mBtnPrev = (ImageView)findViewById(R.id.btn_prev);
		mBtnPrev.setOnClickListener(this);
		mBtnNext = (ImageView)findViewById(R.id.btn_next);
		mBtnNext.setOnClickListener(this);
		mBtnPlayPause = (ImageView)findViewById(R.id.btn_play_pause);
		mBtnPlayPause.setOnClickListener(this);
		
		mTooltip = (TextView)findViewById(R.id.tooltip_text);
		mTooltip.setVisibility(View.INVISIBLE);
		mTooltip.setText("종료하시려면 다음 버튼을 누르세요.");

		// 레이아웃이 배치되고 나서 실행
		mBtnNext.post(() -> {

			int[] location = new int[2];

			// 뷰의 위치 가져오기
			mBtnNext.getLocationInWindow(location);

			// x 좌표와 y 좌표
			int x = location[0];
			int y = location[1];

			// Move tooltip text_view
			mTooltip.measure(0, 0);
			// measure(0, 0) passes unspecified size specs, so the measured heights are the views'
			// natural content heights.
			mBtnNext.measure(0, 0);
			int textViewHeight = mTooltip.getMeasuredHeight();
			int buttonHeight = mBtnNext.getMeasuredHeight();

			// Puts the tooltip 16px left of the next button. On large screens it is raised by
			// twice the button height; otherwise by twice its own height plus 60px, e.g. button y
			// 800 with a 30px tooltip gives 680.
			float desX = x - 16;
			float desY = CommonUtil.isLargerThan9Inches(DictationActivity.this) ? y - (buttonHeight * 2) : y - (textViewHeight * 2) - 60;
			mTooltip.setX(desX);
			mTooltip.setY(desY);
		});

		mCursorW = getResources().getDimensionPixelSize(R.dimen.dimen_50);
		int gabX = getResources().getDimensionPixelSize(R.dimen.dimen_552);
		// Integer division drops the remainder, e.g. 552px over 5 items gives 110. The margin is
		// then 50-110 = -60, so both sides get -30. For an odd margin such as -61, Java gives
		// -61/2 = -30 and -61%2 = -1, so the right side gets -31 and the two sides still sum to
		// the margin.
		mItemW = gabX / mTotCnt;

		int margin = mCursorW - mItemW;
		mMarginLeft = mMarginRight = margin / 2;
		if(margin % 2 != 0)	{
			mMarginRight += (margin % 2);
		}

		// Draws item 0 as current before it is marked heard; startPlay marks it when playback
		// begins.
		setCursor(mCursor, mTotCnt);
		// 게시보드 진입과 동시에 READY 상태로 변경
		if(ServiceCommon.IS_CONTENTS_TEST) {
			readyStudy();
		} else {
			requestServerTimeSync(1001);
		}

		// Crashlytics
		FirebaseCrashlytics.getInstance().log(getString(R.string.string_crash_DictationActivity));

		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// API 31 and later use a TelephonyCallback on the main executor; older versions use
		// PhoneStateListener. Both send RINGING to callAction.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			telephonyCallback = new CallStateListener();
			telephonyManager.registerTelephonyCallback( DictationActivity.this.getMainExecutor(), telephonyCallback);
		} else {
			phoneCheckListener = new PhoneStateCheckListener(DictationActivity.this);
			telephonyManager.listen(phoneCheckListener, PhoneStateListener.LISTEN_CALL_STATE);
		}

		mStudentNameLayout = (LinearLayout) findViewById(R.id.student_name_layout);
		mTvStudentName = (TextView) findViewById(R.id.tv_student_name);
		initStudentName();
	}

	/**
	 * Builds "Hi, <name>!" with only the name coloured, and makes the layout visible only when a
	 * non-empty name and both views exist.
	 */
	private void initStudentName() {
		String name = ServiceCommon.CUSTOMER_NAME;
		if (name != null && ! name.isEmpty() && mStudentNameLayout != null && mTvStudentName != null) {
			mStudentNameLayout.setVisibility(View.VISIBLE);
			String hiName = "Hi, ";
			String greeting = "!";

			// 전체 문자열을 만들고
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			ssb.append(hiName);

			// 이름 부분만 강조
			SpannableStringBuilder nameSpan = new SpannableStringBuilder(name);
			nameSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#00b3c0")), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//글자색
			ssb.append(nameSpan);
			ssb.append(greeting);

			mTvStudentName.setText(ssb);
		}
	}

	/**
	 * Closes the screen when a call rings, first reopening the title paper activity with its guide
	 * message muted if mIsReStart is set. The isFinishing check stops repeated ringing events from
	 * doing this twice.
	 */
	public void callAction() {
		if(!isFinishing()) {
			if (mIsReStart) {
				Intent intent  = new Intent(mContext, DictationTitlePaperActivity.class).putExtra("MuteGuideMessage", true);
				startActivity(intent);
			}
			finish();
		}
	}

	/**
	 * mIsRequestEnd lets only one request run at a time: it is cleared before sending and restored
	 * by mNetworkHandler on both success and failure, and calls made meanwhile are dropped. gubun
	 * comes back as msg.arg1 and selects the entry flow (1001) or the exit flow (1002).
	 */
	private void requestServerTimeSync(int gubun) {
		if (mIsRequestEnd) {
			mIsRequestEnd = false;
			HttpJSONRequest request = new HttpJSONRequest(mContext);
			request.requestServerTimeSync(mNetworkHandler, gubun);
		}
	}

	/**
	 * Records status S51 and schedules the first playback one second later. Any playerEnd call in
	 * that second, such as from onPause, clears mHandler and cancels it.
	 */
	private void readyStudy() {
		StudyDataUtil.setCurrentStudyStatus(this, "S51");
		mStarted = true;
		mHandler.sendEmptyMessageDelayed(MSG_START_PLAY, 1000);
	}

	/**
	 * Two passes: cursor icons in step_icon_list, then coloured segments in step_progress_list.
	 * Each loop also stops at the real child count, so items beyond the views in the layout are
	 * not drawn.
	 */
	public void setCursor(int pos, int count) {
		LinearLayout stepProgressList = (LinearLayout) findViewById(R.id.step_icon_list);
		int stepIconCount = stepProgressList.getChildCount();
		for(int i = 0; i < count; i++) {
			// 실제 진행 개수에 block 개수를 맞춤
			if(i >= stepIconCount) {
				break;
			}
			
			ImageView cursor = (ImageView) stepProgressList.getChildAt(i);
			if (cursor != null) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cursor.getLayoutParams();

				// Negating the derived margins makes icon width plus margins equal mItemW, e.g. 50
				// + 30 + 30 = 110, so each cursor lines up over its segment. The outer edges of
				// the first and last icons keep zero margin.
				params.leftMargin = (i == 0) ? 0 : -mMarginLeft;
				params.rightMargin = (i == count - 1) ? 0 : -mMarginRight;
				cursor.setLayoutParams(params);
				if(i == pos) {
					cursor.setVisibility(View.VISIBLE);
				}
				else {
					cursor.setVisibility(View.INVISIBLE);
				}
			}
		}
		
		LinearLayout listView = (LinearLayout) findViewById(R.id.step_progress_list);
		int progressIconCount = listView.getChildCount();
		for(int i = 0; i < count; i++) {
			// 실제 진행 개수에 block 개수를 맞춤
			if(i >= progressIconCount) {
				break;
			}
			
			TextView textView = (TextView) listView.getChildAt(i);
			if (textView != null) {
				// The current item takes priority over the heard state; everything else uses row
				// 2.
				int bgIdx = 2;
				if(i == pos) {
					// 0:빨강
					bgIdx = 0;
				}
				else if(getWasStudy(i)) {
					// 1:파랑
					bgIdx = 1;
				}

				// The shape uses mTotCnt while the loop uses count; every caller passes mTotCnt.
				// With three items this gives first, middle and last caps; a single item gets the
				// first cap.
				int resId = (i == 0) ? mArrBG[bgIdx][0] : (i == mTotCnt - 1) ? mArrBG[bgIdx][2] : mArrBG[bgIdx][1];
				textView.setBackgroundResource(resId);
				
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
				params.width = mItemW;
				textView.setLayoutParams(params);
				textView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Media keys only show the pressed state on key down; the action runs on key up. These keys
	 * return false without reaching super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		keyCode = getCorrectKeyCode(keyCode);
		
		switch(keyCode) {
			case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
				mBtnNext.setPressed(true);
				return false;
			case KeyEvent.KEYCODE_MEDIA_REWIND:
				mBtnPrev.setPressed(true);
				return false;
			case KeyEvent.KEYCODE_MEDIA_PLAY:
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
				mBtnPlayPause.setPressed(true);
				return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)	{
		keyCode = getCorrectKeyCode(keyCode);
		
		switch(keyCode) {
			case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
				mBtnNext.setPressed(false);
				// Same end-of-list rule as the next button in onClick: the last item with all
				// items heard asks to finish, otherwise playback advances or wraps.
				if(mCursor >= mTotCnt - 1 && isFinishedStudy()) {
					showFinishConfirm();
				}
				else {
					next();
				}
				return false;
			case KeyEvent.KEYCODE_MEDIA_REWIND:
				mBtnPrev.setPressed(false);
				prev();
				return false;
			case KeyEvent.KEYCODE_MEDIA_PLAY:
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
				mBtnPlayPause.setPressed(false);
				playPause();
				return false;
		}
		return super.onKeyUp(keyCode, event);
	}

	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btn_prev:
				prev();
				break;
			case R.id.btn_next:
				if(mCursor >= mTotCnt - 1 && isFinishedStudy())	{	// 마지막 문항 다음 버튼 터치는 종료처리
					showFinishConfirm();
				}
				else	{
					next();
				}
				break;
			case R.id.btn_play_pause:
				playPause();
				break;
			case R.id.setting_base:
				// Opens the title paper activity in settings mode without finishing this one.
				Intent settingIntent = new Intent(this, DictationTitlePaperActivity.class).putExtra("GoSetting", true).putExtra("MuteGuideMessage", true);
				startActivity(settingIntent);
				break;
		}
	}

	private boolean checkValidStudyData() {
		boolean result = true;

		if(mStudyData == null) {
			Log.e("", "checkValidStudyData studyData is null !!");
			result = false;
		}
		else {
			if (mStudyData.mDictation.isEmpty()) {
				Log.e("", "checkValidStudyData mDictation is empty !!");
				result = false;
			}
		}
		if(!result) {
			Toast.makeText(this, getString(R.string.string_common_study_data_error), Toast.LENGTH_SHORT).show();
		}
		return result;
	}
	
	/**
	 * Runs after the finish dialog is confirmed. It stops playback, then leaves directly in test
	 * mode or sends request 1002, whose reply calls goNextStatus.
	 */
	private void onOk() {
		playerEnd();
		if(ServiceCommon.IS_CONTENTS_TEST) {
			goNextStatus();
		} else {
			requestServerTimeSync(1002);
		}
	}
	
	/**
	 * Releases the player and unregisters whichever phone listener onCreate registered for this
	 * SDK level.
	 */
	protected void onDestroy () {
		super.onDestroy();
		playerEnd();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			if (telephonyCallback != null) {
				TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				telephonyManager.unregisterTelephonyCallback(telephonyCallback);
			}
		} else {
			if (phoneCheckListener != null) {
				TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				telephonyManager.listen(phoneCheckListener, PhoneStateListener.LISTEN_NONE);
				phoneCheckListener = null;
			}
		}
	}
	
	/**
	 * Wraps from the first item to the last, e.g. mCursor 0 with 4 items becomes 3.
	 */
	private synchronized void prev() {
		playerEnd();
		if(--mCursor < 0) {
			mCursor = mTotCnt - 1;
		}
		startPlay();
		TextView tvQuestionCount = (TextView) findViewById(R.id.dictation_study_question_count_text);
		tvQuestionCount.setText((mCursor + 1) + "/" + mTotCnt);
	}
	
	private synchronized void next() {
		playerEnd();
		
		// Wraps from the last item to the first; this is where declining the finish dialog lands.
		if(++mCursor >= mTotCnt) {
			mCursor = 0;
		}

		startPlay();
		TextView tvQuestionCount = (TextView) findViewById(R.id.dictation_study_question_count_text);
		tvQuestionCount.setText((mCursor + 1) + "/" + mTotCnt);
	}
	
	/**
	 * Marks the item heard before drawing so it shows as current and counts toward
	 * isFinishedStudy. The tooltip appears only on the last item once every item is heard.
	 */
	private synchronized void startPlay() {
		if(mDictation == null || mDictation.size() <= 0)	{	
			return;
		}

		setWasStudy(mCursor);
		setCursor(mCursor, mTotCnt);
		
		setPlayer(getFileName(mCursor));
		
		if(mAnimationDrawable != null)	{
			mAnimationDrawable.start();
		}
		mTooltip.setVisibility((mCursor >= mTotCnt - 1 && isFinishedStudy()) ? View.VISIBLE : View.INVISIBLE);
	}

	protected void onPause() {
		playerEnd();
		super.onPause();
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		if(mPlayer != null) {
			mPlayer.start();
			mBtnPlayPause.setImageDrawable(this.getResources().getDrawable(R.drawable.selector_gray_circle_pause_bg));
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if(mPlayer != null) {
			mPlayer.pause();
			mHandler.postDelayed(new Runnable()	{
				public void run()	{
					if(mPlayer != null)	{
						mPlayer.seekTo(0);
					}
				}
			}, 2000);
		}
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		if(mPlayer != null) {
			mPlayer.start();
		}
	}

	/**
	 * Toggles between playing and paused, keeping the speaker animation and button icon in step.
	 * It does nothing when no player exists, e.g. before the first item or after finishing.
	 */
	protected void playPause() {
		if(mPlayer == null) {
			return;
		}
		
		// Play 상태에서 다시 Play 버튼을 누르면 Pause
		if(mPlayer.isPlaying() == true) {
			
			if(mAnimationDrawable != null)	{
				mAnimationDrawable.stop();
			}
			mPlayer.pause();
			mBtnPlayPause.setImageDrawable(this.getResources().getDrawable(R.drawable.selector_gray_circle_play_bg));
		} else {
			if(mAnimationDrawable != null)	{
				mAnimationDrawable.start();
			}
			mPlayer.start();
			mBtnPlayPause.setImageDrawable(this.getResources().getDrawable(R.drawable.selector_gray_circle_pause_bg));
		}
	}


	// 문항 음원 재생
	private synchronized void setPlayer(String file) {
		// A new player is built for each item; callers run playerEnd first so the old one is
		// released. If the source or setup throws, the error is logged and nothing plays.
		try {
			mPlayer = new MediaPlayer();
			mPlayer.reset();
			mPlayer.setDataSource(file);
			mPlayer.setOnSeekCompleteListener(this);
			mPlayer.setOnCompletionListener(this);
			mPlayer.setOnPreparedListener(this);
			mPlayer.prepareAsync();
		} catch (Exception e) {
			CommonUtil.sendLog(mContext, mLogger, e.fillInStackTrace().toString());
			e.printStackTrace();
		}
	}

	/**
	 * Stops only if playing, then releases and clears the player. It also removes every pending
	 * mHandler callback, including a queued MSG_START_PLAY and the delayed replay seek.
	 */
	private synchronized void playerEnd() {
		if(mPlayer != null) {
			if(mPlayer.isPlaying()) {
				mPlayer.stop();
			}
			mPlayer.release();
			mPlayer = null;
		}
		mHandler.removeCallbacksAndMessages(null);
	}

	// 종료 확인 메시지 표시
	private void showFinishConfirm() {
		// Does nothing if a message box is already up, so repeated next presses don't stack
		// dialogs.
		if(isShowingMsgBox()) {
			return;
		}
		
		playerEnd();

		if(!isFinishing()) {
			mMsgBox = new MessageBox(this, 0, R.string.string_dictation_finish_message);
			mMsgBox.setConfirmText(R.string.string_common_yes);
			mMsgBox.setCancelText(R.string.string_common_no);
			mMsgBox.setOnDialogDismissListener(this);
			mMsgBox.show();
		}
	}
	
	@Override
	public void onDialogDismiss(int dialogResult, int dialogId) {
		if(BaseDialog.DIALOG_CANCEL == dialogResult) {
			next();
		}
		else {
			onOk();
		}
	}

	/**
	 * mIsStudyComplete ensures this runs only once even if it is reached twice. It records S52 and
	 * opens the movie review title page if a movie exists, otherwise the outcome screen, then
	 * finishes.
	 */
	private void goNextStatus() {
		if(mIsStudyComplete)	{
			return;
		}

		mIsStudyComplete = true;
		StudyDataUtil.setCurrentStudyStatus(this, "S52");
		StudyData studyData = StudyData.getInstance();
		if(studyData.mIsMovieExist == true) {
			Intent intent = new Intent(this, MovieReviewTitlePaperActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, StudyOutcomeActivity.class);
			startActivity(intent);
		}
		
		finish();
	}

	/**
	 * Holds one item's audio path and whether it has been played at least once.
	 */
	public class DictationInfo {
		public String fileName = "";
		public boolean wasStudy = false;
		
		public DictationInfo()	{
			
		}
		
		public DictationInfo(String file)	{
			fileName = file;
		}

		public DictationInfo(String file, boolean study)	{
			fileName = file;
			wasStudy = study;
		}
	}

	/**
	 * Listener for SDK levels below 31; only RINGING acts, and it calls the enclosing activity's
	 * callAction.
	 */
	public class PhoneStateCheckListener extends PhoneStateListener {
		DictationActivity mainActivity;
		PhoneStateCheckListener(DictationActivity mainActivity) {
			this.mainActivity = mainActivity;
		}

		@Override
		public void onCallStateChanged(int state, String phoneNumber) {
			switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					callAction();
					break;
			}
		}
	}

	/**
	 * TelephonyCallback listener for API 31 and later with the same RINGING handling.
	 */
	public class CallStateListener extends TelephonyCallback implements TelephonyCallback.CallStateListener {

		private String TAG = "CallStateListener";

		@Override
		public void onCallStateChanged(int state) {
			switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					callAction();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Created while the activity is constructed, so it runs on that thread's looper. It handles
	 * MSG_START_PLAY from readyStudy.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch(msg.what) {
				case MSG_START_PLAY:
					startPlay();
					break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Handles replies to requestServerTimeSync, with msg.arg1 selecting the flow. On success the
	 * server time is read from "out1". The finally blocks, and the failure branch, continue the
	 * flow and restore mIsRequestEnd even if parsing fails or the request fails.
	 */
	private Handler mNetworkHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch(msg.what) {
				case HttpJSONRequest.RESULT_OK:
					// S51 : 게시판 진입시 서버 시각 정보를 얻기 위해 호출
					if (1001 == msg.arg1) {
						Log.k("wusi12", "--- S51 -----------");
						Log.k("wusi12", "Server Time : " + msg.obj.toString());
						JSONObject jsonObj = (JSONObject) msg.obj;
						try {
							// 서버 시간은 out1 파라미터에 첨부
							CommonUtil.syncServerTime(jsonObj.getString("out1"), DictationActivity.this);
						} catch (JSONException e) {
							CommonUtil.sendLog(mContext, mLogger, e.fillInStackTrace().toString());
							e.printStackTrace();
						} catch (ParseException e) {
							CommonUtil.sendLog(mContext, mLogger, e.fillInStackTrace().toString());
							e.printStackTrace();
						} finally {
							// Playback starts even if the time could not be parsed.
							readyStudy();
							// requestEnd 값 복원
							mIsRequestEnd = true;
							Log.k("wusi12", "--------------------");
						}
					} else // S52 : 게시판 이탈시 서버 시각 정보를 얻기 위해 호출
					if (1002 == msg.arg1) {
						Log.k("wusi12", "-------S52-----------");
						Log.k("wusi12", "Server Time : " + msg.obj.toString());
						JSONObject jsonObj = (JSONObject) msg.obj;
						try {
							// 서버 시간은 out1 파라미터에 첨부
							CommonUtil.syncServerTime(jsonObj.getString("out1"), DictationActivity.this);
						} catch(JSONException e) {
							CommonUtil.sendLog(mContext, mLogger, e.fillInStackTrace().toString());
							e.printStackTrace();
						} catch(ParseException e) {
							CommonUtil.sendLog(mContext, mLogger, e.fillInStackTrace().toString());
							e.printStackTrace();
						} finally {
							// The next step opens even if the time could not be parsed.
							goNextStatus();
							mIsRequestEnd = true;
							Log.k("wusi12", "--------------------");
						}
					}
					break;

				case HttpJSONRequest.RESULT_FAIL:
					if(1001 == msg.arg1) {
						readyStudy();
						mIsRequestEnd = true;
					}
					else if(1002 == msg.arg1) {
						goNextStatus();
						mIsRequestEnd = true;
					}
					break;
				default:
					super.handleMessage(msg);
			}
		}

	};
}
