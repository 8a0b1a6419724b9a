/*
 * Runs a spoken sentence exam. For each question it plays the question audio, records the learner,
 * plays the recording back and sends a WAV copy to voice recognition. It then lists the scored
 * results and lets the learner repeat the wrong sentences before moving to the next study step.
 * Control moves through mHandler messages and through callbacks in this order: startStudy,
 * playerComplete, recordReady, showRecordReady, recordStart, recordEnd, completeEffect,
 * recordPlay, recordPlayEnd, then nextStudy or nextWrongStudy. The two question indices, mIsRetry,
 * mIsRecording and mPendingRecognizeCount are shared by these steps and by the asynchronous
 * recognition callback.
 */
package com.zalravan.hssb.student.sbpremium.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalravan.hssb.student.sbpremium.R;
import com.zalravan.hssb.student.sbpremium.ServiceCommon;
import com.zalravan.hssb.student.sbpremium.custom.CustomMp3WavRecorder;
import com.zalravan.hssb.student.sbpremium.custom.CustomVorbisPlayer;
import com.zalravan.hssb.student.sbpremium.data.StudyData;
import com.zalravan.hssb.student.sbpremium.db.DatabaseUtil;
import com.zalravan.hssb.student.sbpremium.network.HttpJSONRequest;
import com.zalravan.hssb.student.sbpremium.ui.adapter.StudyResultsSentenceAdapter;
import com.zalravan.hssb.student.sbpremium.ui.base.BaseStudyActivity;
import com.zalravan.hssb.student.sbpremium.ui.control.AnimationDrawableWithCallback;
import com.zalravan.hssb.student.sbpremium.ui.control.StepStatusBar;
import com.zalravan.hssb.student.sbpremium.ui.control.StudyResultsItemDecoration;
import com.zalravan.hssb.student.sbpremium.ui.popup.LoadingDialog;
import com.zalravan.hssb.student.sbpremium.util.CommonUtil;
import com.zalravan.hssb.student.sbpremium.util.FlipAnimation;
import com.zalravan.hssb.student.sbpremium.util.Log;
import com.zalravan.hssb.student.sbpremium.util.StudyDataUtil;
import com.zalravan.hssb.student.sbpremium.vanishing.VanishingTitlePaperActivity;
import com.zalravan.hssb.student.voice.VoiceRecognizerWrapper;
import com.zalravan.recognition.data.SentenceObj;
import com.zalravan.recognition.util.NumberUtil;

import java.io.File;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, as the completion and prepared listener of the recording
 * playback player mRecordPlayer, and as the finish listener of the countdown animation, so those
 * callbacks all feed back into the same recording loop.
 */
public class SentenceExamActivity extends BaseStudyActivity implements android.view.View.OnClickListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, AnimationDrawableWithCallback.IAnimationFinishListener {

    private RelativeLayout mParentLayout = null;
    private StepStatusBar mStepStatusBar = null;
    private ImageView mListen = null;
    private ImageView mRecord = null;
    private ImageView mRecordPlay = null;
    private TextView mResultView = null;
    private TextView mStudyView = null;
    private TextView mStudyCountView = null;
    private TextView mVoiceResult = null;
    private TextView mWrongStudyView = null;
    private TextView mWrongStudyCountView = null;
    private Button mResultConfirm = null;
    private Button mNextStatus = null;
    private LoadingDialog mLoadingDialog = null;

    private PhoneStateCheckListener phoneCheckListener = null;
    private TelephonyCallback telephonyCallback = null;

    /**
     * Volume polling thread that runs only while recording. The field doubles as its stop signal:
     * the loop checks it for null, and the 4007 case in mHandler ignores ticks once it has been
     * cleared.
     */
    private Thread mLeaningRecordThread = null;

    private TextView mHighStudyCountView = null;

    LinearLayout mStudentNameLayout = null;
    TextView mTvStudentName = null;

    /**
     * Becomes true in readyWrongStudy and stays true. While set, recordings go to the wrong
     * question's own file, results replace entries instead of being appended, and the result
     * screen shows the second-round text.
     */
    private boolean mIsRetry = false;

    /**
     * Length of the question audio that was last played, taken in playerComplete before the player
     * is released. It sizes the recording limit and is passed to the recognizer with the audio
     * file.
     */
    int playDuration = 0;

    /**
     * Set by recordEnd and read when the recorder reports 4002, so recognition runs only for
     * recordings that need scoring.
     */
    private boolean mNeedVoiceRecognize = false;
    /**
     * Number of recognition requests sent and not yet answered. It goes up just before execute and
     * down in onResult, and the retry round waits for it to reach zero before it shows the result
     * screen.
     */
    private int mPendingRecognizeCount = 0;

    /**
     * Built lazily on the first countStart and then reused, so the finish listener is registered
     * only once.
     */
    private AnimationDrawableWithCallback mCountDrawable = null;
    /**
     * Set by the Next and Complete buttons so that goNextStatus skips the wrong-sentence round and
     * leaves the exam.
     */
    private boolean mIsNext = false;

    /**
     * Kept apart from mHandler so that onDestroy can drop the delayed tooltip runnables without
     * touching the flow messages.
     */
    private final Handler mInternalHandler = new Handler();

