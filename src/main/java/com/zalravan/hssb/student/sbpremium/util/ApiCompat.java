/*
 * A static holder of one-line wrappers, grouped by platform call: notification channel creation,
 * receiver registration with flags, main-thread executors, display-cutout layout mode, typed
 * foreground start and runtime permission requests. Each wrapper returns whatever the forwarded
 * call returns and adds no checks, catching or state. On a platform without the forwarded API a
 * call fails at run time, so any version check belongs before calling a wrapper.
 */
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
public final class ApiCompat {
    /**
     * Builds a notification channel from id, display name and importance.
     */
    public static NotificationChannel createNotificationChannel(String id, CharSequence name, int importance) {
        // The channel exists only as an object until it is passed to
        // NotificationManager.createNotificationChannel; importance takes one of the
        // NotificationManager IMPORTANCE_ constants.
        return new NotificationChannel(id, name, importance);
    }

    /**
     * These registerReceiver overloads forward the receiver flags argument unchanged; only the
     * target type differs.
     */
    public static Intent registerReceiver(DownloadService downloadService, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int flags) {
        // Returns the current sticky broadcast that matches the filter, or null when there is
        // none; flags takes Context receiver flags such as RECEIVER_EXPORTED or
        // RECEIVER_NOT_EXPORTED.
        return downloadService.registerReceiver(broadcastReceiver, intentFilter, flags);
    }

    public static Intent registerReceiver(ReviewAudioCdnActivity reviewAudioCdnActivity, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int flags) {
        return reviewAudioCdnActivity.registerReceiver(broadcastReceiver, intentFilter, flags);
    }

    public static Intent registerReceiver(ReviewAudioStudyActivity reviewAudioStudyActivity, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int flags) {
        return reviewAudioStudyActivity.registerReceiver(broadcastReceiver, intentFilter, flags);
    }

    public static Intent registerReceiver(BookDownloadActivity bookDownloadActivity, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int flags) {
        // The receiver stays registered on this activity until unregisterReceiver is called on the
        // same activity; a registration still active when the activity is destroyed is reported as
        // leaked.
        return bookDownloadActivity.registerReceiver(broadcastReceiver, intentFilter, flags);
    }

    public static Intent registerReceiver(LoginActivity loginActivity, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int flags) {
        return loginActivity.registerReceiver(broadcastReceiver, intentFilter, flags);
    }

    public static Intent registerReceiver(NewHomeActivity newHomeActivity, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int flags) {
        return newHomeActivity.registerReceiver(broadcastReceiver, intentFilter, flags);
    }

    public static Intent registerReceiver(NewSettingActivity newSettingActivity, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int flags) {
        return newSettingActivity.registerReceiver(broadcastReceiver, intentFilter, flags);
    }

    public static Intent registerReceiver(ReviewBookSelectActivity reviewBookSelectActivity, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int flags) {
        return reviewBookSelectActivity.registerReceiver(broadcastReceiver, intentFilter, flags);
    }

    /**
     * Overloads are chosen at compile time from the declared type, so an argument declared as
     * BaseActivity lands here whatever its runtime class.
     */
    public static Intent registerReceiver(BaseActivity baseActivity, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int flags) {
        return baseActivity.registerReceiver(broadcastReceiver, intentFilter, flags);
    }

    /**
     * Returns the executor that runs tasks on the main thread of the given activity; only the
     * activity type differs between these overloads.
     */
    public static Executor getMainExecutor(AudioReStudyActivity audioReStudyActivity) {
        // The returned executor runs submitted tasks on the main thread, so they may touch views
        // directly.
        return audioReStudyActivity.getMainExecutor();
    }

    public static Executor getMainExecutor(DictationActivity dictationActivity) {
        return dictationActivity.getMainExecutor();
    }

    public static Executor getMainExecutor(ExamPreparingActivity examPreparingActivity) {
        return examPreparingActivity.getMainExecutor();
    }

    public static Executor getMainExecutor(MovieReviewActivity movieReviewActivity) {
        return movieReviewActivity.getMainExecutor();
    }

    public static Executor getMainExecutor(SentenceExamActivity sentenceExamActivity) {
        return sentenceExamActivity.getMainExecutor();
    }

    public static Executor getMainExecutor(SentenceReStudyActivity sentenceReStudyActivity) {
        return sentenceReStudyActivity.getMainExecutor();
    }

    public static Executor getMainExecutor(SmartStudyActivity smartStudyActivity) {
        return smartStudyActivity.getMainExecutor();
    }

    public static Executor getMainExecutor(WordExamActivity wordExamActivity) {
        return wordExamActivity.getMainExecutor();
    }

    public static Executor getMainExecutor(WordReStudyActivity wordReStudyActivity) {
        return wordReStudyActivity.getMainExecutor();
    }

    public static Executor getMainExecutor(VanishingExamActivity vanishingExamActivity) {
        return vanishingExamActivity.getMainExecutor();
    }

    /**
     * mode takes one of the LAYOUT_IN_DISPLAY_CUTOUT_MODE_ constants of
     * WindowManager.LayoutParams; only the field is written, and a window sees it once these
     * params are applied to it.
     */
    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams layoutParams, int mode) {
        // Sets how the window lays out around a display cutout, using the mode value passed in.
        layoutParams.layoutInDisplayCutoutMode = mode;
    }

    /**
     * foregroundServiceType must be among the types declared for the service in the manifest, or
     * the platform throws.
     */
    public static void startForeground(DownloadService downloadService, int id, Notification notification, int foregroundServiceType) {
        // Starts the service in the foreground with the given notification id, notification and
        // service type.
        downloadService.startForeground(id, notification, foregroundServiceType);
    }

    /**
     * requestCode must be zero or more, or the platform rejects the call; the user can deny some
     * permissions and grant others, so the result is checked per permission.
     */
    public static void requestPermissions(IntroActivity introActivity, String[] permissions, int requestCode) {
        // Asks for the given runtime permissions. The result comes back to IntroActivity with the
        // same requestCode.
        introActivity.requestPermissions(permissions, requestCode);
    }
}
