/*
 * Lists review books and their study units from the local database, downloads a chosen unit's
 * content through the download service, and then prepares that unit's study session before it
 * opens ReviewStepSelectActivity. At startup the device model is checked against a bundled list,
 * and the activity stops early if the model is not on it. Tapping a unit runs a cycle. The unit is
 * queued as priority download entries and an update is requested. Broadcasts from the service then
 * drive progress refreshes, and when the priority queue drains, startContentsDownload runs again.
 * Once the content is complete, makeStudyData fills the shared StudyData singleton.
 * convertYdaToOgg then converts the unit's files off the main thread and reports back through
 * mHandler, which sets sound paths and launches the next screen.
 */
package com.zalravan.hssb.student.sbpremium.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalravan.hssb.student.sbpremium.R;
import com.zalravan.hssb.student.sbpremium.ServiceCommon;
import com.zalravan.hssb.student.sbpremium.data.ErrorData;
import com.zalravan.hssb.student.sbpremium.data.StudyData;
import com.zalravan.hssb.student.sbpremium.db.DatabaseData;
import com.zalravan.hssb.student.sbpremium.db.DatabaseUtil;
import com.zalravan.hssb.student.sbpremium.service.DownloadService;
import com.zalravan.hssb.student.sbpremium.service.DownloadServiceAgent;
import com.zalravan.hssb.student.sbpremium.ui.adapter.ReviewBookSelectListAdapter;
import com.zalravan.hssb.student.sbpremium.ui.base.BaseActivity;
import com.zalravan.hssb.student.sbpremium.ui.base.BaseDialog;
import com.zalravan.hssb.student.sbpremium.ui.data.ReviewBookSelectListItem;
import com.zalravan.hssb.student.sbpremium.ui.data.ReviewStudyUnitListItem;
import com.zalravan.hssb.student.sbpremium.ui.popup.LoadingDialog;
import com.zalravan.hssb.student.sbpremium.ui.popup.MessageBox;
import com.zalravan.hssb.student.sbpremium.util.CommonUtil;
import com.zalravan.hssb.student.sbpremium.util.ContentsUtil;
import com.zalravan.hssb.student.sbpremium.util.Log;
import com.zalravan.hssb.student.sbpremium.util.Preferences;
import com.zalravan.hssb.student.sbpremium.util.StudyDataUtil;
import com.zalravan.hssb.student.sbpremium.util.YdaConverter;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for list rows, so book and unit taps from ReviewBookSelectListAdapter
 * arrive in onItemClick.
 */
public class ReviewBookSelectActivity extends BaseActivity implements ReviewBookSelectListItem.OnItemClickListener, BaseDialog.OnDialogDismissListener {

    private static final String TAG = "[ReviewBookSelectActivity]";

    private ListView mBookListView	= null;
    private ReviewBookSelectListAdapter mListAdapter	= null;
    /**
     * Row models built in initLayout in the same order as mReviewStudyBookList. Index i in one
     * list is assumed to be the same book as index i in the other, and the same holds for each
     * unit list.
     */
    private ArrayList<ReviewBookSelectListItem.ItemInfo> mInfoList	= new ArrayList<ReviewBookSelectListItem.ItemInfo>();
    private ArrayList<DatabaseData.ReviewStudyBook> mReviewStudyBookList = new ArrayList<>();
    private DatabaseUtil mDatabaseUtil		= null;

    /**
     * Book and unit positions of the unit last queued for download. They stay -1 until the first
     * queue, and the DOWNLOAD_STATE handler uses that -1 to skip progress refreshes; nothing shown
     * resets them afterwards.
     */
    private int mDownloadingBookPos			= -1;
    private int mDownloadingUnitPos			= -1;
    /**
     * Set when the service reports CONTENTS_UPDATE and cleared once the follow-up start or a
     * failure popup has been handled. DOWNLOAD_STATE and DOWNLOAD_FAIL events therefore act only
     * once per update cycle.
     */
    private boolean mIsUnitDownload			= false;
    private LoadingDialog mProgressDialog 	= null;
    private YdaConverter mYdaConvert		= null;

