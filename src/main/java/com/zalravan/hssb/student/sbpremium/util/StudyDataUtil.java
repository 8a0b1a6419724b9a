/*
 * Keeps the singleton StudyData of the current session in step with the database. makeStudyData
 * clears it and fills it for one unit, plus a review unit when the customer's options ask for one.
 * The study screens then add and change answers through the add, update and clear methods, and
 * setCurrentStudyStatus writes each stage change with its date column and, for finished tests, the
 * answer counts. Sentence results are tied to questions by position: the number of results so far
 * is the index of the next question, so results must come in question order and be cleared
 * together with their wrong list. Any answer level below 3 counts as wrong.
 */
package com.zalravan.hssb.student.sbpremium.util;

import android.content.Context;

import com.zalravan.hssb.student.sbpremium.ServiceCommon;
import com.zalravan.hssb.student.sbpremium.data.StudyData;
import com.zalravan.hssb.student.sbpremium.db.DatabaseData;
import com.zalravan.hssb.student.sbpremium.db.DatabaseUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Work on the session's StudyData: status codes, results and wrong lists. */
public class StudyDataUtil {

	private static final String TAG = "[StudyDataUtil]";

	/** A sentence answer scored below this level is wrong. */
	private static final int CORRECT_LEVEL = 3;

	/** The sbm_study_result date column that each status code stamps. */
	private static final Map<String, String> DATE_COLUMNS = new HashMap<>();
	static {
		// A flat list read in pairs: each even index is a status code and the next entry is its
		// column, e.g. "S11" maps to "book_start_dt". A status missing from the map gives a null
		// column.
		String[] pairs = { "S11", "book_start_dt", "S12", "book_end_dt", "S21", "exam_ready_start_dt", "S22", "exam_ready_end_dt",
				"S31", "word_exam_start_dt", "S32", "word_exam_end_dt", "S41", "sentence_start_dt", "S42", "sentence_end_dt",
				"S71", "paragraph_start_dt", "S72", "paragraph_end_dt", "S51", "dictation_start_dt", "S52", "dictation_end_dt",
				"S61", "study_movie_start_dt", "S62", "study_movie_end_dt", "SFN", "study_finish_dt",
				"R11", "review_book_start_dt", "R12", "review_book_end_dt", "R31", "review_word_exam_start_dt",
				"R32", "review_word_exam_end_dt", "R41", "review_sentence_start_dt",
				"R42", "review_sentence_end_dt", "RFN", "review_finish_dt" };
		for (int i = 0; i < pairs.length; i += 2) {
			DATE_COLUMNS.put(pairs[i], pairs[i + 1]);
		}
	}

	/** Sets the session's status and writes it, with its stage date and a finished test's counts, to sbm_study_result. */
	public static void setCurrentStudyStatus(Context context, String status) {
		StudyData sd = StudyData.getInstance();
		// The in-memory status changes first, so it stays set even when the database write below
		// fails.
		sd.mCurrentStatus = status;
		String counts = null;
		// Only the four test-end codes build counts; every other status passes null counts. For
		// example, 10 word results with 2 marked incorrect give "word_cnt = 10, word_incorrect_cnt
		// = 2".
		if ("S32".equals(status)) {
			counts = "word_cnt = " + sd.mWordResult.size() + ", word_incorrect_cnt = " + wrongWords(sd.mWordResult);
		} else if ("S42".equals(status)) {
			counts = "sentence_cnt = " + sd.mSentenceResult.size() + ", sentence_incorrect_cnt = " + wrongSentences(sd.mSentenceResult)
					+ ", is_voice_recoginition = " + (sd.mIsVoiceRecoginition ? 1 : 0);
		} else if ("R32".equals(status)) {
			counts = "review_word_cnt = " + sd.mReviewWordResult.size() + ", review_word_incorrect_cnt = " + wrongWords(sd.mReviewWordResult);
		} else if ("R42".equals(status)) {
			counts = "review_sentence_cnt = " + sd.mReviewSentenceResult.size() + ", review_sentence_incorrect_cnt = "
					+ wrongSentences(sd.mReviewSentenceResult) + ", is_review_voice_recoginition = " + (sd.mIsReviewVoiceRecoginition ? 1 : 0);
		}
		try {
			DatabaseUtil db = DatabaseUtil.getInstance(context);
			db.updateStudyResultStatus(sd, status, DATE_COLUMNS.get(status), counts);
			// Per-sentence detail rows are written only when the first sentence test ends; review
			// sentence results get no detail rows here.
			if ("S42".equals(status)) {
				for (StudyData.SentenceResult result : sd.mSentenceResult) {
					db.insertSentenceDetail(sd, result);
				}
			}
		} catch (Exception e) {
			// Errors are logged and not passed on, so the caller cannot tell whether the row was
			// written. Detail rows inserted before the failure stay in place.
			Log.e(TAG, "setCurrentStudyStatus " + status + " " + e);
		}
	}

