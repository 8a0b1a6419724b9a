/*
 * Shows the current customer's review books as expandable groups whose children are study units,
 * and plays a chosen unit's audio in a CustomReviewCdnPlayer. A unit chosen by tap or media key
 * goes through checkPlay: if both the .yda file and its .ogg path exist the unit plays at once; if
 * only the .yda exists it is converted first; if the .yda is missing a download is queued and the
 * loading dialog is shown. Download progress arrives through mDownloadReceiver, and conversion and
 * playback results arrive as messages on mHandler. selectGroupPos/selectChilePos and
 * reviewBook/reviewUnit hold the current unit and are shared by all these paths. When playback
 * finishes, the next unit plays automatically.
 */
package com.zalravan.hssb.student.sbpremium.settingreview;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalravan.hssb.student.sbpremium.R;
import com.zalravan.hssb.student.sbpremium.ServiceCommon;
import com.zalravan.hssb.student.sbpremium.db.DatabaseData;
import com.zalravan.hssb.student.sbpremium.db.DatabaseUtil;
import com.zalravan.hssb.student.sbpremium.service.DownloadService;
import com.zalravan.hssb.student.sbpremium.service.DownloadServiceAgent;
import com.zalravan.hssb.student.sbpremium.settingreview.adapter.ReviewExpandabelAdapter;
import com.zalravan.hssb.student.sbpremium.settingreview.layout.CustomReviewCdnPlayer;
import com.zalravan.hssb.student.sbpremium.ui.base.BaseActivity;
import com.zalravan.hssb.student.sbpremium.ui.popup.LoadingDialog;
import com.zalravan.hssb.student.sbpremium.ui.popup.MessageBox;
import com.zalravan.hssb.student.sbpremium.util.CommonUtil;
import com.zalravan.hssb.student.sbpremium.util.ContentsUtil;
import com.zalravan.hssb.student.sbpremium.util.Log;
import com.zalravan.hssb.student.sbpremium.util.Preferences;
import com.zalravan.hssb.student.sbpremium.util.YdaConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Map;

/**
 * Acts as its own child-click and group-expand listener, so list taps and group expansion come
 * straight into this activity.
 */
public class ReviewAudioCdnActivity extends BaseActivity implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupExpandListener {
    private static final String TAG = "[ReviewAudioCdnActivity]";

    /**
     * Obtained in onCreate and used both to read the review list and to queue downloads.
     */
    private DatabaseUtil mDatabaseUtil = null;
    private DownloadServiceAgent mServiceAgent = null;
    private ExpandableListView reviewListView;
    private ReviewExpandabelAdapter reviewListAdapter;

    /**
     * Groups of the list, indexed by the adapter's group positions; each book's mUnitList supplies
     * that group's children.
     */
    private ArrayList<DatabaseData.ReviewStudyBook> reviewBookList;
    private TextView txtSeriesName;
    private TextView txtSeriesUnitName;
    private CustomReviewCdnPlayer mReviewPlayer;
    private LinearLayout layoutListData;
    private LinearLayout layoutListNoData;
    
    /**
     * Holds the most recently started converter; each conversion replaces it.
     */
    private YdaConverter mYdaConvert = null;
    /**
     * The unit that convertYdaToOgg works on, so it must be set before any conversion starts; set
     * together with reviewUnit in every shown path.
     */
    private DatabaseData.ReviewStudyBook reviewBook = null;
    private DatabaseData.ReviewStudyBookUnit reviewUnit = null;
    /**
     * Non-null only while the download dialog from showLoading is up; the receiver treats download
     * completion as this screen's download only in that state.
     */
    private LoadingDialog mProgressDialog = null;
    
    /**
     * Selected child index, -1 until a unit is chosen; the seek keys do nothing while either
     * position is -1.
     */
    private int selectChilePos = -1;
    private int selectGroupPos = -1;
    
