/*
 * Keeps one SQLiteDatabase open per process through a lazily built singleton, and turns rows from
 * DatabaseDefine's SQL into the DatabaseData and StudyData holders that other code reads. Most
 * public methods fill a DatabaseDefine template with String.format, passing strings through q so
 * they arrive as quoted literals, then run it with exec, query or queryInt; a few statements bind
 * ? parameters instead. Reads that group rows, such as review books and the download queue, use a
 * LinkedHashMap keyed by product or unit, so the first row of each key fills the header, later
 * rows only add units, and query order is kept. A switch between the trial and the regular
 * database takes effect only after closeInstance, followed by a new getInstance.
 */
package com.zalravan.hssb.student.sbpremium.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalravan.hssb.student.sbpremium.ServiceCommon;
import com.zalravan.hssb.student.sbpremium.data.StudyData;
import com.zalravan.hssb.student.sbpremium.ui.data.ExpStudyListItem;
import com.zalravan.hssb.student.sbpremium.util.ContentsUtil;
import com.zalravan.hssb.student.sbpremium.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The app's one SQLite database, built from DatabaseDefine's CREATE statements, or the downloaded
 * trial database while ServiceCommon.IS_EXP is on. It runs DatabaseDefine's SQL and quotes and
 * escapes the %s values itself. Every method is synchronized, so any thread may use it.
 */
public class DatabaseUtil {

	private static final String TAG = "[DatabaseUtil]";
	/**
	 * File name inside the app's own database folder, used only when IS_EXP is off.
	 */
	public static final String DB_NAME = "sbpremium.db";

	/**
	 * These run in this order on every construction, not just on first install, so each statement
	 * must accept a table that already exists; a statement that errors makes execSQL throw out of
	 * the constructor.
	 */
	private static final String[] CREATE_TABLES = {
			DatabaseDefine.CREATE_SBM_CUSTOMER, DatabaseDefine.CREATE_SBM_CUSTOMER_CONFIG, DatabaseDefine.CREATE_SBM_STUDY_LOG,
			DatabaseDefine.CREATE_SBM_CALENDAR, DatabaseDefine.CREATE_SBM_LOCALQUERY, DatabaseDefine.CREATE_SBM_STUDY_SENTENCE_DETAIL,
			DatabaseDefine.CREATE_SBM_STUDY_RESULT_REVIEW, DatabaseDefine.CREATE_SBM_STUDY_DAY_CONFIG, DatabaseDefine.CREATE_SYNC_INFO,
			DatabaseDefine.CREATE_WYE_BEFLY_STUDY_UNIT, DatabaseDefine.CREATE_SBM_STUDY_EXAM_DETAIL, DatabaseDefine.CREATE_SBM_STUDY_RECORD_DETAIL,
			DatabaseDefine.CREATE_POPQUIZ_SKIP, DatabaseDefine.CREATE_SBM_PAGE, DatabaseDefine.CREATE_SBM_STUDY_RESULT,
			DatabaseDefine.CREATE_TB_STUDYPLAN, DatabaseDefine.CREATE_SBM_STUDY_PAST_HISTORY, DatabaseDefine.CREATE_SBM_STUDY_BOOK_WARNING,
			DatabaseDefine.CREATE_SBM_STUDY_WORD_DETAIL, DatabaseDefine.CREATE_SBM_STUDY_VANISHING_DETAIL, DatabaseDefine.CREATE_SBM_SYNC_TABLES,
			DatabaseDefine.CREATE_SBM_STUDY_REVIEW, DatabaseDefine.CREATE_DOWNLOAD_CONTENT, DatabaseDefine.CREATE_SBM_NETWORK_USED,
			DatabaseDefine.CREATE_YFS_SM_SENTENCE_QUESTION, DatabaseDefine.CREATE_YFS_SM_VANISHING_QUESTION, DatabaseDefine.CREATE_YFS_SM_WORD_QUESTION };

	/**
	 * Read and written only inside the static synchronized methods, so getInstance and
	 * closeInstance share the class lock.
	 */
	private static DatabaseUtil sInstance = null;
	/**
	 * The one connection behind every query here; the synchronized instance methods let only one
	 * of them use it at a time.
	 */
	private final SQLiteDatabase mDb;

	/**
	 * Builds the instance on the first call and returns that same object until closeInstance
	 * clears it.
	 */
	public static synchronized DatabaseUtil getInstance(Context context) {
		if (sInstance == null) {
			// The application context is kept instead of the caller's, so the singleton never
			// holds on to an Activity.
			sInstance = new DatabaseUtil(context.getApplicationContext());
		}
		return sInstance;
	}

	/** Closes the database, so that the next getInstance opens the one IS_EXP names. */
	public static synchronized void closeInstance() {
		if (sInstance != null) {
			// A DatabaseUtil obtained earlier still points at this closed connection, so callers
			// must call getInstance again after this.
			sInstance.mDb.close();
			sInstance = null;
		}
	}

	private DatabaseUtil(Context context) {
		if (ServiceCommon.IS_EXP) {
			// When the trial path is still empty, setPaths is called before the File is built from
			// it.
			if (ServiceCommon.EXP_DB_PATH.isEmpty()) ServiceCommon.setPaths(context);
			File file = new File(ServiceCommon.EXP_DB_PATH);
			// Opening a database file inside a folder that does not exist fails, so the parent
			// folders are created first; mkdirs returning false because they already exist is
			// ignored.
			file.getParentFile().mkdirs();
			mDb = SQLiteDatabase.openOrCreateDatabase(file, null);
		} else {
			mDb = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
		}
		// Tables are created before the constructor returns, so no query method can run against a
		// schema that is missing tables.
		for (String sql : CREATE_TABLES) {
			mDb.execSQL(sql);
		}
	}

	/**
	 * Package access to the raw connection; calls made through it do not take this object's lock.
	 */
	SQLiteDatabase getDatabase() {
		return mDb;
	}

