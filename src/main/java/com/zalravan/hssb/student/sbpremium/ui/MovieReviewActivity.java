/*
 * Plays a movie review video as one step of a study, marking status "S61" on entry and "S62" when
 * it moves on to StudyOutcomeActivity. Player events arrive on mHandler: a popup event either
 * shows a confirm dialog or ends the review, and an error event shows the MediaPlayer codes in a
 * message box whose dismissal also ends the review. An incoming ringing call closes the screen
 * through callAction(). That listener is a TelephonyCallback on Android S and later and a
 * PhoneStateListener before that, and onDestroy removes whichever one was registered. Bluetooth
 * media play and pause keys toggle playback.
 */
package com.zalravan.hssb.student.sbpremium.ui;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.RequiresApi;

import com.zalravan.hssb.student.sbpremium.R;
import com.zalravan.hssb.student.sbpremium.custom.CustomVideoPlayer;
import com.zalravan.hssb.student.sbpremium.data.StudyData;
import com.zalravan.hssb.student.sbpremium.ui.base.BaseDialog;
import com.zalravan.hssb.student.sbpremium.ui.base.BaseStudyActivity;
import com.zalravan.hssb.student.sbpremium.ui.control.StepStatusBar;
import com.zalravan.hssb.student.sbpremium.ui.popup.MessageBox;
import com.zalravan.hssb.student.sbpremium.util.Log;
import com.zalravan.hssb.student.sbpremium.util.StudyDataUtil;

public class MovieReviewActivity extends BaseStudyActivity implements BaseDialog.OnDialogDismissListener {
	private StepStatusBar mStepStatusBar = null;
	/**
	 * Only one of these two is set, chosen by SDK level in onCreate.
	 */
	private PhoneStateCheckListener phoneCheckListener = null;
	private TelephonyCallback telephonyCallback = null;

	/**
	 * TelephonyCallback exists only from Android S, so this class is created only behind that
	 * version check.
	 */
	@RequiresApi(api = Build.VERSION_CODES.S)
	public class CallStateListener extends TelephonyCallback implements TelephonyCallback.CallStateListener {
		private String TAG = "CallStateListener";
		@Override
		public void onCallStateChanged(int state) {
			switch (state) {
				case TelephonyManager.CALL_STATE_RINGING:
					// Only ringing acts; off-hook and idle are ignored.
					MovieReviewActivity.this.callAction();
					break;

				case TelephonyManager.CALL_STATE_OFFHOOK:
					break;

				case TelephonyManager.CALL_STATE_IDLE:
					break;
			}
		}
	}

	public class PhoneStateCheckListener extends PhoneStateListener {
		MovieReviewActivity mainActivity;