	private static int wrongWords(ArrayList<StudyData.WordResult> results) {
		int n = 0;
		// Words are marked right or wrong by a boolean, unlike sentences, which carry a level.
		for (StudyData.WordResult r : results) if (!r.mIsCorrect) n++;
		return n;
	}

	private static int wrongSentences(ArrayList<StudyData.SentenceResult> results) {
		int n = 0;
		// For example, levels 1, 3 and 5 give one wrong answer, because only 1 is below 3.
		for (StudyData.SentenceResult r : results) if (r.mIsCorrect < CORRECT_LEVEL) n++;
		return n;
	}

	/**
	 * Builds the session's StudyData for a unit of the plan, as ReviewBookSelectActivity.makeStudyData and
	 * ReviewAudioStudyActivity.makeStudyData do for theirs: the customer's options, the unit's fields, questions,
	 * flags and content paths, and the review part (the last finished unit's body and wrong answers) when the
	 * customer's options ask for it. Returns the unit's .yda files that the players need as .ogg.
	 */
	public static ArrayList<String> makeStudyData(Context context, DatabaseData.TodayStudyUnit unit, int customerNo) {
		// The previous session's data is cleared before anything is filled in, so the review
		// fields stay at the values clear leaves when the review part below is skipped.
		StudyData.clear();
		StudyData sd = StudyData.getInstance();
		DatabaseUtil db = DatabaseUtil.getInstance(context);
		DatabaseData.StudyOption option = db.selectStudyOption(customerNo);
		sd.mIsAutoArtt = option.mIsAutoArtt;
		// Captions are turned on for any unit whose code contains "R", whatever the option says.
		sd.mIsCaption = option.mIsCaption || unit.mStudyUnitCode.contains("R");
		sd.mIsStudyGuide = option.mIsStudyGuide;
		sd.mIsFastRewind = option.mIsFastRewind;
		sd.mIsDictation = option.mIsDictation;
		sd.mRTagRepeatCnt = option.mRepeatCnt;
		sd.mIsAudioRecordUpload = option.isRecordUpload;
		sd.mIsParagraph = option.isParagraph;
		sd.mIsVIPSkip = option.isVIPSkip;
		sd.mIsWpTimeLimit = option.isWPTimeLimit;

		sd.mCustomerNo = customerNo;
		sd.mStudyPlanYmd = unit.mStudyPlanYmd;
		// An empty record date falls back to today's date from CommonUtil; the vanishing record
		// names below are built from this value.
		sd.mRecordFileYmd = unit.mRecordFileYmd.isEmpty() ? CommonUtil.getCurrentYYYYMMDD2() : unit.mRecordFileYmd;
		sd.mCurrentStatus = unit.mStudyStatus;
		sd.mProductNo = unit.mProductNo;
		sd.mStudyUnitCode = unit.mStudyUnitCode;
		sd.mStudyUnitNo = unit.mStudyUnitNo;
		sd.mReStudyCnt = unit.mReStudyCnt;
		sd.mIsEndOfBook = unit.mIsEndOfBook;
		// For series "ABC", real book 2 and unit "U1" this gives "ABC 2권 - U1"; Locale.US keeps
		// the digits in ASCII.
		sd.mProductName = String.format(Locale.US, "%s %d권 - %s", unit.mSeriesName, unit.mRealBookNo, unit.mStudyUnitCode);
		sd.mSeriesNo = unit.mSeriesNo;
		sd.mSeriesName = unit.mSeriesName;
		sd.mSeriesContraction = unit.mSeriesContraction;
		sd.mBookNo = unit.mBookNo;
		sd.mRealBookNo = unit.mRealBookNo;
		sd.mIsYooniversity = unit.mIsYooniversity;
		// The practice count is fixed at 5 here rather than taken from the options.
		sd.mPracticeCnt = 5;
		sd.mAudioStudyTime = 0;

		// Short names for the content path helpers. Note that page info below uses mRealBookNo
		// while the file paths use mBookNo.
		int s = sd.mSeriesNo, b = sd.mBookNo, n = sd.mStudyUnitNo;
		// The unit's own questions are loaded with customer 0, re-study count 0 and flag false,
		// unlike the review calls below, which pass the customer, the review unit's re-study count
		// and true.
		sd.mWordQuestion = db.selectWordQuestion(0, sd.mProductNo, sd.mStudyUnitCode, 0, false);
		sd.mSentenceQuestion = db.selectSentenceQuestion(0, sd.mProductNo, sd.mStudyUnitCode, 0, false);
		sd.mVanishingQuestion = db.selectVanishingQuestion(0, sd.mProductNo, sd.mStudyUnitCode, 0);
		sd.mIsMovieExist = db.isExistMovie(sd.mProductNo, sd.mStudyUnitCode);
		sd.mIsAudioExist = db.isExistAudio(sd.mProductNo, sd.mStudyUnitCode);
		sd.mIsZipExist = db.isExistZip(sd.mProductNo, sd.mStudyUnitCode);
		sd.mPopquizSkip = db.selectPopquizSkip(sd.mProductNo, sd.mStudyUnitCode);
		sd.mPageInfo = db.selectPageInfo(s, sd.mRealBookNo, n);
		// One video path per V tag, numbered from 1, so a count of 0 leaves the list empty.
		for (int i = 1; i <= ContentsUtil.getVTag(s, b, n); i++) sd.mVideoFile.add(ContentsUtil.getVideoFilePath(s, b, n, i));

		// The record folders are created before initAudioRecordPath makes its dated folder under
		// AUDIO_RECORD_PATH.
		CommonUtil.makeDirs(ServiceCommon.AUDIO_RECORD_PATH);
		CommonUtil.makeDirs(ServiceCommon.EXAM_RECORD_PATH);
		CommonUtil.makeDirs(ServiceCommon.EXAM_RECORD_UPLOAD_PATH);
		initAudioRecordPath();

		sd.mAudioTagFile = ContentsUtil.getTagFilePath(s, b, n);
		sd.mAudioSoundFile = ContentsUtil.getAudioFilePath(s, b, n);
		sd.mPopupStudyPath = ContentsUtil.getPopupContentsPath(s, b, n);
		// Fields are the date without dashes, customer, product, unit code, re-study count, kind
		// and question order. For example, customer 12, product 3, unit "U1", re-study 0, kind
		// "SS" and order 4 give "<date>_12_3_U1_0_SS_4.mp3".
		String record = ServiceCommon.EXAM_RECORD_UPLOAD_PATH + "%s_%d_%d_%s_%d_%s_%d.mp3";
		for (StudyData.WordQuestion word : sd.mWordQuestion) {
			// A question written in Korean or digits has its sound file named after the meaning
			// instead of the question text.
			boolean byMeaning = CommonUtil.isKorean(word.mQuestion) || CommonUtil.isNum(word.mQuestion);
			word.mSoundFile = ContentsUtil.getWordFilePath(s, b, n, byMeaning ? word.mMeaning : word.mQuestion);
		}
		for (int i = 0; i < sd.mSentenceQuestion.size(); i++) {
			StudyData.SentenceQuestion question = sd.mSentenceQuestion.get(i);
			// The sentence sound is numbered by list position plus one, while the record name uses
			// mQuestionOrder; the review loop below uses mQuestionOrder for both.
			question.mSoundFile = ContentsUtil.getSentenceFilePath(s, b, n, i + 1);
			// Sentence recordings take the plan date, while vanishing recordings below take
			// mRecordFileYmd.
			question.mRecordFile = String.format(Locale.US, record, sd.mStudyPlanYmd.replaceAll("-", ""), customerNo, sd.mProductNo,
					sd.mStudyUnitCode, sd.mReStudyCnt, "SS", question.mQuestionOrder);
		}
		for (int i = 0; i < sd.mVanishingQuestion.size(); i++) {
			StudyData.VanishingQuestion question = sd.mVanishingQuestion.get(i);
			question.mSoundFile = ContentsUtil.getVanishingFilePath(s, b, n, i + 1);
			question.mRecordFile = String.format(Locale.US, record, sd.mRecordFileYmd.replaceAll("-", ""), customerNo, sd.mProductNo,
					sd.mStudyUnitCode, sd.mReStudyCnt, "VC", question.mQuestionOrder);
		}
		int dictationCount = db.selectDictationCount(sd.mProductNo, sd.mStudyUnitCode);
		for (int i = 1; i <= dictationCount; i++) sd.mDictation.add(ContentsUtil.getDictationFilePath(s, b, n, i));
		int aniTalkCount = db.selectAniTalkCount(sd.mProductNo, sd.mStudyUnitCode);
		for (int i = 1; i <= aniTalkCount; i++) sd.mAniTalk.add(ContentsUtil.getAniTalkFilePath(s, b, n, i));
		if (sd.mIsMovieExist) sd.mMovieFile = ContentsUtil.getMovieFilePath(s, b, n);
		if (sd.mIsZipExist) {
			try {
				String zip = ContentsUtil.getPopupContentsFilePath(s, b, n) + ".zip";
				// The zip is deleted only when unzip reports success; any exception is logged and
				// the session is built without it.
				if (CommonUtil.unzip(zip, sd.mPopupStudyPath)) new File(zip).delete();
			} catch (Exception e) {
				Log.e(TAG, "unzip " + e);
			}
		}
		// A new list is made so the review part below can append its .yda files to it.
		ArrayList<String> yda = new ArrayList<>(ContentsUtil.getUnitContentListYda(s, b, n, sd.mSentenceQuestion.size(),
				sd.mVanishingQuestion.size(), dictationCount, false, false, sd.mIsAudioExist));

		// The review unit is looked up only when the option is on; null skips the whole review
		// part.
		DatabaseData.TodayStudyUnit review = option.mIsReviewBook ? db.selectRecentNoReviewUnit(customerNo) : null;
		// A review unit with the same product and unit code as the unit being built is skipped, so
		// a unit is never its own review.
		if (review != null && !(review.mProductNo == unit.mProductNo && review.mStudyUnitCode.equals(unit.mStudyUnitCode))) {
			int rs = review.mSeriesNo, rb = review.mBookNo, rn = review.mStudyUnitNo;
			// The review's plan date comes from the review unit's record date; the review record
			// names below use it.
			sd.mReviewStudyPlanYmd = review.mRecordFileYmd;
			sd.mReviewProductNo = review.mProductNo;
			sd.mReviewStudyUnitCode = review.mStudyUnitCode;
			sd.mReviewReStudyCnt = review.mReStudyCnt;
			sd.mReviewStudyUnitNo = rn;
			sd.mReviewProductName = String.format(Locale.US, "%s %d권 - %s", review.mSeriesName, review.mRealBookNo, review.mStudyUnitCode);
			sd.mReviewSeriesNo = rs;
			sd.mReviewSeriesName = review.mSeriesName;
			sd.mReviewBookNo = rb;
			sd.mReviewIsBodyExist = review.mIsCdnBFile;
			sd.mReviewISBodyVideoExist = review.mIsCdnVideoFile;
			// The body's .yda files are listed only when the body file is present, so the
			// converter is not handed files that do not exist.
			if (review.mIsCdnBFile) {
				sd.mReviewBodySoundFile = ContentsUtil.getBodyFilePath(rs, rb, rn);
				yda.addAll(ContentsUtil.getUnitContentListYda(rs, rb, rn));
			}
			if (review.mIsCdnVideoFile) sd.mReviewBodyVideoFile = ContentsUtil.getBodyVideoFilePath(rs, rb, rn);
			sd.mReviewWordQuestion = db.selectWordQuestion(customerNo, review.mProductNo, review.mStudyUnitCode, review.mReStudyCnt, true);
			sd.mReviewSentenceQuestion = db.selectSentenceQuestion(customerNo, review.mProductNo, review.mStudyUnitCode, review.mReStudyCnt, true);
			for (StudyData.WordQuestion word : sd.mReviewWordQuestion) {
				boolean byMeaning = CommonUtil.isKorean(word.mQuestion) || CommonUtil.isNum(word.mQuestion);
				word.mSoundFile = ContentsUtil.getWordFilePath(rs, rb, rn, byMeaning ? word.mMeaning : word.mQuestion);
			}
			for (StudyData.SentenceQuestion question : sd.mReviewSentenceQuestion) {
				question.mSoundFile = ContentsUtil.getSentenceFilePath(rs, rb, rn, question.mQuestionOrder);
				question.mRecordFile = String.format(Locale.US, record, sd.mReviewStudyPlanYmd.replaceAll("-", ""), customerNo,
						review.mProductNo, review.mStudyUnitCode, review.mReStudyCnt, "SS", question.mQuestionOrder);
				// Each review sentence's .yda name is its .ogg path with the extension swapped.
				yda.add(question.mSoundFile.replace(".ogg", ".yda"));
			}
			// The review counts as present if it has any body, video or question; otherwise it
			// keeps the value clear left.
			sd.mIsReviewExist = sd.mReviewIsBodyExist || sd.mReviewISBodyVideoExist || !sd.mReviewWordQuestion.isEmpty()
					|| !sd.mReviewSentenceQuestion.isEmpty();
		}
		return yda;
	}