	/** A %s value of DatabaseDefine's SQL: quoted, with its quotes doubled; null becomes NULL. */
	static String q(String value) {
		// Example: O'Brien becomes 'O''Brien'. Because null returns an unquoted NULL, a template
		// must not wrap its own %s in quotes.
		return value == null ? "NULL" : "'" + value.replace("'", "''") + "'";
	}

	static String now() {
		// Locale.US keeps the digits ASCII on any device. The zero-padded format sorts as text in
		// time order, which the SUBSTR date comparisons in the queries depend on.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	private void exec(String sql, Object... args) {
		// Strings must already be passed through q, while ints fill %d slots. A literal percent
		// sign in a template has to be written as %%, or String.format rejects it.
		mDb.execSQL(String.format(Locale.US, sql, args));
	}

	private Cursor query(String sql, Object... args) {
		// The caller owns the returned Cursor and must close it; every caller here does so with
		// try-with-resources.
		return mDb.rawQuery(String.format(Locale.US, sql, args), null);
	}

	private int queryInt(String sql, Object... args) {
		// Reads the first column of the first row and gives 0 when there is no row or the value is
		// NULL, so COUNT queries and flag queries both read a missing unit as 0.
		try (Cursor c = query(sql, args)) {
			return c.moveToFirst() && !c.isNull(0) ? c.getInt(0) : 0;
		}
	}

	private static int getInt(Cursor c, String column) {
		// getColumnIndex returns -1 for a column the query does not select, so a missing column
		// yields 0 here instead of an exception, just as NULL does.
		int i = c.getColumnIndex(column);
		return i < 0 || c.isNull(i) ? 0 : c.getInt(i);
	}

	private static String getString(Cursor c, String column) {
		int i = c.getColumnIndex(column);
		// Gives "" rather than null for a missing column or NULL, so callers can call isEmpty or
		// matches on the result without a null check.
		return i < 0 || c.isNull(i) ? "" : c.getString(i);
	}

	// ---- customers

	public synchronized ArrayList<DatabaseData.LoginCustomer> selectLoginCustomer() {
		ArrayList<DatabaseData.LoginCustomer> list = new ArrayList<>();
		// Builds one LoginCustomer from each row, in the order the query returns them.
		try (Cursor c = query(DatabaseDefine.SELECT_LOGING_CUSTOMER)) {
			while (c.moveToNext()) {
				DatabaseData.LoginCustomer customer = new DatabaseData.LoginCustomer();
				customer.mCustomerNo = getInt(c, "customer_no");
				customer.mUserId = getString(c, "user_id");
				customer.mUserPassword = getString(c, "user_password");
				customer.mCustomerName = getString(c, "customer_name");
				customer.mLastLogin = getString(c, "last_login_dt");
				// Reads the sixth selected column by position; NULL counts as the guide being on,
				// so customers with no stored value get it.
				customer.mIsStudyGuide = c.isNull(5) || c.getInt(5) == 1;
				list.add(customer);
			}
		}
		return list;
	}

	public synchronized int selectLoginCustomerCount() {
		return queryInt(DatabaseDefine.SELECT_SBM_CUSTOMER_GET_CNT);
	}

	public synchronized void insertCustomer(int customerNo, String userId, String password, String name) {
		// Argument order follows the INSERT template (number, id, password, name). The last-login
		// stamp is written by a separate statement afterwards.
		exec(DatabaseDefine.INSERT_SBM_CUSTOMER, customerNo, q(userId), q(password), q(name));
		setLastLogin(customerNo);
	}

	public synchronized void updateCustomer(int customerNo, String userId, String password, String name) {
		// Here the customer number comes last because it fills the WHERE clause after the three
		// SET values.
		exec(DatabaseDefine.UPDATE_SBM_CUSTOMER, q(userId), q(password), q(name), customerNo);
		setLastLogin(customerNo);
	}

	private void setLastLogin(int customerNo) {
		// Binds the values as parameters instead of formatting them, with the timestamp taken from
		// now().
		mDb.execSQL("UPDATE sbm_customer SET last_login_dt = ? WHERE customer_no = ?", new Object[] { now(), customerNo });
	}

	public synchronized void deleteCustomer(int customerNo) {
		// Each of these seven statements takes the customer number as its only %d.
		String[] deletes = { DatabaseDefine.DELETE_SBM_CUSTOMER, DatabaseDefine.DELETE_SBM_STUDY_SETENCE_DETAIL_WHERE_CUSTOMER_NO,
				DatabaseDefine.DELETE_SBM_STUDY_WORD_DETAIL_WHERE_CUSTOMER_NO, DatabaseDefine.DELETE_SBM_STUDY_RESULT_WHERE_CUSTOMER_NO,
				DatabaseDefine.DELETE_TB_STUDY_PLAN_WHERE_CUSTOMER_NO, DatabaseDefine.DELETE_SBM_CUSTOMER_CONFIG_WHERE_CUSTOMER_NO,
				DatabaseDefine.DELETE_SBM_STUDY_DAY_CONFIG_WHERE_CUSTOMER_NO };
		// The statements run one after another without a transaction, so an exception stops at
		// that statement with the earlier deletes already applied.
		for (String sql : deletes) {
			exec(sql, customerNo);
		}
	}

