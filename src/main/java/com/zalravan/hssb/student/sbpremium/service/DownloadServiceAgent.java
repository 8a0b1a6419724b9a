/*
 * Runs a queue of file downloads for the service on a Handler. Broadcast requests arrive through
 * RequestAgentEventReceiver. start, stop and update either load the DownloadContent list or move
 * through it, and each unit file is fetched by a DownTask whose onPostExecute moves the position
 * on and starts the next one. mList and the indexes mInxContent and mInxUnit are the shared state
 * that names the current unit. Network, storage and preference receivers start or stop the loop,
 * and checkTraffic stores per-UID byte counts. registReceiver must run before events arrive, and
 * unregistReceiver clears mMainService, after which most methods return early.
 */
package com.zalravan.hssb.student.sbpremium.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalravan.hssb.student.sbpremium.data.ErrorData;
import com.zalravan.hssb.student.sbpremium.db.DatabaseData.DownloadContent;
import com.zalravan.hssb.student.sbpremium.db.DatabaseUtil;
import com.zalravan.hssb.student.sbpremium.util.CommonUtil;
import com.zalravan.hssb.student.sbpremium.util.Log;
import com.zalravan.hssb.student.sbpremium.util.Log4jHelper;
import com.zalravan.hssb.student.sbpremium.util.Preferences;
import com.zalravan.hssb.student.sbpremium.util.StorageUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Extends Handler so that the delayed start message (what 128) and the traffic timer (what 131)
 * run on the given looper; it also listens for shared preference changes once registered.
 */
public class DownloadServiceAgent extends Handler implements SharedPreferences.OnSharedPreferenceChangeListener
{

	private static final String LOG_TAG = "[DownloadService]";

	/**
	 * Static so the static getIntent can read the package name; set by the constructor and cleared
	 * by unregistReceiver.
	 */
	private static DownloadService	 	mMainService	 =  null;

	// Message delay
	private final int MSG_DELAY_MILLIS = 100;
	/**
	 * Delay between traffic samples while connected; checkTraffic re-posts message 131 with it.
	 */
	private final int MSG_TRAFFIC_INTERVAL = 10*1000; // 10sec
	/**
	 * 40 * 1024 * 1024 = 41,943,040 bytes; DownTask fails before connecting when the storage
	 * reports less free space than this.
	 */
	private final int MINIMUM_FREE_SPACE = 40*1024*1024;	// 40MB
	/**
	 * Set in the constructor only when external storage is mounted, so it can start as null;
	 * several methods fetch it again from DatabaseUtil.getInstance before use.
	 */
	private DatabaseUtil mDbUtil	= null;

	private WifiManager mWifiMgr = null;

	/** 사용자가 직접 중지를 요청한 경우 */
	private boolean mUserCanceled	= false;

	// 관련 Receiver
	protected NetworkChangeReceiver mNetChangeReceiver	= null;
	/**
	 * Like the other receiver fields, this stays null until registReceiver creates and registers
	 * it, and unregistReceiver sets it back to null, so a second registReceiver call skips it.
	 */
	protected WifiStateReceiver     mWifiSeateReceiver  = null;
	protected StorageStateReceiver	mStorageStateReceiver 	= null;
	protected RequestAgentEventReceiver	mRequestAgentEvent	= null;

	/**
	 * Set true by event 128 in agentEventProc and false on stop, on final failure or when nothing
	 * is left; ResponseStart only broadcasts while it is false.
	 */
	private boolean 			mIsDownloading	= false;
	/**
	 * Non-null while a DownTask is running; isRunningDownTask tests it to keep a second task from
	 * starting, and the task clears it in onPostExecute or cancel.
	 */
	private DownTask            mDownTask       = null;

	// Local Variable
	int 		mUID = android.os.Process.myUid();
	/**
	 * Last sampled per-UID totals, for all networks (mTX, mRX) and for mobile only (mMobile*); -1
	 * means there is no baseline yet, so the next connected sample only stores one and counts
	 * nothing.
	 */
	long 		mTX = -1;
	long 		mRX = -1;
	long 		mMobileTX = -1;
	long 		mMobileRX = -1;

	private final int NET_TRAFFIC_NONE		= 0x0;	// 데이터량 체크 안함
	private final int NET_TRAFFIC_ALL		= 0x1;	// 데이터량 체크
	private final int NET_TRAFFIC_MOBILE	= 0x2;	// 유료데이터량 체크
	/**
	 * Bit mask of the NET_TRAFFIC_ flags; with both bits set, checkTraffic records the
	 * all-networks count and, on mobile, the mobile count as well.
	 */
	private int 		mNetTrafficType	= NET_TRAFFIC_ALL|NET_TRAFFIC_MOBILE;

	/**
	 * Type from the last connectivity broadcast, or -1 when there was none or it was not mobile,
	 * Wi-Fi or Ethernet; the traffic timer reuses it.
	 */
	private int mNetType = -1;
	private NetworkInfo.State mNetState = NetworkInfo.State.UNKNOWN;

	/**
	 * Download queue loaded by update; getDownloadState with bPriority counts only the leading run
	 * of priority contents.
	 */
	private ArrayList<DownloadContent> mList = new ArrayList<DownloadContent>();
	/**
	 * Together with mInxUnit, this names the current unit (for example 0 and 2 mean the third unit
	 * of the first content); both are -1 when the queue is empty.
	 */
	private int	mInxContent = -1;
	private int	mInxUnit	= -1;
	/**
	 * Last unit chosen by getCurrent; it is kept when the indexes go out of range.
	 */
	private DownloadContent.UnitFile	mCurrUnit	= null;

	/** 에러 발생시 최대 재시도 횟수 */
	private final int MAX_RETRY_COUNT = 1;
	/** 재시도 횟수 */
	private int 	mRetryCount	= 0;

	/** 현재 위치 */
	public class CountInfo
	{
		/**
		 * Number of units counted, and how many of them are done or current, as a 1-based
		 * position.
		 */
		public int total;
		public int	curr;

		public CountInfo()
		{
			total = 0;
			curr = 0;
		}

		public CountInfo(int t, int c)
		{
			total = t;
			curr = c;
		}
	};