	/** The outcome of the session: counts of answers and right answers, and the minutes since it started. */
	public static StudyData.StudyResult getStudyResult() {
		StudyData sd = StudyData.getInstance();
		StudyData.StudyResult result = new StudyData.StudyResult();
		result.mProductName = sd.mProductName;
		// The totals are the number of answers given, not the number of questions loaded.
		result.mWordTotal = sd.mWordResult.size();
		result.mWordCorrect = result.mWordTotal - wrongWords(sd.mWordResult);
		result.mSentenceTotal = sd.mSentenceResult.size();
		result.mSentenceCorrect = result.mSentenceTotal - wrongSentences(sd.mSentenceResult);
		result.mVanishingTotal = sd.mVanishingResult.size();
		// Vanishing results are counted right at a level of 3 or above, the same threshold used
		// for sentences.
		for (StudyData.VanishingResult r : sd.mVanishingResult) if (r.mIsCorrect >= CORRECT_LEVEL) result.mVanishingCorrect++;
		// Whole minutes by integer division, e.g. 150000 ms gives 2.
		result.mStudyTotalTime = (int) ((System.currentTimeMillis() - sd.mStudyStartTime) / 60000);
		return result;
	}

	/** The day's folder for the session's recordings, under AUDIO_RECORD_PATH. */
	public static void initAudioRecordPath() {
		StudyData sd = StudyData.getInstance();
		// The folder is named after today's date as yyyyMMdd, so sessions on the same day share
		// it; the index and file path start over.
		sd.mAudioRecordPath = ServiceCommon.AUDIO_RECORD_PATH + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + "/";
		new File(sd.mAudioRecordPath).mkdirs();
		sd.mAudioRecordIndex = 0;
		sd.mAudioRecordFilePath = "";
	}