	public synchronized DatabaseData.StudyOption selectStudyOption(int customerNo) {
		// Fields that no query below fills keep the defaults StudyOption sets; an unknown customer
		// gets all of them.
		DatabaseData.StudyOption option = new DatabaseData.StudyOption();
		try (Cursor c = query(DatabaseDefine.SELECT_SBM_CUSTOMER_GET_STUDY_OPTION, customerNo)) {
			if (c.moveToFirst()) {
				option.mIsAutoArtt = getInt(c, "is_auto_artt") == 1;
				option.mIsCaption = getInt(c, "is_caption") == 1;
				// Column 2 is checked by position: NULL counts as on, so fast rewind defaults to
				// on.
				option.mIsFastRewind = c.isNull(2) || getInt(c, "is_fast_rewind") == 1;
				option.mIsStudyGuide = getInt(c, "is_studyguide") == 1;
				String dictation = getString(c, "is_dictation");
				// The value is stored as text in several forms: empty (absent or NULL), "1", "Y"
				// or "y" mean on, while anything else, such as "N" or "0", means off.
				option.mIsDictation = dictation.isEmpty() || "1".equals(dictation) || "Y".equalsIgnoreCase(dictation);
				option.mIsReviewBook = getInt(c, "is_review_book") == 1;
				// repeat_cnt is assigned only when position 8 is non-NULL, otherwise StudyOption's
				// default stays.
				if (!c.isNull(8)) option.mRepeatCnt = getInt(c, "repeat_cnt");
			}
		}
		try (Cursor c = query(DatabaseDefine.GET_SBM_CUSTOMER_CONFIG_GET_CONF, customerNo)) {
			while (c.moveToNext()) {
				// Config rows give the name in column 0 and the value in column 1; names not
				// listed below are ignored, and a later row with the same name overwrites an
				// earlier one.
				boolean on = c.getInt(1) == 1;
				switch (c.getString(0)) {
					case "is_record_upload": option.isRecordUpload = on; break;
					case "is_paragraph": option.isParagraph = on; break;
					case "is_vip_skip": option.isVIPSkip = on; break;
					case "is_wp_time_limit": option.isWPTimeLimit = on; break;
					default: break;
				}
			}
		}
		return option;
	}

	/** Whether the customer also has the Y-Planet service (customer config "is_yplanet_concurrent"). */
	public synchronized boolean isYplanetConcurrent(int customerNo) {
		try (Cursor c = mDb.rawQuery("SELECT conf_value FROM sbm_customer_config WHERE customer_no = ? AND conf_name = ?",
				new String[] { String.valueOf(customerNo), "is_yplanet_concurrent" })) {
			// No matching row gives false.
			return c.moveToFirst() && c.getInt(0) == 1;
		}
	}

	/** The time of the last sync, "yyyy-MM-dd HH:mm:ss", or "" when there was none. */
	public synchronized String selectSyncInfo() {
		try (Cursor c = query(DatabaseDefine.SELECT_SYNC_INFO_GET_LAST_DT)) {
			return c.moveToFirst() && !c.isNull(0) ? c.getString(0) : "";
		}
	}

	// ---- trial database

	public synchronized ArrayList<ExpStudyListItem> selectExpPackageInfo() {
		ArrayList<ExpStudyListItem> list = new ArrayList<>();
		// Any exception is logged and the rows read up to that point are returned, so the list can
		// be partial or empty.
		try (Cursor c = query(DatabaseDefine.SELECT_EXP_PACKAGE)) {
			while (c.moveToNext()) {
				list.add(new ExpStudyListItem(getInt(c, "program_index"), getString(c, "package_name")));
			}
		} catch (Exception e) {
			Log.e(TAG, "selectExpPackageInfo " + e);
		}
		return list;
	}

	public synchronized String selectTrialURL() {
		try (Cursor c = query(DatabaseDefine.SELECT_EXP_TRIAL_URL)) {
			// Only the first row's trial_url is used; "" is returned when there is no row or when
			// the query throws.
			return c.moveToFirst() ? getString(c, "trial_url") : "";
		} catch (Exception e) {
			Log.e(TAG, "selectTrialURL " + e);
			return "";
		}
	}

	// ---- study log, review, results

	public synchronized void insertStudyLog(int customerNo, int productNo, String studyUnitCode, int studyOrder, int reStudyCnt,
			String studyStatus, String logTime, int studyDuration, int audioTime, int playTime, String keyCode, int totalRepeatCount,
			int curRepeatCount, int popupStudyIndex, int wpIndex, int spIndex, int vipIndex, int recordIndex) {
		// Arguments go in the exact order of the template's placeholders, with strings quoted by q
		// and numbers passed as %d.
		exec(DatabaseDefine.INSERT_SBM_STUDY_LOG, customerNo, productNo, q(studyUnitCode), studyOrder, reStudyCnt, q(studyStatus),
				q(logTime), studyDuration, audioTime, playTime, q(keyCode), totalRepeatCount, curRepeatCount, popupStudyIndex, wpIndex,
				spIndex, vipIndex, recordIndex);
	}

	public synchronized void insertStudyReivew(int customerNo, int productNo, String studyUnitCode, int reStudyCnt, int review) {
		try {
			// Stamped with the current time and crud "C". Errors are logged and swallowed, so the
			// caller carries on without knowing whether the row was written.
			exec(DatabaseDefine.INSERT_SBM_STUDY_REVIEW, customerNo, productNo, q(studyUnitCode), reStudyCnt, review, q(now()), q("C"));
		} catch (Exception e) {
			Log.e(TAG, "insertStudyReivew " + e);
		}
	}

	public synchronized void insertReviewStudyResult(int customerNo, int productNo, String studyUnitCode, int reStudyCnt,
			int audioPlayTime, int reviewTime, int useTime, int useCnt) {
		exec(DatabaseDefine.INSERT_SBM_STUDY_RESULT_REVIEW, customerNo, productNo, q(studyUnitCode), reStudyCnt, audioPlayTime,
				reviewTime, useTime, useCnt);
	}

	public synchronized void updateReviewStudyResult(int customerNo, int productNo, String studyUnitCode, int reStudyCnt, int useTime,
			int useCnt) {
		// useTime and useCnt fill the SET clause; the last four arguments pick the row.
		exec(DatabaseDefine.UPDATE_SBM_STUDY_RESULT_REVIEW, useTime, useCnt, customerNo, productNo, q(studyUnitCode), reStudyCnt);
	}

