/*
 * Holds the state of one study session in a lazily created singleton, as public mutable fields.
 * These cover identifiers and option flags for the current unit, a parallel set of fields for a
 * review unit, loaded questions, and the learner's results. The nested types are plain holders
 * with defaults, and questions and results sit in separate lists for each kind: word, sentence and
 * vanishing. getInstance records the start time when it creates the object, and clear() discards
 * everything, so the next session begins from these defaults.
 */
package com.zalravan.hssb.student.sbpremium.data;

import java.util.ArrayList;

public class StudyData {

	private final static String TAG = "[StudyData]";

	private static StudyData mStudyData;

	/**
	 * mIsCorrect here is an int, while WordResult uses a boolean, so code reading it compares
	 * against a number.
	 */
	public static class ExamResult{
		public int mStudyOrder = 0;
		public int mIsCorrect = 0;
		public int mTagType = 0;
		public int mQuestionOrder = 0;
		public String mQuestionNo = "";
		public String mCustomerAnswer = "";
		public int mMaxRecTime = 0;

		public ExamResult(){

		}

	}

	public static class VanishingResult{
		public int mQuestionOrder = 0;
		public int mIsCorrect = 0;
		public String mCorrectAnswer = "";
		public String mCustomerAnswer = "";
		public int mRetryCnt = 0;
		public int mVanishingQuestionNo = 0;
		public String mSoundFile = "";

		public VanishingResult(){

		}


	}

	public static class SentenceResult{
		public int mQuestionOrder = 0;
		public int mIsCorrect = 0;
		public String mCorrectAnswer = "";
		public String mCustomerAnswer = "";
		public int mSentenceQuestionNo = 0;
		public String mSoundFile = "";

		public SentenceResult(){

		}
	}

	/**
	 * The answers are ints, unlike the string answers in the sentence and vanishing results. They
	 * match the int mAnswer of WordQuestion.
	 */
	public static class WordResult {

		public int mQuestionOrder = 0;
		public boolean mIsCorrect = false;
		public int mCorrectAnswer = 0;
		public int mCustomerAnswer = 0;
		public int mWordQuestionNo = 0;
		public String mMeaning = "";
		public String mSoundFile = "";

		public WordResult() {

		}
	}

	/**
	 * Every counter is set to zero and the name to empty in the constructor; this has the same
	 * effect as initializing them at declaration.
	 */
	public static class StudyResult{

		public String mProductName;
		public int mWordTotal;
		public int mWordCorrect;
		public int mSentenceTotal;
		public int mSentenceCorrect;
		public int mStudyTotalTime;
		public int mVanishingTotal;
		public int mVanishingCorrect;

		public StudyResult(){
			mProductName = "";
			mWordTotal = 0;
			mWordCorrect = 0;
			mSentenceTotal = 0;
			mSentenceCorrect = 0;
			mStudyTotalTime = 0;
			mVanishingTotal = 0;
			mVanishingCorrect = 0;
		}
	}

	public static class VanishingQuestion{
		public int mVanishingQuestionNo = 0;
		public int mQuestionOrder = 0;
		public String mSentence = "";
		public String mTextSentence = "";
		public String mSoundFile= "";
		public String mRecordFile = "";
		/**
		 * mRetryCnt has no initializer and so starts at Java's default of 0.
		 */
		public int mRetryCnt;

		public VanishingQuestion(){

		}
	}

	public static class SentenceQuestion{
		public int mSentenceQuestionNo = 0;
		public int mQuestionOrder = 0;
		public String mSentence = "";
		public String mTextSentence = "";
		public String mSoundFile= "";
		public String mRecordFile = "";

		public SentenceQuestion(){

		}
	}

	public static class WordQuestion{
		public int mWordQuestionNo = 0;
		public int mQuestionOrder = 0;
		public String mQuestion = "";
		public String mMeaning = "";
		public int mAnswer = 0;
		public String mSoundFile = "";
		/**
		 * Each WordQuestion builds its own distractor list, so adding to one question's list never
		 * changes another's.
		 */
		public ArrayList<String> mDistractorList = new ArrayList<String>();

		public WordQuestion(){

		}
	}

	public static class PopquizSkipInfo{
		public int mPopquizOrder = 0;
		public int mPopquizType = 0;

		public PopquizSkipInfo(){

		}
	}

	public static class PageInfo{

		public String mType = "";
		public int mPageOrder = 0;
		public int mPageNo = 0;
		public String mText = "";
		public int mTagTime = 0;
		/**
		 * mIsUsed starts true, unlike most flags here, so a page counts as used unless code turns
		 * it off.
		 */
		public boolean mIsUsed = true;

		public PageInfo(){

		}
	}

