/*
 * Runs the vanishing cloze exam, one question at a time. onCreate checks the study data, then
 * either starts at once in content-test mode or waits for a server time sync whose reply, good or
 * failed, calls readyStudy. Each question is started by a delayed Handler message that builds a
 * VanishingWord and hands a StepInit to changeState. The current VanishingState receives playback,
 * record, echo and timer events through the send* forwarders, and calls stepComplete when done.
 * Completion records the result, advances curIndex, and after the last question syncs time again
 * and routes on through goNextStatus. A ringing phone ends the screen at any point.
 */
package com.zalravan.hssb.student.sbpremium.vanishing;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalravan.hssb.student.sbpremium.R;
import com.zalravan.hssb.student.sbpremium.ServiceCommon;
import com.zalravan.hssb.student.sbpremium.data.StudyData;
import com.zalravan.hssb.student.sbpremium.db.DatabaseUtil;
import com.zalravan.hssb.student.sbpremium.network.HttpJSONRequest;
import com.zalravan.hssb.student.sbpremium.ui.DictationTitlePaperActivity;
import com.zalravan.hssb.student.sbpremium.ui.MovieReviewTitlePaperActivity;
import com.zalravan.hssb.student.sbpremium.ui.StudyOutcomeActivity;
import com.zalravan.hssb.student.sbpremium.ui.base.BaseDialog;
import com.zalravan.hssb.student.sbpremium.ui.base.BaseStudyActivity;
import com.zalravan.hssb.student.sbpremium.ui.control.StepStatusBar;
import com.zalravan.hssb.student.sbpremium.ui.popup.MessageBox;
import com.zalravan.hssb.student.sbpremium.util.CommonUtil;
import com.zalravan.hssb.student.sbpremium.util.Log;
import com.zalravan.hssb.student.sbpremium.util.StudyDataUtil;
import com.zalravan.hssb.student.sbpremium.vanishing.data.VanishingWord;
import com.zalravan.hssb.student.sbpremium.vanishing.layout.VanishingView;
import com.zalravan.hssb.student.sbpremium.vanishing.state.VanishingState;
import com.zalravan.hssb.student.sbpremium.vanishing.state.impl.StepInit;
import com.zalravan.hssb.student.sbpremium.vanishing.state.impl.StepRetry;