	public static void addSentenceResult(String text, int level) {
		StudyData sd = StudyData.getInstance();
		addSentenceResult(sd.mSentenceQuestion, sd.mSentenceResult, sd.mWrongSentenceQuestion, text, level);
	}

	public static void addSentenceResult(String text, int level, boolean isReview) {
		// With isReview false, this goes to the same lists as the two-argument form.
		if (!isReview) {
			addSentenceResult(text, level);
			return;
		}
		StudyData sd = StudyData.getInstance();
		addSentenceResult(sd.mReviewSentenceQuestion, sd.mReviewSentenceResult, sd.mWrongReviewSentenceQuestion, text, level);
	}

	/** The answer to the next question; a wrong one also goes to the wrong list. Beyond the last question it is dropped. */
	private static void addSentenceResult(ArrayList<StudyData.SentenceQuestion> questions, ArrayList<StudyData.SentenceResult> results,
			ArrayList<StudyData.SentenceQuestion> wrong, String text, int level) {
		// The number of results so far is the index of the next question. For example, with 3
		// questions and 3 results, a fourth call is logged and dropped.
		if (results.size() >= questions.size()) {
			Log.e(TAG, "addSentenceResult: no question " + results.size());
			return;
		}
		StudyData.SentenceQuestion question = questions.get(results.size());
		StudyData.SentenceResult result = new StudyData.SentenceResult();
		result.mQuestionOrder = question.mQuestionOrder;
		result.mSentenceQuestionNo = question.mSentenceQuestionNo;
		result.mCorrectAnswer = question.mSentence;
		result.mCustomerAnswer = text;
		result.mIsCorrect = level;
		result.mSoundFile = question.mSoundFile;
		results.add(result);
		// The question itself goes on the wrong list, in answer order.
		if (level < CORRECT_LEVEL) wrong.add(question);
	}