	/**
	 * Stays 0 until getInstance creates the object, then holds System.currentTimeMillis() from
	 * that moment.
	 */
	public long mStudyStartTime = 0;
	public boolean mIsAutoArtt = false;
	public boolean mIsCaption = false;
	public boolean mIsStudyGuide = true;
	public boolean mIsFastRewind = true;
	public boolean mIsDictation = false;
	/**
	 * Both practice counts default to 3, while mRTagRepeatCnt below defaults to 1.
	 */
	public int mPracticeCnt = 3;
	public int mReviewPracticeCnt = 3;
	public boolean mIsAudioRecordUpload = false;
	public boolean mIsParagraph = true;
	public boolean mIsVIPSkip = true;
	public boolean mIsWpTimeLimit = true;
	public boolean mIsPrevious = false;

	public int mCustomerNo = 0;
	public String mStudyPlanYmd = "";
	public String mRecordFileYmd = "";
	public int mProductNo = 0;
	public String mStudyUnitCode = "";
	public int mReStudyCnt = 0;
	public int mStudyUnitNo = 0;
	public boolean mIsEndOfBook = false;
	public String mProductName = "";
	public int mSeriesNo = 0;
	public String mSeriesName = "";
	public String mSeriesContraction = "";
	public int mBookNo = 0;
	public int mRealBookNo = 0;
	public String mAudioTagFile = "";
	public String mAudioSoundFile = "";
	public String mPopupStudyPath = "";
	/**
	 * Starts empty, and each new instance gets a fresh list.
	 */
	public ArrayList<String> mVideoFile = new ArrayList<String>();
	public int mAudioTotalMin = 0;

	public String mAudioRecordPath = "";
	public int mAudioRecordIndex = 0;
	public String mAudioRecordFilePath = "";
	public boolean mIsVoiceRecoginition = false;
	public int mAudioStudyTime = 0;

	public int mRTagRepeatCnt = 1;

	/**
	 * Question and result lists are separate fields. Matching a result to its question relies on
	 * fields such as mQuestionOrder or the question numbers, because the lists are not linked.
	 */
	public ArrayList<WordQuestion> mWordQuestion	= new ArrayList<>();
	public ArrayList<PageInfo> mPageInfo	= new ArrayList<>();
	public ArrayList<SentenceQuestion> mSentenceQuestion	= new ArrayList<>();
	public ArrayList<String> mDictation = new ArrayList<>();
	public ArrayList<WordResult> mWordResult = new ArrayList<>();
	public ArrayList<SentenceResult> mSentenceResult = new ArrayList<>();
	public ArrayList<WordQuestion> mWrongWordQuestion = new ArrayList<>();
	public ArrayList<SentenceQuestion> mWrongSentenceQuestion = new ArrayList<>();
	public ArrayList<String> mAniTalk = new ArrayList<>();

	public boolean mIsMovieExist = false;
	public boolean mIsAudioExist = false;
	public boolean mIsZipExist = false;
	public String mMovieFile = "";

	public ArrayList<PopquizSkipInfo> mPopquizSkip = new ArrayList<>();

	public boolean mIsYooniversity = false;

	public ArrayList<VanishingQuestion> mVanishingQuestion = new ArrayList<>();
	public ArrayList<VanishingResult> mVanishingResult = new ArrayList<>();
	public ArrayList<ExamResult> mExamResult = new ArrayList<>();

	public String mCurrentStatus = "";

	/**
	 * The review block repeats the current unit's identifier, question and result fields under a
	 * mReview prefix. mIsReviewExist starts false.
	 */
	public boolean mIsReviewExist = false;
	public String mReviewStudyPlanYmd = "";
	public int mReviewProductNo = 0;
	public String mReviewStudyUnitCode = "";
	public int mReviewReStudyCnt = 0;
	public int mReviewStudyUnitNo = 0;
	public String mReviewProductName = "";
	public int mReviewSeriesNo = 0;
	public String mReviewSeriesName = "";
	public int mReviewBookNo = 0;
	public boolean mReviewIsBodyExist = false;
	public boolean mReviewISBodyVideoExist = false;
	public String mReviewBodySoundFile = "";
	public String mReviewBodyVideoFile = "";
	public boolean mIsReviewVoiceRecoginition = false;

	public ArrayList<WordQuestion> mReviewWordQuestion	= new ArrayList<>();
	public ArrayList<SentenceQuestion> mReviewSentenceQuestion	= new ArrayList<>();
	public ArrayList<WordResult> mReviewWordResult = new ArrayList<>();
	public ArrayList<SentenceResult> mReviewSentenceResult = new ArrayList<>();
	public ArrayList<WordQuestion> mWrongReviewWordQuestion = new ArrayList<>();
	public ArrayList<SentenceQuestion> mWrongReviewSentenceQuestion = new ArrayList<>();

	/**
	 * Creation and the start-time stamp happen together. The time therefore marks the first
	 * getInstance after start-up or after clear(), not a later point.
	 */
	public static StudyData getInstance() {

		if (mStudyData == null) {
			mStudyData = new StudyData();
			mStudyData.mStudyStartTime = System.currentTimeMillis();
		}

		return mStudyData;
	}

	/**
	 * Only the static reference is dropped. Code still holding the old object keeps its values,
	 * and the next getInstance builds a new one with a new start time.
	 */
	public static void clear() {
		mStudyData = null;
	}
}