    /**
     * Positions from the most recent tap of either kind. A book tap stores the child position it
     * receives here too, and the DOWNLOAD_STATE handler restarts the download from these values.
     */
    private int selectBookPos	= -1;
    private int selectUnitPos	= -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.review_book_select);

        // The layout is set before the base class's onCreate runs; the later steps assume both
        // have already happened.
        super.onCreate(savedInstanceState);

        // On an unsupported model the activity returns before starting the service or registering
        // the receiver, so the list is never built. onDestroy tolerates the receiver being
        // unregistered in that case.
        if(deviceModelValidation(this) == false) {
            mMsgBox = new MessageBox(this, 0, R.string.string_msg_not_support_device);
            mMsgBox.setOnDialogDismissListener(this);
            mMsgBox.show();
            return;
        }

        // Sets process-wide state: the content flag, data-network use in Preferences, and the
        // server URL. The URL must be set before initLayout builds thumbnail URLs from
        // ServiceCommon.CONTENTS_URL.
        ServiceCommon.IS_CONTENTS_TEST = true;
        Preferences.setUseDataNetwork(this, true);
        ServiceCommon.setServerUrl(this);

        startService(new Intent(this, DownloadService.class));
        // Android 14 and later require an exported flag on runtime-registered receivers.
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            registerReceiver(mDownloadReceiver, new IntentFilter("com.zalravan.hssb.student.sbpremium.service.ACTION_RECEIVE_AGENT_EVENT"), RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mDownloadReceiver, new IntentFilter("com.zalravan.hssb.student.sbpremium.service.ACTION_RECEIVE_AGENT_EVENT"));
        }

        initLayout();
    }

    private void initLayout() {
        ((TextView) findViewById(R.id.titlebar_text)).setText("교재 선택");

        mBookListView		= (ListView) findViewById(R.id.book_listview);
        mDatabaseUtil		= DatabaseUtil.getInstance(this);

        mListAdapter = new ReviewBookSelectListAdapter(this, mInfoList, this);
        mListAdapter.setDisListView(mBookListView);

        mBookListView.setAdapter(mListAdapter);

        // Each returned ReviewStudyBook carries its own mUnitList, and those units become the
        // expandable child rows.
        mReviewStudyBookList = mDatabaseUtil.selectReviewUnit();

        //메뉴 버튼 표시
        showTitlebarSettingMenu();

        for(int i = 0; i < mReviewStudyBookList.size(); i++) {
            ReviewBookSelectListItem.ItemInfo info = new ReviewBookSelectListItem.ItemInfo();

            DatabaseData.ReviewStudyBook book = mReviewStudyBookList.get(i);

            // 시리즈명 / 시리즈 번호 _ 권
            info.mBookName = String.format("%s %d권 [%d_%d]", book.mSeriesName, book.mBookNo, book.mSeriesNo, book.mBookNo);
            info.mIsExpanded = false;
            // The thumbnail uses mRealBookNo, not mBookNo. Series 3 with real book 4 gives
            // CONTENTS_URL + "images/books/main/3_4.jpg".
            info.mThumbnail = ServiceCommon.CONTENTS_URL + "images/books/main/" + String.format("%d_%d.jpg", book.mSeriesNo, book.mRealBookNo);

            for(int unitIdx = 0; unitIdx < book.mUnitList.size(); unitIdx++) {
                DatabaseData.ReviewStudyBookUnit studyUnit = book.mUnitList.get(unitIdx);
                ReviewStudyUnitListItem.ItemInfo unitInfo = new ReviewStudyUnitListItem.ItemInfo();

                // Every unit starts unstudied and studyable. Its download percent stays unset
                // until the book is expanded or a download refreshes it.
                unitInfo.mIsStudied = false;
                unitInfo.mStudyUnitNumber = studyUnit.mStudyUnitNo;
                unitInfo.mIsPossibleStudy = true;
                info.mUnitList.add(unitInfo);
            }

            mInfoList.add(info);
        }

        // The adapter was created with the same mInfoList, and this call hands it the filled list
        // after the loop.
        mListAdapter.setItemInfoList(mInfoList);
    }

    /**
     * Returns true when the URL-encoded, upper-cased model name contains any line of the "device"
     * asset as a substring, or when that asset yields no lines. Matching is case-sensitive against
     * the upper-cased model, so entries must be upper case. URLEncoder turns spaces into "+", so a
     * model "Pixel 7" is compared as "PIXEL+7".
     */
    public boolean deviceModelValidation(Context context) {
        List<String> deviceList =  new ArrayList<String>();
        String device = "";
        try {
            device = URLEncoder.encode(android.os.Build.MODEL, "UTF-8");
            device = device.toUpperCase();
        } catch (UnsupportedEncodingException e1) {
            // If encoding fails, the error is only logged and device keeps its initial value for
            // the matching below.
            CommonUtil.sendLog(mContext, mLogger, e1.fillInStackTrace().toString());
            e1.printStackTrace();
        }

        BufferedReader reader = null;
        try {
            // Reads the asset line by line, one model fragment per line. A read failure is logged
            // and leaves whatever lines were already collected.
            reader = new BufferedReader(new InputStreamReader(getAssets().open("device")));

            String mLine = "";
            while ((mLine = reader.readLine()) != null) {
                deviceList.add(mLine);
            }
        } catch (IOException e) {
            CommonUtil.sendLog(mContext, mLogger, e.fillInStackTrace().toString());
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    CommonUtil.sendLog(mContext, mLogger, e.fillInStackTrace().toString());
                    e.printStackTrace();
                }
            }
        }

        boolean isSupport = false;

        for(int i = 0; i < deviceList.size(); i++) {
            Log.e(TAG, "deviceList : " + i + " " + deviceList.get(i));
            // A substring test, so an entry "SM-T5" accepts any model whose encoded name contains
            // it, such as "SM-T500".
            if (device.contains(deviceList.get(i))) {
                isSupport = true;
                break;
            }
        }

        // An empty or unreadable list is treated as supporting every device, which overrides the
        // loop result.
        if (deviceList.size() == 0) {
            Log.e(TAG, "deviceList size is 0, all device support");
            isSupport = true;
        }
        return isSupport;
    }

    /**
     * 학습 컨텐츠 선택시 callback
     *
     * @param view
     * @param clickType
     * @param childPos
     */
    @Override
    public void onItemClick(View view, ReviewBookSelectListItem.ItemClickType clickType, int childPos) {
        // The row index of the tapped view inside the ListView. It indexes both mInfoList and
        // mReviewStudyBookList.
        int bookPos = mBookListView.getPositionForView(view);

        selectBookPos	= bookPos;
        selectUnitPos	= childPos;

        Log.e(TAG, "onItemClick pos : " + bookPos + " " + childPos);

        // A book tap toggles that book and collapses every other one, so at most one book is
        // expanded at a time.
        if(clickType == ReviewBookSelectListItem.ItemClickType.CLICK_TYPE_BOOK) {
            for (int i = 0; i < mInfoList.size(); i++) {
                ReviewBookSelectListItem.ItemInfo info = mInfoList.get(i);

                if (i == bookPos) {
                    info.mIsExpanded = !info.mIsExpanded;

                    // Download percents are recomputed only when a book opens, so collapsed books
                    // keep stale values. This relies on info.mUnitList having the same length and
                    // order as book.mUnitList.
                    if (info.mIsExpanded) {
                        DatabaseData.ReviewStudyBook book = mReviewStudyBookList.get(bookPos);
                        ArrayList<DatabaseData.ReviewStudyBookUnit> studyUnitList = book.mUnitList;

                        for(int unitIdx = 0; unitIdx < studyUnitList.size(); unitIdx++) {
                            info.mUnitList.get(unitIdx).mContentDownloadPercent
                                = ContentsUtil.getUnitContentDownlaodPercent(this, book.mProductNo, book.mSeriesNo, book.mBookNo, studyUnitList.get(unitIdx).mRealBookNo, studyUnitList.get(unitIdx).mStudyUnitNo, studyUnitList.get(unitIdx).mStudyUnitCode, null);
                        }
                    }
                } else {
                    info.mIsExpanded = false;
                }
            }

            mListAdapter.notifyDataSetChanged();
        } else {
            // Any click type other than a book tap is treated as a unit tap, and childPos is the
            // unit index within this book.
            startContentsDownload(bookPos, childPos);

        }

    }


    /**
     * 포그라운드 다운로드 시작
     *
     * @param bookPos
     * @param unitPos
     */
    private void startContentsDownload(int bookPos, int unitPos) {
        // The loading dialog stays up across the whole download and conversion. It is dismissed by
        // the converter result, an error popup, or the direct launch in convertYdaToOgg.
        showProgressDialog();

        DatabaseData.ReviewStudyBook book = mReviewStudyBookList.get(bookPos);
        DatabaseData.ReviewStudyBookUnit studyBookUnit = book.mUnitList.get(unitPos);

        int downloadPercent = ContentsUtil.getUnitContentDownlaodPercent(this, book.mProductNo, book.mSeriesNo, book.mBookNo, studyBookUnit.mRealBookNo, studyBookUnit.mStudyUnitNo, studyBookUnit.mStudyUnitCode, null);

        // Content already at 100 percent skips the download queue and goes straight to building
        // the study session.
        if(downloadPercent == 100) {
            makeStudyData(bookPos, unitPos);
        } else {
            // Runs before the new unit is inserted with mIsPriority true, so the service's
            // priority count reflects only this unit.
            mDatabaseUtil.updateDownloadContentNoPriority();

            DatabaseData.DownloadStudyUnit downloadStudyUnit = new DatabaseData.DownloadStudyUnit();

            downloadStudyUnit.mProductNo	= book.mProductNo;
            downloadStudyUnit.mSeriesNo		= book.mSeriesNo;
            downloadStudyUnit.mBookNo		= book.mBookNo;
            downloadStudyUnit.mStudyUnitNo	= studyBookUnit.mStudyUnitNo;
            downloadStudyUnit.mStudyUnitCode = studyBookUnit.mStudyUnitCode;
            // The download request mirrors the unit's database content: counts of dictation,
            // sentence, vanishing and ani-talk items, the word list, and which body, movie, video,
            // audio and zip files exist. ContentsUtil builds the file set from these fields.
            downloadStudyUnit.mDictationCnt	= mDatabaseUtil.selectDictationCount(book.mProductNo , studyBookUnit.mStudyUnitCode);
            downloadStudyUnit.mIsCdnBFile	= mDatabaseUtil.isExistBody(book.mProductNo , studyBookUnit.mStudyUnitCode);
            downloadStudyUnit.mWordQuestionList		= mDatabaseUtil.selectWordQuestionWordList(book.mProductNo , studyBookUnit.mStudyUnitCode);
            downloadStudyUnit.mSentenceQuestionCnt 	= mDatabaseUtil.selectSentenceQuestionCount(book.mProductNo , studyBookUnit.mStudyUnitCode);
            downloadStudyUnit.mVanishingQuestionCnt = mDatabaseUtil.selectVanishingQuestionCount(book.mProductNo , studyBookUnit.mStudyUnitCode);
            downloadStudyUnit.mAniTalkCnt	= mDatabaseUtil.selectAniTalkCount(book.mProductNo , studyBookUnit.mStudyUnitCode);
            downloadStudyUnit.mIsMovie		= mDatabaseUtil.isExistMovie(book.mProductNo , studyBookUnit.mStudyUnitCode);
            downloadStudyUnit.mIsPriority	= true;
            downloadStudyUnit.mIsCdnVideoFile	= mDatabaseUtil.isExistBodyVideo(book.mProductNo , studyBookUnit.mStudyUnitCode);
            downloadStudyUnit.mIsCdnAudio	= mDatabaseUtil.isExistAudio(book.mProductNo , studyBookUnit.mStudyUnitCode);
            downloadStudyUnit.mIsCdnZip		= mDatabaseUtil.isExistZip(book.mProductNo , studyBookUnit.mStudyUnitCode);

            insertDownloadContentList(downloadStudyUnit);

            // These positions let DOWNLOAD_STATE broadcasts refresh the right row while the
            // service works.
            mDownloadingBookPos = bookPos;
            mDownloadingUnitPos = unitPos;

            // Only asks the service to update. The download itself starts after the service
            // answers with CONTENTS_UPDATE, which calls RequestStart.
            DownloadServiceAgent.RequestUpdate(this);
        }
    }

    private void insertDownloadContentList(DatabaseData.DownloadStudyUnit downloadStudyUnit) {
        // Each map entry becomes one queued download row. All rows of a unit share one serial
        // number.
        Map<String, String> contentMap	= ContentsUtil.getDownloadContentList(downloadStudyUnit);
        Iterator<String> keys			= contentMap.keySet().iterator();//컨텐츠해쉬

        while(keys.hasNext()) {
            String key		= keys.next();
            String value	= contentMap.get(key);
            // Packs the unit into a single number. Series 3, book 2, unit 5 gives 3000 + 200 + 5 =
            // 3205.
            int serialNo	= downloadStudyUnit.mSeriesNo * 1000 + downloadStudyUnit.mBookNo * 100 + downloadStudyUnit.mStudyUnitNo;

            mDatabaseUtil.insertDownloadContent(serialNo, key, value, downloadStudyUnit.mIsPriority);
        }
    }

    /**
     * Recomputes the percent of the row in mDownloadingBookPos/mDownloadingUnitPos and redraws the
     * list. Callers must make sure a download has been queued first.
     */
    private void setDownloadItemInfo() {
        ReviewStudyUnitListItem.ItemInfo unitInfo = mInfoList.get(mDownloadingBookPos).mUnitList.get(mDownloadingUnitPos);
        DatabaseData.ReviewStudyBook book = mReviewStudyBookList.get(mDownloadingBookPos);
        DatabaseData.ReviewStudyBookUnit studyBookUnit = book.mUnitList.get(mDownloadingUnitPos);

        unitInfo.mContentDownloadPercent = ContentsUtil.getUnitContentDownlaodPercent(this, book.mProductNo, book.mSeriesNo, book.mBookNo, studyBookUnit.mRealBookNo, studyBookUnit.mStudyUnitNo, studyBookUnit.mStudyUnitCode, null);

        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Receives service events sent under one action string and tells them apart by the
     * "event_type" extra. The numeric cases match the names they log.
     */
    BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {

        @Override
		public void onReceive(Context context, Intent intent) {
			if ("com.zalravan.hssb.student.sbpremium.service.ACTION_RECEIVE_AGENT_EVENT".equals(intent.getAction())) {
				int eventType = intent.getIntExtra("event_type", 0x00);
				switch (eventType) {
					case 128: {
						Log.e(TAG, "DOWNLOAD_START");
                        break;
					}
					case 129: {
						Log.e(TAG, "DOWNLOAD_STOP");
						break;
					}
					case 130: {
						Log.e(TAG, "START_LEARNING");
						break;
					}
					case 132: {
						Log.e(TAG, "CONTENTS_UPDATE");

						// CONTENTS_UPDATE answers the RequestUpdate from startContentsDownload.
						// The download is started here, and the flag arms the one-shot handling in
						// DOWNLOAD_STATE and DOWNLOAD_FAIL.
						DownloadServiceAgent.RequestStart(ReviewBookSelectActivity.this);
						mIsUnitDownload = true;
                        break;
					}
                    case 133: {
                        Log.e(TAG, "DOWNLOAD_STATE " + String.format("Tot(%d/%d), Pri(%d/%d)",
                                intent.getIntExtra("total_position", 0),
                                intent.getIntExtra("total_count", 0),
                                intent.getIntExtra("priority_position", 0),
                                intent.getIntExtra("priority_count", 0)));

                        int priorityCount = intent.getIntExtra("priority_count", 0);
                        int priorityPosition = intent.getIntExtra("priority_position", 0);

                        // Progress is refreshed only after at least one unit has been queued from
                        // this screen.
                        if(mDownloadingUnitPos != -1) {
                            setDownloadItemInfo();
                        }

                        // Both priority values at 0 are taken to mean the priority queue has
                        // drained. startContentsDownload is then re-entered with the last tapped
                        // positions: at 100 percent it builds study data, otherwise it queues the
                        // unit again. Clearing the flag afterwards keeps later state events from
                        // repeating this.
                        if(priorityPosition == 0 && priorityCount == 0 && mDownloadingUnitPos != -1) {
                            if(mIsUnitDownload) {
                                startContentsDownload(selectBookPos, selectUnitPos);
                                mIsUnitDownload	= false;
                            }
                        }

                        break;
                    }

					case 134: {
						Log.e(TAG, "DOWNLOAD_FAIL");

						// Failures are reported only during an armed cycle. Other failures are
						// logged only and leave the dialog as it is.
						if(mIsUnitDownload) {
							int errorCode = intent.getIntExtra("fail_reason", 0);

							// Maps the service's fail_reason to an ErrorData code and detail. A
							// missing file reports only the last path segment of the response URL.
							// Values outside these four cases leave ErrorData untouched before the
							// popup reads it.
							switch (errorCode) {
								case -3: {
									String responseInfo = intent.getStringExtra("response_info");
									ErrorData.setErrorMsg(ErrorData.ERROR_HTTP_FILE_NOT_FOUND, getDownloadUrltoFileName(responseInfo));
									break;
								}
								case -1: {
									ErrorData.setErrorMsg(ErrorData.ERROR_HTTP_FILE_DOWNLOAD, "UNMOUNTED_STORAGE");
									break;
								}
								case -5: {
									ErrorData.setErrorMsg(ErrorData.ERROR_HTTP_FILE_DOWNLOAD, "NOT_AVAILABLE_NETWORKS");
									break;
								}
								case -2: {
									ErrorData.setErrorMsg(ErrorData.ERROR_HTTP_FILE_DOWNLOAD, "NOT ENOUGH SPACE");
									break;
								}
							}

							showDownloadNetworkErrorPopup();
							mIsUnitDownload = false;
						}
						break;
					}
					case 135: {
						Log.e(TAG, "DOWNLOAD_COMPLETE");
						break;
					}
				}
			}
		}
	};

	/**
	 * Created with the no-argument constructor during activity construction, so it is bound to the
	 * main thread's looper. Converter results therefore run on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 2: YdaConverter 변환 완료
			if(msg.what == 2) {
				Log.e(TAG, "Convert Complete Success : " + msg.arg1);

				// The converter reports a percentage in arg1, and only exactly 100 counts as
				// success. Sound paths are set before the next activity starts so it finds them in
				// StudyData.
				if(msg.arg1 == 100) {
					setStudySoundFilePath();

					hideProgressDialog();

                    startActivity(new Intent(mContext, ReviewStepSelectActivity.class));
				} else {
					// On partial conversion the user stays on this screen with only a toast, and
					// the dialog is dismissed so the list can be tapped again.
					Toast.makeText(mContext, "학습 파일 준비에 실패 하였습니다.", Toast.LENGTH_SHORT).show();
					CommonUtil.sendLog(mContext, mLogger, "ReviewBookSelectActivity 학습 파일 준비에 실패 하였습니다.");

					hideProgressDialog();
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Dismisses the loading dialog first, so the popup is not hidden behind it. The text then
	 * depends on whether the last ErrorData code was file-not-found.
	 */
	public void showDownloadNetworkErrorPopup() {
		hideProgressDialog();

		if(ErrorData.getErrorCode() == ErrorData.ERROR_HTTP_FILE_NOT_FOUND) {
            mMsgBox = new MessageBox(this, 0, getString(R.string.string_msg_sync_updown_file_not_found) + "\n" + ErrorData.getErrorMsg());
        } else {
            mMsgBox = new MessageBox(this, 0, getString(R.string.string_msg_sync_updown_network_error) + "\n" + ErrorData.getErrorMsg());
        }

		mMsgBox.setConfirmText(R.string.string_common_confirm);
		mMsgBox.setOnDialogDismissListener(this);
		mMsgBox.show();
	}

	private void showProgressDialog() {
		// The null check prevents a second dialog when startContentsDownload is re-entered from
		// the receiver while the first is still showing.
		if(mProgressDialog == null) {
			mProgressDialog = LoadingDialog.show(this, R.string.string_common_loading, R.string.string_studying_file_preparing);
		}
	}

	private void hideProgressDialog() {
		if(mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			// Reset to null so the next showProgressDialog creates a new dialog.
			mProgressDialog = null;
		}
	}

	/**
	 * Rebuilds the StudyData singleton from scratch for the chosen unit. Flags and fixed values
	 * are set, the question lists and file-existence flags are loaded from the database, and
	 * recording paths are derived. It ends by starting conversion, and it is reached only after
	 * content is fully downloaded.
	 */
	public void makeStudyData(int bookPos, int unitPos) {
		// Clearing first keeps lists such as mVideoFile, mDictation and mAniTalk from carrying
		// entries over from an earlier session, since later steps append to them.
		StudyData.clear();
		StudyData studyData = StudyData.getInstance();

		studyData.mIsAutoArtt 		= true;
		studyData.mIsCaption 		= true;
		studyData.mIsStudyGuide 	= true;
		studyData.mIsFastRewind 	= true;
		studyData.mIsDictation		= true;
		studyData.mIsParagraph		= true;

		studyData.mCustomerNo	= 1111;

		DatabaseData.ReviewStudyBook book = mReviewStudyBookList.get(bookPos);
		DatabaseData.ReviewStudyBookUnit studyBookUnit = book.mUnitList.get(unitPos);

		studyData.mStudyPlanYmd		= CommonUtil.getCurrentYYYYMMDD2();
		studyData.mCurrentStatus	= "";
		studyData.mProductNo		= book.mProductNo;
		studyData.mStudyUnitCode	= studyBookUnit.mStudyUnitCode;
		studyData.mStudyUnitNo		= studyBookUnit.mStudyUnitNo;
		studyData.mReStudyCnt		= 0;
		// Series 3, book 2, unit 5, series name "S", real book 4 and code "U5" give "[3_2_5] S 4권
		// - U5".
		studyData.mProductName		= String.format("[%d_%d_%d] %s %d권 - %s", book.mSeriesNo, book.mBookNo, studyBookUnit.mStudyUnitNo, book.mSeriesName, book.mRealBookNo, studyBookUnit.mStudyUnitCode);
		studyData.mRealBookNo		= book.mRealBookNo;
		studyData.mSeriesNo			= book.mSeriesNo;
		studyData.mSeriesName	    = book.mSeriesName;
		studyData.mBookNo			= book.mBookNo;

		studyData.mPracticeCnt = 5;

		studyData.mAudioStudyTime	    = 0;

		studyData.mWordQuestion	    	= mDatabaseUtil.selectWordQuestion(0, book.mProductNo, studyBookUnit.mStudyUnitCode, 0, false);
		studyData.mSentenceQuestion 	= mDatabaseUtil.selectSentenceQuestion(0, book.mProductNo, studyBookUnit.mStudyUnitCode, 0, false);
		studyData.mVanishingQuestion    = mDatabaseUtil.selectVanishingQuestion(0, book.mProductNo, studyBookUnit.mStudyUnitCode, 0);

		studyData.mIsMovieExist	        = mDatabaseUtil.isExistMovie(book.mProductNo , studyBookUnit.mStudyUnitCode);

		studyData.mIsAudioExist	        = mDatabaseUtil.isExistAudio(book.mProductNo , studyBookUnit.mStudyUnitCode);
		studyData.mIsZipExist	        = mDatabaseUtil.isExistZip(book.mProductNo , studyBookUnit.mStudyUnitCode);

		studyData.mPopquizSkip = mDatabaseUtil.selectPopquizSkip(book.mProductNo , studyBookUnit.mStudyUnitCode);

		// ContentsUtil.getVTag returns the number of video parts, and paths are added for parts 1
		// to vTag inclusive. Zero adds none.
		int vTag = ContentsUtil.getVTag(studyData.mSeriesNo, studyData.mBookNo, studyData.mStudyUnitNo);

		for(int i=1; i<=vTag; i++) {
            String strVodUrl = ContentsUtil.getVideoFilePath(studyData.mSeriesNo, studyData.mBookNo, studyData.mStudyUnitNo, i);
            studyData.mVideoFile.add(strVodUrl);
        }

		// The recording directories must exist before the upload file names below are used by
		// later screens.
		CommonUtil.makeDirs(ServiceCommon.AUDIO_RECORD_PATH);
		CommonUtil.makeDirs(ServiceCommon.EXAM_RECORD_PATH);
		CommonUtil.makeDirs(ServiceCommon.EXAM_RECORD_UPLOAD_PATH);

		StudyDataUtil.initAudioRecordPath();

		for(int i=0; i< studyData.mSentenceQuestion.size(); i ++) {
			StudyData.SentenceQuestion mSentence = studyData.mSentenceQuestion.get(i);
			// Record names join the plan date with dashes removed, customer, product, unit code,
			// restudy count, "SS" and the question order, so sentence order 3 ends in "_SS_3.mp3".
			mSentence.mRecordFile = String.format(ServiceCommon.EXAM_RECORD_UPLOAD_PATH + "%s_%d_%d_%s_%d_SS_%d.mp3", studyData.mStudyPlanYmd.replaceAll("-", ""), studyData.mCustomerNo, studyData.mProductNo, studyData.mStudyUnitCode, studyData.mReStudyCnt, mSentence.mQuestionOrder);
		}

		for(int i=0; i< studyData.mVanishingQuestion.size(); i ++) {
			StudyData.VanishingQuestion mVanish = studyData.mVanishingQuestion.get(i);
			// Vanishing questions use the same scheme with "VC", but the date comes from
			// mRecordFileYmd.
			mVanish.mRecordFile = String.format(ServiceCommon.EXAM_RECORD_UPLOAD_PATH + "%s_%d_%d_%s_%d_VC_%d.mp3", studyData.mRecordFileYmd.replaceAll("-", ""), studyData.mCustomerNo, studyData.mProductNo, studyData.mStudyUnitCode, studyData.mReStudyCnt, mVanish.mQuestionOrder);
		}

		// Body sound and video flags are stored here because convertYdaToOgg and
		// setStudySoundFilePath read them later from the singleton.
		if(mDatabaseUtil.isExistBody(book.mProductNo , studyBookUnit.mStudyUnitCode)) {
			studyData.mReviewIsBodyExist		= true;
			studyData.mReviewBodySoundFile		= ContentsUtil.getBodyFilePath(studyData.mSeriesNo, studyData.mBookNo, studyData.mStudyUnitNo);
		}

		if(mDatabaseUtil.isExistBodyVideo(book.mProductNo , studyBookUnit.mStudyUnitCode)) {
			studyData.mReviewISBodyVideoExist = true;
			studyData.mReviewBodyVideoFile = ContentsUtil.getBodyVideoFilePath(studyData.mSeriesNo, studyData.mBookNo, studyData.mStudyUnitNo);
		}

		convertYdaToOgg();
	}

	/**
	 * Gathers the unit's yda files: the main set, sized by the sentence, vanishing and dictation
	 * counts, plus the body files when a body exists. Conversion runs through YdaConverter, which
	 * reports to mHandler with what 2.
	 */
	private void convertYdaToOgg() {
		StudyData studyData = StudyData.getInstance();
		ArrayList<String> fileArray = new ArrayList<String>();

		fileArray.addAll(
				ContentsUtil.getUnitContentListYda(studyData.mSeriesNo, studyData.mBookNo, studyData.mStudyUnitNo, studyData.mSentenceQuestion.size(),
						studyData.mVanishingQuestion.size(),
                                                    mDatabaseUtil.selectDictationCount(studyData.mProductNo , studyData.mStudyUnitCode), false, false, studyData.mIsAudioExist));

		if(studyData.mReviewIsBodyExist) {
			fileArray.addAll(ContentsUtil.getUnitContentListYda(studyData.mSeriesNo, studyData.mBookNo, studyData.mStudyUnitNo));
		}

		// With nothing to convert, sound paths are not set here. The dialog is closed and the next
		// screen opens at once.
		if(fileArray.size() > 0) {
			mYdaConvert = new YdaConverter(mHandler, fileArray.toArray(new String[]{}));
			mYdaConvert.start();
		} else {
			hideProgressDialog();
            startActivity(new Intent(mContext, ReviewStepSelectActivity.class));
		}
	}

	/**
	 * Runs after a successful conversion and fills every sound, tag, popup and question file path
	 * in StudyData from series, book and unit numbers.
	 */
	public void setStudySoundFilePath() {
		StudyData studyData = StudyData.getInstance();

		studyData.mAudioTagFile		= ContentsUtil.getTagFilePath(studyData.mSeriesNo, studyData.mBookNo, studyData.mStudyUnitNo);
		studyData.mAudioSoundFile	= ContentsUtil.getAudioFilePath(studyData.mSeriesNo, studyData.mBookNo, studyData.mStudyUnitNo);
		studyData.mPopupStudyPath	= ContentsUtil.getPopupContentsPath(studyData.mSeriesNo, studyData.mBookNo, studyData.mStudyUnitNo);

		ArrayList<StudyData.WordQuestion> wordArray = studyData.mWordQuestion;
		StudyData.WordQuestion word = null;

		for(int i=0; i < wordArray.size(); i++) {
			word = wordArray.get(i);
			// 질문이 한글이나 숫자면 뜻으로 파일 경로 생성
			if(!CommonUtil.isKorean(word.mQuestion) && !CommonUtil.isNum(word.mQuestion)) {
				word.mSoundFile		= ContentsUtil.getWordFilePath(studyData.mSeriesNo, studyData.mBookNo, studyData.mStudyUnitNo, word.mQuestion);
			} else {
				word.mSoundFile		= ContentsUtil.getWordFilePath(studyData.mSeriesNo, studyData.mBookNo, studyData.mStudyUnitNo, word.mMeaning);
			}
		}

		for(int i = 0; i < studyData.mSentenceQuestion.size(); i++) {
			StudyData.SentenceQuestion sentenceQuestion	= studyData.mSentenceQuestion.get(i);
			// File indexes are 1-based, so list element 0 maps to file 1.
			sentenceQuestion.mSoundFile	= ContentsUtil.getSentenceFilePath(studyData.mSeriesNo, studyData.mBookNo, studyData.mStudyUnitNo, (i + 1));
		}

		for(int i = 0; i < studyData.mVanishingQuestion.size(); i++) {
			StudyData.VanishingQuestion vanishingQuestion = studyData.mVanishingQuestion.get(i);
			vanishingQuestion.mSoundFile	= ContentsUtil.getVanishingFilePath(studyData.mSeriesNo, studyData.mBookNo, studyData.mStudyUnitNo, (i + 1));
		}

		int dictationCount = mDatabaseUtil.selectDictationCount(studyData.mProductNo , studyData.mStudyUnitCode);
		// Counts are read again from the database and appended to lists that were emptied by
		// StudyData.clear in makeStudyData.
		for(int i=0; i < dictationCount; i++) {
			studyData.mDictation.add(ContentsUtil.getDictationFilePath(studyData.mSeriesNo, studyData.mBookNo, studyData.mStudyUnitNo, (i + 1)));
		}

		int aniTalkCount = mDatabaseUtil.selectAniTalkCount(studyData.mProductNo , studyData.mStudyUnitCode);
		for(int i=0; i < aniTalkCount; i++) {
			studyData.mAniTalk.add(ContentsUtil.getAniTalkFilePath(studyData.mSeriesNo, studyData.mBookNo, studyData.mStudyUnitNo, (i + 1)));
		}

		if(studyData.mIsMovieExist) {
            studyData.mMovieFile			= ContentsUtil.getMovieFilePath(studyData.mSeriesNo, studyData.mBookNo, studyData.mStudyUnitNo);
		}

		if(studyData.mReviewIsBodyExist) {
            studyData.mReviewBodySoundFile	= ContentsUtil.getBodyFilePath(studyData.mSeriesNo, studyData.mBookNo, studyData.mStudyUnitNo);
		}

		if(studyData.mReviewISBodyVideoExist) {
		    studyData.mReviewBodyVideoFile = ContentsUtil.getBodyVideoFilePath(studyData.mSeriesNo, studyData.mBookNo, studyData.mStudyUnitNo);
        }

		// Extracts the popup contents zip into mPopupStudyPath. The zip is deleted only after a
		// successful unzip, so a failed extraction leaves it for a later try. Any exception is
		// logged and the remaining paths stay set.
		if(studyData.mIsZipExist) {
        	try {
        		String zipName = ContentsUtil.getPopupContentsFilePath(studyData.mSeriesNo, studyData.mBookNo, studyData.mStudyUnitNo) + ".zip";
				String outPath = studyData.mPopupStudyPath ;

        		if(!zipName.isEmpty()) {
					boolean isUnzip = CommonUtil.unzip(zipName, outPath);

        			if(isUnzip) {
        				File zipFile = new File(zipName);
        				if(zipFile.exists()) {
        					zipFile.delete();
        				}
        			}
        		}
        	} catch(Exception e) {
                CommonUtil.sendLog(mContext, mLogger, e.fillInStackTrace().toString());
        		e.printStackTrace();
        	}
        }
	}

	@Override
	public void onDialogDismiss(int dialogResult, int dialogId) {

	}

    /**
     * Returns the last "/"-separated segment: "a/b/c.ogg" gives "c.ogg". String.split drops
     * trailing empty parts, so "a/b/" gives "b". Null gives "".
     */
    private String getDownloadUrltoFileName(String responseInfo) {
        if(responseInfo == null) {
            return "";
        }

        String[] array = responseInfo.split("/");

        return array[array.length - 1];
    }

	@Override
    protected void onDestroy() {
        super.onDestroy();
		overridePendingTransition(0, 0);

        // Unregistering throws when onCreate returned early and never registered the receiver. The
        // exception is caught and logged so the activity can still finish destroying.
        try {
            unregisterReceiver(mDownloadReceiver);
        } catch(Exception e) {
        	CommonUtil.sendLog(mContext, mLogger, e.fillInStackTrace().toString());
        	e.printStackTrace();
        }
    }
}