	/** A finished vanishing paragraph with the retries it took: added to the session's results and written for upload. */
	public static void addVanishingResult(Context context, StudyData.VanishingQuestion question) {
		StudyData sd = StudyData.getInstance();
		StudyData.VanishingResult result = new StudyData.VanishingResult();
		result.mQuestionOrder = question.mQuestionOrder;
		result.mVanishingQuestionNo = question.mVanishingQuestionNo;
		result.mCorrectAnswer = question.mSentence;
		result.mRetryCnt = question.mRetryCnt;
		result.mSoundFile = question.mSoundFile;
		sd.mVanishingResult.add(result);
		try {
			// A failed insert is logged only; the result stays in the in-memory list.
			DatabaseUtil.getInstance(context).insertVanishingDetail(sd, result);
		} catch (Exception e) {
			Log.e(TAG, "addVanishingResult " + e);
		}
	}

	/** A new answer to the wrong list's question at wrongIndex; an index outside the list changes nothing. */
	public static void updateSentenceResult(int wrongIndex, String text, int level) {
		StudyData sd = StudyData.getInstance();
		// Indexes refer to the wrong list, not to the question list.
		if (wrongIndex < 0 || wrongIndex >= sd.mWrongSentenceQuestion.size()) {
			Log.e(TAG, "updateSentenceResult: no wrong question " + wrongIndex);
			return;
		}
		// Every result with this question number is changed. The wrong list is left as it is until
		// updateWrongSentenceQuestion rebuilds it.
		int questionNo = sd.mWrongSentenceQuestion.get(wrongIndex).mSentenceQuestionNo;
		for (StudyData.SentenceResult result : sd.mSentenceResult) {
			if (result.mSentenceQuestionNo == questionNo) {
				result.mCustomerAnswer = text;
				result.mIsCorrect = level;
			}
		}
	}