	/**
	 * Writes a status code of the session's unit into sbm_study_result (the row is made on first
	 * use): study_status, or review_status for the R codes, with the stage's date column and,
	 * at a test's end, its counts. The row is marked for upload.
	 */
	public synchronized void updateStudyResultStatus(StudyData sd, String status, String dateColumn, String counts) {
		// The unit code is quoted once and used by all three statements below.
		String code = q(sd.mStudyUnitCode);
		// A count of 0 means no row exists, so a starting row is inserted first; the UPDATE after
		// it then always has a row to change.
		if (queryInt(DatabaseDefine.GET_COUNT_SBM_STUDY_RESULT, sd.mCustomerNo, sd.mProductNo, code, sd.mReStudyCnt) == 0) {
			exec(DatabaseDefine.INSERT_SBM_STUDY_RESULT_IF_STUDY, sd.mCustomerNo, sd.mProductNo, code, sd.mReStudyCnt, q(now()),
					q(sd.mRecordFileYmd), q("C"));
		}
		// Example: status "SFN", dateColumn "study_finish_dt", counts null gives study_status =
		// 'SFN', last_update_dt = '<now>', crud = 'C', study_finish_dt = '<now>'. dateColumn and
		// counts go in unquoted, so they must be a column name and ready-made SQL assignments.
		String set = (status.startsWith("R") ? "review_status = " : "study_status = ") + q(status) + ", last_update_dt = " + q(now())
				+ ", crud = 'C'" + (dateColumn == null ? "" : ", " + dateColumn + " = " + q(now())) + (counts == null ? "" : ", " + counts);
		// The SET fragment fills a plain %s without quotes, so it is spliced into the statement as
		// SQL.
		exec(DatabaseDefine.UPDATE_SBM_STUDY_RESULT, set, sd.mCustomerNo, sd.mProductNo, code, sd.mReStudyCnt);
	}

	/** One sentence answer of the session's unit (study_kind 1 = first pass), marked for upload. */
	public synchronized void insertSentenceDetail(StudyData sd, StudyData.SentenceResult result) {
		exec(DatabaseDefine.INSERT_SBM_STUDY_SETENCE_DETAIL, sd.mCustomerNo, sd.mProductNo, q(sd.mStudyUnitCode), sd.mReStudyCnt, 1,
				result.mQuestionOrder, result.mIsCorrect, q(result.mCorrectAnswer), q(result.mCustomerAnswer), 0,
				result.mSentenceQuestionNo, q(now()), q("C"));
	}

	/** One vanishing paragraph of the session's unit (study_kind 1 = first pass) with its retries, marked for upload. */
	public synchronized void insertVanishingDetail(StudyData sd, StudyData.VanishingResult result) {
		exec(DatabaseDefine.INSERT_SBM_STUDY_VANISHING_DETAIL, sd.mCustomerNo, sd.mProductNo, q(sd.mStudyUnitCode), sd.mReStudyCnt, 1,
				result.mQuestionOrder, result.mIsCorrect, q(result.mCorrectAnswer), q(result.mCustomerAnswer), 0, result.mRetryCnt,
				result.mVanishingQuestionNo, q(now()), q("C"));
	}

	/** One word answer of the session's unit (study_kind 1 = first pass), marked for upload. */
	public synchronized void insertWordDetail(StudyData sd, StudyData.WordResult result) {
		// The boolean is turned into 1 or 0 because %d throws on a Boolean. For a null reference,
		// String.valueOf gives the text "null", which q then quotes, instead of SQL NULL.
		exec(DatabaseDefine.INSERT_SBM_STUDY_WORD_DETAIL, sd.mCustomerNo, sd.mProductNo, q(sd.mStudyUnitCode), sd.mReStudyCnt, 1,
				result.mQuestionOrder, result.mIsCorrect ? 1 : 0, q(String.valueOf(result.mCorrectAnswer)),
				q(String.valueOf(result.mCustomerAnswer)), q(now()), result.mWordQuestionNo, q("C"));
	}

	// ---- plan

	/** Today's unfinished units of the customer's plan, in plan order. */
	public synchronized ArrayList<DatabaseData.TodayStudyUnit> selectTodayStudyUnit(int customerNo) {
		// The template uses the customer number in two places, so it is passed twice.
		try (Cursor c = query(DatabaseDefine.SELECT_TODAY_STUDY_UNIT, customerNo, customerNo)) {
			return todayUnits(c);
		}
	}

	/** The trial program's units (trial database). */
	public synchronized ArrayList<DatabaseData.TodayStudyUnit> selectExpStudyUnit(int customerNo, int programIndex) {
		try (Cursor c = query(DatabaseDefine.SELECT_EXP_STUDY_UNIT, customerNo, programIndex)) {
			return todayUnits(c);
		} catch (Exception e) {
			Log.e(TAG, "selectExpStudyUnit " + e);
			return new ArrayList<>();
		}
	}

	/**
	 * Reads columns by name through getInt and getString, so a query that lacks some of these
	 * columns still maps, leaving those fields at 0 or "".
	 */
	private static ArrayList<DatabaseData.TodayStudyUnit> todayUnits(Cursor c) {
		ArrayList<DatabaseData.TodayStudyUnit> list = new ArrayList<>();
		while (c.moveToNext()) {
			DatabaseData.TodayStudyUnit unit = new DatabaseData.TodayStudyUnit();
			unit.mProductNo = getInt(c, "itemcode");
			unit.mSeriesNo = getInt(c, "series_no");
			unit.mSeriesName = getString(c, "series_name");
			unit.mBookNo = getInt(c, "item_no");
			unit.mStudyUnitNo = getInt(c, "study_order");
			unit.mStudyUnitCode = getString(c, "studyunitcode");
			unit.mStudyStatus = getString(c, "study_status");
			unit.mReStudyCnt = getInt(c, "restudycnt");
			unit.mStudyPlanYmd = getString(c, "studyplanymd");
			unit.mIsCdnBFile = getInt(c, "is_cdn_b_file") == 1;
			// A movie count above 0 sets mIsMovie, and the restudy movie count sets
			// mIsCdnVideoFile the same way.
			unit.mIsMovie = getInt(c, "movie_cnt") > 0;
			unit.mBookCheckDt = getString(c, "book_check_dt");
			unit.mRecordFileYmd = getString(c, "record_file_ymd");
			unit.mIsCdnVideoFile = getInt(c, "restudy_movie_cnt") > 0;
			unit.mIsCdnAudio = getInt(c, "is_cdn_audio_file") == 1;
			unit.mIsCdnZip = getInt(c, "is_exam_zip") == 1;
			unit.mRealBookNo = getInt(c, "real_book_no");
			unit.mSeriesContraction = getString(c, "series_contraction");
			unit.mIsEndOfBook = getInt(c, "is_end_of_book") == 1;
			unit.mExpName = getString(c, "exp_name");
			list.add(unit);
		}
		return list;
	}

