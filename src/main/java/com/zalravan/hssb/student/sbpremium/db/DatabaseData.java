/*
 * Groups plain record types for stored and downloaded study data: review books and review audio
 * with their per-unit lists, study units including today's units, download descriptions, customer
 * settings, study options, week-calendar cells and login details. Most types only carry public
 * fields with defaults. DownloadContent is the exception: it pairs a unit id and a priority flag
 * with a growing list of UnitFile entries, each holding a download id, a URL and a save path.
 */
package com.zalravan.hssb.student.sbpremium.db;

import java.util.ArrayList;

public class DatabaseData {

	public static class ReviewStudyAudioUnit {

		public String mStudyUnitCode = "";
		public int mStudyUnitNo = 0;
		public int mRealBookNo = 0;
		public int mAudioPlayTime = 0;
		public int mReviewTime = 0;
		public int mUseTime = 0;
		public int mUseCnt = 0;
		public boolean mIsCdnZip = false;

		public ReviewStudyAudioUnit() {
		}
	}

	public static class ReviewStudyAudio {

		public int mProductNo = 0;
		public int mSeriesNo = 0;
		public String mSeriesName = "";
		public int mBookNo = 0;
		public int mRealBookNo = 0;
		public int mBookConstitutionStart = 0;
		public int mBookConstitutionLast = 0;
		public int mRestudyCnt = 0;
		/**
		 * isExpand has no initializer, so it starts false.
		 */
		public boolean isExpand;
		public ArrayList<ReviewStudyAudioUnit> mUnitList = new ArrayList<>();

		public ReviewStudyAudio() {
		}
	}

	/**
	 * Extends StudyUnit, which is declared later in this class; nested static classes can refer to
	 * each other in any order. It inherits StudyUnit's toString, which prints none of the four
	 * fields added here.
	 */
	public static class TodayStudyUnit extends StudyUnit {
		public String mStudyStatus = "";
		public String mBookCheckDt = "";
		public String mRecordFileYmd = "";
		public String mExpName = "";

		public TodayStudyUnit() {
		}
	}

	public static class DownloadStudyUnit {

		public int mProductNo = 0;
		public int mSeriesNo = 0;
		public int mBookNo = 0;
		public int mRealBookNo = 0;
		public int mStudyUnitNo = 0;
		public String mStudyUnitCode = "";
		public int mDictationCnt = 0;
		public boolean mIsCdnBFile = false;
		public boolean mIsCdnVideoFile = false;
		public boolean mIsCdnAudio = false;
		public boolean mIsCdnZip = false;

		/**
		 * Word questions are kept as a list of strings, while the sentence, vanishing and
		 * animation-talk items are kept only as counts.
		 */
		public ArrayList<String> mWordQuestionList = new ArrayList<>();
		public int mSentenceQuestionCnt = 0;
		public int mVanishingQuestionCnt = 0;
		public int mAniTalkCnt = 0;
		public boolean mIsMovie = false;
		public boolean mIsPriority = false;

		public DownloadStudyUnit() {

		}
	}

	public static class CustomerConfig {

		public boolean mIsPhonics = false;
		public boolean mIsSpeaking = true;
		/**
		 * All seven weekday flags default to true.
		 */
		public boolean mSun = true, mMon = true, mTue = true, mWed = true, mThu = true, mFri = true, mSat = true;
		public int mStudyCnt = 0;
		public String mAlarmTime = "";

		public CustomerConfig() {
		}
	}

	public static class StudyUnit {
		public String mStudyPlanYmd = "";
		public int mProductNo = 0;
		public String mStudyUnitCode = "";
		public int mStudyUnitNo = 0;
		public int mReStudyCnt = 0;
		public int mSeriesNo = 0;
		public String mSeriesName = "";
		public String mSeriesContraction = "";
		public int mBookNo = 0;
		public int mRealBookNo = 0;
		public boolean mIsCdnBFile = false;
		public boolean mIsCdnVideoFile = false;
		public boolean mIsCdnAudio = false;
		public boolean mIsCdnZip = false;
		public boolean mIsMovie = false;
		public boolean mIsYooniversity = false;
		public boolean mIsEndOfBook = false;

