package com.zalravan.hssb.student.sbpremium.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;

import com.zalravan.hssb.student.sbpremium.R;
import com.zalravan.hssb.student.sbpremium.util.Log;

/**
 * The content download service, started and bound. It hosts the DownloadServiceAgent on the main
 * looper (its AsyncTasks start from there), registers the agent's receivers while it lives, keeps
 * the device and Wi-Fi awake during a file, and is a foreground data-sync service while the
 * download notification shows.
 */
public class DownloadService extends Service {

	private static final String TAG = "[DownloadService]";
	private static final String CHANNEL_ID = "content_download";
	private static final int NOTIFICATION_ID = 128;

	private final IBinder mBinder = new LocalBinder();
	private DownloadServiceAgent mAgent = null;
	private PowerManager.WakeLock mWakeLock = null;
	private WifiManager.WifiLock mWifiLock = null;

	public class LocalBinder extends Binder {
		public DownloadServiceAgent getServiceHandler() {
			return mAgent;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "sbpremium:download");
		mWakeLock.setReferenceCounted(false);
		mWifiLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "sbpremium:download");
		mWifiLock.setReferenceCounted(false);
		mAgent = new DownloadServiceAgent(Looper.getMainLooper(), this);
		mAgent.registReceiver();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		if (mAgent != null) {
			mAgent.stopCheckingTraffic();
			mAgent.unregistReceiver();
		}
		LockRelease();
		setNotification(false);
		super.onDestroy();
	}

	/** Held while a file downloads; safe to call again. */
	public void LockAcquire() {
		mWakeLock.acquire(10 * 60 * 1000L);
		mWifiLock.acquire();
	}

	/** Safe when the locks are not held. */
	public void LockRelease() {
		if (mWakeLock != null && mWakeLock.isHeld()) mWakeLock.release();
		if (mWifiLock != null && mWifiLock.isHeld()) mWifiLock.release();
	}

	/** Shows the ongoing download notification (the service goes to the foreground) or removes it. */
	public void setNotification(boolean show) {
		try {
			if (!show) {
				stopForeground(STOP_FOREGROUND_REMOVE);
				return;
			}
			Notification.Builder builder;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.string_download_channel_name), NotificationManager.IMPORTANCE_LOW);
				((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
				builder = new Notification.Builder(this, CHANNEL_ID);
			} else {
				builder = new Notification.Builder(this);
			}
			Notification notification = builder.setSmallIcon(android.R.drawable.stat_sys_download)
					.setContentTitle(getString(R.string.app_name))
					.setContentText(getString(R.string.string_download_notification))
					.setOngoing(true).build();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
			} else {
				startForeground(NOTIFICATION_ID, notification);
			}
		} catch (Exception e) {
			Log.e(TAG, "setNotification " + show + " " + e);
		}
	}
}