	/** The customer's most recently finished unit (the review part of the next lesson), or null. */
	public synchronized DatabaseData.TodayStudyUnit selectRecentNoReviewUnit(int customerNo) {
		try (Cursor c = query(DatabaseDefine.SELECT_RECENT_NO_REVIEW_UNIT, customerNo, customerNo)) {
			// Only the first row is read. This query names its columns differently from todayUnits
			// (product_no rather than itemcode) and fills fewer fields, so the rest keep
			// TodayStudyUnit's defaults.
			if (!c.moveToFirst()) return null;
			DatabaseData.TodayStudyUnit unit = new DatabaseData.TodayStudyUnit();
			unit.mProductNo = getInt(c, "product_no");
			unit.mStudyUnitCode = getString(c, "study_unit_code");
			unit.mStudyUnitNo = getInt(c, "study_order");
			unit.mReStudyCnt = getInt(c, "re_study_cnt");
			unit.mSeriesNo = getInt(c, "series_no");
			unit.mSeriesName = getString(c, "series_name");
			unit.mBookNo = getInt(c, "book_no");
			unit.mIsCdnBFile = getInt(c, "is_cdn_b_file") == 1;
			unit.mRecordFileYmd = getString(c, "record_file_ymd");
			unit.mIsCdnVideoFile = getInt(c, "restudy_movie_cnt") > 0;
			unit.mRealBookNo = getInt(c, "real_book_no");
			return unit;
		}
	}

	// ---- unit flags and questions

	public synchronized boolean isExistBody(int productNo, String studyUnitCode) {
		// True only when the flag equals exactly 1; an unknown unit or NULL reads as 0 and gives
		// false.
		return queryInt(DatabaseDefine.GET_STUDY_UNIT_IS_CDN, productNo, q(studyUnitCode)) == 1;
	}

	public synchronized boolean isExistBodyVideo(int productNo, String studyUnitCode) {
		// Count-style query: any positive value means the file exists.
		return queryInt(DatabaseDefine.GET_STUDY_UNIT_IS_CDN_MOVIE, productNo, q(studyUnitCode)) > 0;
	}

	public synchronized boolean isExistAudio(int productNo, String studyUnitCode) {
		return queryInt(DatabaseDefine.GET_STUDY_UNIT_IS_CDN_AUDIO, productNo, q(studyUnitCode)) == 1;
	}

	public synchronized boolean isExistZip(int productNo, String studyUnitCode) {
		return queryInt(DatabaseDefine.GET_STUDY_UNIT_IS_CDN_ZIP, productNo, q(studyUnitCode)) == 1;
	}

	public synchronized boolean isExistMovie(int productNo, String studyUnitCode) {
		return queryInt(DatabaseDefine.GET_CNT_STUDY_UNIT_MOVIE, productNo, q(studyUnitCode)) > 0;
	}

	public synchronized int selectAniTalkCount(int productNo, String studyUnitCode) {
		// Returns 0 for a unit with no rows, since queryInt maps an empty result to 0.
		return queryInt(DatabaseDefine.GET_CNT_STUDY_UNIT_DEBASE, productNo, q(studyUnitCode));
	}

	public synchronized int selectDictationCount(int productNo, String studyUnitCode) {
		return queryInt(DatabaseDefine.GET_CNT_STUDY_UNIT_DICTAION, productNo, q(studyUnitCode));
	}

	public synchronized int selectSentenceQuestionCount(int productNo, String studyUnitCode) {
		return queryInt(DatabaseDefine.GET_CNT_YFS_SM_SENTENCE_QUESTION, productNo, q(studyUnitCode));
	}

	public synchronized int selectVanishingQuestionCount(int productNo, String studyUnitCode) {
		return queryInt(DatabaseDefine.GET_CNT_YFS_SM_VANISHING_QUESTION, productNo, q(studyUnitCode));
	}

	/** The words whose sound files the unit has: the question, or its meaning when the question is Korean or a number. */
	public synchronized ArrayList<String> selectWordQuestionWordList(int productNo, String studyUnitCode) {
		ArrayList<String> list = new ArrayList<>();
		try (Cursor c = query(DatabaseDefine.SELECT_YFS_SM_WORD_QUESTION_LIST, productNo, q(studyUnitCode))) {
			while (c.moveToNext()) {
				String question = getString(c, "question");
				// The question is replaced by its meaning when it contains any Hangul syllable
				// (U+AC00 to U+D7A3) or consists only of digits. Example: "apple" stays as is and
				// "12" gives its meaning. An empty question matches neither, because [0-9]+ needs
				// at least one digit, so "" is added.
				list.add(question.matches(".*[\\uAC00-\\uD7A3].*|[0-9]+") ? getString(c, "meaning") : question);
			}
		}
		return list;
	}