import java.io.File;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class VanishingExamActivity extends BaseStudyActivity implements BaseDialog.OnDialogDismissListener {
    /**
     * Wait in milliseconds between stepComplete and the completion message, so the step's last
     * feedback stays visible for 3 seconds.
     */
    private static int STEP_COMPLETE_DELAY_TIME = 3000;
    /**
     * Dialog ids that onDialogDismiss uses to tell the OK-only completion dialog from the one that
     * also offers Retry.
     */
    private int MSGBOX_ID_STEP_COMPLETE    = 0;
    private int MSGBOX_ID_STEP_COMPLETE_RETRY   = 1;

    private StepStatusBar mStepStatusBar = null;

    /**
     * Index into mStudyData.mVanishingQuestion of the question on screen. Every increment is
     * guarded by a size-1 check, so it stays a valid index.
     */
    private int curIndex;
    private VanishingView mVanishingView;

    /**
     * Active step state. It is null before the first question and again after onPause, and each
     * send* forwarder then drops its event.
     */
    private VanishingState mState = null;

    LinearLayout mStudentNameLayout = null;
    TextView mTvStudentName = null;

    /**
     * Only one of these two listeners is set, chosen by SDK level. onDestroy repeats the same
     * check to unregister the one in use.
     */
    private PhoneStateCheckListener phoneCheckListener = null;
    private TelephonyCallback telephonyCallback = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vanishing_cloze_main);

        mStudyData = StudyData.getInstance();
        // On invalid data the screen closes before the widgets and the call listeners are set up.
        // onDestroy's null checks cover the listeners not being registered.
        if( !checkValidStudyData() ) {
            finish();
            return;
        }

        setWidget();

        curIndex = 0;

        // In content-test mode there is no network round trip. Otherwise mNetworkHandler calls
        // readyStudy on both success and failure, so the exam starts either way.
        if(ServiceCommon.IS_CONTENTS_TEST){
            readyStudy();
        }
        else{
            requestServerTimeSync(1001);
        }

        // Case Call
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // On API 31 and higher a TelephonyCallback is used. Its events run on the main executor,
        // so callAction runs on the UI thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            telephonyCallback = new CallStateListener();
            telephonyManager.registerTelephonyCallback(getMainExecutor(), telephonyCallback);
        }else {
            phoneCheckListener = new PhoneStateCheckListener(this);
            telephonyManager.listen(phoneCheckListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

    }

    /**
     * Pre-API-31 listener. Only RINGING acts; IDLE and every other state are ignored.
     */
    public class PhoneStateCheckListener extends PhoneStateListener {
        VanishingExamActivity mainActivity;

        PhoneStateCheckListener(VanishingExamActivity mainActivity) {
            this.mainActivity = mainActivity;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch(state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    callAction();
                    break;
            }
        }
    }

    /**
     * Same rule as PhoneStateCheckListener, for API 31 and higher: only a ringing call ends the
     * exam.
     */
    public class CallStateListener extends TelephonyCallback implements TelephonyCallback.CallStateListener {

        private String TAG = "CallStateListener";

        @Override
        public void onCallStateChanged(int state) {
            switch(state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    callAction();
                    break;
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (telephonyCallback != null) {
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                telephonyManager.unregisterTelephonyCallback(telephonyCallback);
            }
        }else {
            if (phoneCheckListener != null) {
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                // LISTEN_NONE stops all updates. Nulling the field keeps a second onDestroy from
                // unregistering twice.
                telephonyManager.listen(phoneCheckListener, PhoneStateListener.LISTEN_NONE);
                phoneCheckListener = null;
            }
        }
    }

    /**
     * Ends the exam when a call rings. In restart mode it first clears the stored vanishing
     * results and reopens the title paper with its guide muted. The isFinishing guard keeps
     * repeated ringing events from launching the title paper more than once.
     */
    public void callAction(){
        if(!isFinishing()){
            if ( mIsReStart == true ) {
                StudyDataUtil.clearVanishingResult();
                startActivity( new Intent( mContext, VanishingTitlePaperActivity.class ).putExtra( "MuteGuideMessage", true ) );
            }
            setFinish();
            finish();
        }
    }

    @Override
    protected void onPause() {

        // Releases the view's recording playback and drops the view and the state. After this,
        // state callbacks are ignored, and mHandler also discards messages while paused.
        if(mVanishingView != null)
        {
            mVanishingView.recordPlayDestroy();
            mVanishingView = null;
        }

        this.mState = null;
        super.onPause();

    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Returns true only if the list is non-empty and every entry has a non-empty sentence and an
     * existing sound file. The first bad entry stops the loop with false. For example, with three
     * entries and the second one's file missing, the third is never checked. On false, it shows a
     * toast and sends a log before onCreate finishes.
     */
    private boolean checkValidStudyData() {
        boolean result = false;

        if( mStudyData == null ) {
            Log.e("", "checkValidStudyData studyData is null !!");
        }
        else {
            if( !mStudyData.mVanishingQuestion.isEmpty() ) {
                for( int i = 0; i < mStudyData.mVanishingQuestion.size(); i++ ) {
                    StudyData.VanishingQuestion entry = mStudyData.mVanishingQuestion.get( i );
                    File soundFile = new File( entry.mSoundFile );

                    if( entry.mSentence.length() > 0 && soundFile.exists() == true ) {
                        result = true;
                    }
                    else {
                        result = false;
                        break;
                    }
                }

            }
            else {
                Log.e("", "checkValidStudyData mVanishingQuestion is empty !!");
            }
        }

        if( result == false ) {
            Toast.makeText( this, getString( R.string.string_common_study_data_error ), Toast.LENGTH_SHORT ).show();
            CommonUtil.sendLog(mContext, mLogger, "VanishingExam 학습 데이터를 확인하시기 바랍니다.");
        }

        return result;
    }

    private void setWidget()
    {
        mStudentNameLayout = (LinearLayout) findViewById( R.id.student_name_layout );
        mTvStudentName = (TextView) findViewById( R.id.tv_student_name );
        ( (TextView)findViewById( R.id.status_name ) ).setText( "VIP" );
        showTitlebarSettingMenu( this );
        setPreferencesCallback();

        mStepStatusBar = (StepStatusBar) findViewById( R.id.setp_statusbar );
        mStepStatusBar.setHighlights( 32 );

        mVanishingView = (VanishingView)findViewById(R.id.layout_vanishing);
        curIndex = 0;

        initStudentName();
    }

    private void initStudentName() {
        String student = ServiceCommon.CUSTOMER_NAME;
        // The name line is shown only when a customer name is set and both views exist. Otherwise
        // the layout keeps its inflated visibility.
        if( student != null && !student.isEmpty() && mStudentNameLayout != null && mTvStudentName != null ) {
            mStudentNameLayout.setVisibility( View.VISIBLE );
            SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append( "Hi, ");
            SpannableStringBuilder nameSpan = new SpannableStringBuilder( student );
            // The colour span is set on the name alone before it is appended, so "Hi, " and "!"
            // keep the default text colour.
            nameSpan.setSpan( new ForegroundColorSpan( Color.parseColor( "#00b3c0" ) ), 0, student.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
            sb.append( nameSpan );
            sb.append( "!" );
            mTvStudentName.setText( sb );
        }
    }

    /**
     * The old state is destroyed and the new one initialised before the field is replaced. Any
     * event forwarded during Init still reaches the old, destroyed state.
     */
    public void changeState( VanishingState cState )
    {
        if ( mState != null )
            mState.Destory();
        cState.Init();
        this.mState = cState;
    }

    public void sendVorbisComplete( int count )
    {
        if ( mState != null )
            mState.playerComplete(count);
    }

    public void sendRecordComplete()
    {
        if ( mState != null )
            mState.reocordComplete();
    }

    public void sendEchoComplete()
    {
        if ( mState != null )
            mState.echoComplete();
    }

    public void endFiveTimeCounter()
    {
        if ( mState != null )
            mState.endTimeCounter();
    }

    public int getCustomerNo()
    {
        return mStudyData.mCustomerNo;
    }

    /**
     * Posts what 3 with arg1 2002, carrying retryCount in arg2. Three seconds later the handler
     * passes it on to showStepComple.
     */
    public void stepComplete( int retryCount ) {
        mHandler.sendMessageDelayed( mHandler.obtainMessage( 3, 2002, retryCount ), STEP_COMPLETE_DELAY_TIME );
    }

    /**
     * Units whose code contains "V" record the result and move on with no dialog. Other units show
     * a dialog: with retryCount of 3 or more it has only OK, below that it has OK and Retry. For
     * example, retryCount 1 on the second of five questions shows the Retry dialog with the
     * numbers 2 and "5".
     */
    private void showStepComple( int retryCount ) {
        String completeMessage = String.format( getString( R.string.string_vanishing_step_complete ), ( curIndex + 1 ), String.valueOf( mStudyData.mVanishingQuestion.size() ) );

        if ( mStudyData.mStudyUnitCode.contains("V") == true ) {
            StudyDataUtil.addVanishingResult(this, mStudyData.mVanishingQuestion.get(curIndex));
            // With five questions, curIndex 0 to 3 advances; at 4 the else branch ends the exam.
            if ( curIndex < mStudyData.mVanishingQuestion.size()-1 ) {
                curIndex++;
                // 500 ms later, what 3 with arg1 2000 starts the question at the new curIndex.
                mHandler.sendMessageDelayed( mHandler.obtainMessage( 3, 2000, 0 ), 500 );
            }
            else {
                if(ServiceCommon.IS_CONTENTS_TEST){
                    goNextStatus();
                }
                else{
                    // Sync 1002's reply, success or failure, leads to goNextStatus.
                    requestServerTimeSync(1002);
                }
            }
        }
        else {
            if ( mContext != null ) {
                if( retryCount >=3 ) {
                    mMsgBox = new MessageBox( this, 0, completeMessage );
                    mMsgBox.setOnDialogDismissListener( this );
                    mMsgBox.setConfirmText(R.string.string_common_ok);
                    mMsgBox.setId(MSGBOX_ID_STEP_COMPLETE );
                    mMsgBox.show();
                }
                else {
                    mMsgBox = new MessageBox( this, 0, completeMessage );
                    mMsgBox.setOnDialogDismissListener( this );
                    mMsgBox.setConfirmText(R.string.string_common_ok);
                    mMsgBox.setCancelText(R.string.string_msg_update_retry);
                    mMsgBox.setId(MSGBOX_ID_STEP_COMPLETE_RETRY);
                    mMsgBox.show();
                }
            }
        }
    }

    /**
     * Builds the word for curIndex and sets a counter such as "2/5". It enters StepInit, reuses
     * the counter in the step caption, and writes a study-log row that carries the one-based
     * question number.
     */
    private void startVanishingCloze()
    {
        VanishingWord word = new VanishingWord(mStudyData.mVanishingQuestion.get(curIndex));
        mVanishingView.setQuestionCnt((curIndex + 1) +  "/" + mStudyData.mVanishingQuestion.size());
        changeState( new StepInit( this, mVanishingView, word ) );

        mVanishingView.setStepInfo( mVanishingView.getQuestionCnt() + " 학습 준비" );

        StudyData studyData = StudyData.getInstance();
        DatabaseUtil.getInstance(mContext).insertStudyLog( studyData.mCustomerNo, studyData.mProductNo, studyData.mStudyUnitCode, studyData.mStudyUnitNo, studyData.mReStudyCnt,
                studyData.mCurrentStatus, CommonUtil.getCurrentDateTime(),
                0, studyData.mAudioTotalMin * 60, studyData.mAudioStudyTime / 1000, "00", 0, 0, 0, 0, 0, (curIndex + 1), 0 );

        // Setting this flag is what enables key and click handling in onKeyDown and onClick.
        if ( !mIsStudyStart )
            mIsStudyStart = true;
    }

    @Override
    public void onDialogDismiss( int confirmType, int msgBoxId ) {
        // On the Retry dialog, OK does the same as the OK-only dialog. Retry raises the question's
        // mRetryCnt and reruns the same index through StepRetry, with no result recorded and
        // curIndex unchanged.
        if ( MSGBOX_ID_STEP_COMPLETE_RETRY == msgBoxId ) {
            if ( confirmType == BaseDialog.DIALOG_CONFIRM ) {
                StudyDataUtil.addVanishingResult(this, mStudyData.mVanishingQuestion.get(curIndex));
                if ( curIndex < mStudyData.mVanishingQuestion.size()-1 ) {
                    curIndex++;
                    mHandler.sendMessageDelayed( mHandler.obtainMessage( 3, 2000, 0 ), 500 );
                }
                else {

                    if(ServiceCommon.IS_CONTENTS_TEST){
                        goNextStatus();
                    }
                    else{
                        requestServerTimeSync(1002);
                    }
                }
            }
            else if ( confirmType == BaseDialog.DIALOG_CANCEL ) {
                StudyData.VanishingQuestion question = mStudyData.mVanishingQuestion.get(curIndex);

                question.mRetryCnt++;

                VanishingWord word = new VanishingWord(question);
                changeState( new StepRetry( this, mVanishingView, word ) );
            }
        }
        else if ( MSGBOX_ID_STEP_COMPLETE == msgBoxId ) {
            StudyDataUtil.addVanishingResult(this, mStudyData.mVanishingQuestion.get(curIndex));
            if ( curIndex < mStudyData.mVanishingQuestion.size()-1 ) {
                curIndex++;
                mHandler.sendMessageDelayed( mHandler.obtainMessage( 3, 2000, 0 ), 500 );
            }
            else {
                if(ServiceCommon.IS_CONTENTS_TEST){
                    goNextStatus();
                }
                else{
                    requestServerTimeSync(1002);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before the first question starts, every key returns false without reaching the base
        // class handling.
        if( mIsStudyStart == false ) {
            return false;
        }

        // Media play and pause keys act as a tap on the record button, but only while that button
        // is enabled. They never fall through to super.
        if ( keyCode == KeyEvent.KEYCODE_MEDIA_PLAY || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE ) {
            ImageView btn = (ImageView)findViewById( R.id.vanishing_cloze_record_btn );
            if ( btn != null && btn.isEnabled() ) {
                btn.performClick();
            }
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick( View v ) {
        // Clicks are ignored before the exam starts, or while singleProcessChecker() returns true.
        if( mIsStudyStart == false || singleProcessChecker() == true ) {
            return;
        }

        if( v.getId() == R.id.setting_base ) {
            // Opening settings clears the stored results and launches the title paper in settings
            // mode. This activity itself is not finished here.
            StudyDataUtil.clearVanishingResult();
            startActivity( new Intent( this, VanishingTitlePaperActivity.class ).putExtra( "GoSetting", true ).putExtra( "MuteGuideMessage", true ) );
        }
    }

    // what 3 = delayed step event; arg1 2000 starts the current question, 2002 shows the step-complete message
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Messages that arrive while paused are dropped, not deferred. A question start
            // pending at pause time is therefore lost.
            if ( mContext == null || mIsActivityPause == true )
                return;

            switch(msg.what)
            {
                case 3:
                {
                    if ( msg.arg1 == 2000 ) {
                        startVanishingCloze();
                    }
                    else if ( msg.arg1 == 2002 ) {
                        showStepComple(msg.arg2);
                    }
                }
                break;
                default:
                {
                    super.handleMessage( msg );
                }
                break;
            }
        }
    };

    /**
     * mIsRequestEnd lets only one sync be in flight, and a call made while one is pending is
     * ignored. The network handler sets it back on both success and failure.
     */
    private void requestServerTimeSync(int requestType){
        if(mIsRequestEnd) {
            mIsRequestEnd = false;
            HttpJSONRequest httpRequest = new HttpJSONRequest(mContext);
            httpRequest.requestServerTimeSync(mNetworkHandler, requestType);
        }
    }

    /**
     * For "V" units, three extra statuses are recorded before S71. Every unit then starts question
     * 0 after 500 ms.
     */
    private void readyStudy(){
        if ( mStudyData.mStudyUnitCode.contains("V") == true ) {
            StudyDataUtil.setCurrentStudyStatus(this, "RFN");
            StudyDataUtil.setCurrentStudyStatus(this, "S11");
            StudyDataUtil.setCurrentStudyStatus(this, "S12");
        }

        StudyDataUtil.setCurrentStudyStatus(this, "S71");

        mHandler.sendMessageDelayed( mHandler.obtainMessage( 3, 2000, 0 ), 500 );
    }



    /**
     * mIsStudyComplete makes only the first call route onward. Dictation wins when it is enabled
     * and non-empty; otherwise it picks movie review if one exists, else the outcome screen. S72
     * is recorded before this activity finishes.
     */
    private void goNextStatus(){
        if(mIsStudyComplete){
            return;
        }
        mIsStudyComplete = true;

        if(mStudyData.mIsDictation && mStudyData.mDictation.size() > 0){
            Intent intent = new Intent(this, DictationTitlePaperActivity.class);
            startActivity(intent);
        }
        else if(mStudyData.mIsMovieExist){
            Intent intent = new Intent(this, MovieReviewTitlePaperActivity.class);
            startActivity(intent);
        }
        else{
            Intent intent = new Intent(this, StudyOutcomeActivity.class);
            startActivity(intent);
        }

        StudyDataUtil.setCurrentStudyStatus(this, "S72");
        finish();
    }

    // what 200 = request succeeded, 201 = request failed; arg1 1001 = S71 sync, 1002 = S72 sync
    private Handler mNetworkHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case HttpJSONRequest.RESULT_OK:

                    if (msg.arg1 == 1001){
                        Log.k("wusi12", "--- S71 -----------" );
                        Log.k("wusi12", "Server Time : " + msg.obj.toString() );

                        // A missing out1 field or an unparsable time is only logged. The finally
                        // block still starts the exam and reopens the request gate.
                        JSONObject response = (JSONObject)msg.obj;
                        try {
                            String serverTime = response.getString("out1");
                            CommonUtil.syncServerTime(serverTime, VanishingExamActivity.this);
                        } catch (JSONException e) {
                            CommonUtil.sendLog(mContext, mLogger, e.fillInStackTrace().toString());
                            e.printStackTrace();
                        } catch (ParseException e) {
                            CommonUtil.sendLog(mContext, mLogger, e.fillInStackTrace().toString());
                            e.printStackTrace();
                        } finally {
                            readyStudy();
                            mIsRequestEnd = true;
                            Log.k("wusi12", "--------------------" );
                        }
                    }
                    else if (msg.arg1 == 1002){
                        Log.k("wusi12", "-------S72-----------" );
                        Log.k("wusi12", "Server Time : " + msg.obj.toString() );

                        JSONObject response = (JSONObject)msg.obj;
                        try {
                            String serverTime = response.getString("out1");
                            CommonUtil.syncServerTime(serverTime, VanishingExamActivity.this);
                        } catch (JSONException e) {
                            CommonUtil.sendLog(mContext, mLogger, e.fillInStackTrace().toString());
                            e.printStackTrace();
                        } catch (ParseException e) {
                            CommonUtil.sendLog(mContext, mLogger, e.fillInStackTrace().toString());
                            e.printStackTrace();
                        } finally {
                            // Sync 1002 always ends in goNextStatus, even when the reply cannot be
                            // parsed.
                            goNextStatus();
                            mIsRequestEnd = true;
                            Log.k("wusi12", "--------------------" );
                        }

                    }
                    break;
                // A failed request takes the same path as success, only without the time sync.
                case HttpJSONRequest.RESULT_FAIL:
                    if (msg.arg1 == 1001){
                        readyStudy();
                        mIsRequestEnd = true;
                    }
                    else if (msg.arg1 == 1002){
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
}
