/*
 * Sets up process-wide services at application start: enables Crashlytics collection, keeps the
 * application context in a static field, prepares the files directory, server URL and file logger,
 * and registers a network checker plus activity callbacks that switch NetworkStatePoller on at
 * each resume and off at each pause. onTerminate unregisters both. getUncaughtExceptionHandler
 * builds one handler that logs a crash and passes it to the handler that was default when it was
 * built; it is only returned, not installed here.
 */
package com.zalravan.hssb.student.sbpremium.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalravan.hssb.student.sbpremium.ServiceCommon;
import com.zalravan.hssb.student.sbpremium.network.NetworkChecker;
import com.zalravan.hssb.student.sbpremium.network.NetworkStatePoller;

import org.apache.log4j.Logger;

public class AnalyticsSampleApp extends Application {
	private static final String PROPERTY_ID="UA-XXXXXXXX-X";
	
	public static int GENERAL_TRACKER = 0;
	private UncaughtExceptionHandler unCatchExceptionHandler;
    private Thread.UncaughtExceptionHandler androidDefaultUEH;
    /**
     * Static copy of the application context, set in onCreate; getAppContext returns null before
     * that.
     */
    private static Context appContext; 
    /**
     * Context from the latest getUncaughtExceptionHandler call; the crash handler names its logger
     * after this context's class and writes through it.
     */
    private Context mContext;
    private Logger mLogger;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

	@Override
	public void onCreate() {
		super.onCreate();
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        // 데이터 수집 활성화
        crashlytics.setCrashlyticsCollectionEnabled(true);

        appContext = getApplicationContext();

        CommonUtil.getExternalFilesDir(getApplicationContext());
        ServiceCommon.setServerUrl(this);

        // log4j 초기화
        Log.initFileLogger(this);

        NetworkChecker.getInstance(this).register();
        registerActivityLifecycleCallbacks(mLifeCycleCallback);
	}
	
	public static Context getAppContext() {
        return appContext;
    }

    @Override
	public void onTerminate() {
        super.onTerminate();
        NetworkChecker.getInstance(this).unregister();
        unregisterActivityLifecycleCallbacks(mLifeCycleCallback);
    }

	public UncaughtExceptionHandler getUncaughtExceptionHandler(Context context) {
        mContext = context;
        // Made once, so it keeps forwarding to the handler that was the default before it.
        if (unCatchExceptionHandler == null) {
            androidDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();
            unCatchExceptionHandler = new UncaughtExceptionHandler();
        }
        return unCatchExceptionHandler;
    }
    public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	 	 @Override
	 	 public void uncaughtException(Thread thread, Throwable ex) {
            // Uses whichever context was passed last, so a later call with another context changes
            // where the crash is logged.
            mLogger = Log4jHelper.getLogger(mContext.getClass().getSimpleName());
            CommonUtil.writeLog(mContext, mLogger,ex.toString());
	 		// Forwarding keeps the platform's normal crash handling after the log is written.
	 		androidDefaultUEH.uncaughtException(thread, ex);
	 	 }
	 	}

	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,
	}
	android.app.Application.ActivityLifecycleCallbacks mLifeCycleCallback = new android.app.Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Do nothing
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Do nothing
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // When one activity replaces another, the old one pauses before the new one resumes,
            // so polling ends enabled while any activity is in front.
            NetworkStatePoller.setEnabled(true);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            NetworkStatePoller.setEnabled(false);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Do nothing
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            // Do nothing
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Do nothing
        }
    };
}