	private Logger mLogger = null;

	/**
	 * Opens the database only if external storage is mounted and asks Wi-Fi to scan at once; the
	 * static service field is set before anything uses it.
	 */
	public DownloadServiceAgent(Looper looper,DownloadService service)
	{
		super(looper);

		mLogger = Log4jHelper.getLogger(getClass().getSimpleName());

		mMainService = service;

		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
    	{
			// DB
    		mDbUtil = DatabaseUtil.getInstance(mMainService);
		}

		mWifiMgr = (WifiManager)mMainService.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		mWifiMgr.startScan();
	}

	/**
	 * 요청(bReq == true) 또는 응답 Intent 생성
	 * @param type 이벤트 종류
	 * @param bReq 요청 여부
	 */
	private static Intent getIntent(int type, boolean bReq)
	{
		// Requests use the ACTION_SERVICE_AGENT action that RequestAgentEventReceiver listens for,
		// and responses use ACTION_RECEIVE_AGENT_EVENT; the event number travels in the event_type
		// extra.
		Intent intent = new Intent((true == bReq) ? "com.zalravan.hssb.student.sbpremium.service.ACTION_SERVICE_AGENT" : "com.zalravan.hssb.student.sbpremium.service.ACTION_RECEIVE_AGENT_EVENT");
		intent.putExtra("event_type", type);

		// On API 34 and later the intent is limited to this app's package while the service is
		// known.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && mMainService != null) {
			intent.setPackage(mMainService.getPackageName());
		}