		@Override
		public String toString() {
			return "StudyUnit{" +
					"mStudyPlanYmd='" + mStudyPlanYmd + '\'' +
					", mProductNo=" + mProductNo +
					", mStudyUnitCode='" + mStudyUnitCode + '\'' +
					", mStudyUnitNo=" + mStudyUnitNo +
					", mReStudyCnt=" + mReStudyCnt +
					", mSeriesNo=" + mSeriesNo +
					", mSeriesName='" + mSeriesName + '\'' +
					", mBookNo=" + mBookNo +
					", mRealBookNo=" + mRealBookNo +
					'}';
		}
	}

	public static class StudyOption {
		public boolean mIsAutoArtt = false;
		public boolean mIsCaption = false;
		public boolean mIsStudyGuide = true;
		public boolean mIsFastRewind = true;
		/**
		 * The dictation default here is true, while StudyData.mIsDictation defaults to false;
		 * copying between the two must set the value explicitly.
		 */
		public boolean mIsDictation = true;
		public int mMiddleRepeatCnt = 1;
		public int mElementarytRepeatCnt = 3;
		public boolean mIsReviewBook = true;
		public int mRepeatCnt = 1;
		public boolean isRecordUpload = false;
		public boolean isParagraph = true;
		public boolean isVIPSkip = true;
		public boolean isWPTimeLimit = true;

		public StudyOption() {

		}
	}

	public static class WeekCalendarUnit {

		public String mDate = "";
		public String mDisplayText = "";
		public int mWeekDay = 0;
		public int mStudyUnitCnt = 0;
		public int mWeekStudyCnt = 0;

		public WeekCalendarUnit() {

		}
	}


	public static class ReviewStudyBookUnit {

		public String mStudyUnitCode = "";
		public int mStudyUnitNo = 0;
		public int mRealBookNo = 0;

		public ReviewStudyBookUnit() {

		}
	}

	public static class ReviewStudyBook {

		public int mProductNo = 0;
		public int mSeriesNo = 0;
		public String mSeriesName = "";
		public int mBookNo = 0;
		public int mRealBookNo = 0;
		public String mSeriesContraction = "";
		public int mBookConstitutionStart = 0;
		public int mBookConstitutionLast = 0;

		/**
		 * isExpand starts false because it has no initializer.
		 */
		public boolean isExpand;
		public ArrayList<ReviewStudyBookUnit> mUnitList = new ArrayList<>();
		
		public ReviewStudyBook() {
			
		}
	}

	public static class LoginCustomer {

		public int mCustomerNo = 0;
		public String mUserId = "";
		public String mUserPassword = "";
		public String mCustomerName = "";
		public String mLastLogin = "";
		public boolean mIsStudyGuide = true;
		public int mSBCustomerNo = 0;

		public LoginCustomer(){

		}
	}

	public static class DownloadContent{
		private final static String TAG = "DownloadContent";
		public int mStudyUnitId = 0;
		public boolean mPriority = false;
		public ArrayList<UnitFile> mUnitFileList = new ArrayList<>();

		/**
		 * Only the id and the priority are set here. Files are added afterwards through
		 * addStudyUnit.
		 */
		public DownloadContent(int id, boolean priority) {
			mStudyUnitId = id;
			mPriority = priority;
		}

		/**
		 * Appends in call order and does not check for duplicates, so adding the same UnitFile
		 * twice lists it twice.
		 */
		public void addStudyUnit(UnitFile unit) {
			mUnitFileList.add(unit);
		}

		public int getStudyUnitId() {
			return mStudyUnitId;
		}

		/**
		 * All three values are set only through the constructor, and the fields have no defaults,
		 * so a null URL or path passed in stays null.
		 */
		public static class UnitFile {
			public int mDownloadId;
			public String mDownloadUrl;
			public String mSavePath;

			public UnitFile(int id, String url, String path) {
				mDownloadId = id;
				mDownloadUrl = url;
				mSavePath = path;
			}
		}
	}


}
