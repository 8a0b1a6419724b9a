/*
 * Runs one re-study lesson body, either as a video or as Vorbis audio with play, seek, a "write"
 * pause and a record-then-echo pause, and then opens the next study screen. onCreate checks the
 * lesson file and builds the widgets. It then shows the tutorial or goes straight to readyStudy,
 * which posts message what 3 / arg1 2000 to mHandler; the handler calls startStudy. mHandler is
 * the single hub: audio progress and completion arrive as what 0, recording steps as what 1, and
 * video events as what 8. mIsStudyStart gates all key and click input until playback has begun,
 * and an incoming call ends the activity.
 */
package com.zalravan.hssb.student.sbpremium.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalravan.hssb.student.sbpremium.R;
import com.zalravan.hssb.student.sbpremium.ServiceCommon;
import com.zalravan.hssb.student.sbpremium.custom.CustomMp3Recorder;
import com.zalravan.hssb.student.sbpremium.custom.CustomVideoPlayer;
import com.zalravan.hssb.student.sbpremium.custom.CustomVorbisPlayer;
import com.zalravan.hssb.student.sbpremium.data.StudyData;
import com.zalravan.hssb.student.sbpremium.ui.base.BaseStudyActivity;
import com.zalravan.hssb.student.sbpremium.ui.popup.MessageBox;
import com.zalravan.hssb.student.sbpremium.ui.popup.ShowPopup;
import com.zalravan.hssb.student.sbpremium.util.CommonUtil;
import com.zalravan.hssb.student.sbpremium.util.Log;
import com.zalravan.hssb.student.sbpremium.util.Preferences;
import com.zalravan.hssb.student.sbpremium.util.StudyDataUtil;

import java.io.File;

/**
 * The MediaPlayer listener methods implemented here serve only mRecordPlayer, the player for the
 * student's own recording. The Vorbis lesson audio reports through mHandler instead.
 */
public class AudioReStudyActivity extends BaseStudyActivity implements View.OnClickListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, View.OnTouchListener {

	private int before;
	private int after;

	/**
	 * Hosts the tooltip views that are added and removed while recording or writing. It is bound
	 * only in audio mode, so it stays null when the lesson is a video.
	 */
	private RelativeLayout mParentLayout = null;

	/**
	 * These controls are bound only in audio mode. In video mode they stay null, so audio-only
	 * paths such as playerResume must never run when mReviewISBodyVideoExist is true.
	 */
	private ImageView mPlay = null;
	private ImageView mSeekBack = null;
	private ImageView mSeekFwd = null;
	private ImageView mRecord = null;
	private ImageView mWrite = null;

	private TextView mPlayTimeView = null;
	private TextView mPlayEndTimeView = null;

	private SeekBar mProgress = null;

	/**
	 * Bound only in audio mode; initStudentName returns early while they are null.
	 */
	LinearLayout mStudentNameLayout = null;
	TextView mTvStudentName = null;