    private Animation.AnimationListener studyAniListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Callbacks may arrive after the activity has been torn down; a null mContext makes
            // them do nothing.
            if (mContext == null) {
                return;
            }
            // Runs after the flip animation that startStudy uses for later questions in caption
            // mode. The text is set and playback starts only once the flip has finished, so the
            // sentence appears on the turned view.
            setStudy();
            playerResume();
        }
    };

    private MediaPlayer.OnCompletionListener mRecordNotiCompletion = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
            if (mContext == null) {
                return;
            }
            // Releases the notification player before the countdown begins, so that a later
            // recordNotiPlay creates a fresh one.
            recordNotiEnd();
            countStart();
        }
    };

    private MediaPlayer.OnCompletionListener mWrongStudyGuideCompletion = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
            if (mContext == null) {
                return;
            }
            // Fires when the wrong-sentence guide audio from readyWrongStudy ends and starts the
            // first wrong sentence. With an empty or null list nothing follows.
            if (mStudyData.mWrongSentenceQuestion != null && !mStudyData.mWrongSentenceQuestion.isEmpty()) {
                startWrongStudy(mStudyData.mWrongSentenceQuestion.get(0).mSoundFile);
            }
        }
    };

    private Animation.AnimationListener wrongStudyAniListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (mContext == null) {
                return;
            }
            // Counterpart of studyAniListener for the wrong round. It resets the play counter that
            // playerComplete checks before replaying the audio.
            mCurPlayCount = 1;
            setWrongStudy();
            playerResume();
        }
    };

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Every message is dropped while the activity is paused, so pending steps such as a
            // recording auto-stop are lost instead of being run later.
            if (mContext == null || mIsActivityPause) {
                return;
            }
            switch (msg.what) {
                case 0: // player
                    if (mVorbisPlayer == null) {
                        return;
                    }
                    // The player posts what 0; an arg1 of 1001 ends the listen step. The null
                    // check covers a completion that arrives after playerEnd has released the
                    // player.
                    if (msg.arg1 == 1001) {
                        playerComplete();
                    }
                    break;
                case 1: // recorder
                    if (mWavRecorder == null) {
                        return;
                    }
                    // recordReady posts arg1 4000 100 ms after it creates the recorder, which
                    // leads to the Ready tooltip. recordStart posts 4004 after mMaxRecTime to stop
                    // the recording on its own.
                    if (msg.arg1 == 4000) {
                        showRecordReady();
                    } else if (msg.arg1 == 4004) {
                        recordEnd();
                    } else if (msg.arg1 == 4002) {
                        // The recorder reports 4002. Recognition is sent only when recordEnd has
                        // set mNeedVoiceRecognize.
                        if (mNeedVoiceRecognize) {
                            requestVoiceRecognize();
                        }
                    } else if (msg.arg1 == 4007) {
                        // Arrives every 200 ms from the volume thread. After
                        // stopLeaningRecordThread has cleared the field, queued ticks do nothing.
                        if (mLeaningRecordThread == null) {
                            return;
                        }

                        // Each tick schedules its update 2 s later, so the runnable checks
                        // mIsRecording again: the recording may have ended in the meantime.
                        // onDestroy clears these runnables through mInternalHandler.
                        mInternalHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mContext != null) {
                                    hideToolTip();
                                    if (mIsRecording) {
                                        int lastLevel = ServiceCommon.RECORD_VOLUME;
                                        android.util.Log.i("", "MSG_WHAT_RECORDER lastLevel = " + lastLevel);

                                        // Maps RECORD_VOLUME onto ten images in steps of 10. For
                                        // example, 35 falls in the range 31 to 40 and picks
                                        // volume_04, and 95 picks volume_10. A level of 0 or below
                                        // leaves the image unchanged.
                                        if (lastLevel > 0 && lastLevel <= 10) {
                                            mRecord.setImageDrawable(mContext.getResources().getDrawable(R.drawable.seq_learning_record_volume_01));
                                        } else if (lastLevel > 10 && lastLevel <= 20) {
                                            mRecord.setImageDrawable(mContext.getResources().getDrawable(R.drawable.seq_learning_record_volume_02));
                                        } else if (lastLevel > 20 && lastLevel <= 30) {
                                            mRecord.setImageDrawable(mContext.getResources().getDrawable(R.drawable.seq_learning_record_volume_03));
                                        } else if (lastLevel > 30 && lastLevel <= 40) {
                                            mRecord.setImageDrawable(mContext.getResources().getDrawable(R.drawable.seq_learning_record_volume_04));
                                        } else if (lastLevel > 40 && lastLevel <= 50) {
                                            mRecord.setImageDrawable(mContext.getResources().getDrawable(R.drawable.seq_learning_record_volume_05));
                                        } else if (lastLevel > 50 && lastLevel <= 60) {
                                            mRecord.setImageDrawable(mContext.getResources().getDrawable(R.drawable.seq_learning_record_volume_06));
                                        } else if (lastLevel > 60 && lastLevel <= 70) {
                                            mRecord.setImageDrawable(mContext.getResources().getDrawable(R.drawable.seq_learning_record_volume_07));
                                        } else if (lastLevel > 70 && lastLevel <= 80) {
                                            mRecord.setImageDrawable(mContext.getResources().getDrawable(R.drawable.seq_learning_record_volume_08));
                                        } else if (lastLevel > 80 && lastLevel <= 90) {
                                            mRecord.setImageDrawable(mContext.getResources().getDrawable(R.drawable.seq_learning_record_volume_09));
                                        } else if (lastLevel > 90) {
                                            mRecord.setImageDrawable(mContext.getResources().getDrawable(R.drawable.seq_learning_record_volume_10));
                                        }
                                        showToolTip(getResources().getString(R.string.string_record_tool_tip), null);
                                    }
                                }
                            }
                        }, 2000);
                        // recordReady disabled the button. Re-enabling it here, once volume ticks
                        // are flowing, lets the learner stop the recording by tapping.
                        mRecord.setEnabled(true);
                    }
                    break;

                case 3: // study flow
                    // readyStudy posts arg1 2000 to start the first question. The result check
                    // thread posts 2002 once every question has a result.
                    if (msg.arg1 == 2000) {
                        startStudy(mStudyData.mSentenceQuestion.get(0).mSoundFile);
                    } else if (msg.arg1 == 2002) {
                        setSentenceResult();
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * Completes the server time sync that requestServerTimeSync starts. arg1 1001 is the sync
     * before the study and 1002 the sync before leaving. The finally blocks make the flow go on
     * even when the reply cannot be parsed, and they set mIsRequestEnd back so that the next
     * request can be sent.
     */
    private Handler mNetworkHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HttpJSONRequest.RESULT_OK:
                    if (msg.arg1 == 1001) {
                        Log.k("wusi12", "--- S41 -----------");
                        Log.k("wusi12", "Server Time : " + msg.obj.toString());

                        // The reply's out1 field holds the server time handed to
                        // CommonUtil.syncServerTime.
                        JSONObject oJson = (JSONObject)msg.obj;

                        try {
                            CommonUtil.syncServerTime(oJson.getString("out1"), SentenceExamActivity.this);
                        } catch (JSONException e) {
                            CommonUtil.sendLog(mContext, mLogger, e.fillInStackTrace().toString());
                            e.printStackTrace();
                        } catch (ParseException e) {
                            CommonUtil.sendLog(mContext, mLogger, e.fillInStackTrace().toString());
                            e.printStackTrace();
                        } finally {
                            readyStudy();
                            mIsRequestEnd = true;
                            Log.k("wusi12", "--------------------");
                        }
                    } else if (msg.arg1 == 1002) {
                        Log.k("wusi12", "-------S42-----------");
                        Log.k("wusi12", "Server Time : " + msg.obj.toString());

                        JSONObject oJson = (JSONObject)msg.obj;

                        try {
                            CommonUtil.syncServerTime(oJson.getString("out1"), SentenceExamActivity.this);
                        } catch (JSONException e) {
                            CommonUtil.sendLog(mContext, mLogger, e.fillInStackTrace().toString());
                            e.printStackTrace();
                        } catch (ParseException e) {
                            CommonUtil.sendLog(mContext, mLogger, e.fillInStackTrace().toString());
                            e.printStackTrace();
                        } finally {
                            goNextStatus();
                            mIsRequestEnd = true;
                            Log.k("wusi12", "--------------------");
                        }
                    }
                    break;
                case HttpJSONRequest.RESULT_FAIL:
                    // the request failed: continue without syncing the server time
                    if (msg.arg1 == 1001) {
                        readyStudy();
                        mIsRequestEnd = true;
                    } else if (msg.arg1 == 1002) {
                        goNextStatus();
                        mIsRequestEnd = true;
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * Shows mVoiceScore in the recognition result text when message 1 arrives.
     */
    private Handler mUIHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String resultMsg = String.format(getString(R.string.string_study_sentence_voicerecognize_result), mVoiceScore);
                    mVoiceResult.setText(resultMsg);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sentence_exam_main);
        mStudyData = StudyData.getInstance();

        // Scratch recording path used while the wrong layout is visible and mIsRetry is false.
        // recordPlayEnd deletes it after every playback.
        mRecordFilePath = ServiceCommon.CONTENTS_PATH + "wrong_sentence_record.mp3";

        // On invalid data the activity keeps an empty screen: no widgets are bound, no study
        // starts and no phone listener is registered. onDestroy copes with the null listeners.
        if (!checkValidStudyData()) {
            return;
        }

        setWidget();

        // Content test mode skips the network and starts right away. Otherwise the 1001 reply in
        // mNetworkHandler calls readyStudy, even when the request fails.
        if (ServiceCommon.IS_CONTENTS_TEST) {
            readyStudy();
        } else {
            requestServerTimeSync(1001);
        }

        FirebaseCrashlytics.getInstance().log(getString(R.string.string_crash_SentenceExamActivity));

        TelephonyManager telephonyManager = (TelephonyManager)SentenceExamActivity.this.getSystemService(Context.TELEPHONY_SERVICE);

        // From Android 12 (API level S) the TelephonyCallback runs on the main executor, so
        // callAction touches views on the UI thread. Older versions use PhoneStateListener, which
        // is unregistered in onDestroy with LISTEN_NONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            telephonyCallback = new CallStateListener();
            telephonyManager.registerTelephonyCallback(getMainExecutor(), telephonyCallback);
        } else {
            phoneCheckListener = new PhoneStateCheckListener(this);
            telephonyManager.listen(phoneCheckListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * Called when the phone rings. If mIsReStart is set, it clears the sentence results and
     * reopens the title paper with the guide muted. In all cases it ends this activity, unless it
     * is already finishing.
     */
    public void callAction() {
        if (!isFinishing()) {
            if (mIsReStart) {
                StudyDataUtil.clearSentenceResult();
                Intent intent = new Intent(mContext, SentenceTitlePaperActivity.class);
                intent.putExtra("MuteGuideMessage", true);
                startActivity(intent);
            }
            setFinish();
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the volume thread and drops the queued tooltip runnables before unregistering the
        // phone listener that matches the branch taken in onCreate.
        stopLeaningRecordThread();
        mInternalHandler.removeCallbacksAndMessages(null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            TelephonyManager telephonyManager = (TelephonyManager)SentenceExamActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyCallback != null) {
                telephonyManager.unregisterTelephonyCallback(telephonyCallback);
            }
        } else {
            if (phoneCheckListener != null) {
                TelephonyManager telephonyManager = (TelephonyManager)SentenceExamActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
                telephonyManager.listen(phoneCheckListener, PhoneStateListener.LISTEN_NONE);
                phoneCheckListener = null;
            }
        }
    }

    /**
     * Phone listener for versions before Android 12. Only CALL_STATE_RINGING acts, through the
     * outer activity's callAction.
     */
    public class PhoneStateCheckListener extends PhoneStateListener {

        SentenceExamActivity mainActivity;

        PhoneStateCheckListener(SentenceExamActivity mainActivity) {
            this.mainActivity = mainActivity;
        }

        // 전화 상태 감지시 호출되는 메소드
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE: // 대기상태
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK: // 통화중(전화를 걸거나 받거나 통화 연결된 상태)
                    break;
                case TelephonyManager.CALL_STATE_RINGING: // 전화왔을때 (전화를 받지않은 상태)
                    // 전화가 오면 하던 동작을 멈추고 해당 액티비티 종료 ( 미디어 플레이어 멈추기 )
                    callAction();
                    break;
            }
        }
    }

    /**
     * Android 12 and later counterpart of PhoneStateCheckListener; it too reacts only to ringing.
     */
    @RequiresApi(api = Build.VERSION_CODES.S)
    public class CallStateListener extends TelephonyCallback implements TelephonyCallback.CallStateListener {

        private String TAG = CallStateListener.class.getSimpleName();

        @Override
        public void onCallStateChanged(int state) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE: // 대기상태
                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK: // 통화중(전화를 걸거나 받거나 통화 연결된 상태)
                    break;

                case TelephonyManager.CALL_STATE_RINGING: // 전화왔을때 (전화를 받지않은 상태)
                    // 전화가 오면 하던 동작을 멈추고 해당 액티비티 종료 ( 미디어 플레이어 멈추기 )
                    callAction();
                    break;
            }
        }
    }

    /**
     * Ticks every 200 ms with mHandler message what 1, arg1 4007. SystemClock.sleep does not end
     * on interrupt, so the loop also reads the field, which stopLeaningRecordThread sets to null.
     */
    private void runLeaningRecordThread() {
        mLeaningRecordThread = new Thread("recordVolumeThread") {
            public void run() {
                while (mLeaningRecordThread != null && !mLeaningRecordThread.isInterrupted()) {
                    SystemClock.sleep(200);
                    mHandler.sendMessage(mHandler.obtainMessage(1, 4007, 0));
                }
            }
        };
        mLeaningRecordThread.start();
    }

    private void stopLeaningRecordThread() {
        if (mLeaningRecordThread != null) {
            mLeaningRecordThread.interrupt();
            mLeaningRecordThread = null;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // The tooltip that setWidget adds invisibly exists only to be measured. Once the
            // window has focus it is laid out, so its size is stored for positioning in
            // showToolTip and the view is removed.
            View toolTip = findViewById(R.id.tooltip_text);

            if (toolTip != null) {
                mTooltipHeight = toolTip.getHeight();
                mTooltipWidth = toolTip.getWidth();

                mParentLayout.removeView(toolTip);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before the study starts, the media keys are left unhandled.
        if (!mIsStudyStart) {
            return false;
        }
        switch (keyCode) {
            // Play and pause on a media key act as the on-screen button of the visible layout. Key
            // down only shows the pressed state; the action runs in onKeyUp.
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                if (findViewById(R.id.sentence_study_ing_layout).getVisibility() == View.VISIBLE) {
                    // The record button can only be pressed to stop a running recording, which is
                    // why mIsRecording must already be true.
                    if (mRecord.isEnabled() && mIsRecording) {
                        mRecord.setPressed(true);
                    }
                } else if (findViewById(R.id.sentence_study_result_layout).getVisibility() == View.VISIBLE) {
                    mResultConfirm.setPressed(true);
                } else if (findViewById(R.id.sentence_study_wrong_layout).getVisibility() == View.VISIBLE) {
                    if (findViewById(R.id.sentence_study_wrong_next_status_layout).getVisibility() == View.VISIBLE) {
                        mNextStatus.setPressed(true);
                    } else {
                        if (mRecord.isEnabled() && mIsRecording) {
                            mRecord.setPressed(true);
                        }
                    }
                }
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (!mIsStudyStart) {
            return false;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                if (findViewById(R.id.sentence_study_ing_layout).getVisibility() == View.VISIBLE) {
                    mRecord.setPressed(false);
                    if (mRecord.isEnabled() && mIsRecording) {
                        recordEnd();
                    }
                } else if (findViewById(R.id.sentence_study_result_layout).getVisibility() == View.VISIBLE) {
                    mResultConfirm.setPressed(false);
                    // Leaving the result layout goes through a 1002 time sync, whose reply calls
                    // goNextStatus. In test mode it moves on directly.
                    if (ServiceCommon.IS_CONTENTS_TEST) {
                        goNextStatus();
                    } else {
                        requestServerTimeSync(1002);
                    }
                } else if (findViewById(R.id.sentence_study_wrong_layout).getVisibility() == View.VISIBLE) {
                    if (findViewById(R.id.sentence_study_wrong_next_status_layout).getVisibility() == View.VISIBLE) {
                        mNextStatus.setPressed(false);
                        if (ServiceCommon.IS_CONTENTS_TEST) {
                            goNextStatus();
                        } else {
                            requestServerTimeSync(1002);
                        }
                    } else {
                        mRecord.setPressed(false);
                        if (mRecord.isEnabled() && mIsRecording) {
                            recordEnd();
                        }
                    }
                }
                break;
            default:
                return super.onKeyUp(keyCode, event);
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored until the first question has started. A true return from
        // singleProcessChecker drops the tap.
        if (mIsStudyStart) {
            if (singleProcessChecker()) {
                return;
            }
            switch (v.getId()) {
                case R.id.sentence_study_record_btn:
                case R.id.sentence_study_wrong_record_btn:
                    // The same record button starts and stops. A start from a tap passes 0, so no
                    // automatic stop is scheduled.
                    if (mIsRecording) {
                        recordEnd();
                    } else {
                        recordReady(0);
                    }
                    break;
                case R.id.new_result_next_btn: // 다음버튼
                case R.id.new_result_complete_btn:
                    // Set before goNextStatus so that the exam ends even when wrong sentences
                    // remain.
                    mIsNext = true;
                    goNextStatus();
                    break;
                case R.id.new_result_ok_btn: //확인버튼
                case R.id.new_result_retry_btn: //재도전 버튼
                case R.id.sentence_study_result_confirm_btn:
                case R.id.sentence_study_wrong_next_status_btn:
                    goNextStatus();
                    break;
                case R.id.new_result_setting_btn:
                case R.id.setting_base:
                case R.id.setting_result:
                    // Opens the title paper on its settings page with the results cleared. This
                    // activity keeps running behind it.
                    StudyDataUtil.clearSentenceResult();
                    Intent intent = new Intent(SentenceExamActivity.this, SentenceTitlePaperActivity.class);
                    intent.putExtra("GoSetting", true);
                    intent.putExtra("MuteGuideMessage", true);
                    startActivity(intent);
                    break;
            }
        }
    }

    /**
     * The data is valid only if there is at least one question and every question has a non-empty
     * sentence and an existing sound file. Checking stops at the first failure; the learner then
     * sees a toast and a log is sent.
     */
    private boolean checkValidStudyData() {
        boolean result = true;
        if (mStudyData == null) {
            result = false;
            Log.e("", "checkValidStudyData studyData is null !!");
        } else if (mStudyData.mSentenceQuestion.isEmpty()) {
            result = false;
            Log.e("", "checkValidStudyData mSentenceQuestion is empty !!");
        } else {
            int studyCnt = mStudyData.mSentenceQuestion.size();
            for (int i = 0; i < studyCnt; i++) {
                StudyData.SentenceQuestion sentenceQuestion = mStudyData.mSentenceQuestion.get(i);
                File soundFile = new File(sentenceQuestion.mSoundFile);
                if (sentenceQuestion.mSentence.length() <= 0 || !soundFile.exists()) {
                    result = false;
                    break;
                }
            }
        }

        if (!result) {
            Toast.makeText(this, getString(R.string.string_common_study_data_error), Toast.LENGTH_SHORT).show();

            CommonUtil.sendLog(mContext, mLogger, "SentenceExam 학습 데이터를 확인하시기 바랍니다.");
        }
        return result;
    }

    private void setWidget() {
        mParentLayout = (RelativeLayout)findViewById(R.id.sentence_exam_parent_layout);
        mStudyView = (TextView)findViewById(R.id.sentence_study_question_text);
        mStudyCountView = (TextView)findViewById(R.id.sentence_study_question_count_text);
        mHighStudyCountView = (TextView)findViewById(R.id.sentence_study_question_count_text2);
        mListen = (ImageView)findViewById(R.id.sentence_study_listen_btn);
        mRecord = (ImageView)findViewById(R.id.sentence_study_record_btn);
        mRecordPlay = (ImageView)findViewById(R.id.sentence_study_recordplay_btn);
        mStepStatusBar = (StepStatusBar)findViewById(R.id.setp_statusbar);
        mResultView = (TextView)findViewById(R.id.sentence_study_result_wrong_info_text);
        mResultConfirm = (Button)findViewById(R.id.sentence_study_result_confirm_btn);
        mWrongStudyView = (TextView)findViewById(R.id.sentence_study_wrong_question_text);
        mWrongStudyCountView = (TextView)findViewById(R.id.sentence_study_wrong_question_count_text);
        mNextStatus = (Button)findViewById(R.id.sentence_study_wrong_next_status_btn);
        mStudentNameLayout = (LinearLayout)findViewById(R.id.student_name_layout);
        mTvStudentName = (TextView)findViewById(R.id.tv_student_name);
        mVoiceResult = (TextView)findViewById(R.id.voicerecognize_result);

        ImageView settingBtn = (ImageView)findViewById(R.id.setting_base);
        settingBtn.setOnClickListener(this);

        mRecord.setOnClickListener(this);
        mResultConfirm.setOnClickListener(this);
        mNextStatus.setOnClickListener(this);

        // All three controls start disabled. Only the record button is enabled again, by the
        // volume ticks once recording is under way.
        mListen.setEnabled(false);
        mRecord.setEnabled(false);
        mRecordPlay.setEnabled(false);

        // Every question is taken; checkValidStudyData has already ruled out an empty list, so
        // later divisions by this count get a non-zero value.
        mTotalStudyCount = mStudyData.mSentenceQuestion.size();

        TextView tvStatusName = (TextView)findViewById(R.id.status_name);
        tvStatusName.setText("SP");

        showTitlebarSettingMenu(this);
        setPreferencesCallback();

        mStepStatusBar.setHighlights(16);

        // Caption mode shows the normal-level layout with the sentence text. Without captions the
        // high-level layout is shown and the learner only hears the sentence.
        findViewById(R.id.sentence_study_highlevel_question_layout).setVisibility(mStudyData.mIsCaption ? View.GONE : View.VISIBLE);
        findViewById(R.id.sentence_study_normallevel_question_layout).setVisibility(mStudyData.mIsCaption ? View.VISIBLE : View.GONE);

        // Added invisibly so that onWindowFocusChanged can read its laid-out size before any real
        // tooltip is needed.
        View view = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_tooltip, null);
        view.setVisibility(View.INVISIBLE);

        TextView tooltip = ((TextView)view.findViewById(R.id.tooltip_text));
        tooltip.setText(getResources().getString(R.string.string_record_tool_tip));

        mParentLayout.addView(view);

        initStudentName();
    }

    /**
     * Shows a greeting of the form "Hi, name!" with the name in the accent colour. The layout
     * stays as declared when the name is null or empty or the views are missing.
     */
    private void initStudentName() {
        String customerName = ServiceCommon.CUSTOMER_NAME;

        if (customerName != null && !customerName.isEmpty() && mStudentNameLayout != null && mTvStudentName != null) {
            mStudentNameLayout.setVisibility(View.VISIBLE);
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append("Hi, ");
            SpannableStringBuilder ssb1 = new SpannableStringBuilder(customerName);
            ssb1.setSpan(new ForegroundColorSpan(Color.parseColor("#00b3c0")), 0, customerName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(ssb1);
            ssb.append("!");
            mTvStudentName.setText(ssb);
        }
    }

    private void setRecorder(String recorderFile) {
        // The recorder posts its status codes to mHandler. The same 16000 value is sent to the
        // recognizer in requestVoiceRecognize.
        mWavRecorder = new CustomMp3WavRecorder(recorderFile, 16000);
        mWavRecorder.setHandler(mHandler);
    }

    private void setPlayer(String soundFile) {
        mVorbisPlayer = new CustomVorbisPlayer(mHandler, soundFile);
    }

    /**
     * Does nothing without a player. Otherwise it starts playback and then a listening animation
     * timed to the audio's duration.
     */
    private void playerResume() {
        if (mVorbisPlayer == null) {
            return;
        }

        mVorbisPlayer.play();

        mListen.setImageDrawable(getResources().getDrawable(R.drawable.btn_learning_listen));

        listenIngEffect();
    }

    private void listenIngEffect() {
        int duration = mVorbisPlayer.getDuration();
        LinearLayout parent = (LinearLayout)mListen.getParent();

        AnimationDrawable listenIng = (AnimationDrawable)getResources().getDrawable(R.drawable.animation_list_listen_ing);
        AnimationDrawable listenIngAnimation = new AnimationDrawable();

        // Spreads the animation's frames evenly over the audio. For example, 3000 ms of audio with
        // 10 frames gives 300 ms per frame, and the one-shot animation ends at about the time the
        // audio ends.
        int frameDuration = duration / listenIng.getNumberOfFrames();
        for (int i = 0; i < listenIng.getNumberOfFrames(); i++) {
            listenIngAnimation.addFrame(listenIng.getFrame(i), frameDuration);
        }
        listenIngAnimation.setOneShot(true);

        parent.setBackground(listenIngAnimation);
        ((AnimationDrawable)parent.getBackground()).start();
    }

    private void playerPauseAndStop() {
        // Removes pending player messages (what 0) so that a late completion cannot reach
        // playerComplete after the player is gone.
        mHandler.removeMessages(0);

        LinearLayout parent = (LinearLayout)mListen.getParent();

        // The cast or the stop can fail when the background is not an animation. That is logged,
        // and the background is cleared anyway.
        try {
            AnimationDrawable listenIngAnimation = ((AnimationDrawable)parent.getBackground());
            listenIngAnimation.stop();
        } catch (Exception e) {
            CommonUtil.sendLog(mContext, mLogger, e.fillInStackTrace().toString());
            e.printStackTrace();
        }

        parent.setBackground(null);

        mListen.setImageDrawable(getResources().getDrawable(R.drawable.selector_headset_btn_bg));
    }

    private void playerEnd() {
        // Stops, resets the listening UI, releases and clears the field, in that order. The null
        // field is what mHandler's player case checks.
        mVorbisPlayer.stop();

        playerPauseAndStop();

        mVorbisPlayer.release();
        mVorbisPlayer = null;
    }

    private void playerComplete() {
        // In the wrong layout the play counter is raised, and the audio is replayed from the start
        // only while the raised count is at most 1. startWrongStudy and wrongStudyAniListener set
        // the counter to 1 before playback.
        if (findViewById(R.id.sentence_study_wrong_layout).getVisibility() == View.VISIBLE) {
            mCurPlayCount++;
            if (1 >= mCurPlayCount) {
                mVorbisPlayer.pause();
                mVorbisPlayer.seekTo(0.0);
                mVorbisPlayer.play();
                return;
            }
        }

        // The duration must be read before playerEnd releases the player.
        playDuration = mVorbisPlayer.getDuration();

        playerEnd();
        // Hands over to recording with a limit derived from the audio length; getMaxRecordTime
        // shows the figures.
        recordReady(getMaxRecordTime(20000, playDuration));
    }

    private void startStudyAni() {
        // Flips the sentence view 180 degrees about its centre in 200 ms; studyAniListener
        // continues once the flip ends.
        Animation a = new FlipAnimation(180, 0, mStudyView.getWidth() / 2, mStudyView.getHeight() / 2, 0.0f, false);
        a.setDuration(200);
        a.setAnimationListener(studyAniListener);
        mStudyView.startAnimation(a);
    }

    private void startStudy(String soundFile) {
        // The old sentence is cleared first so that it does not show while the view turns.
        mStudyView.setText("");
        setPlayer(soundFile);
        // The flip runs only for captioned questions after the first. For the first question, or
        // without captions, the sentence and playback start at once, and mIsStudyStart is set
        // there, which enables taps and media keys.
        if (mStudyData.mIsCaption && mCurStudyIndex > 0) {
            startStudyAni();
        } else {
            setStudy();
            playerResume();
            if (!mIsStudyStart) {
                mIsStudyStart = true;
            }
        }
    }

    private void setStudy() {
        if (mStudyData.mIsCaption) {
            String sentenceQuestion = mStudyData.mSentenceQuestion.get(mCurStudyIndex).mSentence.trim();
            Log.i("", "setStudy sentenceQuestion length => " + sentenceQuestion.length());
            mStudyView.setText(sentenceQuestion);
        }

        StudyData studyData = StudyData.getInstance();
        // Writes one study log row each time a question is shown, with the 1-based question
        // number. Audio minutes are given in seconds and the study time in milliseconds is turned
        // into seconds.
        DatabaseUtil.getInstance(mContext).insertStudyLog(
                studyData.mCustomerNo,
                studyData.mProductNo,
                studyData.mStudyUnitCode,
                studyData.mStudyUnitNo,
                studyData.mReStudyCnt,
                studyData.mCurrentStatus,
                CommonUtil.getCurrentDateTime(),
                0,
                studyData.mAudioTotalMin * 60,
                studyData.mAudioStudyTime / 1000,
                "00",
                0,
                0,
                0,
                0,
                mCurStudyIndex + 1,
                0,
                0);

        mStudyCountView.setText((mCurStudyIndex + 1) + "/" + mTotalStudyCount);
        mHighStudyCountView.setText((mCurStudyIndex + 1) + "/" + mTotalStudyCount);
    }

    private void nextStudy() {
        // Past the last question, results may still be waiting on recognition, so the result
        // screen is delayed until the check thread sees a result for every question.
        mCurStudyIndex++;
        if (mCurStudyIndex < mTotalStudyCount) {
            startStudy(mStudyData.mSentenceQuestion.get(mCurStudyIndex).mSoundFile);
        } else {
            startCheckResultAddComplete();
        }
    }

    private void showToolTip(String strMsg, Drawable background) {
        // Tooltips appear only when mStudyData.mIsStudyGuide is set.
        if (!mStudyData.mIsStudyGuide) {
            return;
        }
        View view = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_tooltip, null);
        LinearLayout base = (LinearLayout)findViewById(R.id.sentence_study_three_btn_parent_layout);

        TextView tooltip = ((TextView)view.findViewById(R.id.tooltip_text));
        tooltip.setText(strMsg);

        if (background != null) {
            tooltip.setBackground(background);
        }

        mParentLayout.addView(view);

        // Large screens get 26 dp text and small screens 16 dp. Messages other than Ready and
        // Speak are 2 dp smaller and use the second typeface.
        int deviceType = getResources().getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK;

        int fontSize = 0;
        if (deviceType >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE) {
            fontSize = 26;
        } else {
            fontSize = 16;
        }
        if (strMsg.equalsIgnoreCase("Ready") || strMsg.equalsIgnoreCase("Speak")) {
            tooltip.setTypeface(mTypeface, Typeface.NORMAL);
        } else {
            fontSize -= 2;
            tooltip.setTypeface(mTypeface2, Typeface.NORMAL);
        }
        tooltip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

        int top = 0;
        if (deviceType >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE) {
            // Places the tooltip just above the button row. For example, with a 1000 px parent, a
            // 200 px row and a 60 px tooltip, a large screen gives 1000 − 200 − 30 − 10 = 760 px.
            top = mParentLayout.getHeight() - base.getHeight() - mTooltipHeight / 2 - 10;
        } else {
            top = mParentLayout.getHeight() - base.getHeight() - mTooltipHeight / 2 - 20;
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
        params.leftMargin = 0;
        params.topMargin = top;
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        view.setLayoutParams(params);
    }

    private void hideToolTip() {
        // Removes only the first view found with the tooltip id.
        if (findViewById(R.id.tooltip_text) != null) {
            mParentLayout.removeView(findViewById(R.id.tooltip_text));
        }
    }

    private void startIngEffect() {
        // Sets the static record background and starts the volume thread, whose ticks animate the
        // record icon.
        LinearLayout parent = (LinearLayout)mRecord.getParent();

        parent.setBackground(getResources().getDrawable(R.drawable.btn_learning_record_bg_n));

        runLeaningRecordThread();
    }

    private void stopIngEffect() {
        stopLeaningRecordThread();
    }

    private void completeEffect() {
        final LinearLayout parent = (LinearLayout)mRecord.getParent();

        // Plays the completion animation for 1200 ms. The finally block starts playback of the
        // recording even when the animation cannot be stopped, so the question loop goes on.
        parent.setBackground(getResources().getDrawable(R.drawable.animation_list_record_complete));
        mRecord.setImageDrawable(getResources().getDrawable(R.drawable.btn_learning_record));

        try {
            AnimationDrawable a = (AnimationDrawable)parent.getBackground();
            a.start();
        } catch (Exception e) {
            CommonUtil.sendLog(mContext, mLogger, e.fillInStackTrace().toString());
            e.printStackTrace();
        }

        final Runnable r = new Runnable() {
            public void run() {
                if (mContext == null) {
                    return;
                }

                try {
                    AnimationDrawable a = (AnimationDrawable)parent.getBackground();
                    a.stop();
                } catch (Exception e) {
                    CommonUtil.sendLog(mContext, mLogger, e.fillInStackTrace().toString());
                    e.printStackTrace();
                } finally {
                    recordPlay();
                }
            }
        };

        mRecord.postDelayed(r, 1200);
    }

    private void recordNotiPlay() {
        // A player is created only when none exists. If MediaPlayer.create returns null, nothing
        // plays and the completion that starts the countdown never fires.
        if (mRecordNotiPlayer == null) {
            mRecordNotiPlayer = MediaPlayer.create(getBaseContext(), R.raw.ding);

            if (mRecordNotiPlayer != null) {
                mRecordNotiPlayer.setOnCompletionListener(mRecordNotiCompletion);
                mRecordNotiPlayer.start();
            }
        }
    }

    private void recordNotiEnd() {
        if (mRecordNotiPlayer == null) {
            return;
        }

        if (mRecordNotiPlayer.isPlaying()) {
            mRecordNotiPlayer.stop();
        }
        mRecordNotiPlayer.release();
        mRecordNotiPlayer = null;
    }

    private void recordReady(int maxTime) {
        // A second call during a recording does nothing, which blocks double starts from taps and
        // from playerComplete.
        if (mIsRecording) {
            return;
        }
        mIsRecording = true;
        mRecord.setEnabled(false);

        // The file depends on the layout and mode. The main layout uses the question's record
        // file. The wrong layout uses the wrong question's file when mIsRetry is set, and the
        // scratch file otherwise.
        String recorderFile = "";
        if (findViewById(R.id.sentence_study_wrong_layout).getVisibility() == View.VISIBLE) {
            recorderFile = mIsRetry ? mStudyData.mWrongSentenceQuestion.get(mCurWrongStudyIndex).mRecordFile.trim() : mRecordFilePath;
        } else {
            recorderFile = mStudyData.mSentenceQuestion.get(mCurStudyIndex).mRecordFile.trim();
        }

        setRecorder(recorderFile);

        // Clears stale recorder messages, such as an auto-stop left from a previous question,
        // before the new recorder starts posting.
        mHandler.removeMessages(1);

        // A maxTime of 0 means that recordStart schedules no automatic stop.
        mMaxRecTime = maxTime;
        mHandler.sendMessageDelayed(mHandler.obtainMessage(1, 4000, 0), 100);
    }

    private void countStart() {

        if (mCountDrawable == null) {
            AnimationDrawable countAnimation = (AnimationDrawable)getResources().getDrawable(R.drawable.animation_list_count);
            mCountDrawable = new AnimationDrawableWithCallback(countAnimation);
            mCountDrawable.setAnimationFinishListener(this);
            mCountDrawable.setOneShot(true);
        }

        mRecord.setImageDrawable(mCountDrawable);

        mCountDrawable.start();

    }

    @Override
    public void onAnimationFinished() {
        // When the countdown animation ends, the plain record icon comes back and recording
        // begins.
        mRecord.setImageDrawable(getResources().getDrawable(R.drawable.btn_learning_record_n));
        recordStart();
    }

    private void showRecordReady() {
        // Shows Ready for 800 ms and then starts the recorder; the Speak tooltip follows from
        // recordStart.
        showToolTip("Ready", getResources().getDrawable(R.drawable.ready_no_text));

        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            public void run() {
                hideToolTip();

                recordStart();
            }
        }, 800);
    }

    private void showRecordSpeak() {
        showToolTip("Speak", getResources().getDrawable(R.drawable.speak_no_text));

        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            public void run() {
                hideToolTip();
            }
        }, 2000);
    }

    private void recordStart() {
        // Recording starts only after recordReady has created the recorder.
        if (mWavRecorder == null) {
            return;
        }
        mWavRecorder.start();

        // Schedules the automatic stop. recordEnd removes it when the learner stops first.
        if (mMaxRecTime > 0) {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(1, 4004, 0), mMaxRecTime);
        }

        startIngEffect();
        showRecordSpeak();
    }

    private void recordEnd() {
        // Cancels the automatic stop and any queued volume ticks before anything else, so neither
        // can run after this point.
        mHandler.removeMessages(1);
        if (mIsRecording) {
            mRecord.setEnabled(false);
            mWavRecorder.stop();
            mIsRecording = false;

            String recordFile = "";
            if (findViewById(R.id.sentence_study_wrong_layout).getVisibility() == View.VISIBLE) {
                recordFile = mRecordFilePath;
            } else {
                recordFile = mStudyData.mSentenceQuestion.get(mCurStudyIndex).mRecordFile;
            }
            if (mIsRetry) {
                recordFile = mStudyData.mWrongSentenceQuestion.get(mCurWrongStudyIndex).mRecordFile;
            }

            // Scoring is needed for the main round and for the retry round. A recording made in
            // the wrong layout without mIsRetry is only played back.
            if (findViewById(R.id.sentence_study_ing_layout).getVisibility() == View.VISIBLE || mIsRetry) {
                mNeedVoiceRecognize = true;
            } else {
                mNeedVoiceRecognize = false;
            }

            stopIngEffect();
            hideToolTip();
            // Leads on to recordPlay after 1200 ms; recordPlayEnd later moves to the next
            // question.
            completeEffect();
        }
    }

    private void requestVoiceRecognize() {
        // Starts from a score of −99 and empty text, so a recording that cannot be sent still gets
        // a result entry and the result count keeps pace with the questions.
        mVoiceScore = -99;
        mVoiceText = "";

        String recordFile = "";

        recordFile = mIsRetry ? mStudyData.mWrongSentenceQuestion.get(mCurWrongStudyIndex).mRecordFile.trim() : mStudyData.mSentenceQuestion.get(mCurStudyIndex).mRecordFile.trim();

        // Recognition reads the WAV beside the recording; for example /x/y/q1.mp3 becomes
        // /x/y/q1.wav.
        recordFile = recordFile.replaceAll(".mp3", ".wav");

        File file = new File(recordFile);

        // Without the WAV file or a network, the −99 result is stored at once instead of waiting
        // for a callback.
        if (!file.exists()) {
            setRecordResult(mCurWrongStudyIndex, mVoiceText, mVoiceScore);
            return;
        }

        if (!CommonUtil.isAvailableNetwork(this, false)) {
            setRecordResult(mCurWrongStudyIndex, mVoiceText, mVoiceScore);
            return;
        }
        mIsRecoginition = true;

        // Splits the path into the file name and its folder; for /x/y/q1.wav that gives q1.wav and
        // /x/y/.
        String[] paths = recordFile.split("/");
        String audioFileName = paths[paths.length - 1];
        String recordPath = recordFile.replace(audioFileName, "").trim();

        if (!audioFileName.contains(".wav")) {
            audioFileName += ".wav";
        }

        try {
            // The wrong index is captured now because the result arrives later, when
            // mCurWrongStudyIndex may already point at another question.
            final int wrongIndex = mCurWrongStudyIndex;
            mVoiceRecognizer = new VoiceRecognizerWrapper(getApplicationContext());
            mVoiceRecognizer.setListener(new VoiceRecognizerWrapper.MSTTListener() {
                @Override
                public void onResult(SentenceObj sentenceObj) {
                    mPendingRecognizeCount--;
                    setRecordResult(wrongIndex, sentenceObj.getRec_sentence(), NumberUtil.Half6(sentenceObj.getTotal_score()));
                    // The retry round ended before this result: its result screen waits for it.
                    if (mIsRetry && mPendingRecognizeCount == 0 && mCurWrongStudyIndex >= mTotalWrongStudyCount) {
                        setSentenceResult();
                    }
                }

            });

            String sentence = (mIsRetry ? mStudyData.mWrongSentenceQuestion.get(mCurWrongStudyIndex).mSentence : mStudyData.mSentenceQuestion.get(mCurStudyIndex).mSentence);
            String textSentence = (mIsRetry ? mStudyData.mWrongSentenceQuestion.get(mCurWrongStudyIndex).mTextSentence : mStudyData.mSentenceQuestion.get(mCurStudyIndex).mTextSentence);

            // Counted before execute so that a quick onResult can never bring the count below
            // zero.
            mPendingRecognizeCount++;
            mVoiceRecognizer.execute(audioFileName, recordPath, "16000", sentence, textSentence, String.valueOf(mStudyData.mCustomerNo), playDuration, 0);
        } catch (Exception e) {
            CommonUtil.writeLog(mContext, mLogger, e.fillInStackTrace().toString());
            e.printStackTrace();
        }
    }

    /**
     * In retry mode the result at the given wrong index (the one recorded) is replaced. Otherwise a
     * new one is appended, so results end up in question order.
     */
    private void setRecordResult(int wrongIndex, String voiceText, int voiceScore) {
        // Passes the same text and score to showVoiceDebugScreen after storing them.
        if (mIsRetry) {
            StudyDataUtil.updateSentenceResult(wrongIndex, voiceText, voiceScore);
        } else {
            StudyDataUtil.addSentenceResult(voiceText, voiceScore);
        }

        showVoiceDebugScreen(voiceText, voiceScore);
    }

    private void recordPlay() {
        // A second call while the recording is still playing is ignored.
        if (mRecordPlayer != null && mRecordPlayer.isPlaying()) {
            return;
        }

        // Picks the same file that recordEnd used for this layout and mode.
        String recordFile = findViewById(R.id.sentence_study_wrong_layout).getVisibility() == View.VISIBLE ? mRecordFilePath : mStudyData.mSentenceQuestion.get(mCurStudyIndex).mRecordFile;

        if (mIsRetry) {
            recordFile = mStudyData.mWrongSentenceQuestion.get(mCurWrongStudyIndex).mRecordFile;
        }

        ((LinearLayout)mRecord.getParent()).setBackground(null);

        mRecord.setImageDrawable(getResources().getDrawable(R.drawable.selector_record_btn_bg));
        mRecordPlay.setImageDrawable(getResources().getDrawable(R.drawable.btn_learning_repeat));

        if (recordFile != null) {
            try {
                File file = new File(recordFile);

                if (file.exists()) {
                    mRecordPlayer = new MediaPlayer();
                    if (mRecordPlayer != null) {
                        int recordDuration = 1000;
                        // Recordings of 300 bytes or less are not played, and a 1000 ms default
                        // drives the animation. Larger files are prepared synchronously, and
                        // onPrepared starts them with the echo volume set.
                        if (file.length() > 300) {
                            mRecordPlayer.setDataSource(SentenceExamActivity.this, Uri.fromFile(file));
                            mRecordPlayer.setOnCompletionListener(SentenceExamActivity.this);
                            mRecordPlayer.setOnPreparedListener(SentenceExamActivity.this);
                            mRecordPlayer.prepare();
                            recordDuration = mRecordPlayer.getDuration();
                        }

                        LinearLayout parent = (LinearLayout)mRecordPlay.getParent();

                        AnimationDrawable recordPlayIng = (AnimationDrawable)getResources().getDrawable(R.drawable.animation_list_speaker_ing);
                        AnimationDrawable recordPlayIngAnimation = new AnimationDrawable();

                        // Times the speaker animation to the recording. For example, 2400 ms with
                        // 8 frames gives 300 ms per frame.
                        int frameDuration = recordDuration / recordPlayIng.getNumberOfFrames();
                        for (int i = 0; i < recordPlayIng.getNumberOfFrames(); i++) {
                            recordPlayIngAnimation.addFrame(recordPlayIng.getFrame(i), frameDuration);
                        }
                        recordPlayIngAnimation.setOneShot(true);

                        parent.setBackground(recordPlayIngAnimation);
                        ((AnimationDrawable)parent.getBackground()).start();
                        // a recording this small is not played; finish once the animation time has passed
                        if (file.length() <= 300) {
                            final int duration = recordDuration;
                            // With no playback there is no completion callback, so the end is
                            // posted after the animation time.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    recordPlayEnd();
                                }
                            }, duration);
                        }
                    }
                }
            } catch (Exception e) {
                CommonUtil.sendLog(mContext, mLogger, e.fillInStackTrace().toString());
                e.printStackTrace();
                // Any failure still ends playback so that the question loop does not stall.
                recordPlayEnd();
            }
        }
    }

    private void recordPlayEnd() {
        // Releases the player and resets the echo volume only when a player exists. The icon and
        // animation are reset in every case.
        if (mRecordPlayer != null) {
            if (mRecordPlayer.isPlaying()) {
                mRecordPlayer.stop();
            }
            mRecordPlayer.release();
            mRecordPlayer = null;
            mRecordPlay.setImageDrawable(getResources().getDrawable(R.drawable.selector_echo_btn_bg));
            releaseEchoVolume();
        }
        mRecordPlay.setImageDrawable(getResources().getDrawable(R.drawable.selector_echo_btn_bg));

        LinearLayout parent = (LinearLayout)mRecordPlay.getParent();
        try {
            AnimationDrawable listenIngAnimation = ((AnimationDrawable)parent.getBackground());
            listenIngAnimation.stop();
            parent.setBackground(null);
        } catch (Exception e) {
            CommonUtil.sendLog(mContext, mLogger, e.fillInStackTrace().toString());
            e.printStackTrace();
        }

        // The scratch recording is deleted after each playback.
        File file = new File(mRecordFilePath);

        if (file.exists()) {
            file.delete();
        }

        // The one place where the loop moves on: the main layout goes to the next question, and
        // otherwise the wrong round goes on.
        if (findViewById(R.id.sentence_study_ing_layout).getVisibility() == View.VISIBLE) {
            nextStudy();
        } else {
            nextWrongStudy();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mRecordPlayer != null) {
            // Called after prepare() in recordPlay; the echo volume is set before playback starts.
            setEchoVolume();
            mRecordPlayer.start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The end of a recording's playback moves the loop on.
        recordPlayEnd();
    }

    private void startCheckResultAddComplete() {
        // Keeps a loading dialog up while recognition results are still arriving. The thread
        // checks once a second until there are as many results as questions, then posts 2002.
        // Removing earlier what-3 messages keeps only one result message queued.
        mLoadingDialog = LoadingDialog.show(this, R.string.string_common_loading, R.string.string_sentence_exam_outcomes_preparing);

        mResultAddCompleteCheckThread = new Thread("resultAddCompleteCheckThread") {
            public void run() {
                while (mResultAddCompleteCheckThread != null && !mResultAddCompleteCheckThread.isInterrupted()) {
                    SystemClock.sleep(1000);
                    if (mStudyData.mSentenceQuestion.size() == mStudyData.mSentenceResult.size()) {
                        stopCheckResultAddComplete();

                        mHandler.removeMessages(3);
                        mHandler.sendMessage(mHandler.obtainMessage(3, 2002, 0));
                    }
                }
            }
        };
        mResultAddCompleteCheckThread.start();
    }

    private void stopCheckResultAddComplete() {
        if (mResultAddCompleteCheckThread != null) {
            mResultAddCompleteCheckThread.interrupt();
            mResultAddCompleteCheckThread = null;
        }
    }

    private void setSentenceResult() {
        // Runs after the first round and again after the retry round, so the dialog and the list
        // decoration are each set up only once.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }

        if (mIsRetry) {
            // In the retry round the wrong-question list is rebuilt before it is counted.
            StudyDataUtil.updateWrongSentenceQuestion();
        }

        findViewById(R.id.ganji_titlebar).setVisibility(View.GONE);
        findViewById(R.id.new_top_bar_layout).setVisibility(View.GONE);
        findViewById(R.id.sentence_study_result_layout).setVisibility(View.GONE);
        findViewById(R.id.new_sentence_study_result_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.sentence_study_ing_layout).setVisibility(View.GONE);
        // From here on the wrong count comes from the list; it chooses the summary text, the
        // trophy and whether goNextStatus starts a retry.
        mTotalWrongStudyCount = mStudyData.mWrongSentenceQuestion.size();

        ImageView result_ch_image = (ImageView)findViewById(R.id.sentence_study_result_ch_img);
        ImageView background_image = (ImageView)findViewById(R.id.background_img);

        //set Contents name and status name
        TextView product_name_and_status = findViewById(R.id.product_name_and_status);
        product_name_and_status.setText(mStudyData.mProductName);

        TextView product_name_and_status_tail = findViewById(R.id.product_name_and_status_tail);
        product_name_and_status_tail.setText(" 문장 연습");

        TextView result_book_name = findViewById(R.id.result_book_name);
        result_book_name.setText(mStudyData.mProductName);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        // An item decoration is added only on the first call, so the list spacing does not grow on
        // the retry screen.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new StudyResultsItemDecoration(this));
        }
        StudyResultsSentenceAdapter studyResultsSentenceAdapter = new StudyResultsSentenceAdapter(mStudyData.mSentenceResult, mContext);
        recyclerView.setAdapter(studyResultsSentenceAdapter);
        studyResultsSentenceAdapter.notifyDataSetChanged();

        findViewById(R.id.new_result_setting_btn).setOnClickListener(this);
        findViewById(R.id.new_result_ok_btn).setOnClickListener(this);
        findViewById(R.id.new_result_next_btn).setOnClickListener(this);
        findViewById(R.id.new_result_retry_btn).setOnClickListener(this);
        findViewById(R.id.new_result_complete_btn).setOnClickListener(this);

        // With more than 4 questions, a scroll hint is shown, shifted left by 80 dp on large
        // screens or 40 dp on others, and it hides on the first scroll.
        if (mStudyData.mSentenceQuestion.size() > 4) {
            float x;
            int deviceType = getResources().getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK;
            if (deviceType >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE) {
                x = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -80, getResources().getDisplayMetrics());
            } else {
                x = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -40, getResources().getDisplayMetrics());
            }

            findViewById(R.id.new_result_scroll_help).setVisibility(View.VISIBLE);
            findViewById(R.id.new_result_scroll_help).setTranslationX(x);
            recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    findViewById(R.id.new_result_scroll_help).setVisibility(View.INVISIBLE);
                }
            });
        } else {
            findViewById(R.id.new_result_scroll_help).setVisibility(View.INVISIBLE);
        }

        if (mTotalWrongStudyCount == 0) {
            findViewById(R.id.correct_wrapper).setVisibility(View.VISIBLE);
            findViewById(R.id.first_incorrect_wrapper).setVisibility(View.GONE);
            findViewById(R.id.second_incorrect_wrapper).setVisibility(View.GONE);
            background_image.setVisibility(View.VISIBLE);
        } else {
            if (mIsRetry) {
                findViewById(R.id.correct_wrapper).setVisibility(View.GONE);
                findViewById(R.id.first_incorrect_wrapper).setVisibility(View.GONE);
                findViewById(R.id.second_incorrect_wrapper).setVisibility(View.VISIBLE);

                int totalCount = mStudyData.mSentenceResult.size();
                // For example, 10 results with 3 wrong fill the text with 10 and 7.
                int correctCount = totalCount - mTotalWrongStudyCount;
                String secondIncorrectText = String.format(getString(R.string.string_study_result_second_incorrect), totalCount, correctCount);
                TextView txt = (TextView)findViewById(R.id.second_incorrect_txt);
                txt.setText(secondIncorrectText);
            } else {
                findViewById(R.id.correct_wrapper).setVisibility(View.GONE);
                findViewById(R.id.first_incorrect_wrapper).setVisibility(View.VISIBLE);
                findViewById(R.id.second_incorrect_wrapper).setVisibility(View.GONE);

                int totalCount = mStudyData.mSentenceResult.size();
                int correctCount = totalCount - mTotalWrongStudyCount;
                String firstIncorrectText = String.format(getString(R.string.string_study_result_first_incorrect), totalCount, correctCount);
                TextView txt = (TextView)findViewById(R.id.first_incorrect_txt);
                txt.setText(firstIncorrectText);
            }
            background_image.setVisibility(View.GONE);
        }

        if (mTotalWrongStudyCount > 0) {
            // The trophy image follows the wrong count: 1, 2, or 3 and more. The b_40 guide plays
            // only in the first round, while the all-correct b_15 guide plays in either round.
            if (1 == mTotalWrongStudyCount) {
                if (!mIsRetry) {
                    guidePlay(R.raw.b_40);
                }
                result_ch_image.setImageDrawable(getResources().getDrawable(R.drawable.img_trophy_02));
            } else if (2 == mTotalWrongStudyCount) {
                if (!mIsRetry) {
                    guidePlay(R.raw.b_40);
                }
                result_ch_image.setImageDrawable(getResources().getDrawable(R.drawable.img_trophy_03));
            } else {
                if (!mIsRetry) {
                    guidePlay(R.raw.b_40);
                }
                result_ch_image.setImageDrawable(getResources().getDrawable(R.drawable.img_trophy_04));
            }
            mResultView.setText(mTotalWrongStudyCount + "개 틀렸네요. 틀린 문장을 확인해 보세요.");
        } else {
            guidePlay(R.raw.b_15);
            result_ch_image.setImageDrawable(getResources().getDrawable(R.drawable.img_trophy_01));
            mResultView.setText(getString(R.string.string_study_result_all_correct));
        }
    }

    private void readyWrongStudy() {
        // Starts the second round on the wrong-sentence layout. The three control fields are
        // rebound to that layout's views so that the shared play, record and playback methods act
        // on them. The guide audio's completion starts the first wrong sentence.
        mIsRetry = true;
        mCurWrongStudyIndex = 0;

        guideStop();
        findViewById(R.id.ganji_titlebar).setVisibility(View.VISIBLE);
        findViewById(R.id.new_top_bar_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.sentence_study_wrong_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.sentence_study_result_layout).setVisibility(View.GONE);
        findViewById(R.id.new_sentence_study_result_layout).setVisibility(View.GONE);

        TextView tvStatusName = (TextView)findViewById(R.id.status_detail_name);
        tvStatusName.setText("2차 문장 연습");

        SpannableStringBuilder ssb = new SpannableStringBuilder(getString(R.string.string_sentence_wrong_desc));

        // Colours the first three characters of the description, so the string must be at least
        // three characters long.
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#f42f15")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView mWrongStudyDescText = (TextView)findViewById(R.id.wrong_study_desc_txt);
        mWrongStudyDescText.setText(ssb);

        mListen = (ImageView)findViewById(R.id.sentence_study_wrong_listen_btn);
        mRecord = (ImageView)findViewById(R.id.sentence_study_wrong_record_btn);
        mRecordPlay = (ImageView)findViewById(R.id.sentence_study_wrong_recordplay_btn);
        mRecord.setOnClickListener(this);

        mListen.setEnabled(false);
        mRecord.setEnabled(false);
        mRecordPlay.setEnabled(false);

        guidePlay(R.raw.b_30, mWrongStudyGuideCompletion);
    }

    private void setWrongStudy() {
        String wrongSentenceQuestion = mStudyData.mWrongSentenceQuestion.get(mCurWrongStudyIndex).mSentence.trim();
        int wrongSentenceNo = mStudyData.mWrongSentenceQuestion.get(mCurWrongStudyIndex).mSentenceQuestionNo;

        // The learner's earlier answer is found by question number. If there is none, the question
        // itself is compared with itself and nothing is marked.
        String customerAnswer = wrongSentenceQuestion;
        for (StudyData.SentenceResult result : mStudyData.mSentenceResult) {
            if (result.mSentenceQuestionNo == wrongSentenceNo) {
                customerAnswer = result.mCustomerAnswer;
                break;
            }
        }
        Log.i("", "setWrongStudy wrongSentenceQuestion length => " + wrongSentenceQuestion.length());
        setWrongText(customerAnswer, wrongSentenceQuestion);

        mWrongStudyCountView.setText((mCurWrongStudyIndex + 1) + "/" + mTotalWrongStudyCount);
    }

    private void setWrongText(String strTarget, String strSource) {
        String[] strOriginArr = strSource.split("\\s+");
        String[] strTargetArr = strTarget.split("\\s+");

        int[] indices = new int[strOriginArr.length];
        int index = 0;

        // Records where each word starts in the question, searching from the end of the previous
        // word so that repeated words get their own positions.
        for (int i = 0; i < strOriginArr.length; i++) {
            index = strSource.indexOf(strOriginArr[i], index);
            indices[i] = index;

            index += strOriginArr[i].length();
        }

        int tempIndex = 0;
        SpannableStringBuilder ssb = new SpannableStringBuilder(strSource);
        for (int i = 0; i < strOriginArr.length; i++) {
            boolean correct = false;

            for (int j = tempIndex; j < strTargetArr.length; j++) {
                if (strOriginArr[i].compareToIgnoreCase(strTargetArr[j]) == 0) {
                    correct = true;
                    tempIndex = j + 1;
                    break;
                }
            }

            int start = indices[i];

            // A red span runs up to the next word's start, so it includes the following spaces;
            // the last word runs to the end.
            int lastWordIndex = ((i + 1) >= strOriginArr.length) ? strSource.length() : (indices[i + 1]);

            if (!correct) {
                ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#f42f15")), start, lastWordIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        mWrongStudyView.setText(ssb);
    }

    private void startWrongStudyAni() {
        // Same 200 ms flip as startStudyAni, but on the wrong-sentence view.
        Animation a = new FlipAnimation(180, 0, mWrongStudyView.getWidth() / 2, mWrongStudyView.getHeight() / 2, 0.0f, false);
        a.setDuration(200);
        a.setAnimationListener(wrongStudyAniListener);
        mWrongStudyView.startAnimation(a);
    }

    private void startWrongStudy(String fileName) {
        mWrongStudyView.setText("");
        setPlayer(fileName);
        // Only wrong sentences after the first flip in; the first shows at once with the play
        // counter reset.
        if (mCurWrongStudyIndex > 0) {
            startWrongStudyAni();
        } else {
            mCurPlayCount = 1;
            setWrongStudy();
            playerResume();
        }
    }

    private void nextWrongStudy() {
        mCurWrongStudyIndex++;
        // After the last wrong sentence, the retry round shows the result screen or leaves that to
        // the pending recognition. Otherwise the next-step button replaces the player controls.
        if (mCurWrongStudyIndex < mTotalWrongStudyCount) {
            startWrongStudy(mStudyData.mWrongSentenceQuestion.get(mCurWrongStudyIndex).mSoundFile);
        } else {
            if (mIsRetry) {
                // A retry result still on its way shows the result screen when it arrives
                // (requestVoiceRecognize).
                if (mPendingRecognizeCount == 0) {
                    setSentenceResult();
                }
            } else {
                findViewById(R.id.sentence_study_wrong_next_status_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.sentence_study_wrong_player_control_layout).setVisibility(View.GONE);
            }
        }
    }

    private int getMaxRecordTime(int maxTime, int audioDuration) {
        Log.i("", "getMaxRecordTime playDuration => " + audioDuration);
        // The limit is twice the audio length, unless maxTime is at least three times it, in which
        // case it is maxTime minus the audio. With maxTime 20000: 5000 ms gives 15000, 8000 ms
        // gives 16000, and 0 ms gives 20000.
        int calcMaxRecordTime = audioDuration * 2;
        int customMaxRecordTime = audioDuration + calcMaxRecordTime;
        if (maxTime >= customMaxRecordTime) {
            calcMaxRecordTime = maxTime - audioDuration;
        }
        Log.i("", "getMaxRecordTime customMaxRecordTime => " + customMaxRecordTime + " maxRecordTime => " + calcMaxRecordTime);
        return calcMaxRecordTime;
    }

    private void goNextStatus() {
        // From the result screen, wrong sentences start the retry round unless Next or Complete
        // was pressed.
        if (findViewById(R.id.new_sentence_study_result_layout).getVisibility() == View.VISIBLE && mTotalWrongStudyCount > 0 && !mIsNext) {
            readyWrongStudy();
            return;
        } else if (findViewById(R.id.sentence_study_result_layout).getVisibility() == View.VISIBLE && mTotalWrongStudyCount > 0) {
            readyWrongStudy();
            return;
        }

        // The rest runs only once; later calls return here.
        if (mIsStudyComplete) {
            return;
        }
        mIsStudyComplete = true;

        if (mStudyData.mIsParagraph && mStudyData.mVanishingQuestion.size() > 0) {
            if (!mStudyData.mIsCaption) {
                // Integer percent of wrong sentences, out of a non-zero question count. For
                // example, 3 of 5 gives 60, over 50, and opens the vanishing step; 2 of 5 gives 40
                // and goes to dictation, movie review or the outcome screen, in that order of
                // preference.
                int wrongRate = (mTotalWrongStudyCount*100 / mTotalStudyCount);

                Log.k("wusi12", "Sentence wrong persent : " + wrongRate);

                if (wrongRate > 50) {
                    startActivity(new Intent(this, VanishingTitlePaperActivity.class));
                } else {
                    if (mStudyData.mIsDictation && mStudyData.mDictation.size() > 0) {
                        startActivity(new Intent(this, DictationTitlePaperActivity.class));
                    } else if (mStudyData.mIsMovieExist) {
                        startActivity(new Intent(this, MovieReviewTitlePaperActivity.class));
                    } else {
                        Intent intent = new Intent(this, StudyOutcomeActivity.class);
                        startActivity(intent);
                    }
                }
            } else {
                // In caption mode the vanishing step always follows when paragraph data exists.
                startActivity(new Intent(this, VanishingTitlePaperActivity.class));
            }
        } else {
            if (mStudyData.mIsDictation && mStudyData.mDictation.size() > 0) {
                startActivity(new Intent(this, DictationTitlePaperActivity.class));
            } else if (mStudyData.mIsMovieExist) {
                startActivity(new Intent(this, MovieReviewTitlePaperActivity.class));
            } else {
                Intent intent = new Intent(this, StudyOutcomeActivity.class);
                startActivity(intent);
            }
        }

        // Hands the recognition flag on through the shared study data and marks status S42 before
        // closing.
        mStudyData.mIsVoiceRecoginition = mIsRecoginition;

        StudyDataUtil.setCurrentStudyStatus(this, "S42");

        finish();
    }

    private void requestServerTimeSync(int arg1) {
        // Sends only when no request is pending; mNetworkHandler sets mIsRequestEnd again when the
        // reply comes, so repeated presses send one request.
        if (mIsRequestEnd) {
            mIsRequestEnd = false;
            HttpJSONRequest request = new HttpJSONRequest(mContext);
            request.requestServerTimeSync(mNetworkHandler, arg1);
        }
    }

    private void readyStudy() {
        // Marks status S41 and starts the first question 500 ms later through message 2000.
        StudyDataUtil.setCurrentStudyStatus(this, "S41");

        mHandler.sendMessageDelayed(mHandler.obtainMessage(3, 2000, 0), 500);
    }
}