	public synchronized ArrayList<StudyData.WordQuestion> selectWordQuestion(int customerNo, int productNo, String studyUnitCode,
			int reStudyCnt, boolean wrongOnly) {
		ArrayList<StudyData.WordQuestion> list = new ArrayList<>();
		// With wrongOnly the customer's wrong answers for that restudy are read; otherwise every
		// question of the unit is read, and customerNo and reStudyCnt play no part.
		try (Cursor c = wrongOnly
				? query(DatabaseDefine.SELECT_INCORRECT_WORD_QUESTION, customerNo, productNo, q(studyUnitCode), reStudyCnt)
				: query(DatabaseDefine.SELECT_WORD_QUESTION, productNo, q(studyUnitCode))) {
			while (c.moveToNext()) {
				StudyData.WordQuestion question = new StudyData.WordQuestion();
				question.mWordQuestionNo = getInt(c, "word_question_no");
				question.mQuestionOrder = getInt(c, "question_order");
				question.mQuestion = getString(c, "question");
				question.mMeaning = getString(c, "meaning");
				question.mAnswer = getInt(c, "answer");
				// Reads distractor_1 to distractor_4 in order and skips empty or NULL ones, so the
				// list has between zero and four entries.
				for (int i = 1; i <= 4; i++) {
					String distractor = getString(c, "distractor_" + i);
					if (!distractor.isEmpty()) question.mDistractorList.add(distractor);
				}
				list.add(question);
			}
		}
		return list;
	}

	public synchronized ArrayList<StudyData.SentenceQuestion> selectSentenceQuestion(int customerNo, int productNo, String studyUnitCode,
			int reStudyCnt, boolean wrongOnly) {
		ArrayList<StudyData.SentenceQuestion> list = new ArrayList<>();
		// Picks between the customer's wrong answers and all questions in the same way as
		// selectWordQuestion.
		try (Cursor c = wrongOnly
				? query(DatabaseDefine.SELECT_INCORRECT_SENTENCE_QUESTION, customerNo, productNo, q(studyUnitCode), reStudyCnt)
				: query(DatabaseDefine.SELECT_SENTENCE_QUESTION, productNo, q(studyUnitCode))) {
			while (c.moveToNext()) {
				StudyData.SentenceQuestion question = new StudyData.SentenceQuestion();
				question.mSentenceQuestionNo = getInt(c, "sentence_question_no");
				question.mQuestionOrder = getInt(c, "question_order");
				question.mSentence = getString(c, "sentence");
				question.mTextSentence = getString(c, "text_sentence");
				list.add(question);
			}
		}
		return list;
	}

	public synchronized ArrayList<StudyData.VanishingQuestion> selectVanishingQuestion(int customerNo, int productNo, String studyUnitCode,
			int reStudyCnt) {
		ArrayList<StudyData.VanishingQuestion> list = new ArrayList<>();
		try (Cursor c = query(DatabaseDefine.SELECT_VANISHING_QUESTION, productNo, q(studyUnitCode))) {
			while (c.moveToNext()) {
				StudyData.VanishingQuestion question = new StudyData.VanishingQuestion();
				question.mVanishingQuestionNo = getInt(c, "sentence_question_no");
				question.mQuestionOrder = getInt(c, "question_order");
				question.mSentence = getString(c, "sentence");
				question.mTextSentence = getString(c, "text_sentence");
				list.add(question);
			}
		}
		return list;
	}

	public synchronized ArrayList<StudyData.PageInfo> selectPageInfo(int seriesNo, int realBookNo, int studyUnitNo) {
		ArrayList<StudyData.PageInfo> list = new ArrayList<>();
		try (Cursor c = query(DatabaseDefine.SELECT_PAGE_STUDY_UNIT, seriesNo, realBookNo, studyUnitNo)) {
			while (c.moveToNext()) {
				StudyData.PageInfo page = new StudyData.PageInfo();
				page.mType = getString(c, "type");
				page.mPageOrder = getInt(c, "page_order");
				page.mPageNo = getInt(c, "page_no");
				// Position 3 is checked: NULL counts as used.
				page.mIsUsed = c.isNull(3) || getInt(c, "is_used") == 1;
				page.mText = getString(c, "text");
				list.add(page);
			}
		}
		return list;
	}

	public synchronized ArrayList<StudyData.PopquizSkipInfo> selectPopquizSkip(int productNo, String studyUnitCode) {
		ArrayList<StudyData.PopquizSkipInfo> list = new ArrayList<>();
		try (Cursor c = query(DatabaseDefine.SELECT_POPQUIZ_SKIP_STUDY_UNIT, productNo, q(studyUnitCode))) {
			while (c.moveToNext()) {
				StudyData.PopquizSkipInfo info = new StudyData.PopquizSkipInfo();
				info.mPopquizOrder = getInt(c, "pop_quiz_order");
				info.mPopquizType = getInt(c, "pop_quiz_type");
				list.add(info);
			}
		}
		return list;
	}

	// ---- review books

	public synchronized ArrayList<DatabaseData.ReviewStudyBook> selectReviewUnit() {
		// Covers every unit in the unit table, with rows grouped into books by groupReviewBooks.
		try (Cursor c = query(DatabaseDefine.SELECT_ALL_WYE_BEFLY_STUDY_UNIT)) {
			return groupReviewBooks(c);
		}
	}

	public synchronized ArrayList<DatabaseData.ReviewStudyBook> selectReviewBookList(int customerNo) {
		try (Cursor c = query(DatabaseDefine.SELECT_REVEIW_CDN_AUDIO, customerNo)) {
			return groupReviewBooks(c);
		}
	}

	private static ArrayList<DatabaseData.ReviewStudyBook> groupReviewBooks(Cursor c) {
		// Insertion order follows each product's first row. Example: rows (p7,u1), (p7,u2),
		// (p9,u1) give two books, p7 with two units and p9 with one; a p7 row appearing later is
		// still added to the same book.
		LinkedHashMap<Integer, DatabaseData.ReviewStudyBook> books = new LinkedHashMap<>();
		while (c.moveToNext()) {
			int productNo = getInt(c, "product_no");
			DatabaseData.ReviewStudyBook book = books.get(productNo);
			// Book-level fields come only from a product's first row; later rows add units only.
			if (book == null) {
				book = new DatabaseData.ReviewStudyBook();
				book.mProductNo = productNo;
				book.mSeriesNo = getInt(c, "series_no");
				book.mSeriesName = getString(c, "series_name");
				book.mBookNo = getInt(c, "item_no");
				book.mRealBookNo = getInt(c, "real_book_no");
				book.mSeriesContraction = getString(c, "series_contraction");
				book.mBookConstitutionStart = getInt(c, "book_constitution_start");
				book.mBookConstitutionLast = getInt(c, "book_constitution_last");
				books.put(productNo, book);
			}
			DatabaseData.ReviewStudyBookUnit unit = new DatabaseData.ReviewStudyBookUnit();
			unit.mStudyUnitCode = getString(c, "study_unit_code");
			unit.mStudyUnitNo = getInt(c, "study_order");
			unit.mRealBookNo = getInt(c, "real_book_no");
			book.mUnitList.add(unit);
		}
		return new ArrayList<>(books.values());
	}

