package com.zalravan.hssb.student.sbpremium.ui.base;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.TextView;

import com.zalravan.hssb.student.sbpremium.R;
import com.zalravan.hssb.student.sbpremium.custom.CustomMp3Recorder;
import com.zalravan.hssb.student.sbpremium.custom.CustomMp3WavRecorder;
import com.zalravan.hssb.student.sbpremium.custom.CustomVideoPlayer;
import com.zalravan.hssb.student.sbpremium.custom.CustomVorbisPlayer;
import com.zalravan.hssb.student.sbpremium.data.StudyData;
import com.zalravan.hssb.student.sbpremium.util.Preferences;
import com.zalravan.hssb.student.voice.VoiceRecognizerWrapper;

import java.io.File;

/**
 * Base for study screens. setFinish runs from both onPause and onDestroy, so each branch nulls its
 * field and a second call skips it. The file delete and volume restore run again.
 */
public class BaseStudyActivity extends BaseActivity {
    // 객체 선언 및 변수 초기화
    protected StudyData mStudyData = null;

    // 오디오 및 비디오 재생객체
    protected CustomVideoPlayer mVideoPlayer = null;         // 동영상 재생
    protected CustomVorbisPlayer mVorbisPlayer = null;       // 학습용 오디오 재생
    protected MediaPlayer mMediaPlayer = null;               // 효과용 사운드 재생
    protected MediaPlayer mRecordPlayer = null;              // 녹음된 음성 재생

    // 사용자 녹음기
    protected CustomMp3Recorder mMp3Recorder = null;       // 사용자 녹음용 mp3 녹음기
    protected CustomMp3WavRecorder mWavRecorder = null;    // 사용자 녹음용 wav 녹음기


    protected MediaPlayer mRecordNotiPlayer = null;          // 녹음 안내 멘트
    protected VoiceRecognizerWrapper mVoiceRecognizer = null;      // 음성인식 처리

    // 스레드 객체 선언
    protected Thread mIngEffectThread = null;               // 문제풀이중 로딩 애니매이션
    protected Thread mCompleteEffectThread = null;          // 게임 완료후 효과 애니매이션
    protected Thread mTimerThread = null;                   // 카운트 타이머 스레드
    protected Thread mResultAddCompleteCheckThread = null;  // (실행, 복습, 단어, 문법, 심화) 데이터 insert 체크

    // 노래 따라부르기 개별 데이터
    protected String mRecordFilePath = "";               // 따라 부르는 노래 녹음된 파일 경로
    protected String mVoiceText = "";                    // 음성으로 인식된 텍스트
    protected int mVoiceScore = 0;                       // 음성 녹음 점수

    // 인스턴스 데이터 변수 초기화
    protected int mCurPosition = 0;                      // 현재 문제 플레이 이벤트 발생시 뷰페이저 포지션 정보
    protected int mCurPlayCount = 1;                     // 현재 오디오 플레이 횟수
    protected int mCurStudyIndex = 0;                    // 현재 학습 진행중인 위치
    protected int mTotalStudyCount = 1;                 // 학습에서 사용되는 친구 수, 노래 수, 떼창 참여자 수

    protected int mCurWrongStudyIndex = 0;                    // 현재 학습 진행중인 위치
    protected int mTotalWrongStudyCount = 1;                 // 현재 틀린 문제들 개수

    protected int mCurWrongStudyPracticeCount = 1;      // 현재 틀린 문제 연습 횟수
    protected int mCurAnswerAniCount = 1;

    protected int mTimerIndex = 4;                      // 타이머 변수 초기화

    // 현재 미디어볼륨 정보 저장 변수
    protected int mUserMediaVolume = -1;

    // 툴팁 크기
    protected int mTooltipWidth = 0, mTooltipHeight = 0;

    // 따라부르기 음성인식 녹음 최대 시간
    protected int mMaxRecTime = 0;

    // 상태 값 체크
    protected boolean mIsTimerReady = false;             // 카운트 다운 타이머 시작 여부 확인
    protected boolean mIsRecoginition = false;           // STT 음성인식이 동작중인지 체크
    protected boolean mIsWriting = false;                // 메모판이 On인지여부
    protected boolean mIsRecording = false;              // 녹음이 진행중인지 여부
    protected boolean mIsStudyStart = false;             // 학습 시작 여부