    /**
     * Set when playback finishes, so the next unit loaded by selectAudioPlay starts on its own;
     * cleared once it has been used.
     */
    private boolean isAutoPlay = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.review_audio_cdn_select);
        overridePendingTransition(0, 0);

        // Marks the user as not studying while this screen is open.
        Preferences.setStudying(mContext, false);

        setTitlebarText(getString(R.string.string_settings_review_cnd_audio));
        showTitlebarCloseMenu();
        setBackKeyDoublePress(false);
        setPreferencesCallback();

        findViewById(R.id.setting_play_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        reviewListView = (ExpandableListView) findViewById(R.id.review_audio_cdn_listview);
        reviewListView.setOnChildClickListener(this);
        reviewListView.setGroupIndicator(null);
        reviewListView.setDivider(null);
        reviewListView.setOnGroupExpandListener(this);

        //리뷰 플레이어
        mReviewPlayer = (CustomReviewCdnPlayer) findViewById(R.id.review_audio_player);

        layoutListData = (LinearLayout)findViewById(R.id.list_data);
        layoutListNoData = (LinearLayout)findViewById(R.id.list_no_data);

        // Loads the review books of the stored customer number; their units are sorted below
        // before the adapter sees them.
        mDatabaseUtil = DatabaseUtil.getInstance(this);
        reviewBookList = mDatabaseUtil.selectReviewBookList(Preferences.getCustomerNo(this));

        txtSeriesName = (TextView)findViewById(R.id.review_txt_series_name);
        // Series name and info text stay dimmed at 0.4 until selectAudioPlay loads a file into the
        // player and raises them to 1.0.
        txtSeriesName.setAlpha(0.4f);
        findViewById(R.id.review_txt_info).setAlpha(0.4f);

        // With an empty list no adapter is created and txtSeriesUnitName is never looked up, so
        // every path that uses them either checks the list size first or needs a group to exist.
        if(reviewBookList.size() > 0) {
            layoutListData.setVisibility(View.VISIBLE);
            layoutListNoData.setVisibility(View.INVISIBLE);
            
            for(int i = 0; i < reviewBookList.size(); i++) {
            	// Sorts each book's units by ascending mStudyUnitNo, e.g. 3,1,2 becomes 1,2,3, so
            	// the next child index is the next unit number; nextCdnPlay and the key navigation
            	// rely on this order.
            	Collections.sort(reviewBookList.get(i).mUnitList, new Comparator<DatabaseData.ReviewStudyBookUnit>() {
            		@Override
            		public int compare(DatabaseData.ReviewStudyBookUnit arg0, DatabaseData.ReviewStudyBookUnit arg1) {
            			int studyNo0 = arg0.mStudyUnitNo;
            			int studyNo1 = arg1.mStudyUnitNo;
            			
            			if(studyNo0 > studyNo1) return 1;
            	        else if(studyNo0 == studyNo1) return 0;
            	        else return -1;
            		}
            	});
            }
            
            reviewListAdapter = new ReviewExpandabelAdapter(this, reviewBookList);
            reviewListView.setAdapter(reviewListAdapter);

            // The first book starts expanded.
            reviewListView.expandGroup(0);

            // Looked up only when the list has data, since the unit label exists only in that
            // layout.
            txtSeriesUnitName = (TextView) findViewById(R.id.review_txt_book_no_unit_code);

            // With Bluetooth on or on a YS25 device, the key-navigation cursor starts on the first
            // group header.
            if(CommonUtil.isBluetoothEnabled(this) || CommonUtil.isYS25Device()) {
                selectBlueToothFirstItem();
            }
        } else {
            layoutListData.setVisibility(View.INVISIBLE);
            layoutListNoData.setVisibility(View.VISIBLE);
        }

        // The agent is set asynchronously in serviceConnection; downloads themselves are started
        // through static DownloadServiceAgent requests and not through this reference.
        if (mServiceAgent == null) {
            final Intent serviceIntent = new Intent(this, DownloadService.class);
            bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
        }
        
        // From Android 14 a receiver registered at runtime must state whether it is exported;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from inside the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            registerReceiver(mDownloadReceiver, new IntentFilter("com.zalravan.hssb.student.sbpremium.service.ACTION_RECEIVE_AGENT_EVENT"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mDownloadReceiver, new IntentFilter("com.zalravan.hssb.student.sbpremium.service.ACTION_RECEIVE_AGENT_EVENT"));
        }

        FirebaseCrashlytics.getInstance().log(getString(R.string.string_crash_ReviewAudioCdnActivity));
    }

    /**
     * Queues a single remote file for one unit and asks the download service to process it;
     * completion comes back as broadcast events. Example: series 12, book 3, unit 5 gives the key
     * CONTENTS_URL + "study/12/3/12_3_5_b.yda.txt" and the local path from
     * CONTENT_LOCAL_FILE_PREFIX plus "_b.yda".
     */
    private void downloadContents(DatabaseData.ReviewStudyBook reviewBook, DatabaseData.ReviewStudyBookUnit reviewUnit) {
        Map<String, String> reviewMap = new Hashtable<String, String>();

        // 파일 다운로드
        String keyBaseUrl = ServiceCommon.CONTENTS_URL + "study/";
        // Placeholders in order are series, book, series, book, unit.
        String keySubPath = "%d/%d/%d_%d_%d";
        String storageBasePath = String.format(ContentsUtil.CONTENT_LOCAL_FILE_PREFIX,
                reviewBook.mSeriesNo,
                reviewBook.mBookNo,
                reviewUnit.mStudyUnitNo,
                reviewBook.mSeriesNo,
                reviewBook.mBookNo,
                reviewUnit.mStudyUnitNo);

        String keyPath = keyBaseUrl + String.format(keySubPath,
                reviewBook.mSeriesNo,
                reviewBook.mBookNo,
                reviewBook.mSeriesNo,
                reviewBook.mBookNo,
                reviewUnit.mStudyUnitNo);

        String storagePath = storageBasePath + "_b.yda";

        // The remote key ends in ".txt" while the local target keeps the ".yda" name.
        reviewMap.put(keyPath + "_b.yda" + ".txt", storagePath);

        // The map holds exactly one entry, so this loop inserts one download row.
        for (Map.Entry<String, String> entry : reviewMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            // Download id packs the numbers: 12*1000 + 3*100 + 5 = 12305 for the example above.
            int downloadId = reviewBook.mSeriesNo * 1000 + reviewBook.mBookNo * 100 + reviewUnit.mStudyUnitNo;

            mDatabaseUtil.insertDownloadContent(downloadId, key, value, true);
        }

        // Asks the service to pick up the newly inserted row; the loading dialog shown by the
        // caller stays up until an event 133 or 134 reaches mDownloadReceiver.
        DownloadServiceAgent.RequestUpdate(mContext);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Lets the player release its own resources before the activity goes away.
        if(mReviewPlayer != null) {
            mReviewPlayer.onDestroy();
        }

        // Pairs with the registration in onCreate; a second unregister would throw.
        unregisterReceiver(mDownloadReceiver);
        // Unbound unconditionally because onCreate always binds it.
        unbindService(serviceConnection);
        mServiceAgent = null;
        
        overridePendingTransition(0, 0);
    }

    /**
     * Decodes the current unit's .yda in a YdaConverter that reports to mHandler; message 2 with
     * arg1 100 then makes selectAudioPlay load the result.
     */
    private void convertYdaToOgg() {
        // reviewUnit is not checked separately because the shown code always assigns it together
        // with reviewBook.
        if(reviewBook == null) {
            return;
        }
        
        String storageBasePath = String.format(ContentsUtil.CONTENT_LOCAL_FILE_PREFIX,
                reviewBook.mSeriesNo,
                reviewBook.mBookNo,
                reviewUnit.mStudyUnitNo,
                reviewBook.mSeriesNo,
                reviewBook.mBookNo,
                reviewUnit.mStudyUnitNo);
        String storagePath = storageBasePath + "_b.yda";

        ArrayList<String> ydaPathList = new ArrayList<String>();
        ydaPathList.add(storagePath);

        String[] mYdaList = ydaPathList.toArray(new String[0]);

        mYdaConvert = new YdaConverter(mHandler, mYdaList);
        mYdaConvert.start();
    }
    
    /**
     * Classifies a unit's local files: 0 means both the .yda and its derived .ogg path exist, -3
     * means only the .yda exists, -2 means no .yda and no network, and -1 means no .yda but the
     * network is available.
     */
    private int checkPlay(int groupPos, int childPos) {
        DatabaseData.ReviewStudyBook book = reviewBookList.get(groupPos);
        DatabaseData.ReviewStudyBookUnit unit = book.mUnitList.get(childPos);

        String filePath =
                String.format(ContentsUtil.CONTENT_LOCAL_FILE_PREFIX,
                        book.mSeriesNo,
                        book.mBookNo,
                        unit.mStudyUnitNo,
                        book.mSeriesNo,
                        book.mBookNo,
                        unit.mStudyUnitNo) + "_b.yda";

        if(ContentsUtil.isFileExist(filePath)) {
            String oggPath = ContentsUtil.extYdaToOgg(filePath);

            if(ContentsUtil.isFileExist(oggPath)) {
                return 0;
            }

            return -3;
        } else {
            // Network availability is checked only when a download would be needed.
            if(!CommonUtil.isAvailableNetwork(mContext, true)) {
                return -2;
            }

            return -1;
        }
    }
    
    /**
     * Loads the unit at selectGroupPos/selectChilePos into the player; both positions must already
     * be valid indices.
     */
    private void selectAudioPlay() {
    	// Pausing first lets the isPlaying check below pass, so the new file can replace the old
    	// one.
    	if(mReviewPlayer.isPlaying()) {
    		mReviewPlayer.playerPause();
        }

        reviewListAdapter.setSelectChilePos(selectGroupPos, selectChilePos);
        reviewBook = reviewBookList.get(selectGroupPos);
        reviewUnit = reviewBook.mUnitList.get(selectChilePos);
        txtSeriesName.setText(reviewBook.mSeriesName);
        txtSeriesName.setTypeface(mTypeface, Typeface.NORMAL);

        // Label is the real book number, "권 - ", then the unit code, e.g. 2 and "A1" give "2권 -
        // A1".
        txtSeriesUnitName.setText(reviewUnit.mRealBookNo + "권 - " + reviewUnit.mStudyUnitCode);
        // Plays the body file path from ContentsUtil; if that file is absent, only the highlight
        // and labels change.
        String filePath = ContentsUtil.getBodyFilePath(reviewBook.mSeriesNo,
                reviewBook.mBookNo,
                reviewUnit.mStudyUnitNo);

        if(ContentsUtil.isFileExist(filePath)) {
        	if (mReviewPlayer != null && !mReviewPlayer.isPlaying()) {
        	    // Auto mode is used once, for the load that follows a finished unit, and is then
        	    // cleared.
        	    if(isAutoPlay) {
        	        mReviewPlayer.setAutoPlayer(filePath, mHandler);
        	        isAutoPlay = false;
                } else {
                    mReviewPlayer.setPlayer(filePath, mHandler);
                }

                txtSeriesName.setAlpha(1.0f);
                findViewById(R.id.review_txt_info).setAlpha(1.0f);
            }
        }
    }
    
    public void showDownloadNetworkErrorPopup() {
        mMsgBox = new MessageBox(this, 0, getString(R.string.string_msg_can_not_connect));
        mMsgBox.setConfirmText(R.string.string_common_confirm);
        mMsgBox.show();
    }
    
    /**
     * Acts on checkPlay's result for a tapped or auto-advanced unit. On -2 the selection stays
     * unchanged and only the error popup appears; every other result selects the unit first.
     */
    private void playCdnAudio(int groupPos, int childPos) {
        int checkPlay = checkPlay(groupPos, childPos);

        if(checkPlay == 0) {
            selectGroupPos = groupPos;
            selectChilePos = childPos;

            selectAudioPlay();
        } else if(checkPlay == -1) {
            selectGroupPos = groupPos;
            selectChilePos = childPos;
            reviewListAdapter.setSelectChilePos(selectGroupPos, selectChilePos);

            // Moves the key cursor to the same child, so next/previous keys go on from the tapped
            // unit.
            if(CommonUtil.isBluetoothEnabled(this) || CommonUtil.isYS25Device()) {
                reviewListAdapter.selectBlueToothChild(selectGroupPos, selectChilePos);
            }

            reviewBook = reviewBookList.get(selectGroupPos);
            reviewUnit = reviewBook.mUnitList.get(selectChilePos);

            txtSeriesName.setText(reviewBook.mSeriesName);
            txtSeriesUnitName.setText(reviewUnit.mRealBookNo + "권 - " + reviewUnit.mStudyUnitCode);

            // Shows the dialog before queueing, because the receiver converts only while the
            // dialog is showing.
            showLoading();
            downloadContents(reviewBook, reviewUnit);
        } else if(checkPlay == -2) {
            showDownloadNetworkErrorPopup();
        } else if(checkPlay == -3) {
            selectGroupPos = groupPos;
            selectChilePos = childPos;
            reviewListAdapter.setSelectChilePos(selectGroupPos, selectChilePos);
            
            if(CommonUtil.isBluetoothEnabled(this) || CommonUtil.isYS25Device()) {
                reviewListAdapter.selectBlueToothChild(selectGroupPos, selectChilePos);
            }

            reviewBook = reviewBookList.get(selectGroupPos);
            reviewUnit = reviewBook.mUnitList.get(selectChilePos);

            txtSeriesName.setText(reviewBook.mSeriesName);
            txtSeriesUnitName.setText(reviewUnit.mRealBookNo + "권 - " + reviewUnit.mStudyUnitCode);

            // No dialog for conversion; playback starts when mHandler receives the decoding
            // message.
            convertYdaToOgg();
        }
    }
    
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPos, int childPos, long id) {
        if(mReviewPlayer.isPlaying()) {
        	mReviewPlayer.playerPause();
        }
        
        playCdnAudio(groupPos, childPos);
    	
        return false;
    }

    @Override
    public void onGroupExpand(int groupPos) {
        if(!this.singleProcessChecker()) {
            int groupCount = reviewListAdapter.getGroupCount();

            for(int i=0;i<groupCount;i++){
                if(i != groupPos) {
                    reviewListView.collapseGroup(i);
                }
            }
        }
    }

    /**
     * Stores the agent from the service's local binder on connect and drops it on disconnect.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            final DownloadService.LocalBinder binder = (DownloadService.LocalBinder) service;
            mServiceAgent = binder.getServiceHandler();
            Log.i(TAG, "onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mServiceAgent = null;
        }
    };

    /**
     * Handles download-agent broadcasts while this activity is alive.
     */
    BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.zalravan.hssb.student.sbpremium.service.ACTION_RECEIVE_AGENT_EVENT".equals(action)) {
                final int event_type = intent.getIntExtra("event_type", 0);

                switch (event_type) {
                    // Both values 0 are taken as an empty queue, i.e. the download is finished.
                    // The dialog check ties this to a download this screen started, after which
                    // conversion begins.
                    case 133: {
                        int priorityCount = intent.getIntExtra("priority_count", 0);
                        int priorityPosition = intent.getIntExtra("priority_position", 0);

                        if (priorityPosition == 0 && priorityCount == 0) {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                // 다운로드 완료
                                hideLoading();
                                convertYdaToOgg();
                            }
                        }
                        break;
                    }
                    case 134: {
                        // Closes the dialog without starting a conversion.
                        hideLoading();
                        break;
                    }
                    case 135: {
                        Log.k(TAG, "DOWNLOAD_COMPLETE");
                        // 다운로드 완료 LOG PRINT
                        break;
                    }
                    case 132: {
                        // Passes the event on to the agent as a start request.
                        DownloadServiceAgent.RequestStart(ReviewAudioCdnActivity.this);
                        break;
                    }
                }
            }
        }
    };

    private void showLoading() {
        // Replaces any dialog reference held before.
        mProgressDialog = LoadingDialog.show(this, R.string.string_common_book_downloading, R.string.string_review_download);
    }

    private void hideLoading() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            // Clearing the field makes later completion events skip conversion.
            mProgressDialog = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Maps the raw key code before the switch, so remapped keys reach the same cases.
        keyCode = getCorrectKeyCode(keyCode);

        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                // Play/pause only clicks on key down; the selection or toggle happens in onKeyUp.
                reviewListView.playSoundEffect(SoundEffectConstants.CLICK);

                // Both branches return false, so key down is never consumed here.
                int itemCount = reviewBookList.size();
                if (itemCount <= 0) {
                    return false;
                }

                return false;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                // Consumed on key down; the cursor moves in onKeyUp.
                reviewListView.playSoundEffect(SoundEffectConstants.CLICK);

                return true;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                if(selectChilePos != -1 && selectGroupPos != -1) {
                    // Seek starts on key down and ends with upSeekBtn in onKeyUp, only once a unit
                    // is selected.
                    mReviewPlayer.downSeekBtn(keyCode);
                }
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }

        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        keyCode = getCorrectKeyCode(keyCode);

        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                // Acts like an enter key on the cursor item.
                pressBlueToothItem();

                return false;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                selectBlueToothNextItem();

                return true;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                selectBlueToothPrevItem();

                return true;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                if(selectChilePos != -1 && selectGroupPos != -1) {
                    mReviewPlayer.upSeekBtn(keyCode);
                }
                break;
            default:
                return super.onKeyUp(keyCode, event);
        }

        return false;
    }

    /**
     * Places the key cursor on the first group header; no-op on an empty list.
     */
    private void selectBlueToothFirstItem() {
        if(reviewBookList.size() <= 0) {
            return;
        }

        reviewListAdapter.selectBlueToothGroup(0);
    }

    //블루투스 다음 아이템 선택
    private void selectBlueToothNextItem() {
        if(reviewBookList.size() <= 0) {
            return;
        }

        int groupIndex = reviewListAdapter.getBluetoothGroupIndex();
        int childIndex = reviewListAdapter.getBluetoothChildIndex();

        if(reviewListAdapter.isExpandGroup(groupIndex)) {
            childIndex++;

            if(reviewBookList.get(groupIndex).mUnitList.size() > childIndex) {
                reviewListAdapter.selectBlueToothChild(groupIndex, childIndex);
            } else {
                groupIndex++;

                if(reviewBookList.size() <= groupIndex) {
                    groupIndex = 0;
                }

                reviewListAdapter.selectBlueToothGroup(groupIndex);
            }
        } else {
            groupIndex++;

            if(reviewBookList.size() <= groupIndex) {
                groupIndex = 0;
            }

            reviewListAdapter.selectBlueToothGroup(groupIndex);
        }

        // Scrolls the list so the cursor's group sits at the top.
        reviewListView.setSelectionFromTop(groupIndex,0);
    }

    //블루투스 이전 아이템 선택
    private void selectBlueToothPrevItem() {
        if(reviewBookList.size() <= 0) {
            return;
        }

        int groupIndex = reviewListAdapter.getBluetoothGroupIndex();
        int childIndex = reviewListAdapter.getBluetoothChildIndex();

        if(reviewListAdapter.isExpandGroup(groupIndex)) {
            if(childIndex == -1) {
                groupIndex--;

                if(groupIndex < 0) {
                    groupIndex = reviewBookList.size() - 1;
                }

                reviewListAdapter.selectBlueToothGroup(groupIndex);
            } else if(childIndex == 0) {
                reviewListAdapter.selectBlueToothGroup(groupIndex);
            } else {
                childIndex--;
                reviewListAdapter.selectBlueToothChild(groupIndex, childIndex);
            }
        } else {
            groupIndex--;

            if(groupIndex < 0) {
                groupIndex = reviewBookList.size() - 1;
            }

            if(reviewListAdapter.isExpandGroup(groupIndex) == true) {
                reviewListAdapter.selectBlueToothChild(groupIndex, reviewBookList.get(groupIndex).mUnitList.size() - 1);
            } else {
                reviewListAdapter.selectBlueToothGroup(groupIndex);
            }
        }

        reviewListView.setSelectionFromTop(groupIndex, 0);
    }

    //블루투스 아이템 선택 (엔티)
    private void pressBlueToothItem() {
        if(reviewBookList.size() <= 0) {
            return;
        }

        int groupIndex = reviewListAdapter.getBluetoothGroupIndex();
        int childIndex = reviewListAdapter.getBluetoothChildIndex();

        if(reviewListAdapter.isExpandGroup(groupIndex) == false) {
            reviewListView.expandGroup(groupIndex);

            return;
        } else {
            if(childIndex == -1) {
                reviewListView.collapseGroup(groupIndex);

                return;
            }
        }

        // Header cases have returned above, so childIndex is a real child here.
        if(selectGroupPos == groupIndex && selectChilePos == childIndex) {
            //재생 및 정지
            mReviewPlayer.preesPlayBtn();

            return;
        }

        if(mReviewPlayer.isPlaying()) {
            mReviewPlayer.playerPause();
        }

        int checkPlay = checkPlay(groupIndex, childIndex);

        if(checkPlay == 0) {
            selectGroupPos = groupIndex;
            selectChilePos = childIndex;

            selectAudioPlay();
        } else if(checkPlay == -1) {
            selectGroupPos = groupIndex;
            selectChilePos = childIndex;
            reviewListAdapter.setSelectChilePos(selectGroupPos, selectChilePos);

            reviewBook = reviewBookList.get(selectGroupPos);
            reviewUnit = reviewBook.mUnitList.get(selectChilePos);
            txtSeriesName.setText(reviewBook.mSeriesName);
            txtSeriesUnitName.setText(reviewUnit.mRealBookNo + "권 - " + reviewUnit.mStudyUnitCode);

            showLoading();
            downloadContents(reviewBook, reviewUnit);
        } else if(checkPlay == -2) {
            showDownloadNetworkErrorPopup();
        } else if(checkPlay == -3) {
            selectGroupPos = groupIndex;
            selectChilePos = childIndex;
            reviewListAdapter.setSelectChilePos(selectGroupPos, selectChilePos);

            reviewBook = reviewBookList.get(selectGroupPos);
            reviewUnit = reviewBook.mUnitList.get(selectChilePos);
            txtSeriesName.setText(reviewBook.mSeriesName);
            txtSeriesUnitName.setText(reviewUnit.mRealBookNo + "권 - " + reviewUnit.mStudyUnitCode);

            convertYdaToOgg();
        }
    }

    /**
     * Advances from the current selection to the next unit, or to child 0 of the next group,
     * wrapping after the last group. Example: group 1 has 5 units and child 4 is playing, so child
     * 5 is out of range and group 2 (or 0 if only 2 groups exist) is expanded and played from
     * child 0.
     */
    private void nextCdnPlay() {
        int groupIndex = selectGroupPos;
        int childIndex = selectChilePos;
        childIndex++;

        if(reviewBookList.get(groupIndex).mUnitList.size() > childIndex) {
            playCdnAudio(groupIndex, childIndex);
        } else {
            groupIndex++;

            if(reviewBookList.size() <= groupIndex) {
                groupIndex = 0;
            }

            // Expanding also collapses the other groups through onGroupExpand, subject to
            // singleProcessChecker().
            reviewListView.expandGroup(groupIndex);
            reviewListView.setSelectionFromTop(groupIndex, 0);

            playCdnAudio(groupIndex, 0);
        }
    }
    
    /**
     * Created during construction without a Looper argument, so messages run on the thread that
     * built the activity, here the main thread.
     */
    private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Drops messages once mContext is null.
			if (mContext == null) {
				return;
			}
			switch (msg.what) {
                case 0: {
                    // playback finished: move on to the next unit
                    if(msg.arg1 == 1001) {
                        isAutoPlay = true;
                        nextCdnPlay();
                    }
                    break;
                }
				case 2: {
			        // yda decoding finished
			        if(msg.arg1 == 100) {
			        	// The positions were set before the conversion started, so this loads the
			        	// unit that was just decoded.
			        	selectAudioPlay();
			        }
			        break;
			    }
				default:
					super.handleMessage(msg);
					break;
			}
		}
    };
}