	//PhoneCheck
	private PhoneStateCheckListener	phoneCheckListener = null;
	/**
	 * Only one of the two call listeners is ever created: this callback on API level S and above,
	 * phoneCheckListener below that. onDestroy unregisters whichever one is non-null.
	 */
	private TelephonyCallback telephonyCallback = null;


	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.new_audio_restudy_main );

		// StudyData is a process-wide singleton, so this screen reads the same lesson data that
		// earlier screens filled in.
		mStudyData = StudyData.getInstance();

		// Every recording is written to this one fixed path, and recordPlayEnd deletes the file
		// after each echo playback.
		mRecordFilePath = ServiceCommon.CONTENTS_PATH + "audio_record.mp3";

		// On a missing file only a toast is shown and onCreate returns. The widgets, tutorial,
		// study start and call listeners are all skipped, and onDestroy's null checks then find
		// nothing to unregister.
		if( ! checkValidStudyData() ) {
			return;
		}

		setWidget();

		Dialog popupLf = null;
		// The tutorial is shown only while the preference is still on. Dismissing it turns the
		// preference off, so it appears once, and it also starts the study.
		if( Preferences.getShowLearningGuide( mContext )) {
			popupLf = ShowPopup.getInstance().ShowLearningTutorial( this );
		}
		
		// A null dialog, whether from the preference being off or from ShowLearningTutorial
		// returning null, starts the study at once.
		if( null != popupLf ) {
			popupLf. setOnDismissListener( new DialogInterface.OnDismissListener( ) {
				@Override
				public void onDismiss( DialogInterface dialog ) {
					Preferences.setShowLearningGuide( mContext, false );
					readyStudy();
				}
			} );
		} else {
			readyStudy();
		}

		FirebaseCrashlytics.getInstance().log(getString( R.string.string_crash_AudioReStudyActivity));


		// callback 등록
		TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// TelephonyCallback exists only from API level S. Older devices use the deprecated
		// PhoneStateListener with LISTEN_CALL_STATE.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			telephonyCallback = new CallStateListener();
			mTelephonyManager.registerTelephonyCallback(getMainExecutor(), telephonyCallback);
		}
		else {
			phoneCheckListener = new PhoneStateCheckListener(this);
			mTelephonyManager.listen(phoneCheckListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}


	//PhoneCheck
	public void callAction(){
		// isFinishing guards against a second ringing event arriving while the activity is already
		// closing. When mIsReStart is set, the re-study title screen is reopened with
		// targetActivity 0 before this activity finishes.
		if(!isFinishing()) {
			if (mIsReStart) {
				startActivity(new Intent(mContext, ReStudyTitlePaperActivity.class).putExtra("MuteGuideMessage", true).putExtra("targetActivity", 0));
			}
			setFinish();
			finish();
		}
	}
	/**
	 * Call listener for devices below API level S. It stores the activity but invokes the outer
	 * callAction directly.
	 */
	public class PhoneStateCheckListener extends PhoneStateListener {

		AudioReStudyActivity mainActivity;

		PhoneStateCheckListener(AudioReStudyActivity mainActivity) {
			this.mainActivity = mainActivity;
		}

		/**
		 * Only RINGING acts; IDLE and OFFHOOK are deliberately ignored, so an ongoing outgoing
		 * call does not end the lesson.
		 */
		public void onCallStateChanged(int phoneState, String incomingNumber) {
			switch (phoneState) {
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

	//call listener
	public class CallStateListener extends TelephonyCallback implements TelephonyCallback.CallStateListener{
		private String TAG = "CallStateListener";

		/**
		 * Same decision as the legacy listener: only an incoming ring ends the lesson.
		 */
		@Override
		public void onCallStateChanged(int state) {
			switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					break;

				case TelephonyManager.CALL_STATE_OFFHOOK:
					break;

				case TelephonyManager.CALL_STATE_RINGING://전화가 왔을 때
					callAction();
					break;
			}
		}
	}

	/**
	 * Each view is null-checked because this layout may not contain the top bar. It runs from
	 * onStart, so the title is set again on every return to the foreground.
	 */
	private void setTopBar() {
		if(findViewById(R.id.product_name) != null && mStudyData != null && mStudyData.mReviewProductName != null) {
			((TextView)findViewById(R.id.product_name)).setText(mStudyData.mReviewProductName);
		}
		if(findViewById(R.id.status_name) != null) {
			((TextView)findViewById(R.id.status_name)).setText("본문 듣기");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		setTopBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The SDK check mirrors onCreate, so the same kind of listener that was registered is the
		// one removed.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			if(telephonyCallback != null) {
				((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).unregisterTelephonyCallback(telephonyCallback);
			}
		}
		else {
			if (phoneCheckListener != null) {
				TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				telephonyManager.listen(phoneCheckListener, PhoneStateListener.LISTEN_NONE);
				phoneCheckListener = null;
			}
		}

	}

	@Override
	public void onWindowFocusChanged( boolean hasFocus ) {
		// setWidget adds an invisible tooltip just so its laid-out size can be measured here. Once
		// the window has focus, the width and height are stored for showToolTip's placement and
		// the view is removed. Any tooltip present when focus returns is measured and removed the
		// same way.
		if( hasFocus ) {
			View tooltipText = findViewById( R.id.tooltip_text );
			if( tooltipText != null ) {
				mTooltipHeight = tooltipText.getHeight();
				mTooltipWidth = tooltipText.getWidth();
				mParentLayout.removeView( tooltipText );
			}
		}
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		// Before the study starts, media keys are reported as not handled and no action is taken.
		if( ! mIsStudyStart ) return false;

		keyCode = getCorrectKeyCode( keyCode );

		boolean seekRequested = false;

		int seekDirection = 0;
		// Key down only shows a button as pressed, and the matching onKeyUp performs the action.
		// Seeking is the exception: it is split into playerSeekPrecede on down and
		// playerSeekExcute on up.
		switch( keyCode ) {
			case KeyEvent.KEYCODE_MEDIA_PLAY:
			case KeyEvent.KEYCODE_MEDIA_PAUSE :
				if( findViewById( R.id.audio_study_ing_layout ).getVisibility( ) == View.VISIBLE ) {
					// Priority is play, then writing, then recording. writeStart and recordReady
					// disable mPlay, so during those phases the play key ends the write or record
					// phase instead.
					if( mPlay.isEnabled( ) ) {
						mPlay.setPressed(true);
					} else if( mWrite.isEnabled() && mIsWriting ) {
						mWrite.setPressed(true);
					} else if( mRecord.isEnabled( ) && mMp3Recorder.isRecording( ) ) {
						mRecord.setPressed(true);
					}
				} else if( findViewById( R.id.animation_study_layout ).getVisibility( ) == View.VISIBLE ) {
					if( mVideoPlayer != null && mVideoPlayer.isPrepared( ) ) {
						mVideoPlayer.setPlayPressed( true );
					}
				}
				break;
			case KeyEvent.KEYCODE_MEDIA_REWIND :
			case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD :
				if( findViewById( R.id.audio_study_ing_layout ).getVisibility( ) == View.VISIBLE ) {
					// While the player is busy or already seeking, the key is consumed and
					// ignored, so seeks cannot overlap.
					if( mVorbisPlayer.singleProcessChecker( ) || mVorbisPlayer.isSeeking( ) ) {
						return true;
					}

					// Direction 0 means back and 1 means forward. Forward is available only when
					// mSeekFwd is enabled, which playerResume ties to mIsFastRewind.
					if( mSeekBack.isEnabled( ) && keyCode == KeyEvent.KEYCODE_MEDIA_REWIND ) {
						seekDirection = 0;
						mSeekBack.setPressed(true);
						mSeekBack.playSoundEffect( SoundEffectConstants.CLICK );
						seekRequested = true;
					}else if( mSeekFwd.isEnabled( ) && keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD ) {
						seekDirection = 1;
						mSeekFwd.setPressed(true);
						mSeekFwd.playSoundEffect( SoundEffectConstants.CLICK );
						seekRequested = true;
					}

					if( seekRequested ) {
						mVorbisPlayer.playerSeekPrecede( seekDirection );
					}
				} else if( findViewById( R.id.animation_study_layout ).getVisibility( ) == View.VISIBLE ) {
					// The video seeks relative to its current position by 5000 ms. For example, at
					// 12000 ms fast-forward asks for 17000 ms and rewind asks for 7000 ms.
					int ms = 0;
					if( keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD ) {
						ms = mVideoPlayer.mPlayer.getCurrentPosition( ) + 5000;
						mVideoPlayer.mPlayer.seekTo( ms );
					} else if( keyCode == KeyEvent.KEYCODE_MEDIA_REWIND ) {
						ms = mVideoPlayer.mPlayer.getCurrentPosition( ) - 5000;
						mVideoPlayer.mPlayer.seekTo( ms );
					}
				}
				break;
			// The stop key only starts recording, through recordReady on key up. It does not stop
			// a running recording; the play/pause key does that.
			case KeyEvent.KEYCODE_MEDIA_STOP :
				if( findViewById( R.id.audio_study_ing_layout ).getVisibility( ) == View.VISIBLE ) {
					if( mRecord.isEnabled( ) && ! mMp3Recorder.isRecording( ) ) {
						mRecord.setPressed(true);
					}
				}
				break;
			default : return super.onKeyDown( keyCode, event );
		}

		// Handled media keys still return false, so the event is not reported as consumed.
		return false;
	}

	@Override
	public boolean onKeyUp( int keyCode, KeyEvent event ) {
		if( ! mIsStudyStart ) return false;

		keyCode = getCorrectKeyCode( keyCode );

		boolean seekRequested = false;

		int seekDirection = 0;
		switch( keyCode ) {
			case KeyEvent.KEYCODE_MEDIA_PLAY:
			case KeyEvent.KEYCODE_MEDIA_PAUSE :
				// The pressed state is cleared on all three buttons first, because key down may
				// have marked any one of them.
				if( findViewById( R.id.audio_study_ing_layout ).getVisibility( ) == View.VISIBLE ) {
					mPlay.setPressed(false);
					mWrite.setPressed(false);
					mRecord.setPressed(false);
					// Same priority order as onKeyDown, so the key down and key up of one press
					// act on the same button.
					if( mPlay.isEnabled( ) ) {
						if( mVorbisPlayer.isPlaying( ) ) {
							playerPause( );
						} else {
							playerResume( );
						}
					} else if( mWrite.isEnabled() && mIsWriting ) {
						writeEnd( );
					} else if( mRecord.isEnabled( ) && mMp3Recorder.isRecording( ) ) {
						recordEnd( );
					}
				} else if( findViewById( R.id.animation_study_layout ).getVisibility( ) == View.VISIBLE ) {
					if( mVideoPlayer != null && mVideoPlayer.isPrepared( ) ) {
						mVideoPlayer.setPlayPressed( false );
						if( mVideoPlayer.isPlaying( ) ) {
							mVideoPlayer.pauseBtn( );
						} else {
							mVideoPlayer.startBtn( );
						}
					}
				}
				break;
			case KeyEvent.KEYCODE_MEDIA_REWIND :
			case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD :
				if( findViewById( R.id.audio_study_ing_layout ).getVisibility( ) == View.VISIBLE ) {
					// The pressed state is always cleared, but the seek is executed only if the
					// button is still enabled. This completes the seek that playerSeekPrecede
					// began on key down.
					if( keyCode == KeyEvent.KEYCODE_MEDIA_REWIND ) {
						mSeekBack.setPressed(false);
						if( mSeekBack.isEnabled( ) ) {
							seekDirection = 0;
							seekRequested = true;
						}
					} else if( keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD ) {
						mSeekFwd.setPressed(false);
						if( mSeekFwd.isEnabled( ) ) {
							seekDirection = 1;
							seekRequested = true;
						}
					}

					if( seekRequested ) {
						mVorbisPlayer.playerSeekExcute( seekDirection );
					}
				}
				break;
			case KeyEvent.KEYCODE_MEDIA_STOP :
				if( findViewById( R.id.audio_study_ing_layout ).getVisibility( ) == View.VISIBLE ) {
					mRecord.setPressed(false);
					if( mRecord.isEnabled( ) && ! mMp3Recorder.isRecording( ) ) {
						recordReady( );
					}
				}
				break;
			default : return super.onKeyUp( keyCode, event );
		}

		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches on play, write and record are swallowed while the player is seeking. Clearing
		// the pressed state and returning true keeps onClick from firing.
		if( mVorbisPlayer != null && mVorbisPlayer.isSeeking( ) ) {
			v.setPressed(false);
			return true;
		}

		return false;
	}

	@Override
	public void onClick( View v ) {
		if( ! mIsStudyStart ) return;

		int id = v.getId( );

		// Clicks are dropped while the base class's singleProcessChecker reports a pending
		// operation.
		if( singleProcessChecker( ) ) return;

		switch( id ) {
			case R.id.audio_study_play_btn :
				if( mVorbisPlayer != null ) {
					if( mVorbisPlayer.isPlaying( ) ) {
						playerPause( );
					} else {
						playerResume( );
					}
				}
				break;
			case R.id.audio_study_write_btn :
				if( ! mIsWriting ) {
					writeStart( );
				} else {
					writeEnd( );
				}
				break;
			case R.id.audio_study_record_btn :
				// The record button toggles. The first tap goes through recordReady (ding, then
				// recording), and the second tap stops recording and leads to the echo playback.
				if( ! mMp3Recorder.isRecording( ) ) {
					recordReady( );
				} else {
					recordEnd( );
				}
				break;
			// Opens settings through the re-study title screen without finishing this activity.
			case R.id.setting_base:
				startActivity(new Intent(this, ReStudyTitlePaperActivity.class)
						.putExtra("GoSetting", true)
						.putExtra("MuteGuideMessage", true)
						.putExtra("targetActivity", 0));
				break;
		}
	}

	/**
	 * Checks that the file for the active mode exists: the video file when a body video exists,
	 * otherwise the Vorbis sound file. Null study data counts as invalid.
	 */
	private boolean checkValidStudyData( ) {
		boolean validFile = false;

		if( mStudyData == null ) {
			Log.e("", "checkValidStudyData studyData is null !!" );
		} else if( mStudyData.mReviewISBodyVideoExist ) {
			File f = new File( mStudyData.mReviewBodyVideoFile );
			validFile = f.exists( );
			Log.e( "", "checkValidStudyData mReviewMoveFile => " + mStudyData.mReviewBodyVideoFile );
		} else {
			File f = new File( mStudyData.mReviewBodySoundFile );
			validFile = f.exists( );
			Log.e( "", "checkValidStudyData mAudioSoundFile => " + mStudyData.mReviewBodySoundFile );
		}

		if( ! validFile ) {
			Toast.makeText( this, getString( R.string.string_common_study_file_error ), Toast.LENGTH_SHORT ).show( );
			// The failure is also reported through CommonUtil.sendLog with mLogger.
			CommonUtil.sendLog( mContext, mLogger, "AudioReStudy \uD559\uC2B5 \uD30C\uC77C\uC774 \uC874\uC7AC\uD558\uC9C0 \uC54A\uC2B5\uB2C8\uB2E4." );
		}

		return validFile;
	}

	/**
	 * Video mode hides the top bar and the audio controls and shows the animation layout. Audio
	 * mode binds and wires all the player controls.
	 */
	private void setWidget() {
		if( mStudyData.mReviewISBodyVideoExist ) {
			findViewById( R.id.new_top_bar_layout 		).setVisibility( View.GONE );
			findViewById( R.id.audio_study_ing_layout	).setVisibility( View.GONE );
			findViewById( R.id.animation_study_layout	).setVisibility( View.VISIBLE );
		} else {
			findViewById( R.id.layout_audio_guide_message	).setVisibility( View.VISIBLE );

			mParentLayout = (RelativeLayout) findViewById( R.id.audio_restudy_parent_layout );
			mPlay = (ImageView)findViewById( R.id.audio_study_play_btn );
			mSeekBack = (ImageView)findViewById( R.id.audio_study_seek_back_btn );
			mSeekFwd = (ImageView)findViewById( R.id.audio_study_seek_fwd_btn );
			mRecord = (ImageView)findViewById( R.id.audio_study_record_btn );
			mWrite = (ImageView)findViewById( R.id.audio_study_write_btn );

			mPlayTimeView = (TextView)findViewById( R.id.audio_study_position_text );
			mPlayEndTimeView = (TextView)findViewById( R.id.audio_study_position_text2 );

			mProgress = (SeekBar) this.findViewById(R.id.audio_study_progressbar);

			mStudentNameLayout = (LinearLayout) this.findViewById(R.id.student_name_layout);
			mTvStudentName = (TextView) this.findViewById(R.id.tv_student_name);

			// onProgressChanged records every change, whether from the user or from
			// playerProgressUpdate. Touching the bar pauses playback, and releasing it seeks and
			// resumes.
			mProgress.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener( ) {
				@Override
				public void onProgressChanged( final SeekBar seekBar, int progress, boolean fromUser ) {
					mCurPosition = progress;
				}

				@Override
				public void onStartTrackingTouch( SeekBar seekBar ) {
					playerPause( );
				}

				@Override
				public void onStopTrackingTouch( final SeekBar seekBar ) {
					// Progress is in the player's millisecond units, while seekTo receives whole
					// seconds through integer division; for example, 65432 becomes 65. A posted
					// Runnable skips handleMessage, so the handler's pause and null guards do not
					// apply to it.
					mHandler.post ( new Runnable( ) {
						@Override
						public void run( ) {
							mVorbisPlayer.seekTo( seekBar.getProgress( ) / 1000 );
							playerResume( );
						}
					} );

				}
			} );

			// seek direction tags: 0 = back, 1 = forward
			mSeekBack.setTag( 0 );
			mSeekFwd.setTag( 1 );

			// Both seek buttons stay disabled until the first playerResume enables them.
			mSeekBack.setEnabled( false );
			mSeekFwd.setEnabled( false );

			mRecord.setOnClickListener( this );
			mPlay.setOnClickListener( this );
			mWrite.setOnClickListener( this );

			// Routes these buttons through onTouch so that they can be blocked during a seek.
			mPlay.setOnTouchListener( this );
			mWrite.setOnTouchListener( this );
			mRecord.setOnTouchListener( this );

			showTitlebarSettingMenu( this );
			setPreferencesCallback( );

			// An invisible measuring copy of the tooltip. onWindowFocusChanged reads its size and
			// removes it.
			LayoutInflater vi = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			View view = vi.inflate( R.layout.layout_tooltip, null );
			view.setVisibility( View.INVISIBLE );
			TextView tooltipText = (TextView)view.findViewById( R.id.tooltip_text );
			tooltipText.setText( getResources( ).getString( R.string.string_record_tool_tip ) );

			mParentLayout.addView( view );
		}

		// Runs in both modes, but it shows the name only when the name views were bound in audio
		// mode.
		initStudentName();
	}

	/**
	 * Builds "Hi, <name>!" with only the name coloured. A null or empty customer name leaves the
	 * layout as the XML defines it.
	 */
	private void initStudentName(){
		String name = ServiceCommon.CUSTOMER_NAME;
		if( name==null || name.isEmpty()){
		}else{
			if(mStudentNameLayout==null || mTvStudentName==null)return;
			mStudentNameLayout.setVisibility(View.VISIBLE);

			SpannableStringBuilder builder = new SpannableStringBuilder();
			builder.append("Hi, ");

			SpannableStringBuilder builderSpan = new SpannableStringBuilder(name);
			ForegroundColorSpan BlueColor = new ForegroundColorSpan(Color.parseColor("#00b3c0"));
			builderSpan.setSpan(BlueColor,0,name.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			builder.append(builderSpan);
			builder.append("!");

			mTvStudentName.setText(builder);
		}
	}

	/**
	 * The status is built as bit flags: 1 is the base, 2 is set when a body or video exists
	 * (giving 3), 4 is set for word questions and 8 for sentence questions.
	 */
	private void setReStudyStatus( ) {
		int status;

		if( mStudyData.mReviewIsBodyExist 			) status = 3;
		else 														status = 1;
		if( mStudyData.mReviewISBodyVideoExist 		) status = 3;
		if( mStudyData.mReviewWordQuestion.size( ) > 0 ) status |= 4;
		if( mStudyData.mReviewSentenceQuestion.size( ) > 0 ) status |= 8;

		// For example, a body with word questions but no sentence questions gives 3|4 = 7, which
		// shows status2_1. Without a body or video the value is odd, such as 5, and matches no
		// case, so nothing is shown.
		switch( status ) {
			case 3 :
				findViewById( R.id.layout_restudy_status1_1 ).setVisibility( View.VISIBLE );
				((TextView)findViewById( R.id.audio_restudy_title1_1 )).setTextColor( getResources( ).getColor( R.color.color_black ) );
				break;
			case 7 :
				findViewById( R.id.layout_restudy_status2_1 ).setVisibility( View.VISIBLE );
				((TextView)findViewById( R.id.audio_restudy_title2_1 )).setTextColor( getResources( ).getColor( R.color.color_black ) );
				break;
			case 11 :
				findViewById( R.id.layout_restudy_status2_2 ).setVisibility( View.VISIBLE );
				((TextView)findViewById( R.id.audio_restudy_title2_2 )).setTextColor( getResources( ).getColor( R.color.color_black ) );
				break;
			case 15 :
				findViewById( R.id.layout_restudy_status3 ).setVisibility( View.VISIBLE );
				((TextView)findViewById( R.id.audio_restudy_title3 )).setTextColor( getResources( ).getColor( R.color.color_black ) );
				break;
		}
	}

	/**
	 * Players exist only in audio mode. The two status codes are recorded in order, R01 then R11,
	 * before study starts.
	 */
	private void readyStudy( ) {
		if( ! mStudyData.mReviewISBodyVideoExist ) {
			setPlayerAndRecorder( );
		}

		StudyDataUtil.setCurrentStudyStatus( this, "R01" );
		StudyDataUtil.setCurrentStudyStatus( this, "R11" );

		// Message what 3 / arg1 2000 reaches startStudy through the handler after 500 ms.
		mHandler.sendMessageDelayed( mHandler.obtainMessage( 3, 2000, 0), 500L );
	}

	private void startStudy( ) {
		if( mStudyData.mReviewISBodyVideoExist ) {
			startVideoPlay( );
			return;
		}

		// If the AudioTrack is not initialised yet, the same start message is reposted every 100
		// ms with no retry limit.
		if( mVorbisPlayer.getState( ) == AudioTrack.STATE_UNINITIALIZED ) {
			Log.e( "", "startStudy Retry cuz AudioTrack Uninitialized !!" );
			mHandler.sendMessageDelayed( mHandler.obtainMessage( 3, 2000, 0), 100L );
			return;
		}

		// mIsStudyStart is set only after the first audio playback begins, which unlocks key and
		// click handling.
		playerResume( );
		if( ! mIsStudyStart ) {
			mIsStudyStart = true;
		}
	}

	private void setPlayerAndRecorder( ) {
		mMp3Recorder = new CustomMp3Recorder( mHandler, 44100 );
		// The player is given mHandler, so its progress, completion and seek-availability events
		// come back as what 0 messages.
		mVorbisPlayer = new CustomVorbisPlayer( mHandler, mStudyData.mReviewBodySoundFile, mStudyData.mIsFastRewind );

		// The seek buttons use the player's own touch listener for their press-and-release seek,
		// not onClick.
		mSeekBack.setOnTouchListener( mVorbisPlayer.seekTouchListener );
		mSeekFwd.setOnTouchListener( mVorbisPlayer.seekTouchListener );

		mProgress.setProgress( 0 );
		// The bar's maximum is the duration, so progress uses the same units as the player
		// positions passed to playerProgressUpdate.
		mProgress.setMax( mVorbisPlayer.getDuration( ) );
		mProgress.setEnabled( false );

		mVorbisPlayer.getDuration( );

		mPlayTimeView.setText( new StringBuilder( ).append( CommonUtil.convMsecToMinSec( 0 ) ) );
		mPlayEndTimeView.setText( CommonUtil.convMsecToMinSec( mVorbisPlayer.getDuration( ) ).toString( ) );

	}

	/**
	 * Shows the pause icon and enables every control, but forward seek only when mIsFastRewind
	 * allows it, and then starts playback.
	 */
	private void playerResume( ) {
		mPlay.setImageDrawable( getResources( ).getDrawable( R.drawable.selector_pause_btn_bg ) );
		mPlay.setEnabled( true );

		mSeekBack.setEnabled( true );
		mSeekFwd.setEnabled( mStudyData.mIsFastRewind );
		mWrite.setEnabled( true );
		mRecord.setEnabled( true );

		mVorbisPlayer.play( );
	}

	/**
	 * Removing the what 0 messages drops any queued progress, completion or seek-availability
	 * events. mPlay stays enabled so the user can resume.
	 */
	private void playerPauseAndStop( ) {
		mHandler.removeMessages( 0 );

		mPlay.setImageDrawable( getResources( ).getDrawable( R.drawable.selector_play_btn_bg ) );

		mSeekBack.setEnabled( false );
		mSeekFwd.setEnabled( false );
		mWrite.setEnabled( false );
		mRecord.setEnabled( false );
	}

	private void playerPause( ) {
		mVorbisPlayer.pause( );

		playerPauseAndStop( );
	}

	/**
	 * No-op in video mode. After release the field is null, so the handler drops every later
	 * message in audio mode.
	 */
	private void playerEnd( ) {
		if( mStudyData.mReviewISBodyVideoExist ) {
			return;
		}

		mVorbisPlayer.stop( );

		playerPauseAndStop( );

		mVorbisPlayer.release( );
		mVorbisPlayer = null;
	}

	/**
	 * Reached from message 0/1001 in audio mode or from 8/6002 in video mode.
	 */
	private void playerComplete( ) {
		playerEnd( );

		goNextStatus( );
	}

	/**
	 * Positions beyond the duration are logged and ignored, so the bar never overshoots its
	 * maximum.
	 */
	private void playerProgressUpdate( int curPosition ) {
		mCurPosition = curPosition;

		if( mCurPosition > mVorbisPlayer.getDuration( ) ) {
			Log.e("Log", "mVorbisPlayer mCurPosition ee => " + CommonUtil.convMsecToMinSecMsec( mCurPosition ) );
			return;
		}

		mProgress.setProgress( mCurPosition );
		mPlayTimeView.setText( new StringBuilder( ).append( CommonUtil.convMsecToMinSec( mCurPosition ) ) );

		// Secondary progress marks the furthest position reached and only ever grows, even after a
		// backward seek.
		if( mProgress.getSecondaryProgress( ) < mCurPosition ) {
			mProgress.setSecondaryProgress( mCurPosition );
		}
	}

	/**
	 * mIsStudyComplete makes routing happen once, even if completion arrives twice.
	 */
	private void goNextStatus( ) {
		if( mIsStudyComplete ) return;

		mIsStudyComplete = true;

		// In content-test mode no status is recorded and no next screen opens; the activity simply
		// finishes.
		if( ! ServiceCommon.IS_CONTENTS_TEST ) {
			// 1 = word questions, 2 = sentence questions, 3 = no re-study questions left
			int curQuestionType = 1;
			// Word questions take precedence over sentence questions. For example, with no word
			// questions and 2 sentence questions, the type is 2 and the re-study title screen
			// opens with targetActivity 2.
			if( mStudyData.mReviewWordQuestion.size( ) <= 0 ) {
				if( mStudyData.mReviewSentenceQuestion.size( ) > 0 ) {
					curQuestionType = 2;
				} else {
					curQuestionType = 3;
				}
			}

			StudyDataUtil.setCurrentStudyStatus( this, "R12" );

			if( curQuestionType == 3 ) {
				// With audio present, both branches record RFN and open the smart-study screen.
				// Without audio, the non-Yooniversity branch checks for exam questions before
				// dictation, movie review and outcome.
				if( mStudyData.mIsYooniversity ) {
					if( mStudyData.mIsAudioExist ) {
						StudyDataUtil.setCurrentStudyStatus( this, "RFN" );
						startActivity( new Intent( this, SmartStudyTitlePaperActivity.class ) );
					} else {
						StudyDataUtil.setCurrentStudyStatus( this, "S01" );
						if( mStudyData.mIsDictation && mStudyData.mDictation.size( ) > 0 ) {
							startActivity( new Intent( this, DictationTitlePaperActivity.class ) );
						} else if( mStudyData.mIsMovieExist ) {
							startActivity( new Intent( this, MovieReviewTitlePaperActivity.class ) );
						} else {
							startActivity( new Intent( this, StudyOutcomeActivity.class ) );
						}
					}
				} else {
					if( mStudyData.mIsAudioExist ) {
						StudyDataUtil.setCurrentStudyStatus( this, "RFN" );
						startActivity( new Intent( this, SmartStudyTitlePaperActivity.class ) );
					} else {
						StudyDataUtil.setCurrentStudyStatus( this, "S01" );
						if( mStudyData.mWordQuestion.size( ) > 0 || mStudyData.mSentenceQuestion.size( ) > 0
								|| (mStudyData.mIsParagraph && mStudyData.mVanishingQuestion.size( ) > 0) ) {
							startActivity( new Intent( this, ExamPreparingTitlePaperActivity.class ) );
						} else if( mStudyData.mIsDictation && mStudyData.mDictation.size( ) > 0 ) {
							startActivity( new Intent( this, DictationTitlePaperActivity.class ) );
						} else if( mStudyData.mIsMovieExist ) {
							startActivity( new Intent( this, MovieReviewTitlePaperActivity.class ) );
						} else {
							startActivity( new Intent( this, StudyOutcomeActivity.class ) );
						}
					}
				}
			} else {
					startActivity( new Intent( this, ReStudyTitlePaperActivity.class ).putExtra( "targetActivity", curQuestionType ) );
			}
        }

		// Runs on every path, including test mode, so this screen never stays open after
		// completion.
		finish( );
	}

	/**
	 * Shows a tooltip only when the study guide is on. Its width is the one measured in
	 * onWindowFocusChanged, or the dimen_395 fallback if the width was not measured.
	 */
	private void showToolTip( String text, int leftRight ) {
		if( ! mStudyData.mIsStudyGuide ) return;

		int tooltipWidth =  getResources( ).getDimensionPixelSize( R.dimen.dimen_395 );
		// A measured width of 0 means the tooltip was not measured yet, so the fallback is kept.
		if( mTooltipWidth > 0 ) {
			tooltipWidth = mTooltipWidth;
		}

		int startMargin = 0;
		int topMargin = 0;
		LayoutInflater vi = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		View view = vi.inflate( R.layout.layout_tooltip, null );

		LinearLayout parentLayout = (LinearLayout) findViewById( R.id.audio_study_three_btn_parent_layout );
		TextView tooltipMargin2 = (TextView)findViewById( R.id.audio_study_three_btn_margin2 );
		TextView tooltipMargin3 = (TextView)findViewById( R.id.audio_study_three_btn_margin3 );

		TextView tooltipText = (TextView)view.findViewById( R.id.tooltip_text );
		tooltipText.setText( text );
		mParentLayout.addView( view );

		// 0 = left button, 1 = center button, otherwise right button
		switch( leftRight ) {
			// The tooltip is centred over the chosen button. Case 0 is left of centre by half the
			// write button, half the play button and the margin gap. For example, with parent
			// 1000, write 200, play 160, margin 40 and tooltip 400, the margin is
			// 500-100-80-40-200 = 80.
			case 0 :
				startMargin = parentLayout.getWidth( )/2
								- mWrite.getWidth( )/2
								- mPlay.getWidth( )/2 - tooltipMargin2.getWidth( )
								- tooltipWidth/2;
				break;
			case 1 :
				startMargin = parentLayout.getWidth( )/2
											- tooltipWidth/2;
				break;
			default :
				startMargin = parentLayout.getWidth( )/2
								+ mWrite.getWidth( )/2
								+ mRecord.getWidth( )/2 + tooltipMargin3.getWidth( )
								- tooltipWidth/2;
				break;
		}
		// The tooltip's vertical middle sits at the top edge of the button row. For example, a
		// parent of 1200, a row of 300 and a tooltip height of 80 give 1200-300-40 = 860.
		topMargin = mParentLayout.getHeight( ) - parentLayout.getHeight( ) - mTooltipHeight/2;

		// These are the layout params generated by addView above, edited in place.
		// RelativeLayout's params extend MarginLayoutParams, so the cast holds.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
		params.leftMargin = startMargin;
		params.topMargin = topMargin;

		CommonUtil.setGlobalFont( this, view );
	}

	private void hideToolTip( ) {
		if( findViewById( R.id.tooltip_text ) != null ) {
			mParentLayout.removeView( findViewById( R.id.tooltip_text ) );
		}
	}

	/**
	 * Swaps in the "in progress" animation list and starts it from a new thread. The thread is
	 * kept so stopIngEffect can interrupt it.
	 */
	private void startIngEffect( boolean isRecord ) {
		Runnable runnable = isRecord ? recordEffectStartRunnable : writeEffectStartRunnable;

		if( isRecord ) {
			mRecord.setImageDrawable( getResources( ).getDrawable( R.drawable.animation_list_record_ing ) );
		} else {
			mWrite.setImageDrawable( getResources( ).getDrawable( R.drawable.animation_list_write_ing ) );
		}

		mIngEffectThread = new Thread( runnable );
		mIngEffectThread.start( );
	}

	/**
	 * Interrupts the starter thread, then stops the animation from another new thread, which is
	 * again kept in mIngEffectThread.
	 */
	private void stopIngEffect( boolean isRecord ) {
		Runnable runnable = isRecord ? recordEffectStopRunnable : writeEffectStopRunnable;

		if( mIngEffectThread != null ) {
			mIngEffectThread.interrupt( );
			mIngEffectThread = null;
		}

		mIngEffectThread = new Thread( runnable );
		mIngEffectThread.start( );
	}

	/**
	 * Shows the completion animation for one second, then stops it and continues. A recording goes
	 * on to its echo playback in recordPlay, and writing goes to writeComplete.
	 */
	private void completeEffect( final boolean isRecord ) {
		Runnable runnable = isRecord ? recordEffectStartRunnable : writeEffectStartRunnable;

		if( isRecord ) {
			mRecord.setImageDrawable( getResources( ).getDrawable( R.drawable.animation_list_record_complete ) );
		} else {
			mWrite.setImageDrawable( getResources( ).getDrawable( R.drawable.animation_list_write_complete ) );
		}

		mCompleteEffectThread = new Thread( runnable );
		mCompleteEffectThread.start( );

		if( isRecord ) {
			mRecord.postDelayed( new Runnable( ) {
				@Override
				public void run( ) {
					if( mContext == null ) return;

					if( mCompleteEffectThread != null ) {
						mCompleteEffectThread.interrupt( );
						mCompleteEffectThread = null;
					}

					// The finally block ensures the flow continues even if the drawable is not an
					// AnimationDrawable and the cast throws.
					try {
						((AnimationDrawable)mRecord.getDrawable( )).stop( );
					} catch( Exception e ) {
						CommonUtil.sendLog( mContext, mLogger, e.fillInStackTrace( ).toString( ) );
						e.printStackTrace( );
					} finally {
						recordPlay( );
					}
				}
			}, 1000L );
		} else {
			mWrite.postDelayed( new Runnable( ) {
				@Override
				public void run( ) {
					if( mContext == null ) return;

					if( mCompleteEffectThread != null ) {
						mCompleteEffectThread.interrupt( );
						mCompleteEffectThread = null;
					}

					try {
						((AnimationDrawable)mWrite.getDrawable( )).stop( );
					} catch( Exception e ) {
						CommonUtil.sendLog( mContext, mLogger, e.fillInStackTrace( ).toString( ) );
						e.printStackTrace( );
					} finally {
						writeComplete( );
					}
				}
			}, 1000L );
		}
	}

	/**
	 * Each effect runnable casts the current button drawable and logs any exception instead of
	 * letting it escape the thread. Nothing runs once mContext is null.
	 */
	private Runnable recordEffectStartRunnable = new Runnable( ) {
		@Override
		public void run( ) {
			if( mContext != null ) {
				try {
					((AnimationDrawable)mRecord.getDrawable( )).start( );
				} catch( Exception e ) {
					CommonUtil.sendLog( mContext, mLogger, e.fillInStackTrace( ).toString( ) );
					e.printStackTrace( );
				}
			}
		}
	};

	private Runnable writeEffectStartRunnable = new Runnable( ) {
		@Override
		public void run( ) {
			if( mContext != null ) {
				try {
					((AnimationDrawable)mWrite.getDrawable( )).start( );
				} catch( Exception e ) {
					CommonUtil.sendLog( mContext, mLogger, e.fillInStackTrace( ).toString( ) );
					e.printStackTrace( );
				}
			}
		}
	};

	private Runnable recordEffectStopRunnable = new Runnable( ) {
		@Override
		public void run( ) {
			if( mContext != null ) {
				try {
					((AnimationDrawable)mRecord.getDrawable( )).stop( );
				} catch( Exception e ) {
					CommonUtil.sendLog( mContext, mLogger, e.fillInStackTrace( ).toString( ) );
					e.printStackTrace( );
				}
			}
		}
	};

	private Runnable writeEffectStopRunnable = new Runnable( ) {
		@Override
		public void run( ) {
			if( mContext != null ) {
				try {
					((AnimationDrawable)mWrite.getDrawable( )).stop( );
				} catch( Exception e ) {
					CommonUtil.sendLog( mContext, mLogger, e.fillInStackTrace( ).toString( ) );
					e.printStackTrace( );
				}
			}
		}
	};

	/**
	 * Plays the ding once. recordStart follows only through the completion listener, so if
	 * MediaPlayer.create returns null, recording does not begin.
	 */
	private void recordNotiPlay( ) {
		if( mRecordNotiPlayer == null ) {
			mRecordNotiPlayer = MediaPlayer.create( getBaseContext( ), R.raw.ding );
			if( mRecordNotiPlayer != null ) {
				mRecordNotiPlayer.setOnCompletionListener( mRecordNotiCompletion );
				mRecordNotiPlayer.start( );
			}
		}
	}

	private void recordNotiEnd( ) {
		if( mRecordNotiPlayer == null ) return;

		if( mRecordNotiPlayer.isPlaying( ) ) {
			mRecordNotiPlayer.stop( );
		}
		mRecordNotiPlayer.release( );
		mRecordNotiPlayer = null;
	}

	private MediaPlayer.OnCompletionListener mRecordNotiCompletion = new MediaPlayer.OnCompletionListener( ) {
		@Override
		public void onCompletion( MediaPlayer mp ) {
			if( mContext == null ) return;

			recordNotiEnd( );

			// Blocks the calling thread for 100 ms between the end of the ding and the start of
			// recording.
			SystemClock.sleep( 100 );

			recordStart( );
		}
	};

	/**
	 * Pauses the lesson and locks play, write and record. Any pending recorder message is
	 * replaced, so repeated presses queue only one ding.
	 */
	private void recordReady( ) {
		if( mMp3Recorder.isRecording( ) ) {
			return;
		}

		if( mVorbisPlayer.isPlaying( ) ) {
			playerPause( );
		}

		mPlay.setEnabled( false );
		mWrite.setEnabled( false );
		mRecord.setEnabled( false );

		mHandler.removeMessages( 1 );
		// Message 1/4000 triggers recordNotiPlay after 100 ms.
		mHandler.sendMessageDelayed( mHandler.obtainMessage( 1, 4000, 0), 100L );
	}

	/**
	 * Recording starts at once, but the record button is re-enabled only after one second,
	 * together with the animation and a tooltip on the right (position 2). This keeps a quick
	 * second tap from stopping it immediately.
	 */
	private void recordStart( ) {
		mRecord.setImageDrawable( getResources( ).getDrawable( R.drawable.btn_record_start ) );
		mMp3Recorder.setFilePath( mRecordFilePath );
		mMp3Recorder.start( );

		// The mContext check skips the delayed UI work when mContext is null by the time it runs.
		mRecord.postDelayed( new Runnable( ) {
			@Override
			public void run( ) {
				if( mContext == null ) return;

				startIngEffect( true );
				showToolTip( getResources( ).getString( R.string.string_record_tool_tip ), 2 );

				mRecord.setEnabled( true );
			}
		}, 1000L );
	}

	/**
	 * Called from a button, a key or message 1/4004. Removing the what 1 messages first keeps a
	 * still-queued ding from starting a new recording afterwards.
	 */
	private void recordEnd( ) {
		// The rest acts only while recording, so a repeated call is harmless.
		mHandler.removeMessages( 1 );

		if( mMp3Recorder.isRecording( ) ) {
			mMp3Recorder.stop( );

			mRecord.setEnabled( false );

			stopIngEffect( true );
			hideToolTip( );

			completeEffect( true );
		}
	}

	/**
	 * Prepares a fresh player for the recorded file; playback itself starts in onPrepared. A
	 * missing file or any setup or prepare failure falls through to recordPlayEnd, which resumes
	 * the lesson.
	 */
	private void recordPlay( ) {
		if( mRecordPlayer != null && mRecordPlayer.isPlaying( ) ) {
			return;
		}

		File file = new File( mRecordFilePath );
		// With no recording on disk there is nothing to echo, so the lesson is restored directly.
		if( ! file.exists( ) ) {
			recordPlayEnd( );
			return;
		}

		mRecord.setImageDrawable( getResources( ).getDrawable( R.drawable.selector_echo2_red_btn_bg ) );
		try {
			mRecordPlayer = new MediaPlayer( );
			mRecordPlayer.reset( );
			mRecordPlayer.setDataSource( mRecordFilePath );
			mRecordPlayer.setOnCompletionListener( this );
			mRecordPlayer.setOnPreparedListener( this );
		} catch( Exception e ) {
			CommonUtil.sendLog( mContext, mLogger, e.fillInStackTrace( ).toString( ) );
			e.printStackTrace( );
			recordPlayEnd( );
			return;
		}

		// prepare is synchronous, so its failure can be handled here before any playback begins.
		try {
			mRecordPlayer.prepare( );
		} catch( Exception e ) {
			CommonUtil.sendLog( mContext, mLogger, e.fillInStackTrace( ).toString( ) );
			e.printStackTrace( );
			recordPlayEnd( );
			return;
		}
	}

	/**
	 * Releases the echo player and the echo volume only if a player existed. It always deletes the
	 * recording, re-enables the controls and resumes the lesson audio.
	 */
	private void recordPlayEnd( ) {
		if( mRecordPlayer != null ) {
			if( mRecordPlayer.isPlaying( ) ) {
				mRecordPlayer.stop( );
			}
			mRecordPlayer.release( );
			mRecordPlayer = null;

			releaseEchoVolume( );
		}

		// The file is deleted on every path, so each recording is heard once and the next one
		// starts from an empty path.
		File file = new File( mRecordFilePath );
		if( file.exists( ) ) {
			file.delete( );
		}

		mWrite.setEnabled( true );
		mRecord.setEnabled( true );

		mRecord.setImageDrawable( getResources( ).getDrawable( R.drawable.selector_record_btn_bg ) );

		playerResume( );
	}

	/**
	 * Only mRecordPlayer registers this listener. The echo volume is applied before playback
	 * starts.
	 */
	@Override
	public void onPrepared( MediaPlayer mp ) {
		if( mRecordPlayer != null ) {
			setEchoVolume( );

			mRecordPlayer.start( );
		}
	}

	@Override
	public void onCompletion( MediaPlayer mp ) {
		recordPlayEnd( );
	}

	/**
	 * Pauses the lesson and locks the controls. After one second it starts the animation, shows
	 * the centre tooltip (position 1), sets mIsWriting and re-enables only the write button, so
	 * the next tap ends writing.
	 */
	private void writeStart( ) {
		if( mIsWriting ) return;

		if( mVorbisPlayer.isPlaying( ) ) {
			playerPause( );
		}

		mWrite.setEnabled( false );
		mPlay.setEnabled( false );
		mRecord.setEnabled( false );

		mWrite.setImageDrawable( getResources( ).getDrawable( R.drawable.btn_write_start ) );

		// mIsWriting becomes true only inside this delayed step, so writeEnd does nothing during
		// the first second.
		mWrite.postDelayed( new Runnable( ) {
			@Override
			public void run( ) {
				if( mContext == null ) return;

				startIngEffect( false );
				showToolTip( getResources( ).getString( R.string.string_write_tool_tip ), 1 );

				mIsWriting = true;

				mWrite.setEnabled( true );
			}
		}, 1000L );
	}

	/**
	 * Locks the write button and plays the completion effect. The state is reset only by
	 * writeComplete after one second.
	 */
	private void writeEnd( ) {
		if( mIsWriting ) {
			mWrite.setEnabled( false );

			stopIngEffect( false );
			hideToolTip( );

			completeEffect( false );
		}
	}

	/**
	 * Restores the write icon, clears mIsWriting, unlocks write and record, and resumes the lesson
	 * audio.
	 */
	private void writeComplete( ) {
		if( mIsWriting ) {
			mWrite.setImageDrawable( getResources( ).getDrawable( R.drawable.selector_write_btn_bg ) );
			mIsWriting = false;

			mWrite.setEnabled( true );
			mRecord.setEnabled( true );

			playerResume( );
		}
	}

	/**
	 * Any previous player view is cleared first, so only one video player is ever attached to the
	 * layout.
	 */
	private void setVideoPlayer( String filePath ) {
		if( ((LinearLayout)findViewById( R.id.animation_study_layout ) ).getChildCount( ) > 0 ) {
			((LinearLayout)findViewById( R.id.animation_study_layout ) ).removeAllViewsInLayout( );
		}

		mVideoPlayer = new CustomVideoPlayer( this, mHandler, filePath, true, mStudyData.mIsFastRewind, false, false );
		((LinearLayout)findViewById( R.id.animation_study_layout )).addView( mVideoPlayer );
	}

	/**
	 * In video mode the study counts as started as soon as the player view is created, unlocking
	 * key handling.
	 */
	private void startVideoPlay( ) {
		mIsStudyStart = true;

		setVideoPlayer( mStudyData.mReviewBodyVideoFile );
	}

	private void endVideoPlay( ) {
		playerComplete( );
	}

	/**
	 * Confirm is labelled retry and cancel is labelled OK. The video player's own dismiss listener
	 * decides what each choice does.
	 */
	private void showVideoPlayConfirmDialog( ) {
		if( mContext == null ) return;

		mMsgBox = new MessageBox( this, 0, R.string.string_msg_ani_talk_confirm );
		mMsgBox.setConfirmText( R.string.string_common_retry );
		mMsgBox.setCancelText( R.string.string_common_ok );
		mMsgBox.setOnDialogDismissListener( mVideoPlayer.mDialogDismissListener );
		mMsgBox.show( );
	}

	/**
	 * All asynchronous events go through this handler on the main thread. what selects the source
	 * and arg1 the event.
	 */
	private Handler mHandler = new Handler( ) {
        @Override
        public void handleMessage( Message msg ) {
			// Messages are dropped while paused, after mContext is null, or in audio mode when no
			// player exists, that is before setPlayerAndRecorder or after playerEnd. Video mode
			// passes with a null audio player.
			if( (mContext == null) || mIsActivityPause || (mVorbisPlayer == null && ! mStudyData.mReviewISBodyVideoExist) ) {
				return;
			}

			switch( msg.what ) {
				// activity
				case 3 :
					// Only the start request 3/2000 is acted on, both from readyStudy and from
					// startStudy's retry.
					if( msg.arg1 == 2000 ) {
						startStudy( );
					}
					break;
				// player progress
				case 0 :
					// arg1 1000 carries the current position in arg2, and 1001 signals that
					// playback finished.
					if( msg.arg1 == 1000 ) {
						playerProgressUpdate( msg.arg2 );
					} else if( msg.arg1 == 1001 ) {
						playerComplete( );
					} else if( msg.arg1 == 1100 ) {
						// 1100 and 1101 switch forward seek on and off, but only while the player
						// is playing.
						if( mVorbisPlayer.isPlaying( ) && !mSeekFwd.isEnabled( ) ) {
							mSeekFwd.setEnabled(true);
						}
					} else if( msg.arg1 == 1101 ) {
						if( mVorbisPlayer.isPlaying( ) && mSeekFwd.isEnabled( ) ) {
							mSeekFwd.setEnabled(false);
						}
					}
					break;
				// recorder
				case 1 :
					// 4000 begins the ding-then-record sequence. 4004 stops the recording exactly
					// as a button press would.
					if( msg.arg1 == 4000 ) {
						recordNotiPlay( );
					} else if( msg.arg1 == 4004 ) {
						recordEnd( );
					}
					break;
				// video player
				case 8 :
					// 6001 asks the user whether to replay the video, and 6002 ends the video
					// study and routes onward.
					if( msg.arg1 == 6001 ) {
						showVideoPlayConfirmDialog( );
					} else if( msg.arg1 == 6002 ) {
						endVideoPlay( );
					}
					break;
				default : super.handleMessage( msg );
			}
        }
    };
}