    protected boolean mIsStudyComplete = false;         // 학습 완료 여부

    @Override
    protected void onStart() {
        super.onStart();

        // 제품, 레벨 타이틀명 표시
        if(findViewById(R.id.product_name) != null && mStudyData != null && mStudyData.mProductName != null) {
            ((TextView) findViewById(R.id.product_name)).setText(mStudyData.mProductName);
        }
    }

    // 다른 페이지로 이동할경우 재생 및 녹음 종료
    @Override
    protected void onPause() {
        // 종료 중이 아닐 때 onPause 발생시 강제 학습 종료 처리
        if(!isFinishing()){ setFinish(); }
        super.onPause();
    }

    // activity destroy
    @Override
    protected void onDestroy() {
        super.onDestroy();
        setFinish();
    }

    // 사용자 에코 설정값(0~100%)만큼 최대 미디어 볼륨의 비율을 현재 볼륨에 더한다. (최대 볼륨 초과 불가)
    public void setEchoVolume() {
        if(mContext == null) { return; }

        int mUserEchoVoice = Preferences.getStudyEchoVolume(mContext);
        if(mUserEchoVoice > 0) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // The volume before echo is saved only here, so releaseEchoVolume restores nothing if
            // echo is off.
            mUserMediaVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            // 퍼센트 비율로 곱하기
            int sum = mUserMediaVolume + (maxVolume) * mUserEchoVoice / 100;
            // Volume 10, max 15, echo 100 would give 25, so it is set to 15.
            sum = sum <= maxVolume ? sum : maxVolume;

            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, sum, 0);
        }
    }

    // setEchoVolume 호출 반대 처리 -> 볼륨 원래대로 돌리기
    public void releaseEchoVolume() {
        // 현재 사용자 볼륨값을 저장하고 있으면 복원 처리
        if(mUserMediaVolume >= 0) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mUserMediaVolume, 0);
            mUserMediaVolume = -1;
        }
    }

    // 학습종료시 처리 현재 사용되고 있는 객체들 종료처리
    protected void setFinish() {
        if(mTimerThread != null) {
            mTimerThread.interrupt();
            mTimerThread = null;
        }

        if(mIngEffectThread != null) {
            mIngEffectThread.interrupt();
            mIngEffectThread = null;
        }

        if(mCompleteEffectThread != null) {
            mCompleteEffectThread.interrupt();
            mCompleteEffectThread = null;
        }

        if(mResultAddCompleteCheckThread != null) {
            mResultAddCompleteCheckThread.interrupt();
            mResultAddCompleteCheckThread = null;
        }

        if(mVideoPlayer != null) {
            mVideoPlayer = null;
        }

        if(mVorbisPlayer != null) {
            mVorbisPlayer.stop();
            mVorbisPlayer.release();
            mVorbisPlayer = null;
        }

        if(mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) { mMediaPlayer.stop(); }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        if(mRecordPlayer != null) {
            if (mRecordPlayer.isPlaying()) { mRecordPlayer.stop(); }
            mRecordPlayer.release();
            mRecordPlayer = null;
        }

        // Must run before mRecordNotiPlayer is released below. That release nulls the field, and
        // the null check would then always pass.
        if(mWavRecorder != null) {
            // 녹음 안내 멘트 플레이어가 없고 녹음중일 때만 녹음 중지
            if(mIsRecording && mRecordNotiPlayer == null) { mWavRecorder.stop(); }
            mWavRecorder = null;
        }

        if(mRecordNotiPlayer != null) {
            if (mRecordNotiPlayer.isPlaying()) { mRecordNotiPlayer.stop(); }
            mRecordNotiPlayer.release();
            mRecordNotiPlayer = null;
        }

        if (mMp3Recorder != null) {
            if (mMp3Recorder.isRecording()) { mMp3Recorder.stop(); }
            mMp3Recorder = null;
        }

        // 사용자가 녹음하다 중단시 해당 녹음파일 삭제
        if(mRecordFilePath != null) {
            File recordFile = new File(mRecordFilePath);
            if(recordFile.exists()) {
                recordFile.delete();
            }
        }

        // 사용자 미디어 볼륨 복원처리
        releaseEchoVolume();
    }

    public void showVoiceDebugScreen(String text, int value) {

    }

}