	/** Rebuilds the wrong list from the answers still below the correct level. */
	public static void updateWrongSentenceQuestion() {
		StudyData sd = StudyData.getInstance();
		// The list is cleared and rebuilt in result order; a result whose number matches no
		// question adds nothing.
		sd.mWrongSentenceQuestion.clear();
		for (StudyData.SentenceResult result : sd.mSentenceResult) {
			if (result.mIsCorrect >= CORRECT_LEVEL) continue;
			for (StudyData.SentenceQuestion question : sd.mSentenceQuestion) {
				if (question.mSentenceQuestionNo == result.mSentenceQuestionNo) {
					sd.mWrongSentenceQuestion.add(question);
					break;
				}
			}
		}
	}

	public static void clearSentenceResult() {
		StudyData sd = StudyData.getInstance();
		// Results and the wrong list are cleared together so the next answer lines up with
		// question 0 again.
		sd.mSentenceResult.clear();
		sd.mWrongSentenceQuestion.clear();
	}

	public static void clearReviewSentenceResult() {
		StudyData sd = StudyData.getInstance();
		sd.mReviewSentenceResult.clear();
		sd.mWrongReviewSentenceQuestion.clear();
	}

	public static void clearWordResult() {
		StudyData sd = StudyData.getInstance();
		sd.mWordResult.clear();
		sd.mWrongWordQuestion.clear();
	}

	public static void clearReviewWordResult() {
		StudyData sd = StudyData.getInstance();
		sd.mReviewWordResult.clear();
		sd.mWrongReviewWordQuestion.clear();
	}

	public static void clearReviewResult() {
		// Clears both review lists, words and sentences, together with their wrong lists.
		clearReviewWordResult();
		clearReviewSentenceResult();
	}

	public static void clearVanishingResult() {
		// Vanishing results keep no wrong list, so only the results are cleared.
		StudyData.getInstance().mVanishingResult.clear();
	}
}