		return intent;
	}

	/**
	 * 요청을 보내기 위한 함수
	 * @param context
	 */
	public static void RequestStart(Context context) {
		if(null != context) {
			// Event 128 reaches start(), which clears the retry count and the user-cancel flag.
			context.sendBroadcast(getIntent(128, true));
		}
	}

	public static void RequestStop(Context context) {
		if(null != context) {
			// Event 129 reaches stop(), which sets the user-cancel flag so automatic restarts are
			// refused until the next start.
			context.sendBroadcast(getIntent(129, true));
		}
	}

	public static void RequestUpdate(Context context) {
		if(null != context) {
			// Event 132 reloads the queue from the database through update().
			context.sendBroadcast(getIntent(132, true));
		}
	}

	public static void RequestState(Context context) {
		if(null != context) {
			// Event 133 makes the agent broadcast its current counts.
			context.sendBroadcast(getIntent(133, true));
		}
	}

	/**
	 * 응답을 보내기 위한 함수
	 * @see DownloadService
	 */
	private void ResponseStart() {
		// Sent only while not already downloading, so a repeated start does not repeat the
		// broadcast.
		if(null != mMainService && !IsDownloading()) {
			mMainService.sendBroadcast(getIntent(128, false));
		}
	}

	private void ResponseStop() {
		if(null == mMainService) { return; }
		// The notification is hidden only when no unit is left; a stop with a pending queue leaves
		// it shown.
		if(false == hasDownloadContent()) {
			setNotification(false);
		}
		mMainService.sendBroadcast(getIntent(129, false));
	}

	private void ResponseStartLearning() {
		if(null == mMainService) { return; }
		mMainService.sendBroadcast(getIntent(130, false));
	}

	private void ResponseUpdate() {
		if(null == mMainService) { return; }
		mMainService.sendBroadcast(getIntent(132, false));
	}

	private void ResponseDownloadComplete() {
		if(null == mMainService) { return; }
		mMainService.sendBroadcast(getIntent(135, false));
	}

	/**
	 * failReason: 실패 원인 (-3 인 경우 서버 응답 정보를 함께 전달)
	 */
	private void ResponseFail(int failReason, int nRespCode, String strRespInFo) {
		if(null == mMainService) { return; }
		setNotification(false);
		Intent intent = getIntent(134, false);
		intent.putExtra("fail_reason", failReason);
		// Only reason -3, which DownTask sets for a failed connection, a non-200 status or an
		// exception, carries the HTTP code and info; the info holds the URL only after a 404.
		if(-3 == failReason) {
			intent.putExtra("response_code", nRespCode);
			intent.putExtra("response_info", strRespInFo);
		}
		mMainService.sendBroadcast(intent);
	}

	private void ResponseState() {
		if(null == mMainService) { return; }

		// entireInfo covers every content, and priorityInfo only the leading priority ones.
		CountInfo entireInfo = getDownloadState(false);
		CountInfo priorityInfo = getDownloadState(true);

		Intent intent = getIntent(133, false);
		intent.putExtra("total_position", entireInfo.curr);
		intent.putExtra("total_count", entireInfo.total);
		intent.putExtra("priority_position", priorityInfo.curr);
		intent.putExtra("priority_count", priorityInfo.total);

		mMainService.sendBroadcast(intent);
	}

	private void ResponseLTE() {
		if(null == mMainService) {return; }
		mMainService.sendBroadcast(getIntent(136, false));
		// Broadcasts event 136 first, then stops the running download.
		stopDownload();
	}

	/**
	 * 네트워크 변경 리시버<br>
	 * 네트워크 상태에 따라 다운로드를 시작/중지한다.
	 */
	public class NetworkChangeReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Reacts only to connectivity changes. It records the type and state that the traffic
			// sampler and the saved preference use, then starts or stops the download.
			if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
				// No network info means there is no active network: the type is saved as -1 and
				// the download is neither started nor stopped.
				if(null == networkInfo) {
					mNetType = -1;
					Preferences.setNetworkType(mMainService, mNetType);
					Log.e(LOG_TAG, "[NetworkChangeReceiver] None Active Network!!!");
					return;
				}

				mNetType = networkInfo.getType();
				mNetState = networkInfo.getState();

				// Sampled before the switch rewrites mNetType, so the broadcast's own type is
				// used; a connected state starts the 10-second timer, and any other state flushes
				// the counted bytes.
				checkTraffic(mNetType, mNetState, true);

				Log.e(LOG_TAG, "[NetworkChangeReceiver] type : " + mNetType + " netState : " + mNetState);

				switch(mNetType)
				{
				// Bluetooth and unknown types are stored as -1 and never start or stop a download.
				case ConnectivityManager.TYPE_BLUETOOTH:
					mNetType = -1;
					break;

				case ConnectivityManager.TYPE_MOBILE:
					if(NetworkInfo.State.CONNECTED == mNetState) {
						startDownload();
					}
					else if(NetworkInfo.State.DISCONNECTED == mNetState || NetworkInfo.State.DISCONNECTING == mNetState) {
						// On a disconnect the download stops only if CommonUtil reports no usable
						// network left, so losing one network while another is up keeps it
						// running.
						if(false == CommonUtil.isAvailableNetwork(mMainService, true)) {
							stopDownload();
						}
					}
					break;
				case ConnectivityManager.TYPE_WIFI:
				case ConnectivityManager.TYPE_ETHERNET:
					if(NetworkInfo.State.CONNECTED == mNetState) {
						startDownload();
					}
					else if(NetworkInfo.State.DISCONNECTED == mNetState || NetworkInfo.State.DISCONNECTING == mNetState) {
						if(false == CommonUtil.isAvailableNetwork(mMainService, true)) {
							stopDownload();
						}
					}
					break;
				default:
					mNetType = -1;
					break;
				}

				// The type is saved only when connected; any other state saves -1.
				if(NetworkInfo.State.CONNECTED == mNetState) {
					Preferences.setNetworkType(mMainService, mNetType);	// 네트워크 변경시 설정저장
				}
				else {
					Preferences.setNetworkType(mMainService, -1);
				}
			}
		}
	}

	/**
	 * Fetches one unit file on a background thread and writes it to its save path. The result is 0
	 * on success and -1 otherwise, with mFailReason holding the cause; onPostExecute, on the main
	 * thread, moves the queue on or retries.
	 */
	private class DownTask extends AsyncTask<DownloadContent.UnitFile, Integer, Integer>
	{
		/** Connection Timeout */
		private final int CONN_TIMEOUT = 10*1000;
		/** Read Timeout */
		private final int READ_TIMEOUT = 10*1000;

		/**
		 * Set by cancel(); the copy loop checks it between 2 KB reads, so a cancel takes effect at
		 * the next chunk.
		 */
		private boolean mIsCanceled = false;
		/**
		 * File being written; set back to null after a good close so cancel() cannot delete a
		 * finished file.
		 */
		private File mFile = null;

		private DownloadContent.UnitFile mUnit = null;
		/**
		 * Stays 0 until a failure: -4 when no unit is given, -1 when storage is not mounted or the
		 * free-space value is negative, -2 when space is short, -3 for network or I/O failures.
		 */
		private int 	mFailReason	= 0;

		/** 서버 응답값 */
		private int 	mResCode	= HttpURLConnection.HTTP_OK;
		/** 서버 응답정보 */
		private String 	mResInFo	= "";

		private DownTask()
		{
			super();
		}

		@Override
		protected void onPreExecute()
		{
			if(null != mMainService) {
				// Takes the service's lock and shows the notification before the background work;
				// onPostExecute or cancel releases the lock.
				mMainService.LockAcquire();
				setNotification(true);
			}
		}

		@Override
		protected Integer doInBackground(DownloadContent.UnitFile... params)
		{
			// 리턴
			Integer nResult	= -1;
			if(1 > params.length) {
				mFailReason = -4;
				return nResult;
			}

			mUnit = params[0];

			FileOutputStream outStream = null;
			if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				Log.e(LOG_TAG, "ExternalStorageState : MEDIA_UNMOUNTED");
				mFailReason = -1;
				return nResult;
			}

			Log.e(LOG_TAG, "Download URL : " + mUnit.mDownloadUrl);
			Log.e(LOG_TAG, "Download file : " + mUnit.mSavePath);

			File fl = new File(mUnit.mSavePath);
			// An old file at the save path is deleted before the space check.
			if(fl.exists()) {
				fl.delete();
			}

			// Free space of the directory StorageUtil returns for argument 1, which is the same
			// path StorageUtil gives the mount check. Zero gives -2, a negative value gives -1,
			// and anything under 40 MB gives -2; for example, 30 MB free fails with -2 without
			// contacting the server.
			long freeSpace = StorageUtil.getStorageFreeSpace(StorageUtil.getStorageDirectoryPath(1));
			if(0 >= freeSpace) {
				mFailReason = (0 == freeSpace ? -2 : -1);
				return nResult;
			}
			else if(MINIMUM_FREE_SPACE > freeSpace) {
				mFailReason = -2;
				return nResult;
			}

			HttpURLConnection urlConn = null;
			BufferedInputStream bis = null;
			InputStream is = null;

			try
			{
				// Passing the string as the URI's scheme-specific part and calling toASCIIString
				// percent-encodes characters that are illegal or non-ASCII, such as spaces, before
				// URL parsing.
				URL url = new URL(new URI(null, mUnit.mDownloadUrl, null).toASCIIString());
				urlConn = (HttpURLConnection)url.openConnection();

				// Make sure the connection is not null.
				if(null == urlConn) {
					mFailReason = -3;
					return nResult;
				}

				urlConn.setConnectTimeout(CONN_TIMEOUT);
				urlConn.setReadTimeout(READ_TIMEOUT);
				urlConn.setUseCaches(false);
				urlConn.setDoOutput(false);
				// getResponseCode sends the request; any status other than 200 fails with -3, and
				// a 404 also keeps the URL for the failure broadcast.
				mResCode = urlConn.getResponseCode();
				if(HttpURLConnection.HTTP_OK != mResCode) {	// 200
					Log.i(LOG_TAG, "RESPONSE CODE:" + mResCode);
					urlConn.disconnect();

					mFailReason = -3;
					if(HttpURLConnection.HTTP_NOT_FOUND == mResCode) {
						mResInFo = mUnit.mDownloadUrl;
					}
					return nResult;
				}

				is = urlConn.getInputStream();
				bis = new BufferedInputStream(is);

				byte[] buff = new byte[2048];
				int nTmp = 0;

				// Parent directories are created first; a cancel that arrived in the meantime ends
				// the task before the file is opened.
				mkdirs(mUnit.mSavePath);
				if(mIsCanceled) {
					return nResult;
				}

				// 다운로드
				mFile = new File(mUnit.mSavePath);
				outStream = new FileOutputStream(mFile);

				// Copies in 2048-byte chunks until the end of the stream or a cancel.
				while(!mIsCanceled) {
					if((nTmp = bis.read(buff)) == -1)
						break;
					outStream.write(buff, 0, nTmp);
				}

				Log.e(LOG_TAG, "mIsCanceled : " + mIsCanceled);
				// A cancelled copy returns -1; the finally block closes the streams, and cancel()
				// deletes the partial file.
				if(mIsCanceled) {
					return nResult;
				}

				// flush and sync push the bytes to the device before the database row is removed,
				// so a row is deleted only after its file has been fully written.
				outStream.flush();
				outStream.getFD().sync();
				outStream.close();
				mFile = null;

				// 해당 데이터 삭제
				mDbUtil = DatabaseUtil.getInstance(mMainService);
				// nResult becomes 0 only if this delete returns without throwing; a throw lands in
				// the catch as -3.
				mDbUtil.deleteDownloadContent(mUnit.mDownloadId);
				nResult = 0;

			}
			catch(final Exception e)
			{
				e.printStackTrace();
				// A connection or read error fails with -3, and the partially written file is removed.
				mFailReason = -3;
				File file = new File(mUnit.mSavePath);
				if(file.exists()) { file.delete(); } // 받다 만 파일 지우기

				if(null != mMainService) {
					// Writes to the service log and records the error in ErrorData; skipped once
					// the service reference has been cleared.
					CommonUtil.writeLog(mMainService.getApplicationContext(),mLogger,e.fillInStackTrace().toString());
					ErrorData.setErrorMsg(ErrorData.ERROR_HTTP_FILE_DOWNLOAD, e);
				}
			}
			finally
			{
				// The streams are closed on every path, and the nested finally disconnects even
				// when a close throws.
				try
				{
					if(null != bis) { bis.close(); }
					if(null != is) { is.close(); }
					if(null != outStream) { outStream.close(); }
				}
				catch(IOException e)
				{
					e.printStackTrace();
					CommonUtil.writeLog(mMainService.getApplicationContext(),mLogger,e.fillInStackTrace().toString());
				}
				finally
				{
					if(null != urlConn) { urlConn.disconnect(); }
				}
			}
			return nResult;
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			// Clearing mDownTask first lets startDownload below schedule the next task.
			if(null != mMainService) { mMainService.LockRelease(); }
			mDownTask = null;
			// On success the position moves to the next unit and the counts are broadcast; the
			// loop goes on while units remain, and otherwise stopDownload broadcasts a stop.
			if(result.equals(0)) {
				mRetryCount = 0;// 초기화
				next();
				ResponseState();

				if(hasDownloadContent()) {
					startDownload();
				}
				else {
					stopDownload();
				}
			}
			else {
				// 에러 시 재시도
				if(MAX_RETRY_COUNT > mRetryCount && hasDownloadContent())
				{
					// With MAX_RETRY_COUNT at 1, a failed unit is tried once more: mRetryCount
					// goes from 0 to 1 and the same unit restarts because the indexes did not
					// move. A second failure resets the count and broadcasts the fail reason.
					mRetryCount++;
					Log.i(LOG_TAG, "RETRY COUNT:" + mRetryCount);
					startDownload();
				}
				else {
					mRetryCount = 0;	// 초기화
					mIsDownloading = false;
					ResponseFail(mFailReason, mResCode, mResInFo);
				}
			}
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}

		protected void cancel()
		{
			// The flag is set first so the background loop stops at its next chunk; cancel(true)
			// also interrupts the thread.
			mIsCanceled	= true;

			if(!mDownTask.isCancelled() )
			{
				this.cancel(true);

				try
				{
					// Deletes the partly written file; mFile is already null if the write
					// completed.
					if(null != mFile && mFile.exists()) {
						mFile.delete();
						mFile = null;
					}
				}
				catch(Exception e)
				{
					CommonUtil.writeLog(mMainService.getApplicationContext(),mLogger,e.fillInStackTrace().toString());
					e.printStackTrace();
				}
			}

			// Broadcasts the stop, releases the lock taken in onPreExecute and clears the task
			// here, because AsyncTask does not run onPostExecute for a cancelled task.
			ResponseStop();
			if(null != mMainService) { mMainService.LockRelease(); }
			mDownTask = null;
			mIsDownloading = false;
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Turning either data-network setting off stops the download and turning it on starts it;
		// Studying triggers a start only when it becomes false. startDownload still checks the
		// user-cancel flag and the network.
		if(null == key) { return; }

		if("UseDataNetwork".equals(key)) {
			if(false == Preferences.getUseDataNetwork(sharedPreferences)) {
				stopDownload();
			} else {
				startDownload();
			}
		}
		else if("DownloadOnUseDataNetwork".equals(key)) {
			if(false == Preferences.getDownloadOnDataNetwork(sharedPreferences)) {
				stopDownload();
			} else {
				startDownload();
			}
		}
		else if("Studying".equals(key)) {
			if(false == Preferences.getStudying(sharedPreferences)) {
				startDownload();
			}
		}
	}

	/**
	 * WIFI 신호강도 설정 리시버
	 */
	public class WifiStateReceiver extends BroadcastReceiver
	{
		/**
		 * Value stored for a connected Wi-Fi network; the receiver stores 0 for no network and -1
		 * for a connected mobile network.
		 */
		final int WIFI_SIGNAL_LEVEL_MAX = 4;

		@Override
		public void onReceive(Context context, Intent intent) {
			if(null == mMainService) { return; }

			if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) ) {
				NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
				if(true == (networkInfo == null || !networkInfo.isAvailable())) {
					Preferences.setWifiSignalLevel(mMainService, 0); 					// 액티브 네트워크가 없을 경우 신호강도 0
				}
				else {
					if(ConnectivityManager.TYPE_WIFI == networkInfo.getType()) { 	// wifi
						// Queries ConnectivityManager again for the Wi-Fi network instead of
						// relying on the broadcast's state.
						if(true == ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
							Preferences.setWifiSignalLevel(mMainService, WIFI_SIGNAL_LEVEL_MAX); 	// 최대로 등록
						}
						else {
							Preferences.setWifiSignalLevel(mMainService, 0);
						}
					}
					else if(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) { // mobile
						Preferences.setWifiSignalLevel(mMainService, NetworkInfo.State.CONNECTED == networkInfo.getState() ? -1 : 0); // -1 = 모바일 아이콘 설정
					}
				}
			}
		}

		// wifi 확인 util
		public boolean isValidWifi() {

			if(null == mWifiMgr) {
				return false;
			}

			WifiInfo info = mWifiMgr.getConnectionInfo();
			if(null == info) {
				return false;
			}

			// Valid only with a non-zero IP address, an SSID and a COMPLETED supplicant state;
			// after that, the detailed state must be CONNECTED or OBTAINING_IPADDR.
			if(0 == info.getIpAddress()  					// ip 주소
				|| null == info.getSSID() 					// wifi ssid
				|| false == info.getSupplicantState().toString().equals("COMPLETED" ) )// 접속상태
				return false;

			NetworkInfo.DetailedState detailedState = WifiInfo.getDetailedStateOf(info.getSupplicantState());
			return (  NetworkInfo.DetailedState.CONNECTED	  == detailedState ||
					  NetworkInfo.DetailedState.OBTAINING_IPADDR == detailedState );
		}
	};

	/**
	 * SD Card Mount State Monitor Receive<br>
	 * 외장SD가 해제되면 서비스를 종료하고 로그아웃 이벤트를 보낸다.
	 */
	public class StorageStateReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String strAction = intent.getAction();
			Uri uriData	= null;
			if(null != strAction) {
				Log.w(LOG_TAG, "strAction:" + strAction);

				// A mount restarts downloading only when the mounted path matches the storage
				// directory, compared without regard to case.
				if(strAction.equalsIgnoreCase(Intent.ACTION_MEDIA_MOUNTED)) {
					uriData = intent.getData();
					if(null != uriData) {
						// 저장소가 다시 마운트되면 다운로드 재시작
						String strStorageDir = StorageUtil.getStorageDirectoryPath(1);
						if(null != strStorageDir)
						{
							if(strStorageDir.equalsIgnoreCase(uriData.getPath()))
							{
								startDownload();
							}
						}
					}
				}
				else if(strAction.equalsIgnoreCase(Intent.ACTION_MEDIA_EJECT)) {

				}
				else if(strAction.equalsIgnoreCase(Intent.ACTION_MEDIA_UNMOUNTED)) {
					if(null != mMainService) {
						uriData = intent.getData();
						// An unmount whose URI contains /mnt/sdcard stops the whole
						// DownloadService and broadcasts a logout event; other unmounts do
						// nothing.
						if (uriData.toString().contains("/mnt/sdcard")) {
							mMainService.stopService(new Intent(mMainService, DownloadService.class));

							// 로그아웃 이벤트 전송
							Intent intentLogout = new Intent("ACTIVITY_LOG_OUT_EVENT_SBPREMIUM");

							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
								intentLogout.setPackage(mMainService.getPackageName());
							}

							mMainService.sendBroadcast(intentLogout);
						}
					}
				}
			}
		}
	}

	/**
	 * 다운로드 요청 이벤트 리시버
	 */
	public class RequestAgentEventReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String strAction = intent.getAction();

			if(null != strAction && strAction.equalsIgnoreCase("com.zalravan.hssb.student.sbpremium.service.ACTION_SERVICE_AGENT"))
			{
				// Event numbers map to actions: 128 start, 129 stop, 132 reload, 133 state, 136
				// LTE notice; other values, including 0 for a missing extra, are ignored.
				int nEvent = intent.getIntExtra("event_type", 0);
				if(128 == nEvent) { DownloadServiceAgent.this.start();}
				else if(129 == nEvent) { DownloadServiceAgent.this.stop();}
				else if(132 == nEvent) { DownloadServiceAgent.this.update();}
				else if(133 == nEvent) { DownloadServiceAgent.this.ResponseState();}
				else if(136 == nEvent) { DownloadServiceAgent.this.ResponseLTE();}
			}
		}
	}

	// public method
	public boolean IsDownloading()
	{
		return mIsDownloading;
	}

	// private method
	private boolean isRunningDownTask() { return (null != mDownTask ? true : false); }

	@Override
	public void handleMessage(Message msg)
	{
		// Message 128 comes from the delayed send in startDownload and carries the event in arg1;
		// 131 is the traffic timer posted by checkTraffic.
		switch(msg.what)
		{
		case 128:	// 다운로드 시작
			agentEventProc(msg.arg1);
			break;

		case 131:	// 데이터량 체크
			checkTraffic(mNetType, mNetState, true);
			break;

		default:
			Log.e(LOG_TAG, "handleMessage:" + msg.what);
			break;
		}
	}

	private void agentEventProc(int nEvent)
	{
		switch(nEvent)
		{
		case 128:
			mIsDownloading = true;
			Log.w(LOG_TAG, "agentEventProc=AGENT_EVENT_START");

			// 다운 받고 있는 과정이 있으면 메소드 종료
			if(false == isRunningDownTask()) {
				// Reached only when no task is active; if getCurrent finds no unit, nothing
				// starts.
				DownloadContent.UnitFile unit = getCurrent();
				if(unit != null) {
					mDownTask	= new DownTask();
					mDownTask.execute(unit);
				}
			}
			break;

		case 129:
			mIsDownloading = false;
			Log.w(LOG_TAG, "agentEventProc=AGENT_EVENT_STOP");
			break;

		default:
			break;
		}
	}

	/**
	 * Each receiver is created and registered only while its field is null, so repeated calls add
	 * nothing. On API 34 and later the system-broadcast receivers are registered exported and the
	 * request receiver not exported.
	 */
	protected void registReceiver() {
		if(null == mMainService) { return; }

		if(null == mNetChangeReceiver) {
			mNetChangeReceiver = new NetworkChangeReceiver();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
				mMainService.registerReceiver(mNetChangeReceiver,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), Context.RECEIVER_EXPORTED);
			} else {
				mMainService.registerReceiver(mNetChangeReceiver,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			}
		}

		if(null == mStorageStateReceiver) {
			mStorageStateReceiver = new StorageStateReceiver();
			IntentFilter mediaStateFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
			mediaStateFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			mediaStateFilter.addAction(Intent.ACTION_MEDIA_EJECT);
			mediaStateFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
			// Media broadcasts carry a file: URI, and a filter with no data scheme would match
			// none of them.
			mediaStateFilter.addDataScheme("file");

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
				mMainService.registerReceiver(mStorageStateReceiver, mediaStateFilter, Context.RECEIVER_EXPORTED);
			} else {
				mMainService.registerReceiver(mStorageStateReceiver, mediaStateFilter);
			}
		}

		if(null == mRequestAgentEvent) {
			mRequestAgentEvent = new RequestAgentEventReceiver();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
				mMainService.registerReceiver(mRequestAgentEvent,new IntentFilter("com.zalravan.hssb.student.sbpremium.service.ACTION_SERVICE_AGENT"), Context.RECEIVER_NOT_EXPORTED);
			} else {
				mMainService.registerReceiver(mRequestAgentEvent,new IntentFilter("com.zalravan.hssb.student.sbpremium.service.ACTION_SERVICE_AGENT"));
			}
		}

		// Registers this agent for preference changes; unregistReceiver removes it.
		SharedPreferences sharedPrefs = Preferences.getPref(mMainService);
		if(null != sharedPrefs) {
			sharedPrefs.registerOnSharedPreferenceChangeListener(this);
		}

		if(null == mWifiSeateReceiver) {
			// Both Wi-Fi state and connectivity broadcasts reach WifiStateReceiver, but it acts
			// only on connectivity changes.
			IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			mWifiSeateReceiver = new WifiStateReceiver();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
				mMainService.registerReceiver(mWifiSeateReceiver, filter, Context.RECEIVER_EXPORTED);
			} else {
				mMainService.registerReceiver(mWifiSeateReceiver, filter);
			}
		}
	}

	protected void unregistReceiver() {
		if(null == mMainService) { return; }

		if(null != mNetChangeReceiver) {
			mMainService.unregisterReceiver(mNetChangeReceiver);
			mNetChangeReceiver= null;
		}

		if(null != mStorageStateReceiver) {
			mMainService.unregisterReceiver(mStorageStateReceiver);
			mStorageStateReceiver= null;
		}

		if(null != mRequestAgentEvent) {
			mMainService.unregisterReceiver(mRequestAgentEvent);
			mRequestAgentEvent = null;
		}

		if(null != mWifiSeateReceiver) {
			mMainService.unregisterReceiver(mWifiSeateReceiver);
			mWifiSeateReceiver = null;
		}

		SharedPreferences sharedPrefs = Preferences.getPref(mMainService);
		if(null != sharedPrefs) {
			sharedPrefs.unregisterOnSharedPreferenceChangeListener(this);
		}

		// With the static reference cleared, the Response methods, checkTraffic and
		// setNotification return early from now on.
		mMainService = null;
	}

	/**
	 * Records a last sample when connected, or flushes on disconnect, without setting the
	 * 10-second timer again.
	 */
	protected void stopCheckingTraffic()
	{
		// 데이터량 체크 종료
		checkTraffic(mNetType, mNetState, false);
	}

	/**
	 * Removes any pending timer message first, so at most one is ever queued.
	 */
	private synchronized void checkTraffic(int nTypeNet, NetworkInfo.State netState, boolean bContinue)
	{
		removeMessages(131);

		if(NET_TRAFFIC_NONE == mNetTrafficType) { return; }
		else if(null == mMainService) { return; }

		if(NetworkInfo.State.CONNECTED == netState)
		{
			mDbUtil = DatabaseUtil.getInstance(mMainService);

			long tmpTX = -1;
			long tmpRX = -1;
			long usedBytes = 0;


			// TrafficStats gives running totals for this app's UID, or -1 where unsupported. Usage
			// is the rise since the stored baseline: for example, a baseline of mTX 1,000 and mRX
			// 5,000 with new totals of 1,500 and 7,000 gives 500 + 2,000 = 2,500 bytes.
			long nTX = TrafficStats.getUidTxBytes(mUID);
			long nRX = TrafficStats.getUidRxBytes(mUID);

			// 모든 네트워크 데이터량 체크
			if(0 < (mNetTrafficType & NET_TRAFFIC_ALL))
			{
				// 1. 보내기
				if(-1 == mTX) { mTX = nTX; tmpTX = -1; usedBytes = 0; }
				else if(-1 != nTX) { usedBytes = nTX - mTX; tmpTX = mTX; mTX = nTX; }
				else	{ tmpTX = -1; usedBytes = 0; }

				// 2. 받기
				if(-1 == mRX) { mRX = nRX; tmpRX = -1; }
				else if(-1 != nRX) { usedBytes += nRX - mRX; tmpRX = mRX; mRX = nRX; }
				else	{ tmpRX = -1; }

				// 3. 취합
				if(0 < usedBytes && null != mDbUtil) {
					Log.w(LOG_TAG, "usedBytes(all):" + usedBytes);

					// If the save fails, the baselines go back to their earlier values so the same
					// bytes are counted again on the next sample.
					if(false == mDbUtil.addNetworkUsed((int)usedBytes, false) )
					{
						// 취합하지 못한경우 이전 값으로 복원
						mRX = tmpRX;
						mTX = tmpTX;
					}
				}
			}

			// 모바일 네트워크 데이터량 체크
			if(0 < (mNetTrafficType & NET_TRAFFIC_MOBILE) && ConnectivityManager.TYPE_MOBILE == nTypeNet)
			{
				// The mobile count uses the same UID totals but its own baselines, and only while
				// the recorded type is mobile.
				usedBytes = 0;

				// 1. 보내기
				if(-1 == mMobileTX) { mMobileTX = nTX; }
				else if(-1 != nTX) { usedBytes = nTX - mMobileTX; tmpTX = mMobileTX; mMobileTX = nTX; }

				// 2. 받기
				if(-1 == mMobileRX)
				{
					mMobileRX = nRX;
				}
				else if(-1 != nRX)
				{
					usedBytes += nRX - mMobileRX;
					tmpRX = mMobileRX;
					mMobileRX = nRX;
				}

				// 3. 취합
				if(0 < usedBytes && null != mDbUtil) {
					Log.w(LOG_TAG, "usedBytes(mobile):" + usedBytes);

					if(false == mDbUtil.addNetworkUsed((int)usedBytes) )
					{
						// 취합하지 못한경우 이전 값으로 복원
						mMobileRX = tmpRX;
						mMobileTX = tmpTX;
					}
				}
			}

			// 다시 데이터량 체크를 위해 타이머를 설정한다.
			if(true == bContinue)
			{
				// Sets the next sample only while connected and asked to continue.
				sendEmptyMessageDelayed(131, MSG_TRAFFIC_INTERVAL);
			}
		}
		else
		{

			// Not connected: each existing baseline becomes a final count against the current
			// totals and is then reset to -1, so the next connection starts fresh; nTX and nRX
			// start at 0, so each total is read at most once.
			long tmpTX = -1;
			long tmpRX = -1;
			long usedBytes = 0;
			long nTX = 0;
			long nRX = 0;

			// 연결이 끊긴 상태면, 이전 네트워크값을 취합, 저장한다.
			if(0 < (mNetTrafficType & NET_TRAFFIC_ALL))
			{
				// 1. 보내기
				if(-1 != mTX)
				{
					if(0 == nTX) { nTX = TrafficStats.getUidTxBytes(mUID); }
					if(-1 != nTX) { usedBytes = nTX - mTX; tmpTX = mTX; }
					mTX = -1;
				}

				// 2. 받기
				if(-1 != mRX)
				{
					if(0 == nRX) { nRX = TrafficStats.getUidRxBytes(mUID); }
					if(-1 != nRX) { usedBytes += nRX - mRX; tmpRX = mRX; }
					mRX = -1;
				}

				// 3. 취합
				if(0 < usedBytes && null != mDbUtil) {
					// If the save fails, the baselines are restored so the bytes can be recorded
					// later.
					if(false == mDbUtil.addNetworkUsed((int)usedBytes, false) ) {
						Log.w(LOG_TAG, "usedBytes(all):" + usedBytes);
						mTX = tmpTX;
						mRX = tmpRX;
					}
				}
			}

			// Unlike the connected branch, this does not check the network type, so any stored
			// mobile baseline is flushed.
			if(0 < (mNetTrafficType & NET_TRAFFIC_MOBILE))
			{
				usedBytes = 0;

				// 1. 보내기
				if(-1 != mMobileTX)
				{
					if(0 == nTX) { nTX = TrafficStats.getUidTxBytes(mUID); }
					if(-1 != nTX)
					{
						usedBytes = nTX - mMobileTX; tmpTX = mMobileTX;
					}
					mMobileTX = -1;
				}

				// 2. 받기
				if(-1 != mMobileRX)
				{
					if(0 == nRX) { nRX = TrafficStats.getUidRxBytes(mUID); }
					if(-1 != nRX) { usedBytes += nRX - mMobileRX; tmpRX = mMobileRX; }
					mMobileRX = -1;
				}

				// 3. 취합
				if(0 < usedBytes && null != mDbUtil) {
					if(false == mDbUtil.addNetworkUsed((int)usedBytes) ) {
						Log.w(LOG_TAG, "usedBytes(mobile):" + usedBytes);
						mMobileTX = tmpTX;
						mMobileRX = tmpRX;
					}
				}
			}
		}
	}


	/**
	 * Clears the retry count and the user-cancel flag set by stop(), so automatic starts from the
	 * receivers work again.
	 */
	private void start()
	{
		mRetryCount = 0;
		mUserCanceled = false;
		startDownload();
	}

	/**
	 * The user-cancel flag makes startDownload refuse network, storage and preference restarts
	 * until start() runs.
	 */
	private void stop()
	{
		mUserCanceled = true;
		stopDownload();
	}

	/**
	 * Stops any download and clears the queue, then reloads it. The position moves to the first
	 * unit, and event 132 is sent, only if the first content has units; the state goes out in
	 * every case, and downloading does not start here.
	 */
	private void update()
	{
		DownloadContent curr = null;

		removeAll();
		mDbUtil = DatabaseUtil.getInstance(mMainService);
		// Without a database it returns with an empty queue and broadcasts nothing.
		if(null == mDbUtil) {return; }

		mList = mDbUtil.selectDownloadContent();
		if(0 < mList.size()) {
			curr = mList.get(0);
			if(0 < curr.mUnitFileList.size()) {
				mInxContent = 0;
				mInxUnit	= 0;
				ResponseState();
				ResponseUpdate();

				return;
			}
		}

		ResponseState();
	}

	/**
	 * 다운로드 시작<br>
	 * 다운로드 컨턴츠가 있는지, 네트워크 상태가 다운로드를 할 수 있는 상태인지 판단하여 다운로드를 시작한다.
	 */
	private void startDownload()
	{
		// Drops a pending start message so that repeated calls end up as a single start.
		removeMessages(128);

		Log.w(LOG_TAG, "startDownload()");
		if(false == hasDownloadContent()) { Log.w(LOG_TAG, "has not download content!"); mIsDownloading = false; return; }

		if(mUserCanceled) {
			Log.e(LOG_TAG, "mUserCanceled:" + mUserCanceled);
			mIsDownloading = false;
			return;
		}

		// With no usable network the failure is broadcast with reason -5.
		if(false == CommonUtil.isAvailableNetwork(mMainService, false))
		{
			Log.e(LOG_TAG, "not exist activate network");
			mIsDownloading = false;
			ResponseFail(-5, 0, "");
			return;
		}
		else if(false == isRunningDownTask()) {
			// The start goes through the handler as message 128 with event 128 in arg1 and reaches
			// agentEventProc after MSG_DELAY_MILLIS.
			sendMessageDelayed(obtainMessage(128, 128, 0, null), MSG_DELAY_MILLIS);

			ResponseStart();
		}
		else {
			Log.e(LOG_TAG, "mDownTask is Running!!!");
		}
	}

	private void stopDownload()
	{
		// Drops a pending start, then cancels the running task, which broadcasts its own stop;
		// this method broadcasts a stop in every case.
		removeMessages(128);
		Log.w(LOG_TAG, "stopDownload()");

		if(isRunningDownTask()) {
			mDownTask.cancel();
		}
		mIsDownloading = false;
		ResponseStop();
	}

	/**
	 * Moves to the next unit of the current content, or to unit 0 of the next content; for
	 * example, with A of 2 units and B of 3, A's unit 1 is followed by B's unit 0.
	 */
	private void next()
	{
		// 현재 진행 위치
		if(null == mList) { return; }

		int size = mList.size();
		if(mInxContent >= size) { return; }

		DownloadContent content = mList.get(mInxContent);
		if(mInxUnit + 1 < content.mUnitFileList.size())
		{
			mInxUnit++;
		}
		else
		{
			if(mInxContent + 1 < size)
			{
				boolean removed = false;
				// When a priority content ends and the next is not priority, every content up to
				// the current one is removed so the next becomes index 0, and the completion and
				// start-learning events are sent.
				if(content.mPriority)
				{
					// 우선 학습 과정이 끝나고 다음 과정이 우선 학습이 아니면 이전 과정을 삭제한다.
					DownloadContent temp = mList.get(mInxContent + 1);
					if(false == temp.mPriority)
					{
						try
						{
							// Removing from the current index down to 0 keeps the lower indexes
							// valid while the loop runs.
							for(int inx=mInxContent; inx >= 0; inx--)
							{
								mList.remove(inx);
							}
							mInxContent = 0;
							removed = true;
						}
						catch(Exception e)
						{
							CommonUtil.writeLog(mMainService.getApplicationContext(),mLogger,e.fillInStackTrace().toString());
							e.printStackTrace();
						}

						ResponseDownloadComplete();
						ResponseStartLearning();
					}
				}

				// 위에서 삭제하지 않은 경우만 다음 과정
				if(false == removed) { mInxContent++; }

				mInxUnit = 0;
			}
			else
			{
				// After the last unit of the last content, completion is broadcast, plus
				// start-learning if that content was priority, and the queue is cleared, so
				// hasDownloadContent turns false.
				ResponseDownloadComplete();

				if(content.mPriority) {
					ResponseStartLearning();
				}

				// content 정보 모두 소모
				removeAll();
			}
		}
	}

	/**
	 * Stops any download first, then resets both indexes and mCurrUnit so getCurrent and
	 * hasDownloadContent report nothing.
	 */
	private void removeAll()
	{
		stopDownload();
		if(null == mList) { return; }

		for(int i=0;i < mList.size();i++)
		{
			DownloadContent content = mList.get(i);
			if(null == content) { continue; }
			content.mUnitFileList.clear();
		}
		mList.clear();
		mInxContent = -1;
		mInxUnit	= -1;
		mCurrUnit	= null;

		mIsDownloading = false;
	}

	/**
	 * total sums the unit counts; curr adds all units of earlier contents plus mInxUnit + 1 for
	 * the current one. For example, contents of 2 and 3 units at position (1, 0) give total 5 and
	 * curr 3. With bPriority the sum stops at the first non-priority content, and an empty queue
	 * gives 0 and 0.
	 */
	private CountInfo getDownloadState(boolean bPriority)
	{
		CountInfo result = new CountInfo();
		int inx = 0;

		for(DownloadContent item : mList)
		{
			if(true == bPriority) {
				if(false == item.mPriority) {
					break;
				}
			}

			result.total += item.mUnitFileList.size();

			if(inx == mInxContent)
			{
				result.curr += (mInxUnit+1);
			}
			else if(inx < mInxContent)
			{
				result.curr += item.mUnitFileList.size();
			}

			inx++;
		}

		return result;
	}

	/**
	 * 현재 다운로드 중인 UnitFile 반환<br>
	 * 위치가 유효하지 않으면 마지막으로 선택된 UnitFile 을 반환한다.
	 */
	private DownloadContent.UnitFile getCurrent()
	{
		if(null == mList) { return null; }	// Error

		// Returns null until a valid position has selected a unit at least once.
		if(0 <= mInxContent && mInxContent < mList.size())
		{
			DownloadContent content = mList.get(mInxContent);
			if(0 <= mInxUnit && mInxUnit < content.mUnitFileList.size())
			{
				mCurrUnit = content.mUnitFileList.get(mInxUnit);
			}
		}

		return mCurrUnit;
	}

	/**
	 * True only when both indexes point at an existing unit; the -1 indexes left by removeAll make
	 * it false.
	 */
	private boolean hasDownloadContent()
	{
		if(null == mList) { return false; }	// Error

		if(mInxContent < 0 || mInxContent >= mList.size())
		{
			return false;
		}

		DownloadContent content = mList.get(mInxContent);
		if(mInxUnit < 0 || mInxUnit >= content.mUnitFileList.size())
		{
			return false;
		}

		return true;
	}

	/**
	 * Builds the directory from the path segments and leaves out the last segment only if it
	 * contains a dot: /sd/a/b.mp4 gives /sd/a, but /sd/a/b gives /sd/a/b. Returns true if the
	 * directory exists or was created.
	 */
	boolean mkdirs(String path)
	{
		boolean check = false;
		if(null != path) {
			StringBuffer sb = new StringBuffer();
			List<String> path_list = Uri.parse(path).getPathSegments();
			int len = path_list.size();

			// 마지막 세그먼트가 파일명이면 디렉토리 경로에서 제외
			for(int k=0;k < len;k++) {
				String dir = path_list.get(k);
				if(k == len-1) {
					if(-1 == dir.indexOf('.')) {
						sb.append(File.separator).append(dir);
					}
				}
				else {
					sb.append(File.separator).append(dir);
				}
			}

			if(0 < sb.length()) {
				File file_path = new File(sb.toString());
				if(file_path.exists()) {
					check = true;
				}
				else {
					if(file_path.mkdirs()) {
						check = true;
					}
				}
			}
		}

		return check;
	}

	/**
	 * Forwards to the service and does nothing after unregistReceiver.
	 */
	public void setNotification(boolean bShow)
	{
		if(null == mMainService) { return; }
		mMainService.setNotification(bShow);
	}
}