	public synchronized ArrayList<DatabaseData.ReviewStudyAudio> selectReviewStudyBookList(int customerNo) {
		// Groups by product exactly as groupReviewBooks does, but each unit also carries its play
		// and use counters.
		LinkedHashMap<Integer, DatabaseData.ReviewStudyAudio> books = new LinkedHashMap<>();
		try (Cursor c = query(DatabaseDefine.SELECT_REVEIW_STUDY_AUDIO, customerNo)) {
			while (c.moveToNext()) {
				int productNo = getInt(c, "product_no");
				DatabaseData.ReviewStudyAudio book = books.get(productNo);
				if (book == null) {
					book = new DatabaseData.ReviewStudyAudio();
					book.mProductNo = productNo;
					book.mSeriesNo = getInt(c, "series_no");
					book.mSeriesName = getString(c, "series_name");
					book.mBookNo = getInt(c, "item_no");
					book.mRealBookNo = getInt(c, "real_book_no");
					book.mBookConstitutionStart = getInt(c, "book_constitution_start");
					book.mBookConstitutionLast = getInt(c, "book_constitution_last");
					// The restudy count is taken from the product's first row only.
					book.mRestudyCnt = getInt(c, "re_study_cnt");
					books.put(productNo, book);
				}
				DatabaseData.ReviewStudyAudioUnit unit = new DatabaseData.ReviewStudyAudioUnit();
				unit.mStudyUnitCode = getString(c, "study_unit_code");
				unit.mStudyUnitNo = getInt(c, "study_order");
				unit.mRealBookNo = getInt(c, "real_book_no");
				unit.mAudioPlayTime = getInt(c, "audio_play_time");
				unit.mReviewTime = getInt(c, "review_time");
				unit.mUseTime = getInt(c, "use_time");
				unit.mUseCnt = getInt(c, "use_cnt");
				unit.mIsCdnZip = getInt(c, "is_exam_zip") == 1;
				book.mUnitList.add(unit);
			}
		}
		return new ArrayList<>(books.values());
	}

	// ---- download

	public synchronized ArrayList<DatabaseData.DownloadStudyUnit> selectTodayDownloadStudyUnit(int customerNo) {
		// The template uses the customer number in three places.
		try (Cursor c = query(DatabaseDefine.SELECT_DOWNLOAD_STUDY_UNIT, customerNo, customerNo, customerNo)) {
			return downloadUnits(c);
		}
	}

	/** The trial plan's units of one product, and the last finished unit (trial database). */
	public synchronized ArrayList<DatabaseData.DownloadStudyUnit> selectExpDownloadStudyUnit(int customerNo, int productNo) {
		try (Cursor c = query(DatabaseDefine.SELECT_DOWNLOAD_EXP_STUDY_UNIT, customerNo, productNo, customerNo, customerNo)) {
			return downloadUnits(c);
		}
	}

	/**
	 * Reads columns by position, so both download templates must select these fourteen columns in
	 * exactly this order.
	 */
	private ArrayList<DatabaseData.DownloadStudyUnit> downloadUnits(Cursor c) {
		ArrayList<DatabaseData.DownloadStudyUnit> list = new ArrayList<>();
		while (c.moveToNext()) {
			DatabaseData.DownloadStudyUnit unit = new DatabaseData.DownloadStudyUnit();
			unit.mProductNo = c.getInt(0);
			unit.mSeriesNo = c.getInt(1);
			unit.mBookNo = c.getInt(2);
			unit.mRealBookNo = c.getInt(3);
			unit.mStudyUnitNo = c.getInt(4);
			unit.mStudyUnitCode = c.getString(5);
			unit.mDictationCnt = c.getInt(6);
			unit.mIsCdnBFile = c.getInt(7) == 1;
			unit.mAniTalkCnt = c.getInt(8);
			unit.mIsMovie = c.getInt(9) > 0;
			unit.mIsPriority = c.getInt(10) == 1;
			unit.mIsCdnVideoFile = c.getInt(11) > 0;
			unit.mIsCdnAudio = c.getInt(12) == 1;
			unit.mIsCdnZip = c.getInt(13) == 1;
			list.add(unit);
		}
		// The extra lookups run only after the cursor has been read through. They call
		// synchronized methods while this thread already holds the lock, which Java monitors allow
		// because they are reentrant.
		for (DatabaseData.DownloadStudyUnit unit : list) {
			unit.mWordQuestionList = selectWordQuestionWordList(unit.mProductNo, unit.mStudyUnitCode);
			unit.mSentenceQuestionCnt = selectSentenceQuestionCount(unit.mProductNo, unit.mStudyUnitCode);
			unit.mVanishingQuestionCnt = selectVanishingQuestionCount(unit.mProductNo, unit.mStudyUnitCode);
		}
		return list;
	}

	/**
	 * Queues the unit's download list (ContentsUtil.getDownloadContentList) under its serial, series * 1000 +
	 * book * 100 + unit, as BookDownloadActivity and ReviewBookSelectActivity queue theirs.
	 */
	public synchronized void insertDownloadContentList(DatabaseData.DownloadStudyUnit unit) {
		// Example: series 3, book 2, unit 5 gives 3000 + 200 + 5 = 3205. Keys stay distinct only
		// while the book is below 10 and the unit is below 100.
		int serialNo = unit.mSeriesNo * 1000 + unit.mBookNo * 100 + unit.mStudyUnitNo;
		// Each entry maps a remote URL (the key) to a local save path (the value), as the call
		// below passes them.
		for (Map.Entry<String, String> entry : ContentsUtil.getDownloadContentList(unit).entrySet()) {
			insertDownloadContent(serialNo, entry.getKey(), entry.getValue(), unit.mIsPriority);
		}
	}