		PhoneStateCheckListener(MovieReviewActivity mainActivity) {
			super();
			this.mainActivity = mainActivity;
		}
		@Override
		public void onCallStateChanged(int state, String IncomingNumber) {
			switch (state) {
				case TelephonyManager.CALL_STATE_RINGING:
					mainActivity.callAction();
					break;

				case TelephonyManager.CALL_STATE_OFFHOOK:
					break;

				case TelephonyManager.CALL_STATE_IDLE:
					break;
			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_review_main);

		StudyDataUtil.setCurrentStudyStatus(this, "S61");

		mStudyData = StudyData.getInstance();

		mStepStatusBar = (StepStatusBar) findViewById(R.id.setp_statusbar);
		mStepStatusBar.setHighlights(128);

		setTitlebarCategory(getString(R.string.string_titlebar_category_study));
		setTitlebarText(mStudyData.mProductName);
		showTitlebarSettingMenu(this);
		setPreferencesCallback();

		// The player is built before the call listener is registered.
		startMovieReview();

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			telephonyCallback = new CallStateListener();
			// The main executor delivers callbacks on the main thread, where callAction() calls
			// finish().
			telephonyManager.registerTelephonyCallback(this.getMainExecutor(), telephonyCallback);
		} else {
			phoneCheckListener = new PhoneStateCheckListener(this);
			telephonyManager.listen(phoneCheckListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Repeats the registration's version check, so the matching object is removed.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			if(telephonyCallback != null) {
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

	public void callAction() {
		// The isFinishing() guard keeps repeated ring events from starting the title screen twice.
		if(!isFinishing()) {
			if (mIsReStart) {
				// When mIsReStart is set, the title paper screen opens with its guide message
				// muted before this screen closes.
				startActivity(new Intent(mContext, MovieReviewTitlePaperActivity.class)
						.putExtra("MuteGuideMessage", true));
			}

			setFinish();
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	//블루투스 헤드셋 컨트롤 대응
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		keyCode = getCorrectKeyCode(keyCode);

		switch(keyCode) {
			case KeyEvent.KEYCODE_MEDIA_PLAY:
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
				if (mVideoPlayer != null && mVideoPlayer.isPrepared()) {
					// Returns false either way, so the key is reported as not handled; keys are
					// ignored until the player is prepared.
					mVideoPlayer.setPlayPressed(true);
				}
				return false;
		}

		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		keyCode = getCorrectKeyCode(keyCode);

		switch(keyCode) {
			case KeyEvent.KEYCODE_MEDIA_PLAY:
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
				if (mVideoPlayer != null && mVideoPlayer.isPrepared()) {
					mVideoPlayer.setPlayPressed(false);
					// On key release a playing video pauses and any other state starts it.
					if ( mVideoPlayer.isPlaying() ) {
						mVideoPlayer.pauseBtn();
					} else {
						mVideoPlayer.startBtn();
					}
				}
				return false;
		}

		return super.onKeyUp(keyCode, event);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Drops every message while the context is null or the activity is paused.
			if (mContext == null || mIsActivityPause) {
				return;
			}
			
			switch (msg.what) {
				// video popup event
				case 8:
					switch (msg.arg1) {
						case 6001:
							showMovieReviewConfirmDialog();
							break;

						case 6002:
							endMovieReview();
							break;
					}
					break;

				// video error event
				case 10:
					// arg1 and arg2 carry MediaPlayer's error what and extra values.
					showwMovieReviewNetworkErrorDialog(msg.arg1, msg.arg2);
					break;
	
				default:
					super.handleMessage(msg);
					break;
			}
		}
	};

	private void setVideoPlayer() {
		String movie_filepath = mStudyData.mMovieFile;
		Log.i("", "MovieReview path => " + movie_filepath);
		// mHandler is passed in so the player's popup and error events come back to this activity.
		mVideoPlayer = new CustomVideoPlayer(this, mHandler, movie_filepath, true, false, true, true);

		LinearLayout movie_view = (LinearLayout) findViewById(R.id.movie_review_layout);
		movie_view.addView(mVideoPlayer);
	}

	private void startMovieReview() {
		setVideoPlayer();

		findViewById(R.id.movie_review_layout).setVisibility(View.VISIBLE);
	}
	
	private void endMovieReview() {
		goNextStatus();
	}

	private void goNextStatus() {
		// The next screen starts before the status moves to "S62" and this one finishes.
		startActivity(new Intent(this, StudyOutcomeActivity.class));

		StudyDataUtil.setCurrentStudyStatus(this, "S62");

		finish();
	}
	private void showMovieReviewConfirmDialog() {
		if(mContext == null) {
			return;
		}

		mMsgBox = new MessageBox(this, 0, R.string.string_msg_movie_review_confirm);
		mMsgBox.setConfirmText(R.string.string_common_retry);
		mMsgBox.setCancelText(R.string.string_common_ok);
		// Dismissal goes to the player's own listener, not this activity, so closing this dialog
		// does not end the review here.
		mMsgBox.setOnDialogDismissListener(mVideoPlayer.mDialogDismissListener);
		mMsgBox.show();
	}

	private void showwMovieReviewNetworkErrorDialog(int mediaPlayerErrorWhat, int mediaPlayerErrorExtra) {
		if(mContext == null) {
			return;
		}

		String bookFlowErrorMessage = getString(R.string.string_msg_network_error_video_end);

		// The extra is named when it matches a MediaPlayer constant; for example what 1 with extra
		// 42 gives "[ 1 ] <message>\n42".
		switch (mediaPlayerErrorExtra) {
		case MediaPlayer.MEDIA_ERROR_IO: bookFlowErrorMessage += "\nMEDIA_ERROR_IO"; break;
		case MediaPlayer.MEDIA_ERROR_TIMED_OUT: bookFlowErrorMessage += "\nMEDIA_ERROR_TIMED_OUT"; break;
		case MediaPlayer.MEDIA_ERROR_UNSUPPORTED: bookFlowErrorMessage += "\nMEDIA_ERROR_UNSUPPORTED"; break;
		case MediaPlayer.MEDIA_ERROR_MALFORMED: bookFlowErrorMessage += "\nMEDIA_ERROR_MALFORMED"; break;
		default: bookFlowErrorMessage += "\n" + mediaPlayerErrorExtra; break;
		}

		bookFlowErrorMessage = String.format("[ %d ] %s", mediaPlayerErrorWhat, bookFlowErrorMessage);
		mMsgBox = new MessageBox(this, 0, bookFlowErrorMessage);
		mMsgBox.setConfirmText(R.string.string_common_confirm);
		// This activity handles the dismissal, so confirming the error ends the review.
		mMsgBox.setOnDialogDismissListener(this);
		mMsgBox.show();
	}

	@Override
	public void onDialogDismiss(int dialogResult, int dialogId) {
		endMovieReview();
	}
}
