package com.zalravan.hssb.student.sbpremium.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.WindowManager;

import com.zalravan.hssb.student.sbpremium.service.DownloadService;
import com.zalravan.hssb.student.sbpremium.settingreview.ReviewAudioCdnActivity;
import com.zalravan.hssb.student.sbpremium.settingreview.ReviewAudioStudyActivity;
import com.zalravan.hssb.student.sbpremium.ui.AudioReStudyActivity;
import com.zalravan.hssb.student.sbpremium.ui.BookDownloadActivity;
import com.zalravan.hssb.student.sbpremium.ui.DictationActivity;
import com.zalravan.hssb.student.sbpremium.ui.ExamPreparingActivity;
import com.zalravan.hssb.student.sbpremium.ui.IntroActivity;
import com.zalravan.hssb.student.sbpremium.ui.LoginActivity;
import com.zalravan.hssb.student.sbpremium.ui.MovieReviewActivity;
import com.zalravan.hssb.student.sbpremium.ui.NewHomeActivity;
import com.zalravan.hssb.student.sbpremium.ui.NewSettingActivity;
import com.zalravan.hssb.student.sbpremium.ui.ReviewBookSelectActivity;
import com.zalravan.hssb.student.sbpremium.ui.SentenceExamActivity;
import com.zalravan.hssb.student.sbpremium.ui.SentenceReStudyActivity;
import com.zalravan.hssb.student.sbpremium.ui.SmartStudyActivity;
import com.zalravan.hssb.student.sbpremium.ui.WordExamActivity;
import com.zalravan.hssb.student.sbpremium.ui.WordReStudyActivity;
import com.zalravan.hssb.student.sbpremium.ui.base.BaseActivity;
import com.zalravan.hssb.student.sbpremium.vanishing.VanishingExamActivity;

import java.util.concurrent.Executor;

/**
 * Each overload only forwards one call to the object passed in, keeping calls that need newer
 * platform APIs out of the callers.
 */
public final class CommonUtil$$ExternalSyntheticApiModelOutline0 {
    /**
     * Builds a notification channel from id, display name and importance.
     */
    public static NotificationChannel m(String id, CharSequence charSequence, int i) {
        return new NotificationChannel(id, charSequence, i);
    }

    /**
     * These registerReceiver overloads forward the receiver flags argument unchanged; only the
     * target type differs.
     */
    public static Intent m(DownloadService downloadService, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int i) {
        return downloadService.registerReceiver(broadcastReceiver, intentFilter, i);
    }

    public static Intent m(ReviewAudioCdnActivity reviewAudioCdnActivity, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int i) {
        return reviewAudioCdnActivity.registerReceiver(broadcastReceiver, intentFilter, i);
    }

    public static Intent m(ReviewAudioStudyActivity reviewAudioStudyActivity, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int i) {
        return reviewAudioStudyActivity.registerReceiver(broadcastReceiver, intentFilter, i);
    }

    public static Intent m(BookDownloadActivity bookDownloadActivity, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int i) {
        return bookDownloadActivity.registerReceiver(broadcastReceiver, intentFilter, i);
    }

    public static Intent m(LoginActivity loginActivity, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int i) {
        return loginActivity.registerReceiver(broadcastReceiver, intentFilter, i);
    }

    public static Intent m(NewHomeActivity newHomeActivity, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int i) {
        return newHomeActivity.registerReceiver(broadcastReceiver, intentFilter, i);
    }

    public static Intent m(NewSettingActivity newSettingActivity, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int i) {
        return newSettingActivity.registerReceiver(broadcastReceiver, intentFilter, i);
    }

    public static Intent m(ReviewBookSelectActivity reviewBookSelectActivity, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int i) {
        return reviewBookSelectActivity.registerReceiver(broadcastReceiver, intentFilter, i);
    }

    public static Intent m(BaseActivity baseActivity, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int i) {
        return baseActivity.registerReceiver(broadcastReceiver, intentFilter, i);
    }

    /**
     * Returns the executor that runs tasks on the main thread of the given activity; only the
     * activity type differs between these overloads.
     */
    public static Executor m(AudioReStudyActivity audioReStudyActivity) {
        return audioReStudyActivity.getMainExecutor();
    }

    public static Executor m(DictationActivity dictationActivity) {
        return dictationActivity.getMainExecutor();
    }

    public static Executor m(ExamPreparingActivity examPreparingActivity) {
        return examPreparingActivity.getMainExecutor();
    }

    public static Executor m(MovieReviewActivity movieReviewActivity) {
        return movieReviewActivity.getMainExecutor();
    }

    public static Executor m(SentenceExamActivity sentenceExamActivity) {
        return sentenceExamActivity.getMainExecutor();
    }

    public static Executor m(SentenceReStudyActivity sentenceReStudyActivity) {
        return sentenceReStudyActivity.getMainExecutor();
    }

    public static Executor m(SmartStudyActivity smartStudyActivity) {
        return smartStudyActivity.getMainExecutor();
    }

    public static Executor m(WordExamActivity wordExamActivity) {
        return wordExamActivity.getMainExecutor();
    }

    public static Executor m(WordReStudyActivity wordReStudyActivity) {
        return wordReStudyActivity.getMainExecutor();
    }

    public static Executor m(VanishingExamActivity vanishingExamActivity) {
        return vanishingExamActivity.getMainExecutor();
    }

    public static void m(WindowManager.LayoutParams layoutParams, int i) {
        // Sets how the window lays out around a display cutout, using the mode value passed in.
        layoutParams.layoutInDisplayCutoutMode = i;
    }

    public static void m(DownloadService downloadService, int i, Notification notification, int i2) {
        // Starts the service in the foreground with the given notification id, notification and
        // service type.
        downloadService.startForeground(i, notification, i2);
    }

    public static void m(IntroActivity introActivity, String[] strArr, int i) {
        // Asks for the runtime permissions in strArr. The result comes back to IntroActivity with
        // the same request code i.
        introActivity.requestPermissions(strArr, i);
    }
}