	/** Queues one file: the remote URL and the local path, unique by the path within the unit. */
	public synchronized void insertDownloadContent(int studyUnitId, String downloadUrl, String savePath, boolean priority) {
		// The save path fills two slots of the template, in the order unit id, path, URL, path,
		// priority flag.
		exec(DatabaseDefine.INSERT_DOWNLOAD_CONTESTS, studyUnitId, q(savePath), q(downloadUrl), q(savePath), priority ? 1 : 0);
	}

	public synchronized void deleteDownloadContent(int downloadId) {
		exec(DatabaseDefine.DELETE_DOWNLOAD_CONTESTS, downloadId);
	}

	public synchronized void updateDownloadContentNoPriority() {
		exec(DatabaseDefine.UPDATE_DOWNLOAD_CONTENTS_SET_PRIORITY);
	}

	/** The queued files grouped by unit, priority units first. */
	public synchronized ArrayList<DatabaseData.DownloadContent> selectDownloadContent() {
		// The first query makes one DownloadContent per unit id from column 0, with its priority
		// from column 1, in query order.
		LinkedHashMap<Integer, DatabaseData.DownloadContent> contents = new LinkedHashMap<>();
		try (Cursor c = query(DatabaseDefine.SELECT_DOWNLOAD_CONTENTS_UNIT)) {
			while (c.moveToNext()) {
				contents.put(c.getInt(0), new DatabaseData.DownloadContent(c.getInt(0), c.getInt(1) == 1));
			}
		}
		try (Cursor c = query(DatabaseDefine.SELECT_DOWNLOAD_CONTENTS_UNIT_FILE)) {
			while (c.moveToNext()) {
				// File rows whose unit was not returned by the first query are dropped.
				DatabaseData.DownloadContent content = contents.get(c.getInt(0));
				if (content != null) {
					content.addStudyUnit(new DatabaseData.DownloadContent.UnitFile(c.getInt(1), c.getString(2), c.getString(3)));
				}
			}
		}
		return new ArrayList<>(contents.values());
	}

	/** Folders of the units still planned, and of the last finished one, as File.getPath() gives them. */
	public synchronized ArrayList<String> selectValidUnitPath() {
		try (Cursor c = query(DatabaseDefine.SELECT_VALID_UNIT)) {
			return unitPaths(c);
		}
	}

	/** Folders of the units finished more than 30 days ago and not planned since. */
	public synchronized ArrayList<String> selectStudyFinished30DaysUnitPath() {
		// A date and the cutoff are compared as their first ten characters of yyyy-MM-dd text,
		// which sorts as dates. A unit finished exactly 30 days ago is not less than the cutoff,
		// so it is left out. DISTINCT removes duplicates when several result rows match one unit.
		try (Cursor c = mDb.rawQuery("SELECT DISTINCT u.series_no, u.item_no, u.study_order FROM wye_befly_study_unit u"
				+ " JOIN sbm_study_result r ON u.product_no = r.product_no AND u.study_unit_code = r.study_unit_code"
				+ " WHERE r.study_status = ? AND SUBSTR(r.study_finish_dt, 1, 10) < SUBSTR(DATETIME('NOW', ?), 1, 10)"
				+ " AND NOT EXISTS (SELECT 1 FROM tb_studyplan p WHERE p.itemcode = u.product_no AND p.studyunitcode = u.study_unit_code"
				+ " AND p.studyplanymd >= SUBSTR(DATETIME('NOW', ?), 1, 10))", new String[] { "SFN", "-30 day", "-30 day" })) {
			return unitPaths(c);
		}
	}

	private static ArrayList<String> unitPaths(Cursor c) {
		ArrayList<String> list = new ArrayList<>();
		while (c.moveToNext()) {
			// Example: series 3, item 2, order 5 gives STUDY_CONTENT_PATH + "3/2/5"; the base path
			// must end with a separator for the parts to join.
			list.add(ServiceCommon.STUDY_CONTENT_PATH + c.getInt(0) + "/" + c.getInt(1) + "/" + c.getInt(2));
		}
		return list;
	}

	/** Adds bytes to today's traffic: all networks, or the paid (mobile) counter. False when it could not be stored. */
	public synchronized boolean addNetworkUsed(int bytes, boolean mobile) {
		// Today as yyyyMMdd, quoted, which together with the kind below picks the day's counter
		// row.
		String ymd = q(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
		String kind = q(mobile ? "mobile" : "all");
		try (Cursor c = query(DatabaseDefine.SELECT_SBM_NETWORK_USE_GET_USED, ymd, kind)) {
			if (c.moveToFirst()) {
				// Read-modify-write under this object's lock: new total = stored value + bytes.
				// This is int arithmetic, so a day's total above Integer.MAX_VALUE wraps to a
				// negative number.
				exec(DatabaseDefine.UPDATE_SBM_NETWORK_USE_SET_USE, c.getInt(0) + bytes, ymd, kind);
			} else {
				// The day's first traffic of this kind creates the row, tagged with the device id.
				exec(DatabaseDefine.INSERT_SBM_NETWORK_USE, q(ServiceCommon.DEVICE_ID), ymd, kind, bytes);
			}
			// True after either write. Any exception from the query, update or insert is logged
			// and gives false.
			return true;
		} catch (Exception e) {
			Log.e(TAG, "addNetworkUsed " + e);
			return false;
		}
	}

	public boolean addNetworkUsed(int bytes) {
		// Not synchronized itself, but the method it calls is; a plain byte count is recorded on
		// the mobile counter.
		return addNetworkUsed(bytes, true);
	}
}
