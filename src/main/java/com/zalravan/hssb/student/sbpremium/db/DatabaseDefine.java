/*
 * Holds the SQL text for a local SQLite store as public string constants: table definitions,
 * inserts, updates, deletes and joined selects over plan, result, answer-detail, download and
 * customer tables. Slots use java.util.Formatter syntax (%d, %s) and are filled left to right, so
 * each template's slot order is part of its contract. A shared flag runs through many tables: rows
 * with crud 'C' or 'R' are what the sync select and count templates return, and setting crud to ''
 * drops them from those results. The UNIQUE keys in the CREATE statements decide which rows the
 * INSERT OR REPLACE templates overwrite. Date filters compare the first ten characters of SQLite
 * DATETIME output, so stored dates must start in 'YYYY-MM-DD' form.
 */
package com.zalravan.hssb.student.sbpremium.db;

/**
 * A static holder with no state and no methods. A study_unit_code slot is written as bare %s with
 * no quotes around it, so the caller must pass the value already quoted as an SQL text literal.
 * The same holds for every other %s that lands in a value position without quotes.
 */
public class DatabaseDefine
{
	/**
	 * Counts sentence-detail rows flagged 'C' or 'R' that belong to any unit other than the one
	 * given by the four slots (customer, product, unit code, restudy count). For example, with
	 * flagged rows for two units where one matches the slots, the count is the other unit's rows
	 * only. The OR is wrapped in parentheses so that the AND NOT applies to both flag values.
	 */
	public static final String GET_CNT_SBM_STUDY_SENTANCE_DETAIL_NOT_UPLOAD = 
			"SELECT count(*) FROM sbm_study_sentence_detail WHERE (crud = 'C' OR crud = 'R') " + 
			" AND NOT(customer_no = %d AND product_no = %d AND study_unit_code = %s AND re_study_cnt = %d)";
	
	/**
	 * Counts result rows with study_status 'SFN' that are still flagged 'C' or 'R'. The query has
	 * no slots and no customer filter, so it counts across every customer stored on the device.
	 */
	public static final String GET_CNT_SBM_STUDY_RESULT_GET_FINISH_NOT_UPLOAD = 
			"SELECT count(*) FROM sbm_study_result WHERE study_status = 'SFN' " +
					" AND (crud = 'C' OR crud='R')";
	
	/**
	 * This and the next three templates each take one customer number. Together they clear that
	 * customer's sentence details, word details, results and plan rows.
	 */
	public static final String	DELETE_SBM_STUDY_SETENCE_DETAIL_WHERE_CUSTOMER_NO =
			"DELETE FROM sbm_study_sentence_detail WHERE customer_no = %d";
	
	public static final String DELETE_SBM_STUDY_WORD_DETAIL_WHERE_CUSTOMER_NO = 
			"DELETE FROM sbm_study_word_detail WHERE customer_no = %d";
	
	public static final String DELETE_SBM_STUDY_RESULT_WHERE_CUSTOMER_NO = 
			"DELETE FROM sbm_study_result WHERE customer_no = %d";
	
	/**
	 * tb_studyplan stores the customer number in mcode rather than customer_no, so this template
	 * filters on mcode while the others filter on customer_no.
	 */
	public static final String DELETE_TB_STUDY_PLAN_WHERE_CUSTOMER_NO = 
			"DELETE FROM tb_studyplan WHERE mcode = %d";
	
	/**
	 * Removes one warning row matched on every column of the table's UNIQUE key, so at most one
	 * row goes. book_check_status is an integer slot while study_unit_code must arrive already
	 * quoted.
	 */
	public static final String DELETE_SBM_STUDY_BOOK_WARNNING = 
			"DELETE FROM sbm_study_book_warning WHERE customer_no = %d AND product_no = %d AND study_unit_code = %s AND re_study_cnt = %d AND book_check_status = %d";
	
	/**
	 * INSERT OR REPLACE on the UNIQUE key (customer, product, unit, restudy count,
	 * book_check_status) keeps one row per status for a unit. Writing the same status twice
	 * replaces the earlier book_check_dt. crud is hard-coded to 'C', so every write marks the row
	 * for the sync selects.
	 */
	public static final String INSERT_SBM_STUDY_BOOK_WARNNING = 
			"INSERT OR REPLACE INTO sbm_study_book_warning "
			+ " (customer_no, product_no, study_unit_code, re_study_cnt, book_check_status, book_check_dt, crud) "
			+ " VALUES (%d, %d, %s, %d, %d, %s, 'C');";
	
	/**
	 * Clears the crud flag on the rows of one unit in the table named by the first slot. Once crud
	 * is '' those rows stop matching SELECT_TABLE_SYNC and the crud count queries. The second %s
	 * is spliced straight after crud='' and before WHERE, so it must be empty or begin with a
	 * comma followed by more assignments. For example, ", is_upload = 1" gives SET crud='',
	 * is_upload = 1.
	 */
	public static final String UPDATE_TABLE_CRUD_CLEAR = 
			"UPDATE %s SET crud='' %s WHERE customer_no = %d AND product_no = %d AND study_unit_code = %s AND re_study_cnt = %d";
	
	/**
	 * Returns every column of the rows flagged 'C' or 'R' in the named table. The table name is
	 * spliced in raw, so it must be a bare identifier.
	 */
	public static final String SELECT_TABLE_SYNC = 
			"SELECT * FROM %s WHERE crud = 'C' OR crud='R'";
	
	public static final String UPDATE_SBM_CUSTOMER_SET_IS_STUDY_GUIDE =
			"UPDATE sbm_customer SET is_studyguide = %d WHERE customer_no = %d";
	
	/**
	 * Both slots are %s. The second takes a prebuilt assignment list, and the customer number is
	 * spliced as text rather than formatted as an integer.
	 */
	public static final String UPDATE_TABLE_SYNC = "UPDATE %s SET %s WHERE customer_no = %s"; 
	
	/**
	 * WHERE-clause fragment naming the four columns that make up the unit key in the result and
	 * detail tables. It takes the same slot types and order as the full templates.
	 */
	public static final String COMMON_STR_CUSTOMER_NO_AND_STUDY_UNIT = "customer_no = %d AND product_no = %d AND study_unit_code = %s AND re_study_cnt = %d"; 
	/**
	 * Same fragment without customer_no, for tables keyed only by product, unit code and restudy
	 * count.
	 */
	public static final String COMMON_STR_STUDY_UNIT = "product_no = %d AND study_unit_code = %s AND re_study_cnt = %d";

	public static final String COMMON_STR_CUSTOMER_NO = "customer_no = %d";
	
	/**
	 * The flag condition on its own. It has no surrounding parentheses, so when it is combined
	 * with AND the caller must bracket it. Otherwise AND binds tighter than OR.
	 */
	public static final String COMMON_STR_CRUD = "crud = 'C' OR crud='R'";
	
	/**
	 * Lists every stored customer with the most recent last_login_dt first, so the first row is
	 * the latest login. Customers whose last_login_dt is NULL sort last under SQLite's DESC
	 * ordering.
	 */
	public static final String SELECT_LOGING_CUSTOMER = "SELECT customer_no, user_id, user_password, customer_name, last_login_dt, is_studyguide FROM sbm_customer order by last_login_dt DESC";

	/**
	 * Both slots take the same customer number. The inner query left-joins each of that customer's
	 * plan rows to its result, and IFNULL turns a missing result into an empty status and empty
	 * dates. A never-started plan row therefore passes study_status <> 'SFN' instead of being
	 * dropped as NULL. The join to wye_befly_study_unit drops plan rows with no unit row. The
	 * correlated MIN picks the earliest plan date for the same item, unit, customer and restudy
	 * count, and compares it with today's local date in 'YYYY-MM-DD' form. A unit therefore
	 * appears from its first scheduled day onward.
	 */
	public static final String SELECT_TODAY_STUDY_UNIT = 
			"\tSELECT itemcode,  series_no, series_name, item_no, study_order, studyunitcode,  " + 
					"\t\tstudy_status, restudycnt, studyplanymd, is_cdn_b_file, movie_cnt,  " + 
					"\t\tbook_check_dt, record_file_ymd, restudy_movie_cnt, is_cdn_audio_file, is_exam_zip ,real_book_no, series_contraction, is_end_of_book " + 
					"\tFROM   (SELECT p.studyplanymd,                                                  " + 
					"\t               p.itemcode,                                                      " + 
					"\t               p.studyunitcode,                                                 " + 
					"\t               p.restudycnt,                                                    " + 
					"\t               Ifnull(r.study_status, '') study_status,                         " + 
					"\t               p.studyplanymd,                                                  " + 
					"\t\t\t\t   ifnull(r.book_check_dt, '') book_check_dt,      "
				  + "\t\t\t\t\t\t\t\t\t   ifnull(r.record_file_ymd, '') record_file_ymd"
					+ "\t\t\t\t\t\t        FROM   tb_studyplan AS p                                                " + 
					"\t               LEFT JOIN sbm_study_result r                                     " + 
					"\t                      ON p.mcode = r.customer_no                                " + 
					"\t                         AND p.itemcode = r.product_no                          " + 
					"\t                         AND p.studyunitcode = r.study_unit_code                " + 
					"\t                         AND p.restudycnt = r.re_study_cnt                      " + 
					"\t        WHERE  p.mcode = %d) pl                                         " + 
					"\t\t\t       JOIN wye_befly_study_unit unit                                           " + 
					"\t         ON unit.product_no = pl.itemcode                                       " + 
					"\t            AND unit.study_unit_code = pl.studyunitcode                         " + 
					"\tWHERE  study_status <> 'SFN'                                                    " + 
					"\t       AND (SELECT Min(studyplanymd)                                            " + 
					"\t            FROM   tb_studyplan s_plan                                          " + 
					"\t            WHERE  pl.itemcode = s_plan.itemcode \t\t\t\t\t\t\t\t\t                   AND pl.studyunitcode = s_plan.studyunitcode \t\t\t\t\t\t                   AND s_plan.mcode = %d \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t   AND pl.restudycnt = s_plan.restudycnt) <= SUBSTR(       " + 
					"\t\t\t           Datetime('NOW', 'LOCALTIME'), 1, 10)                                 " + 
					"\tORDER BY studyplanymd, restudycnt, itemcode, study_order    " + 
					"\t\t\t\t\t\t\t\t";
	
	/**
	 * Same shape as the today query, but the horizon is seven days ahead and DATETIME('NOW', '+7
	 * day') has no 'LOCALTIME' modifier, so the cut-off is a UTC date. The correlated MIN matches
	 * item, customer and restudy count but not unit code, so it takes the earliest plan date of
	 * any unit in the same item. For example, if an item's first unit is planned three days ahead
	 * and another eight days ahead, both pass because their shared minimum is three days.
	 */
	public static final String SELECT_NEXT_STUDY_UNIT = 
				"  SELECT itemcode,  series_no, series_name, item_no, study_order, studyunitcode,  study_status, restudycnt, studyplanymd, is_cdn_b_file, movie_cnt,               \t"
				+ "book_check_dt, record_file_ymd, restudy_movie_cnt, is_cdn_audio_file, is_exam_zip ,real_book_no, series_contraction, is_end_of_book  FROM   (SELECT p.studyplanymd,                                                                 p.itemcode,                                                                     p.studyunitcode,                                                                p.restudycnt,                                                                   Ifnull(r.study_status, '') study_status,                                        p.studyplanymd,                                                  \t\t\t   ifnull(r.book_check_dt, '') book_check_dt,      \t\t\t\t\t   \t\t\t   ifnull(r.record_file_ymd, '') record_file_ymd\t\t\t\t\t           FROM   tb_studyplan AS p                                                               LEFT JOIN sbm_study_result r                                                           ON p.mcode = r.customer_no                                                         AND p.itemcode = r.product_no                                                   AND p.studyunitcode = r.study_unit_code                                         AND p.restudycnt = r.re_study_cnt                              WHERE  p.mcode = %d) pl                                         \t\t          JOIN wye_befly_study_unit unit                                                    ON unit.product_no = pl.itemcode                                                   AND unit.study_unit_code = pl.studyunitcode                         WHERE  study_status <> 'SFN'                                                           AND (SELECT Min(studyplanymd)                                                        FROM   tb_studyplan s_plan                                                      WHERE  pl.itemcode = s_plan.itemcode\t\t\t\t\t\t\t\t  \t                   AND s_plan.mcode = %d \t\t\t\t\t\t\t\t\t  \t\t\t\t\t  AND pl.restudycnt = s_plan.restudycnt) <= SUBSTR(\t\t\t         DATETIME('NOW', '+7 day'), 1, 10)                                         ORDER BY studyplanymd, restudycnt, itemcode, study_order                                   ";
	
	/**
	 * Slots are customer number then program_index. Beyond the today query, the inner query also
	 * carries exp_name and study_idx and filters on program_index, and results are ordered by
	 * study_idx and exp_name after the plan date. The correlated MIN here matches only itemcode
	 * and restudycnt, so the earliest date is taken over every tb_studyplan row of that item and
	 * restudy count, with any customer, unit or program index. The outer list also omits
	 * is_end_of_book.
	 */
	public static final String SELECT_EXP_STUDY_UNIT = 
			"\tSELECT itemcode,  series_no, series_name, item_no, study_order, studyunitcode,  " + 
					"\t\tstudy_status, restudycnt, studyplanymd, is_cdn_b_file, movie_cnt,  " + 
					"\t\tbook_check_dt, record_file_ymd, restudy_movie_cnt, is_cdn_audio_file, is_exam_zip ,real_book_no, series_contraction, exp_name, study_idx " + 
					"\tFROM   (SELECT p.studyplanymd,                                                  " + 
					"\t               p.itemcode,                                                      " + 
					"\t               p.studyunitcode,                                                 " + 
					"\t               p.restudycnt,                                                    " + 
					"\t               Ifnull(r.study_status, '') study_status,                         " + 
					"\t               p.studyplanymd,                                                  " + 
					"\t\t\t\t   ifnull(r.book_check_dt, '') book_check_dt,      "
				  + "\t\t\t\t\t\t\t\t\t   ifnull(r.record_file_ymd, '') record_file_ymd"
				  + ", p.exp_name, p.study_idx"
					+ "\t\t\t        FROM   tb_studyplan AS p                                                " + 
					"\t               LEFT JOIN sbm_study_result r                                     " + 
					"\t                      ON p.mcode = r.customer_no                                " + 
					"\t                         AND p.itemcode = r.product_no                          " + 
					"\t                         AND p.studyunitcode = r.study_unit_code                " + 
					"\t                         AND p.restudycnt = r.re_study_cnt                      " + 
					"\t        WHERE  p.mcode = %d and p.program_index = %d) pl                                         " + 
					"\t\t\t       JOIN wye_befly_study_unit unit                                           " + 
					"\t         ON unit.product_no = pl.itemcode                                       " + 
					"\t            AND unit.study_unit_code = pl.studyunitcode                         " + 
					"\tWHERE  study_status <> 'SFN'                                                    " + 
					"\t       AND (SELECT Min(studyplanymd)                                            " + 
					"\t            FROM   tb_studyplan s_plan                                          " + 
					"\t            WHERE  pl.itemcode = s_plan.itemcode " + 
					"\t\t\t\t\t\t\t\t\t\t\t\t\t   AND pl.restudycnt = s_plan.restudycnt) <= SUBSTR(       " + 
					"\t\t\t           Datetime('NOW', 'LOCALTIME'), 1, 10)                                 " + 
					"ORDER BY studyplanymd, study_idx, exp_name, restudycnt, itemcode, study_order";
   
	/**
	 * Both slots take the same customer number. The inner query keeps that customer's 'SFN'
	 * results, groups them by study_finish_dt, and keeps the group whose timestamp equals the
	 * customer's latest study_finish_dt across all statuses. If the latest timestamp belongs to a
	 * result that is not 'SFN', no group matches and the query returns nothing. Results sharing
	 * that exact timestamp collapse into one group, so at most one unit row comes back.
	 */
	public static final String SELECT_RECENT_NO_REVIEW_UNIT =		
		    " \tSELECT review.product_no,                                                review.study_unit_code,                                            unit.study_order,                                                  review.re_study_cnt,                                               unit.series_no,                                                    unit.series_name,"
			+ "                                                  unit.item_no book_no,                                              unit.is_cdn_b_file,                                                unit.movie_cnt,                                        \t         review.record_file_ymd,                                             unit.restudy_movie_cnt,                                             unit.real_book_no\t                                          FROM   wye_befly_study_unit unit,                                         (SELECT product_no,                                                        study_unit_code,                                                   re_study_cnt,                                                      record_file_ymd,                                                   study_finish_dt                                             FROM   sbm_study_result                                            WHERE  customer_no = %d                                                   AND study_status = 'SFN'                                    GROUP  BY study_finish_dt                                          HAVING study_finish_dt = (SELECT MAX(study_finish_dt)                                        FROM   sbm_study_result\t\t \t\t\t\t\t\t\t\t\tWHERE customer_no=%d)) review\t  WHERE  unit.product_no = review.product_no                                AND unit.study_unit_code = review.study_unit_code;         ";
    
 	/**
 	 * Returns the customer's results whose study_finish_dt falls after the date thirty days ago
 	 * (UTC), newest first. Each is joined to its unit row, and only units with is_cdn_audio_file =
 	 * 1 are kept. The left join to sbm_study_result_review matches on all four key columns, so a
 	 * result with no review row still appears, with NULL in the review timing columns. Results
 	 * with a NULL study_finish_dt fail the date comparison and are left out. No study_status
 	 * filter is applied.
 	 */
 	public static final String SELECT_REVEIW_STUDY_AUDIO =	 		
 			"SELECT \t\t\t\t\t\t\t\t\t\t\t\t\t\t \tA.product_no, A.study_unit_code, \twye_befly_study_unit.study_order, \t\t\t\t\t\t\twye_befly_study_unit.series_no,\twye_befly_study_unit.series_name,\twye_befly_study_unit.item_no, \t\t\t\t\t\t\t\tA.audio_play_time, \t\t\t\t\t\t\t\tA.review_time, \t\t\t\t\t\t\t\tA.use_time, \t\t\t\t\t\t\t\tA.use_cnt, \t\t\t\t\t\t\t\tA.re_study_cnt, \t\t\t\t\t\t\t\twye_befly_study_unit.book_constitution_start, \t\t    \t\twye_befly_study_unit.book_constitution_last, \t\t\t\t\twye_befly_study_unit.real_book_no, \t\t\t\t\t\t\t\twye_befly_study_unit.is_exam_zip \t\t\t\t\t\t\tFROM \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t( \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tSELECT \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tsbm_study_result.product_no,\t\tsbm_study_result.study_unit_code,\t\tsbm_study_result.study_finish_dt,\t\tsbm_study_result_review.audio_play_time, \t\tsbm_study_result_review.review_time, \t\tsbm_study_result_review.use_time, \t\tsbm_study_result_review.use_cnt,  \t\t\t\t\t\t\tsbm_study_result.re_study_cnt  \t\t\t\t\t\tFROM \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tsbm_study_result \t\tLEFT OUTER JOIN\t\t\t\t\t\tsbm_study_result_review\t\t\t\tON\t\t\tsbm_study_result.product_no = sbm_study_result_review.product_no \tAND \t\t\tsbm_study_result.study_unit_code = sbm_study_result_review.study_unit_code \t\t\tAND\t\t\t\t\tsbm_study_result.re_study_cnt = sbm_study_result_review.re_study_cnt\t\t\t\tAND \t\t\t\tsbm_study_result.customer_no = sbm_study_result_review.customer_no\t\t\t\t\t\t\tWHERE \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tSUBSTR(study_finish_dt,1,10) > SUBSTR(DATETIME('NOW', '-30 day'), 1 , 10)\tAND \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tsbm_study_result.customer_no = %d ) AS A, wye_befly_study_unit \t\t\t\t\t\t\t\t\tWHERE \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tA.product_no = wye_befly_study_unit.product_no \t\t\t\tAND \tA.study_unit_code = wye_befly_study_unit.study_unit_code AND \twye_befly_study_unit.is_cdn_audio_file = 1 \t\t\t\t\tORDER BY \tA.study_finish_dt desc ";
	
 	/**
 	 * Same thirty-day window and newest-first order as the audio variant, but it reads only
 	 * sbm_study_result, so no review timings are returned, and it keeps units with is_cdn_b_file =
 	 * 1. The single slot is the customer number.
 	 */
 	public static final String SELECT_REVEIW_CDN_AUDIO = 
 			"SELECT \t\t\t\t\t\t\t\t\t\t\t\t\t\t \tA.product_no, A.study_unit_code, \twye_befly_study_unit.study_order, \t\t\t\t\t\t\twye_befly_study_unit.series_no,\twye_befly_study_unit.series_name,\twye_befly_study_unit.item_no,\twye_befly_study_unit.book_constitution_start,\twye_befly_study_unit.book_constitution_last,\twye_befly_study_unit.real_book_no \t\t\t\t\t\t\tFROM \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t( \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tSELECT \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tproduct_no,study_unit_code,study_finish_dt \t\t\t\t\t\tFROM \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tsbm_study_result \t\t\t\t\t\t\t\t\t\t\tWHERE \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tSUBSTR(study_finish_dt,1,10) > SUBSTR(DATETIME('NOW', '-30 day'), 1 , 10)\tAND \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tcustomer_no = %d ) AS A, wye_befly_study_unit \t\t\t\t\t\t\t\t\tWHERE \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tA.product_no = wye_befly_study_unit.product_no \t\t\t\tAND \tA.study_unit_code = wye_befly_study_unit.study_unit_code AND  \t\twye_befly_study_unit.is_cdn_b_file = 1\t\t\t\t\t\tORDER BY \tA.study_finish_dt desc ";
 	
	/**
	 * Page rows for one book position, ordered by page_order. All three slots are integers,
	 * matching the INTEGER columns of sbm_page.
	 */
	public static final String SELECT_PAGE_STUDY_UNIT = "SELECT type, page_order, page_no, is_used, text FROM sbm_page WHERE series_no = %d and real_book_no = %d and study_order = %d order by page_order;";

	/**
	 * Returns the skip entries for one unit in pop_quiz_order. An empty result means the unit has
	 * no rows in popquiz_skip.
	 */
	public static final String SELECT_POPQUIZ_SKIP_STUDY_UNIT = "SELECT pop_quiz_order, pop_quiz_type FROM popquiz_skip WHERE product_no = %d and study_unit_code = %s order by pop_quiz_order;";
	
	/**
	 * INSERT OR REPLACE keyed on the exam table's UNIQUE columns, which include question_no and
	 * question_order. A second answer to the same question at the same study_order replaces the
	 * first. Thirteen slots follow the column list in order. The last four are %s, so
	 * last_update_dt and the question values must arrive quoted.
	 */
	public static final String INSERT_SBM_STUDY_EXAM_DETAIL = "INSERT OR REPLACE INTO sbm_study_exam_detail" + "(customer_no, product_no, " + "study_unit_code, re_study_cnt, " + "study_kind, study_order, tag_type, is_correct, "
			+ "is_upload, last_update_dt, question_order, question_no, customer_answer) values(" + "%d, %d, %s, %d, %d, %d, %d, %d, %d, %s, %s, %s, %s)";
			
			
	  /**
	   * Same as the template above plus a fourteenth slot for crud. The caller supplies the flag
	   * as a quoted literal instead of leaving the column NULL.
	   */
	  public static final String INSERT_SBM_STUDY_EXAM_CRUD_DETAIL = "INSERT OR REPLACE INTO sbm_study_exam_detail" + "(customer_no, product_no, " + "study_unit_code, re_study_cnt, " + "study_kind, study_order, tag_type, is_correct, "
	  + "is_upload, last_update_dt, question_order, question_no, customer_answer, crud) values(" + "%d, %d, %s, %d, %d, %d, %d, %d, %d, %s, %s, %s, %s, %s)";

	/**
	 * Sets is_upload and last_update_dt and forces crud back to 'C', so the row is returned again
	 * by the sync selects. The key columns use %s, so the caller passes them preformatted, with
	 * study_unit_code quoted. study_kind alone is %d.
	 */
	public static final String UPDATE_SBM_STUDY_EXAM_DETAIL_SET_IS_UPLOAD = "UPDATE sbm_study_exam_detail SET is_upload = %d, last_update_dt = %s, crud = 'C' WHERE customer_no = %s AND product_no = %s AND study_unit_code = %s AND re_study_cnt = %s AND study_kind = %d AND study_order = %s AND question_no = %s AND question_order = %s";

	/**
	 * Ten slots for nine placeholders plus the fixed 'C'. Most key columns are %s while study_kind
	 * and is_upload are %d. The replace is keyed on customer, product, unit, restudy count,
	 * study_kind and study_order, so tag name and time are overwritten per study_order.
	 */
	public static final String INSERT_SBM_STUDY_RECORD_DETAIL_ = "INSERT OR REPLACE INTO sbm_study_record_detail" + "(customer_no, product_no, " + "study_unit_code, re_study_cnt, " + "study_kind, study_order, "
			+ "start_tag_name, start_tag_time, is_upload, crud) values(" + "%s, %s, %s, %s, %d, %s, %s, %s, %d, 'C')";
	
	/**
	 * UNIQUE(study_unit_id, filename) makes a repeated file replace its row. Because download_id
	 * is AUTOINCREMENT, a replaced row comes back under a new, higher download_id.
	 */
	public static final String INSERT_DOWNLOAD_CONTESTS = "INSERT OR REPLACE INTO download_content (study_unit_id, filename, download_url, save_path, priority) "+
			" VALUES (%d, %s, %s, %s, %d);";
	
	/**
	 * Removes a single download row by its generated id, which is the only way the templates
	 * address one download row.
	 */
	public static final String DELETE_DOWNLOAD_CONTESTS = "DELETE FROM download_content WHERE download_id = %d;";
	
	/**
	 * Resets priority on every download row, with no WHERE clause.
	 */
	public static final String UPDATE_DOWNLOAD_CONTENTS_SET_PRIORITY = "UPDATE download_content SET priority=0";
	
	/**
	 * One row per study unit, with higher priority first. Because study_unit_id is grouped and
	 * priority is a bare column, SQLite takes priority from one of the group's rows, so units
	 * whose files carry different priorities report just one of them.
	 */
	public static final String SELECT_DOWNLOAD_CONTENTS_UNIT = "SELECT study_unit_id, priority FROM download_content GROUP BY study_unit_id order by priority desc ";

	/**
	 * Every queued download with its id, URL and target path. It has no filter or ordering, so
	 * rows come back in SQLite's storage order.
	 */
	public static final String SELECT_DOWNLOAD_CONTENTS_UNIT_FILE = "SELECT study_unit_id, download_id, download_url, save_path FROM download_content";

	
	/**
	 * Slots: customer for the plan branch, then the same customer twice for the finished branch.
	 * The first branch takes the customer's plan rows dated up to fourteen days ahead (UTC), drops
	 * 'SFN' results, and sets is_download_prority to 1 when the plan date is on or before today's
	 * local date, otherwise 0. The second branch adds the customer's most recently finished unit
	 * with a constant 1. UNION removes exact duplicates only, so a unit present in both branches
	 * with a 0 flag appears twice.
	 */
	public static final String SELECT_DOWNLOAD_STUDY_UNIT = " SELECT itemcode, series_no, item_no, real_book_no, study_order, studyunitcode,                       " + 
			"\t  dictation_cnt, is_cdn_b_file, debate_cnt, movie_cnt, is_download_prority, restudy_movie_cnt, is_cdn_audio_file, is_exam_zip FROM   (SELECT *                                                                                    FROM  (SELECT p.studyplanymd,                                                                             p.itemcode,                                                                                 p.studyunitcode,                                                                            p.restudycnt,                                                                               Ifnull(r.study_status, '') study_status,                              " + 
			"\t\t\t\t\t case WHEN p.studyplanymd <= SUBSTR(DATETIME('NOW', 'LOCALTIME'), 1 , 10) " + 
			"\t\t\t\t\t \t   THEN 1                                                             " + 
			"\t\t\t\t\t \t   ELSE 0                                                             " + 
			"\t\t\t\t\tEND is_download_prority                                                                  FROM   tb_studyplan AS p                                                                           LEFT JOIN sbm_study_result r                                                                       ON p.mcode = r.customer_no                                                                     AND p.itemcode = r.product_no                                                               AND p.studyunitcode = r.study_unit_code                                                     AND p.restudycnt = r.re_study_cnt                           " + 
			"\t\t\t\tWHERE  p.studyplanymd <= SUBSTR(DATETIME('NOW', '+14 day'), 1 , 10)                                 AND p.mcode = %d)                                                             WHERE  study_status <> 'SFN') pl,                                                           wye_befly_study_unit unit                                                            WHERE  pl.itemcode = unit.product_no                                                               AND pl.studyunitcode = unit.study_unit_code                                          UNION                                                                                       SELECT review.product_no itemcode, unit.series_no series_no, unit.item_no item_no, real_book_no,         unit.study_order,  review.study_unit_code studyunitcode, dictation_cnt, \t\t\t\t\t  is_cdn_b_file, debate_cnt, movie_cnt, 1 , restudy_movie_cnt, is_cdn_audio_file, is_exam_zip \t\t\t\t\t\t\t     FROM wye_befly_study_unit unit,                                                           (SELECT product_no,                                                                                       study_unit_code,                                                                            re_study_cnt,                                                                               record_file_ymd,                                                                            study_finish_dt                                                                      FROM   sbm_study_result                                                                     WHERE  customer_no = %d                                                                            AND study_status = 'SFN'                                                             GROUP  BY study_finish_dt                                                                   HAVING study_finish_dt = (SELECT MAX(study_finish_dt)                                                                 FROM   sbm_study_result WHERE customer_no = %d )) review                           WHERE  unit.product_no = review.product_no                                                        AND unit.study_unit_code = review.study_unit_code \t\t                              ";

	/**
	 * Same as SELECT_DOWNLOAD_STUDY_UNIT with one extra slot: the plan branch is limited to
	 * pl.itemcode equal to the second slot. Slot order is customer, item code, customer, customer.
	 * The finished-unit branch is not limited by item code.
	 */
	public static final String SELECT_DOWNLOAD_EXP_STUDY_UNIT = " SELECT itemcode, series_no, item_no, real_book_no, study_order, studyunitcode,                       " + 
			"\t  dictation_cnt, is_cdn_b_file, debate_cnt, movie_cnt, is_download_prority, restudy_movie_cnt, is_cdn_audio_file, is_exam_zip FROM   (SELECT *                                                                                    FROM  (SELECT p.studyplanymd,                                                                             p.itemcode,                                                                                 p.studyunitcode,                                                                            p.restudycnt,                                                                               Ifnull(r.study_status, '') study_status,                              " + 
			"\t\t\t\t\t case WHEN p.studyplanymd <= SUBSTR(DATETIME('NOW', 'LOCALTIME'), 1 , 10) " + 
			"\t\t\t\t\t \t   THEN 1                                                             " + 
			"\t\t\t\t\t \t   ELSE 0                                                             " + 
			"\t\t\t\t\tEND is_download_prority                                                                  FROM   tb_studyplan AS p                                                                           LEFT JOIN sbm_study_result r                                                                       ON p.mcode = r.customer_no                                                                     AND p.itemcode = r.product_no                                                               AND p.studyunitcode = r.study_unit_code                                                     AND p.restudycnt = r.re_study_cnt                           " + 
			"\t\t\t\tWHERE  p.studyplanymd <= SUBSTR(DATETIME('NOW', '+14 day'), 1 , 10)                                 AND p.mcode = %d)                                                             WHERE  study_status <> 'SFN') pl,                                                           wye_befly_study_unit unit                                                            WHERE  pl.itemcode = unit.product_no                                                               AND pl.studyunitcode = unit.study_unit_code                                                 AND pl.itemcode = %d\t\t\t\t\t\t                                          UNION                                                                                       SELECT review.product_no itemcode, unit.series_no series_no, unit.item_no item_no, real_book_no,         unit.study_order,  review.study_unit_code studyunitcode, dictation_cnt, \t\t\t\t\t  is_cdn_b_file, debate_cnt, movie_cnt, 1 , restudy_movie_cnt, is_cdn_audio_file, is_exam_zip \t\t\t\t\t\t\t     FROM wye_befly_study_unit unit,                                                           (SELECT product_no,                                                                                       study_unit_code,                                                                            re_study_cnt,                                                                               record_file_ymd,                                                                            study_finish_dt                                                                      FROM   sbm_study_result                                                                     WHERE  customer_no = %d                                                                            AND study_status = 'SFN'                                                             GROUP  BY study_finish_dt                                                                   HAVING study_finish_dt = (SELECT MAX(study_finish_dt)                                                                 FROM   sbm_study_result WHERE customer_no = %d )) review                           WHERE  unit.product_no = review.product_no                                                        AND unit.study_unit_code = review.study_unit_code \t\t                              ";

	
	/**
	 * Reads last_sync_dt from sync_info. Since INSERT_SYNC_INFO always writes row number 1, this
	 * normally returns one row or none.
	 */
	public static final String SELECT_SYNC_INFO_GET_LAST_DT =
		 "SELECT last_sync_dt FROM sync_info";

	/**
	 * An aggregate without GROUP BY always returns exactly one row, and IFNULL turns the NULL from
	 * an empty table into ''. The caller therefore gets '' rather than no row when the named table
	 * is empty.
	 */
	public static final String SELECT_LAST_UPDATE_DT = "SELECT IFNULL(MAX(last_update_dt), '') FROM %s";

	/**
	 * Like SELECT_LAST_UPDATE_DT, limited to one customer's 'SFN' results. It also yields '' when
	 * that customer has none.
	 */
	public static final String SELECT_LAST_UPDATE_DT_FOR_STUDY_RESULT = "SELECT IFNULL(MAX(last_update_dt), '') FROM sbm_study_result WHERE study_status = 'SFN' AND customer_no = %d";

	public static final String SELECT_LAST_UPDATE_DT_WHERE = "SELECT IFNULL(MAX(last_update_dt), '') FROM %s WHERE customer_no = %d";

	/**
	 * Has no WHERE clause, so every plan row of every customer gets the same date. The integer
	 * slot is wrapped in quotes, so the value is stored as text, for example 20 becomes '20'.
	 */
	public static final String UPDATE_TB_STDUY_PLAN_SET_STUDYPLANYMD_NOW = "UPDATE tb_studyplan SET studyplanymd = '%d'";

	/**
	 * Deletes the customer's plan rows dated on or after the date thirty days ago (UTC), which
	 * covers recent and future plans.
	 */
	public static final String DELETE_RECENT_STUDY_PLAN_BEFORE_30_DAY = "DELETE FROM tb_studyplan WHERE studyplanymd >= SUBSTR(DATETIME('NOW', '-30 day'), 1 , 10) AND mcode = %d";

	/**
	 * Deletes the customer's plan rows dated before the date 180 days ago. With the template
	 * above, a plan 40 days old survives both, while one 10 days old or 200 days old is removed by
	 * one of them.
	 */
	public static final String DELETE_OLD_STUDY_PLAN_BEFORE_180_DAY = "DELETE FROM tb_studyplan WHERE studyplanymd < SUBSTR(DATETIME('NOW', '-180 day'), 1 , 10) AND mcode = %d";

	/**
	 * Trims the log for all customers at once. Only the first ten characters of log_time are
	 * compared, so log_time must begin with a 'YYYY-MM-DD' date for the cut-off to hold.
	 */
	public static final String DELETE_STUDY_LOG_BEFORE_30_DAY = "DELETE FROM sbm_study_log WHERE SUBSTR(log_time, 1, 10) < SUBSTR(DATETIME('NOW', '-30 day'), 1 , 10)";

	/**
	 * Always writes row number 1 into the UNIQUE no column. Each call therefore replaces the
	 * single sync row instead of adding one. The %s takes an already quoted timestamp.
	 */
	public static final String INSERT_SYNC_INFO = "INSERT OR REPLACE INTO sync_info VALUES (1, %s)";

	/**
	 * First half of the weekly calendar select. The CASE maps weekday 1 to 7 onto SUN to SAT and
	 * appends the day of month from strftime, so each row gets a display label such as 'MON'
	 * followed by the day.
	 */
	public static final String SELECT_WEEK_CALENDAR_UNIT = "SELECT CALENDARYMD, DIS_WD,WEEKDAY,COUNT(STUDY_UNIT_CODE),WEEK_STUDY_CNT from (" 
														+ "SELECT C.CALENDARYMD,  CASE C.WEEKDAY WHEN 1 THEN 'SUN'  WHEN 2 THEN 'MON' WHEN 3 THEN 'TUE' WHEN 4 THEN 'WED' WHEN 5 THEN 'THU' WHEN 6 THEN 'FRI' WHEN 7 THEN 'SAT' END || strftime(' %d',C.CALENDARYMD) AS DIS_WD,  WEEKDAY,";

	
	/**
	 * Second half of the weekly calendar select. Slots in order: range start and end as quoted
	 * text, plan mcode, customer number for SR, mcode for CC, then the range start and end again.
	 * SR merges finish dates of 'SFN' results with plan dates whose result finished earlier, so
	 * early work also shows on its planned day. The inner GROUP BY leaves one row per date and
	 * unit, and the outer COUNT skips NULL unit codes, so a date with two units gives 2 and an
	 * empty date gives 0.
	 */
	public static final String SELECT_WEEK_CALENDAR_UNIT_POSTFIX = " SR.STUDY_UNIT_CODE AS STUDY_UNIT_CODE,  (     SELECT COUNT(studyplanymd)       FROM tb_studyplan      WHERE studyplanymd BETWEEN '%s' AND '%s'        AND studyplanymd = C.CALENDARYMD        AND mcode = %d      GROUP BY studyplanymd  )  AS WEEK_STUDY_CNT  FROM sbm_calendar C" + 
															"  LEFT JOIN (     SELECT SUBSTR(STUDY_FINISH_DT, 1, 10) as event_date, STUDY_UNIT_CODE, PRODUCT_NO, CUSTOMER_NO     FROM sbm_STUDY_RESULT     WHERE STUDY_STATUS = 'SFN'     UNION     SELECT P.studyplanymd as event_date, R.STUDY_UNIT_CODE, R.PRODUCT_NO, R.CUSTOMER_NO     FROM tb_studyplan P     JOIN sbm_STUDY_RESULT R ON P.mcode = R.CUSTOMER_NO AND P.itemcode = R.PRODUCT_NO AND P.studyunitcode = R.STUDY_UNIT_CODE AND P.restudycnt = R.RE_STUDY_CNT     WHERE R.STUDY_STATUS = 'SFN' AND SUBSTR(R.STUDY_FINISH_DT, 1, 10) < P.studyplanymd  ) SR ON C.CALENDARYMD = SR.event_date AND SR.CUSTOMER_NO = %d" + 
															"  LEFT JOIN tb_studyplan CC ON CC.mcode = %d  WHERE C.CALENDARYMD BETWEEN '%s' AND '%s'  GROUP BY WEEKDAY, C.calendarymd, SR.PRODUCT_NO, SR.STUDY_UNIT_CODE order by calendarymd asc) group by CALENDARYMD";


	/**
	 * Returns book_start_dt for one unit's result row. No row comes back if the unit has not been
	 * inserted yet.
	 */
	public static final String SELECT_SBM_STUDY_RESULT_GET_AUDIO_STUDY_TIME = "SELECT book_start_dt FROM sbm_study_result WHERE customer_no = %d AND product_no = %d AND study_unit_code = %s AND re_study_cnt = %d";

	/**
	 * Distinct series, item and order numbers of every 'SFN' result across all customers, ordered
	 * by finish time.
	 */
	public static final String SELECT_SBM_STUDY_RESULT_GET_STUDY_FINISH = "SELECT DISTINCT u.series_no, u.item_no, u.study_order FROM  wye_befly_study_unit u , sbm_study_result  r  WHERE u.product_no = r.product_no AND u.study_unit_code = r.study_unit_code AND r.study_status = 'SFN' ORDER BY study_finish_dt";

	/**
	 * Thirteen slots in column order. crud arrives through %s, so the caller supplies it quoted.
	 * The replace is keyed on customer, product, unit, restudy count, study_kind and study_order,
	 * so re-answering the same study_order overwrites correctness and answers.
	 */
	public static final String INSERT_SBM_STUDY_SETENCE_DETAIL = "INSERT OR REPLACE INTO sbm_study_sentence_detail(customer_no, product_no, study_unit_code, re_study_cnt, study_kind, study_order, is_correct, correct_answer, customer_answer, is_upload, sentence_question_no, last_update_dt, crud) values(%d, %d, %s, %d, %d, %d, %d, %s, %s, %d, %d, %s, %s)";
	
	/**
	 * Like the exam variant, it restores crud to 'C' while updating is_upload and last_update_dt.
	 * It matches on study_kind and study_order but not on a question number, which this table does
	 * not key on.
	 */
	public static final String UPDATE_SBM_STUDY_SENTENCE_DETAIL_SET_IS_UPLOAD = "UPDATE sbm_study_sentence_detail SET is_upload = %d, last_update_dt = %s, crud = 'C' WHERE customer_no = %s AND product_no = %s AND study_unit_code = %s AND re_study_cnt = %s AND study_kind = %d AND study_order = %s";
	
	/**
	 * Returns the is_correct values of the study_kind 1 word rows for one unit. The caller
	 * receives one row per stored answer, not a total.
	 */
	public static final String SELECT_SBM_STUDY_WORD_DETAIL_GET_IS_CORRECT = "SELECT is_correct FROM sbm_study_word_detail WHERE customer_no = %d AND product_no = %d AND study_unit_code = %s AND re_study_cnt = %d AND study_kind = 1";
	
	/**
	 * Twelve slots. last_update_dt comes before word_question_no in both the column list and the
	 * slots, unlike the sentence template, so the two cannot share an argument order.
	 */
	public static final String INSERT_SBM_STUDY_WORD_DETAIL = "INSERT OR REPLACE INTO sbm_study_word_detail(customer_no, product_no, study_unit_code, re_study_cnt,  study_kind, study_order, is_correct, correct_answer, customer_answer, last_update_dt, word_question_no, crud) values(%d, %d, %s, %d, %d, %d, %d, %s, %s, %s, %d, %s)";
	
	/**
	 * Deletes every word-detail row for all customers, with no WHERE clause.
	 */
	public static final String DELETE_SBM_STUDY_WORD_DETAIL = "DELETE FROM sbm_study_word_detail";
	
	/**
	 * Deletes all results of an item once its number of 'SFN' results equals its number of plan
	 * rows. For example, item 7 with three plan rows and three 'SFN' results loses all its result
	 * rows, while two 'SFN' results out of three keeps them. The counts ignore customer, so rows
	 * of all customers on the device are pooled.
	 */
	public static final String DELETE_COMPLETED_STUDY_RESULT = 
			"DELETE FROM sbm_study_result WHERE product_no IN ("
			+ "SELECT b.product_no FROM "
			+ "      (SELECT itemcode, count(*) AS item_cnt FROM tb_studyplan GROUP BY itemcode) a "
			+ "     ,(SELECT product_no , count(*) AS item_cnt FROM sbm_study_result WHERE study_status = 'SFN' GROUP BY product_no) b "
			+ "     WHERE a.itemcode = b.product_no AND a.item_cnt = b.item_cnt)";
	
	/**
	 * Deletes sentence details whose product no longer has any result row. It runs after
	 * DELETE_COMPLETED_STUDY_RESULT to follow that purge. Under SQL NOT IN rules, a NULL
	 * product_no in sbm_study_result makes the condition unknown for every row, and then nothing
	 * is deleted.
	 */
	public static final String DELETE_COMPLETED_SP_RESULT = 
			"DELETE FROM sbm_study_sentence_detail WHERE product_no NOT IN ("
			+ "SELECT product_no FROM sbm_study_result)";
	
	/**
	 * The same orphan purge for word details, with the same dependence on the result table having
	 * been trimmed first.
	 */
	public static final String DELETE_COMPLETED_WP_RESULT = 
			"DELETE FROM sbm_study_word_detail WHERE product_no NOT IN ("
			+ "SELECT product_no FROM sbm_study_result)";
	
	/**
	 * The same orphan purge for sbm_study_pa_sentence_detail.
	 */
	public static final String DELETE_COMPLETED_VIP_RESULT = 
			"DELETE FROM sbm_study_pa_sentence_detail WHERE product_no NOT IN ("
			+ "SELECT product_no FROM sbm_study_result)";
	
	/**
	 * For one customer, returns each product with its highest unit study_order. Because the select
	 * uses MAX, SQLite takes the bare re_study_cnt column from the row that supplied the maximum,
	 * so the restudy count belongs to that furthest unit.
	 */
	public static final String SELECT_STUDY_RESULT_MAX_STUDY_UNIT_NO = 
			" SELECT  s_result.product_no                                                               , MAX(s_unit.study_order), s_result.re_study_cnt\t\t\t\t\t\t\t\t      FROM sbm_study_result s_result                                                       \tJOIN wye_befly_study_unit s_unit ON s_unit.product_no = s_result.product_no             \tAND s_unit.study_unit_code = s_result.study_unit_code                       \t\t\tAND s_result.customer_no = %d\t\t\t\t\t\t\t\t\t\t\t\t   GROUP BY s_unit.product_no                                                        ";
	

	/**
	 * Lists series, book and order for every unit referenced by any plan row, plus the unit of the
	 * most recent 'SFN' result. It has no customer filter and no slots. UNION removes duplicates
	 * before the final sort by series, book and order. The latest-result branch has the same shape
	 * as SELECT_RECENT_NO_REVIEW_UNIT, so it adds nothing when the newest result is not 'SFN'.
	 */
	public static final String SELECT_VALID_UNIT = "   SELECT series_no,\t\t\t\t\t\t\t\t\t\t\t\t\t\t            book_no,                                                                     study_order                                                           FROM   (SELECT u.series_no series_no,                                                       u.item_no   book_no,                                                         u.study_order                                                         FROM   wye_befly_study_unit u,                                                      tb_studyplan p                                                        WHERE  p.itemcode = u.product_no                                                    AND p.studyunitcode = u.study_unit_code                               UNION                                                                        SELECT unit.series_no series_no,                                                    unit.item_no   book_no,                                                      unit.study_order                                                      FROM   wye_befly_study_unit unit,                                                   (SELECT product_no,                                                                  study_unit_code                                                       FROM   sbm_study_result                                                      WHERE  study_status = 'SFN'                                                  GROUP  BY study_finish_dt                                                    HAVING study_finish_dt = (SELECT Max(study_finish_dt)                                                  FROM   sbm_study_result)) review           WHERE  unit.product_no = review.product_no                                          AND unit.study_unit_code = review.study_unit_code) e          ORDER  BY series_no,                                                                   book_no,                                                                     study_order                                                      ";
			
			
	/**
	 * This and the following six templates read one column of a unit by its product and quoted
	 * unit code. Each returns no row when the unit is absent, so the caller must handle an empty
	 * cursor.
	 */
	public static final String GET_STUDY_UNIT_IS_CDN = "SELECT is_cdn_b_file FROM wye_befly_study_unit WHERE product_no = %d AND study_unit_code = %s";

	public static final String GET_STUDY_UNIT_IS_CDN_MOVIE = "SELECT restudy_movie_cnt FROM wye_befly_study_unit WHERE product_no = %d AND study_unit_code = %s";

	public static final String GET_STUDY_UNIT_IS_CDN_AUDIO = "SELECT is_cdn_audio_file FROM wye_befly_study_unit WHERE product_no = %d AND study_unit_code = %s";

	public static final String GET_STUDY_UNIT_IS_CDN_ZIP = "SELECT is_exam_zip FROM wye_befly_study_unit WHERE product_no = %d AND study_unit_code = %s";

	public static final String GET_CNT_STUDY_UNIT_DEBASE = "SELECT debate_cnt FROM wye_befly_study_unit WHERE product_no = %d AND study_unit_code = %s";

	public static final String GET_CNT_STUDY_UNIT_DICTAION = "SELECT dictation_cnt FROM wye_befly_study_unit WHERE product_no = %d AND study_unit_code = %s";

	public static final String GET_CNT_STUDY_UNIT_MOVIE = "SELECT movie_cnt FROM wye_befly_study_unit WHERE product_no = %d AND study_unit_code = %s";

	/**
	 * Keyed on customer, product, unit and restudy count, so one row of timings is kept per unit
	 * attempt. Every value after the unit code is an integer slot.
	 */
	public static final String INSERT_SBM_STUDY_RESULT_REVIEW = "INSERT OR REPLACE INTO sbm_study_result_review  (customer_no, product_no, study_unit_code, re_study_cnt, \taudio_play_time, review_time, use_time, use_cnt) VALUES (%d, %d, %s, %d, %d, %d, %d, %d);";
	public static final String SELECT_SBM_CUSTOMER_GET_CNT = "SELECT count(*) FROM sbm_customer";
	/**
	 * Generic full-table read. The table name is spliced in raw.
	 */
	public static final String COMMON_TABLE_SELECT = "SELECT * FROM %s";

	/**
	 * Generic update with no WHERE clause. It applies the assignment list in the second slot to
	 * every row of the named table.
	 */
	public static final String COMMON_TABLE_UPDATE = "UPDATE %s SET %s";

	/**
	 * Same filter as the sentence count at the top of the class, applied to word details. It
	 * excludes the unit given by the four slots.
	 */
	public static final String SELECT_SBM_STUDY_WORD_DETAIL_GET_CNT_WHERE_IS_UPLOAD = "SELECT count(*) FROM sbm_study_word_detail WHERE (crud = 'C' OR crud = 'R') " + " AND NOT(customer_no = %d AND product_no = %d AND study_unit_code = %s AND re_study_cnt = %d)";

	/**
	 * Deletes result rows whose study_status is NULL or an empty string. length() is needed
	 * because the NULL test alone would keep empty-string rows.
	 */
	public static final String DELETE_SBM_STUDY_RESULT_STATUS_IS_NULL = "DELETE FROM sbm_study_result WHERE study_status IS NULL OR length(study_status) = 0 ";
	/**
	 * Generic upsert. The second slot is a column list and the third a matching list of already
	 * formatted values, so their counts must agree.
	 */
	public static final String COMMON_TABLE_INSERT = "INSERT OR REPLACE INTO %s (%s) values(%s)";
	/**
	 * customer_no is the primary key, and SQLite's REPLACE deletes the old row before inserting.
	 * On a second call every column not listed here, such as the study options and last_login_dt,
	 * falls back to its default or NULL.
	 */
	public static final String INSERT_SBM_CUSTOMER = "INSERT OR REPLACE INTO sbm_customer" + "(customer_no, user_id, user_password, customer_name) values(%d, %s, %s, %s)";
	/**
	 * Unlike INSERT_SBM_CUSTOMER, an UPDATE changes only the three listed columns and keeps the
	 * stored options and login time.
	 */
	public static final String UPDATE_SBM_CUSTOMER = "UPDATE sbm_customer SET user_id = %s, user_password= %s , customer_name = %s WHERE customer_no = %d";

	public static final String DELETE_SBM_CUSTOMER = "DELETE FROM sbm_customer WHERE customer_no = %d";

	/**
	 * Counts result rows for one unit key. Since the key is UNIQUE in sbm_study_result, the answer
	 * is 0 or 1, which tells whether the plain INSERT templates below can run without a constraint
	 * error.
	 */
	public static final String GET_COUNT_SBM_STUDY_RESULT = "SELECT COUNT(*) FROM sbm_study_result WHERE customer_no = %d AND product_no = %d AND study_unit_code = %s AND re_study_cnt = %d";
	/**
	 * A plain INSERT that fails on the UNIQUE key if the unit's result row already exists. crud is
	 * a %s slot, so the flag is passed quoted.
	 */
	public static final String INSERT_SBM_STUDY_RESULT_IF_STUDY = "INSERT INTO sbm_study_result(customer_no, product_no, study_unit_code, re_study_cnt, last_update_dt, record_file_ymd, crud) values (%d, %d, %s, %d, %s, %s, %s)";
	/**
	 * Same as the template above, plus the product, unit and restudy count of the attempt being
	 * reviewed. The review unit code is %s and needs quoting like the main one.
	 */
	public static final String INSERT_SBM_STUDY_RESULT_IF_RESTUDY = "INSERT INTO sbm_study_result(customer_no, product_no, study_unit_code, re_study_cnt, last_update_dt, record_file_ymd, crud, review_product_no, review_study_unit_code, review_re_study_cnt) values (%d, %d, %s, %d, %s, %s, %s, %d, %s, %d)";
	public static final String INSERT_SBM_STUDY_REVIEW = "INSERT INTO sbm_study_review(customer_no, product_no, study_unit_code, re_study_cnt, review, last_update_dt, crud) values (%d, %d, %s, %d, %d, %s, %s)";
	/**
	 * The assignment list is spliced before WHERE. It must be a comma-separated list of column =
	 * value pairs with text values quoted.
	 */
	public static final String UPDATE_SBM_STUDY_RESULT = "UPDATE sbm_study_result SET %s WHERE customer_no = %d AND product_no = %d AND study_unit_code = %s AND re_study_cnt = %d";
	/**
	 * The first two slots are the new values and the last four the unit key. This reverses the
	 * key-first order used by the insert template above.
	 */
	public static final String UPDATE_SBM_STUDY_RESULT_REVIEW = "UPDATE sbm_study_result_review SET use_time =%d, use_cnt = %d  WHERE customer_no = %d AND product_no = %d AND study_unit_code = %s AND re_study_cnt = %d";
	/**
	 * Returns the book start time and stored total minutes for one unit attempt.
	 */
	public static final String GET_BOOK_AUDIO_TOTAL_MIN_FROM_SBM_STUDY_RESULT = "SELECT book_start_dt, book_audio_totalmin FROM sbm_study_result WHERE customer_no = %d AND product_no = %d AND study_unit_code = %s AND re_study_cnt = %d";
	/**
	 * Despite being an UPDATE, it changes nothing when the unit's result row does not exist yet.
	 * It also sets crud to 'C' so the change is returned by the sync selects.
	 */
	public static final String INSERT_SBM_STUDY_RESULT_AUDIO_PLAY_TIME = "UPDATE sbm_study_result SET book_check_dt = %s, crud='C' WHERE customer_no = %d AND product_no = %d AND study_unit_code = %s AND re_study_cnt = %d";
	/**
	 * All four key slots are %s here, so numeric keys may be passed as text and the unit code
	 * still needs quotes.
	 */
	public static final String STUDY_RESULT_BOOK_CHECK_DT = "select book_check_dt from sbm_study_result where customer_no = %s and product_no = %s and study_unit_code = %s and re_study_cnt = %s";
	public static final String STUDY_RESULT_CRUD = "select crud from sbm_study_result where customer_no = %s and product_no = %s and study_unit_code = %s and re_study_cnt = %s";

	/**
	 * Returns seven timestamp columns of one unit attempt in a fixed order, which the caller reads
	 * by position.
	 */
	public static final String GET_STUDY_TIME_FROM_SBM_STUDY_RESULT = 
			"SELECT review_book_start_dt, study_finish_dt, book_start_dt, word_exam_start_dt, sentence_start_dt, paragraph_start_dt, dictation_start_dt FROM sbm_study_result WHERE customer_no = %d AND product_no = %d AND study_unit_code = %s AND re_study_cnt = %d";

	/**
	 * Fourteen slots, including retry_cnt between is_upload and sentence_question_no. Replace is
	 * keyed the same way as the sentence table, by study_kind and study_order.
	 */
	public static final String INSERT_SBM_STUDY_VANISHING_DETAIL = "INSERT OR REPLACE INTO sbm_study_pa_sentence_detail(customer_no, product_no, study_unit_code, re_study_cnt, study_kind, study_order, is_correct, correct_answer, customer_answer, is_upload, retry_cnt ,sentence_question_no, last_update_dt, crud) values(%d, %d, %s, %d, %d, %d, %d, %s, %s, %d, %d, %d,%s, %s)";
	/**
	 * Mirrors the sentence variant: it sets is_upload and last_update_dt and puts crud back to
	 * 'C'.
	 */
	public static final String UPDATE_SBM_STUDY_VANISHING_DETAIL_SET_IS_UPLOAD = "UPDATE sbm_study_pa_sentence_detail SET is_upload = %d, last_update_dt = %s, crud = 'C' WHERE customer_no = %s AND product_no = %s AND study_unit_code = %s AND re_study_cnt = %s AND study_kind = %d AND study_order = %s";
	public static final String DELETE_SBM_STUDY_VANISHING_DETAIL_ALL = "DELETE FROM sbm_study_pa_sentence_detail";
	public static final String DELETE_SBM_STUDY_SENTANCE_DETAIL_ALL = "DELETE FROM sbm_study_sentence_detail";
	public static final String DELETE_SBM_STUDY_EXAM_DETAIL_ALL = "DELETE FROM sbm_study_exam_detail";
	/**
	 * This and the three templates above wipe their whole tables for every customer. None has a
	 * WHERE clause.
	 */
	public static final String DELETE_SBM_STUDY_RESULT_ALL = "DELETE FROM sbm_study_result ";
	public static final String SELECT_SBM_NETWORK_USE = "SELECT * FROM sbm_network_used";
	/**
	 * Positional values follow the CREATE column order: udid, ymd, network_kind, used.
	 * sbm_network_used has no UNIQUE key, so repeating the insert adds a second row instead of
	 * replacing the first.
	 */
	public static final String INSERT_SBM_NETWORK_USE = "INSERT INTO sbm_network_used VALUES (%s, %s, %s, %d);";
	/**
	 * Matches on udid, day and kind, so it removes every duplicate row for that triple.
	 */
	public static final String DELETE_SBM_NETWORK_USE = "DELETE FROM sbm_network_used WHERE udid = %s AND ymd = %s AND network_kind = %s";
	public static final String SELECT_SBM_NETWORK_USE_GET_USED = "SELECT used FROM sbm_network_used WHERE ymd = %s and network_kind = %s;";
	/**
	 * Matches on day and kind only, so rows for every udid on that day are set to the same count.
	 */
	public static final String UPDATE_SBM_NETWORK_USE_SET_USE = "UPDATE sbm_network_used SET used = %d WHERE ymd = %s AND network_kind = %s;";
	public static final String DELETE_SBM_CUSTOMER_CONFIG_WHERE_CUSTOMER_NO = "DELETE FROM sbm_customer_config WHERE customer_no = %d";
	/**
	 * One row per setting name for the customer. UNIQUE(customer_no, conf_name) in
	 * sbm_customer_config keeps names distinct.
	 */
	public static final String GET_SBM_CUSTOMER_CONFIG_GET_CONF = "SELECT conf_name, conf_value FROM sbm_customer_config WHERE customer_no = %d";

	/**
	 * Returns the customer's option columns in one row. Columns created with DEFAULT 1 read 1
	 * unless another value was written.
	 */
	public static final String	SELECT_SBM_CUSTOMER_GET_STUDY_OPTION = 
			"SELECT is_auto_artt, is_caption, is_fast_rewind,  is_studyguide, is_dictation, one_type, three_type,  is_review_book, repeat_cnt FROM sbm_customer WHERE customer_no = %d";
	
	/**
	 * Returns the is_correct value of each study_kind 1 answer in the vanishing-sentence table for
	 * one unit attempt.
	 */
	public static final String	GET_IS_CORRECT_FROM_SBM_STUDY_VANISHING_DETAIL = "SELECT is_correct FROM sbm_study_pa_sentence_detail WHERE customer_no = %d AND product_no = %d AND study_unit_code = %s AND re_study_cnt = %d AND study_kind = 1";
	
	public static final String	GET_IS_CORRECT_FROM_SBM_STUDY_SETENCE_DETAIL = "SELECT is_correct FROM sbm_study_sentence_detail WHERE customer_no = %d AND product_no = %d AND study_unit_code = %s AND re_study_cnt = %d AND study_kind = 1";
  
	/**
	 * Eighteen slots in column order. study_unit_code, study_status, log_time and key_code are %s
	 * and need quoting. INSERT OR REPLACE acts like a plain insert here because sbm_study_log
	 * declares no UNIQUE key.
	 */
	public static final String INSERT_SBM_STUDY_LOG = "INSERT OR REPLACE INTO sbm_study_log"
			+ "(customer_no, product_no, study_unit_code, study_order, re_study_cnt, study_status, log_time, study_duration, audio_time," +
			" play_time, key_code, total_repeat_count, cur_repeat_count, popup_study_index, wp_index, sp_index, vip_index, record_index) values("
			+ "%d, %d, %s, %d, %d, %s, %s, %d, %d, %d, %s, %d, %d, %d, %d, %d, %d, %d)";

	/**
	 * Joins the question bank to this unit attempt's study_kind 1 answers whose is_correct is
	 * below 3, so values 0, 1 and 2 are returned and 3 or more is not. The output is in
	 * question_order. Questions never answered have no detail row and do not appear.
	 */
	public static final String	SELECT_INCORRECT_SENTENCE_QUESTION = 
			"\tSELECT                                                        " + 
			"\t   sentence_question_no,                                      " + 
			"\t   question_order,                                            " + 
			"\t   sentence,                                                  " + 
			"\t   text_sentence                                              " + 
			"\tFROM                                                          " + 
			"\t   yfs_sm_sentence_question question ,                        " + 
			"\t   (   SELECT                                                 " + 
			"\t      sentence_question_no                                    " + 
			"\t   FROM                                                       " + 
			"\t      sbm_study_sentence_detail                               " + 
			"\t   WHERE                                                      " + 
			"\t      customer_no = %d                                        " + 
			"\t      AND product_no = %d                                     " + 
			"\t      AND study_unit_code = %s                                " +
			"\t\t  AND re_study_cnt = %d \t\t\t\t\t\t\t\t          AND study_kind = 1\t\t\t\t\t\t\t\t\t  " +
			"\t      AND is_correct < 3) result                              " + 
			"\tWHERE                                                         " + 
			"\t   question.sm_sentence_question_no = sentence_question_no    " + 
			"\tORDER BY                                                      " + 
			"\t   question_order\t\t\t                                  ";

	/**
	 * Returns the whole sentence-question bank of one unit. It aliases the key to
	 * sentence_question_no so rows match the column names of the incorrect-only query.
	 */
	public static final String SELECT_SENTENCE_QUESTION = 
			"\tSELECT                                                  " + 
			"\t   sm_sentence_question_no sentence_question_no,        " + 
			"\t   question_order,                                      " + 
			"\t   sentence,                                            " + 
			"\t   text_sentence                                        " + 
			"\tFROM                                                    " + 
			"\t   yfs_sm_sentence_question                             " + 
			"\t                                                        " + 
			"\t   WHERE                                                " + 
			"\t      product_no = %d                                " + 
			"\t      AND study_unit_code = %s                       " + 
			"\t  order by                                              " + 
			"\t   question_order                                       ";

	/**
	 * Returns the vanishing-sentence question bank of one unit. Aliasing
	 * sm_pa_sentence_question_no to sentence_question_no gives it the same result shape as the
	 * sentence queries.
	 */
	public static final String	SELECT_VANISHING_QUESTION = 
			"\tSELECT                                                  " + 
			"\t   sm_pa_sentence_question_no sentence_question_no,        " + 
			"\t   question_order,                                      " + 
			"\t   sentence,                                            " + 
			"\t   text_sentence                                        " + 
			"\tFROM                                                    " + 
			"\t   yfs_sm_pa_sentence_question                             " + 
			"\t                                                        " + 
			"\t   WHERE                                                " + 
			"\t      product_no = %d                                " + 
			"\t      AND study_unit_code = %s                       " + 
			"\t  order by                                              " + 
			"\t   question_order                                       ";

	/**
	 * Counts the unit's sentence questions. A result of 0 means the bank has no rows for that
	 * unit.
	 */
	public static final String GET_CNT_YFS_SM_SENTENCE_QUESTION = "SELECT count(*) FROM yfs_sm_sentence_question WHERE product_no = %d AND study_unit_code = %s";

	public static final String GET_CNT_YFS_SM_VANISHING_QUESTION = "SELECT count(*) FROM yfs_sm_pa_sentence_question WHERE product_no = %d AND study_unit_code = %s";

	/**
	 * Joins the word bank to this unit attempt's study_kind 1 answers with is_correct exactly 0,
	 * in question_order. Unlike the sentence variant, any non-zero value counts as not incorrect
	 * here.
	 */
	public static final String	SELECT_INCORRECT_WORD_QUESTION = 
		"\tSELECT                                              " + 
		"\t   word_question_no,                                " + 
		"\t   question_order,                                  " + 
		"\t   question,                                        " + 
		"\t   meaning,                                         " + 
		"\t   answer,                                          " + 
		"\t   distractor_1,                                    " + 
		"\t   distractor_2,                                    " + 
		"\t   distractor_3,                                    " + 
		"\t   distractor_4                                     " + 
		"\tFROM                                                " + 
		"\t   yfs_sm_word_question question ,                  " + 
		"\t   (   SELECT                                       " + 
		"\t      word_question_no                              " + 
		"\t   FROM                                             " + 
		"\t      sbm_study_word_detail                         " + 
		"\t   WHERE                                            " + 
		"\t      customer_no = %d                        " + 
		"\t\t\t      AND product_no = %d                        " +  
		"\t\t      AND study_unit_code = %s                   " + 
		"\t\t\t  AND re_study_cnt = %d \t\t\t\t\t            AND study_kind = 1\t\t\t\t\t\t    " + 
		"\t      AND is_correct = 0)  result                   " + 
		"\tWHERE                                               " + 
		"\t   question.sm_word_question_no = word_question_no  " + 
		"\torder by                                            " + 
		"\t   question_order                                   ";

	/**
	 * Returns every word question of one unit with its answer and four distractors, aliased so
	 * rows match the incorrect-only query.
	 */
	public static final String	SELECT_WORD_QUESTION = 
		"\tSELECT                                              " +
		"\t   sm_word_question_no word_question_no,            " +
		"\t   question_order,                                  " + 
		"\t   question,                                        " + 
		"\t   meaning,                                         " + 
		"\t   answer,                                          " + 
		"\t   distractor_1,                                    " + 
		"\t   distractor_2,                                    " + 
		"\t   distractor_3,                                    " + 
		"\t   distractor_4                                     " + 
		"\tFROM                                                " + 
		"\t   yfs_sm_word_question                             " + 
		"\tWHERE                                               " + 
		"\t   product_no = %d                                  " + 
		"\t   AND study_unit_code = %s                         " + 
		"\tORDER BY                                            " + 
		"\t   question_order                                   ";
	
	/**
	 * Returns the question text and meaning of each word in one unit, in no set order.
	 */
	public static final String SELECT_YFS_SM_WORD_QUESTION_LIST = 
			"SELECT question, meaning FROM yfs_sm_word_question WHERE product_no = %d AND study_unit_code = %s";


	public static final String SELECT_YFS_SM_WORD_MEANING_LIST = 
			"SELECT meaning FROM yfs_sm_word_question WHERE product_no = %d AND study_unit_code = %s";


	/**
	 * UNIQUE(customer_no, conf_name) lets a customer hold only one value per setting name.
	 * conf_value is an integer column.
	 */
	public static final String CREATE_SBM_CUSTOMER_CONFIG =
			"CREATE TABLE IF NOT EXISTS sbm_customer_config "
			+ " (customer_no INTEGER,"
			+ "  conf_name TEXT,"
			+ "  conf_value INTEGER,"
			+ "  UNIQUE(customer_no, conf_name)"
			+ ") ";

	/**
	 * Clears the weekday settings of one customer for every teacher_no.
	 */
	public static final String DELETE_SBM_STUDY_DAY_CONFIG_WHERE_CUSTOMER_NO = "DELETE FROM sbm_study_day_config WHERE customer_no = %d";
	/**
	 * With UNIQUE(teacher_no, customer_no, weekday), this can return one row per teacher for the
	 * same customer and weekday.
	 */
	public static final String GET_RESERVE_TIME_WHERE_CUSTOMER_NO_AND_WEEKDAY = "SELECT reserve_time FROM sbm_study_day_config WHERE customer_no = %d AND weekday = %d";

	public static final String SELECT_EXP_PACKAGE = "select * from sbm_exp_package";
	public static final String SELECT_EXP_TRIAL_URL = "select * from sbm_exp_option";

	/**
	 * customer_no is the integer primary key. is_studyguide, is_review_book and repeat_cnt default
	 * to 1, which is what the option select reads for a row inserted without them.
	 */
	public static final String CREATE_SBM_CUSTOMER = "CREATE TABLE IF NOT EXISTS sbm_customer " + " (customer_no INTEGER PRIMARY KEY,  udid TEXT,  gcm_id TEXT,  os_version TEXT,  device_model TEXT,  is_only_wifi INTEGER,  status INTEGER,  study_start_dt TEXT,"
			+ "  is_studyguide INTEGER DEFAULT 1,  is_auto_artt INTEGER,  is_caption INTEGER,  is_fast_rewind INTEGER,  is_review_book INTEGER DEFAULT 1,  repeat_cnt INTEGER DEFAULT 1,  user_id TEXT,"
			+ "  user_password TEXT,  customer_name TEXT,  sex INTEGER,  school TEXT,  school_year INTEGER,  zip_code TEXT,  sido TEXT,  gugun TEXT,  dong TEXT,  remain_address TEXT,  phone TEXT,"
			+ "  mobile_phone TEXT,  email TEXT,  en_nick_name TEXT,  real_birthday TEXT,  birth_ymd TEXT,  agency_no INTEGER,  agency_name TEXT, is_dictation TEXT,  one_type INTEGER,"
			+ "  three_type INTEGER,  last_login_dt TEXT" + ") ";

	/**
	 * No UNIQUE key, so every log insert adds a row. Only DELETE_STUDY_LOG_BEFORE_30_DAY trims the
	 * table.
	 */
	public static final String CREATE_SBM_STUDY_LOG = "CREATE TABLE IF NOT EXISTS sbm_study_log " + " (customer_no INTEGER,  product_no INTEGER,"
			+ "  study_unit_code TEXT,  study_order INTEGER,  re_study_cnt INTEGER,  study_status TEXT,  log_time TEXT,  study_duration INTEGER,  audio_time INTEGER,"
			+ "  play_time INTEGER,  key_code TEXT,  total_repeat_count INTEGER,  cur_repeat_count INTEGER,  popup_study_index INTEGER,  wp_index INTEGER,"
			+ "  sp_index INTEGER,  vip_index INTEGER,  record_index INTEGER) ";

	/**
	 * calendarymd is the primary key and is joined directly to plan and finish dates by the weekly
	 * calendar select, so it must be stored in the same 'YYYY-MM-DD' text form.
	 */
	public static final String CREATE_SBM_CALENDAR = "CREATE TABLE IF NOT EXISTS sbm_calendar " + " (calendarymd TEXT PRIMARY KEY," + "  weekday INTEGER," + "  week INTEGER," + "  holidayyn INTEGER DEFAULT 0,"
			+ "  holidaytxt TEXT," + "  last_update_dt TEXT" + ") ";

	/**
	 * Stores query text and arguments per function name. UNIQUE(func_name, seq_no) keeps one row
	 * per sequence step.
	 */
	public static final String CREATE_SBM_LOCALQUERY = "CREATE TABLE IF NOT EXISTS sbm_localquery " 
			+ " (" 
			+ "func_name TEXT," 
			+ "  seq_no INTEGER," 
			+ "  query TEXT," 
			+ "  argument TEXT," 
			+ "  last_update_dt TEXT,"
			+ "  UNIQUE(func_name, seq_no)" 
			+ ") ";

	/**
	 * The UNIQUE key stops at study_order, with no question number. This is why the sentence
	 * upsert and is_upload update both address a row by study_kind and study_order.
	 */
	public static final String CREATE_SBM_STUDY_SENTENCE_DETAIL = "CREATE TABLE IF NOT EXISTS sbm_study_sentence_detail "
			+ " (customer_no INTEGER,  product_no INTEGER,  study_unit_code TEXT,  re_study_cnt INTEGER,  study_kind INTEGER,  study_order INTEGER,  is_correct INTEGER,"
			+ "  correct_answer TEXT,  customer_answer TEXT,  is_upload INTEGER,  sentence_question_no INTEGER,  last_update_dt TEXT,  crud TEXT,  UNIQUE(customer_no," + " product_no, study_unit_code, re_study_cnt, study_kind, study_order)"
			+ ") ";

	/**
	 * One timings row per unit attempt. The review-audio select left-joins on these same four
	 * columns.
	 */
	public static final String CREATE_SBM_STUDY_RESULT_REVIEW = "CREATE TABLE IF NOT EXISTS sbm_study_result_review " 
			+ " (" 
			+ "customer_no INTEGER, " 
			+ " product_no INTEGER, " 
			+ " study_unit_code TEXT, " 
			+ " re_study_cnt INTEGER, " 
			+ " audio_play_time INTEGER, " 
			+ " review_time INTEGER, " 
			+ " use_time INTEGER, " 
			+ " use_cnt INTEGER, " 
			+ " UNIQUE(customer_no, product_no, study_unit_code, re_study_cnt)" 
			+ ");";

	/**
	 * Weekday settings keyed by teacher, customer and weekday. reserve_time is text.
	 */
	public static final String CREATE_SBM_STUDY_DAY_CONFIG = "CREATE TABLE IF NOT EXISTS sbm_study_day_config " + " (teacher_no INTEGER,  customer_no INTEGER,  weekday INTEGER,  reserve_time TEXT,  last_update_dt TEXT,"
			+ "  UNIQUE(teacher_no, customer_no, weekday)" + ") ";

	/**
	 * UNIQUE(no) plus the fixed number 1 in INSERT_SYNC_INFO keeps the table to a single row.
	 */
	public static final String CREATE_SYNC_INFO = "CREATE TABLE IF NOT EXISTS sync_info " + " (no INTEGER, last_sync_dt TEXT," + " UNIQUE(no)" + ") ";
	/**
	 * UNIQUE(product_no, study_unit_code) means one row per unit. Every plan and result query
	 * joins on these two columns and reads the cdn flags and counts from here.
	 */
	public static final String CREATE_WYE_BEFLY_STUDY_UNIT = "CREATE TABLE IF NOT EXISTS wye_befly_study_unit " + " (product_no INTEGER,  study_unit_code TEXT,  study_order INTEGER," + "  text_start_page INTEGER,"
			+ "  text_end_page INTEGER,  seriesstudy_goal TEXT,  is_end_of_book INTEGER,  is_divided_book INTEGER,  real_book_no INTEGER," + "  item_no INTEGER,  subtext_start_page INTEGER,  subtext_end_page INTEGER,  last_update_dt TEXT,  study_goal TEXT,"
			+ "  befl_note_start_page INTEGER," + "  product_name TEXT,  product_kind INTEGER,  product_type INTEGER,  audio_constitution INTEGER,  book_constitution_start INTEGER,"
			+ "  book_constitution_last INTEGER,  is_study_plan INTEGER,  is_step_eval INTEGER,  finish_product_kind INTEGER,  series_name TEXT," + "  series_no INTEGER,  series_contraction TEXT,  school_year_grade INTEGER,  kind INTEGER,"
			+ "  total_book_no INTEGER,  repeat_count TEXT,  dictation_cnt INTEGER,  is_cdn_b_file INTEGER,  debate_cnt INTEGER,"
			+ "  movie_cnt INTEGER,  restudy_movie_cnt INTEGER,  is_cdn_audio_file INTEGER,  is_exam_zip INTEGER,"
			+ "  UNIQUE(product_no, study_unit_code)" + ") ";

	/**
	 * Returns every unit sorted by series name and then study order.
	 */
	public static final String SELECT_ALL_WYE_BEFLY_STUDY_UNIT = "SELECT product_no, study_unit_code, study_order, series_no, series_name, item_no, real_book_no, series_contraction "
			+ " FROM wye_befly_study_unit" + " ORDER BY series_name, study_order";

	/**
	 * question_order and question_no are text columns that also belong to the UNIQUE key, so '1'
	 * and '01' count as different questions.
	 */
	public static final String CREATE_SBM_STUDY_EXAM_DETAIL = "CREATE TABLE IF NOT EXISTS sbm_study_exam_detail " + " (customer_no INTEGER,  product_no INTEGER,  study_unit_code TEXT,"
			+ "  re_study_cnt INTEGER,  study_kind INTEGER,  study_order INTEGER,  tag_type INTEGER,"
			+ "  is_correct INTEGER,  is_upload INTEGER,  last_update_dt TEXT,  question_order TEXT," + "  question_no TEXT,  customer_answer TEXT,  crud TEXT,  UNIQUE(customer_no," 
			+ " product_no, study_unit_code," + " re_study_cnt, study_kind, study_order, question_no, question_order)" + ") ";

	/**
	 * Keyed through study_order, so the record upsert keeps one start tag per study_order of a
	 * unit attempt.
	 */
	public static final String CREATE_SBM_STUDY_RECORD_DETAIL = "CREATE TABLE IF NOT EXISTS sbm_study_record_detail " + " (customer_no INTEGER,  product_no INTEGER,  study_unit_code TEXT,"
			+ "  re_study_cnt INTEGER,  study_kind INTEGER,  study_order INTEGER,  start_tag_name TEXT,"
			+ "  start_tag_time TEXT,  is_upload INTEGER,  crud TEXT," + "  UNIQUE(customer_no, product_no, study_unit_code," + " re_study_cnt, study_kind, study_order)" + ") ";

	/**
	 * No UNIQUE key, so the same skip entry can be stored more than once. The skip select then
	 * returns it more than once.
	 */
	public static final String CREATE_POPQUIZ_SKIP = "CREATE TABLE IF NOT EXISTS popquiz_skip " + " (product_no INTEGER,  study_unit_code TEXT,  pop_quiz_order INTEGER,"
			+ "  pop_quiz_type INTEGER" + ") ";

	/**
	 * UNIQUE over type, book, page order, series and order, so the same page_order may exist once
	 * per type.
	 */
	public static final String CREATE_SBM_PAGE = "CREATE TABLE IF NOT EXISTS sbm_page " 
			+ " (" 
			+ "series_no INTEGER," 
			+ "  real_book_no INTEGER," 
			+ "  study_order INTEGER," 
			+ "  type TEXT," 
			+ "  page_order INTEGER," 
			+ "  page_no INTEGER," 
			+ "  is_used INTEGER," 
			+ "  text TEXT," 
			+ "  last_update_dt TEXT,"
			+ "  UNIQUE(type, real_book_no, page_order, series_no, study_order)" + ") ";

	/**
	 * UNIQUE over customer, product, unit code and restudy count, so each attempt of a unit has
	 * one row. This is why GET_COUNT_SBM_STUDY_RESULT yields 0 or 1 and the plain INSERT templates
	 * fail on a second call.
	 */
	public static final String CREATE_SBM_STUDY_RESULT = 
			"CREATE TABLE IF NOT EXISTS sbm_study_result " 
					+ " (" 
					+ "customer_no INTEGER, " 
					+ " product_no INTEGER, " 
					+ " study_unit_code TEXT, " 
					+ " re_study_cnt INTEGER, "
					+ " study_result_no INTEGER, " 
					+ " review_study_result_no INTEGER, "
					+ " last_update_dt TEXT, " 
					+ " study_status TEXT, " 
					+ " book_start_dt TEXT, " 
					+ " book_end_dt TEXT, " 
					+ " word_exam_start_dt TEXT, " 
					+ " word_exam_end_dt TEXT, " 
					+ " word_cnt INTEGER, " 
					+ " word_incorrect_cnt INTEGER, " 
					+ " is_voice_recoginition INTEGER, " 
					+ " sentence_start_dt TEXT, " 
					+ " sentence_end_dt TEXT, " 
					+ " sentence_cnt INTEGER, " 
					+ " sentence_incorrect_cnt INTEGER, " 
					+ " paragraph_start_dt TEXT, " 
					+ " paragraph_end_dt TEXT, " 
					+ " dictation_start_dt TEXT, " 
					+ " dictation_end_dt TEXT, " 
					+ " study_finish_dt TEXT, " 
					+ " review_status TEXT, "
					+ " review_book_start_dt TEXT, " 
					+ " review_book_end_dt TEXT, " 
					+ " review_word_exam_start_dt TEXT, "
					+ " review_word_exam_end_dt TEXT, " 
					+ " review_word_cnt INTEGER, " 
					+ " review_word_incorrect_cnt INTEGER, "
					+ " is_review_voice_recoginition INTEGER, " 
					+ " review_sentence_start_dt TEXT, " 
					+ " review_sentence_end_dt TEXT, "
					+ " review_sentence_cnt INTEGER, " 
					+ " review_sentence_incorrect_cnt INTEGER, " 
					+ " review_finish_dt TEXT, "
					+ " exam_ready_start_dt TEXT, " 
					+ " exam_ready_end_dt TEXT, " 
					+ " book_check_status_end INTEGER, "
					+ " is_auto_artt INTEGER, " 
					+ " is_caption INTEGER, " 
					+ " book_audio_totalmin INTEGER, " 
					+ " review_product_no INTEGER, "
					+ " review_study_unit_code TEXT, " 
					+ " review_re_study_cnt INTEGER, "
					+ " record_file_ymd TEXT, " 
					+ " book_check_dt TEXT, " 
					+ " study_movie_start_dt TEXT, "
					+ " study_movie_end_dt TEXT, " 
					+ " crud TEXT, " 
					+ " UNIQUE(customer_no, product_no, study_unit_code, re_study_cnt)" 
				+ ") ";

	/**
	 * UNIQUE includes studyplanymd, so the same unit and restudy count can be planned on several
	 * dates. The MIN(studyplanymd) subqueries in the unit selects pick the earliest of these.
	 */
	public static final String CREATE_TB_STUDYPLAN = "CREATE TABLE IF NOT EXISTS tb_studyplan " + " (" + "mcode INTEGER, " + " studyplanymd TEXT, " + " itemcode INTEGER, " + " studyunitcode TEXT, "
			+ " restudycnt INTEGER, " + " endofbook INTEGER, " + " teststate TEXT, " + " studyconfirm TEXT, " + " acode INTEGER, " + " tcode INTEGER, " + " telmanymd TEXT, "
			+ " studyexamyn INTEGER, " + " procdate TEXT, " + " st_code INTEGER, " + " UNIQUE(mcode, studyplanymd, itemcode, studyunitcode, restudycnt)" + ") ";

	/**
	 * Keyed on customer, product, unit and past_start_dt, so each start time of a unit gets its
	 * own row.
	 */
	public static final String CREATE_SBM_STUDY_PAST_HISTORY = "CREATE TABLE IF NOT EXISTS sbm_study_past_history " + " (" + "customer_no INTEGER, " + " product_no INTEGER, " + " study_unit_code TEXT, "
			+ " past_start_dt TEXT, " + " past_end_dt TEXT, " + " last_update_dt TEXT, " + " UNIQUE(customer_no, product_no, study_unit_code, past_start_dt)" + ") ";

	/**
	 * Keyed down to book_check_status, which lets one unit attempt hold a separate warning row per
	 * status.
	 */
	public static final String CREATE_SBM_STUDY_BOOK_WARNING = "CREATE TABLE IF NOT EXISTS sbm_study_book_warning " + " (" + "customer_no INTEGER, " + " product_no INTEGER, " + " study_unit_code TEXT, "
			+ " re_study_cnt INTEGER, " + " book_check_status INTEGER, " + " book_check_dt TEXT, " + " crud TEXT, "
			+ " UNIQUE(customer_no, product_no, study_unit_code, re_study_cnt, book_check_status)" + ") ";

	/**
	 * Same key as the sentence table. The word upsert therefore replaces by study_kind and
	 * study_order.
	 */
	public static final String CREATE_SBM_STUDY_WORD_DETAIL = "CREATE TABLE IF NOT EXISTS sbm_study_word_detail " + " (" + "customer_no INTEGER, " + " product_no INTEGER, " + " study_unit_code TEXT, "
			+ " re_study_cnt INTEGER, " + " study_kind INTEGER, " + " study_order INTEGER, " + " is_correct INTEGER, " + " correct_answer TEXT, " + " customer_answer TEXT, "
			+ " last_update_dt TEXT, " + " word_question_no INTEGER, " + " crud TEXT, " + " UNIQUE(customer_no, product_no, study_unit_code, re_study_cnt, study_kind, study_order)" + ") ";

	/**
	 * Same key as the sentence table, plus a retry_cnt column that the vanishing upsert fills.
	 */
	public static final String CREATE_SBM_STUDY_VANISHING_DETAIL = "CREATE TABLE IF NOT EXISTS sbm_study_pa_sentence_detail " + " (" + "customer_no INTEGER, " + " product_no INTEGER, "
			+ " study_unit_code TEXT, " + " re_study_cnt INTEGER, " + " study_kind INTEGER, " + " study_order INTEGER, " + " is_correct INTEGER, " + " correct_answer TEXT, "
			+ " customer_answer TEXT, " + " is_upload INTEGER, " + " retry_cnt INTEGER, " + " sentence_question_no INTEGER, " + " last_update_dt TEXT, " + " crud TEXT, "
			+ " UNIQUE(customer_no, product_no, study_unit_code, re_study_cnt, study_kind, study_order)" + ") ";

	/**
	 * One row per table name, since table_name is the primary key.
	 */
	public static final String CREATE_SBM_SYNC_TABLES = "CREATE TABLE IF NOT EXISTS sbm_sync_tables " + " (" + "table_name TEXT PRIMARY KEY, " + " sync_kind INTEGER, " + " maxdt_column TEXT, "
			+ " term INTEGER, " + " key_column TEXT, " + " description TEXT, " + " last_update_dt TEXT" + ") ";

	/**
	 * One review value per unit attempt. INSERT_SBM_STUDY_REVIEW is a plain INSERT and fails on a
	 * second call for the same attempt.
	 */
	public static final String CREATE_SBM_STUDY_REVIEW = "CREATE TABLE IF NOT EXISTS sbm_study_review " + " (" + "customer_no INTEGER, " + " product_no INTEGER, " + " study_unit_code TEXT, "
			+ " re_study_cnt INTEGER, " + " review INTEGER, " + " last_update_dt TEXT, " + "crud TEXT, " + "UNIQUE(customer_no, product_no, study_unit_code, re_study_cnt)" + ");";

	/**
	 * AUTOINCREMENT keeps download_id rising and never reuses ids. This is why a replaced download
	 * comes back under a new id.
	 */
	public static final String CREATE_DOWNLOAD_CONTENT = "CREATE TABLE IF NOT EXISTS download_content " + " (" + "download_id INTEGER PRIMARY KEY ASC AUTOINCREMENT," + "  study_unit_id INTEGER,"
			+ "  filename TEXT," + "  download_url TEXT," + "  save_path TEXT," + "  priority INTEGER," + "  UNIQUE(study_unit_id, filename)" + ") ";

	/**
	 * No key or UNIQUE constraint, which is why the network templates can hold duplicates.
	 */
	public static final String CREATE_SBM_NETWORK_USED = "CREATE TABLE IF NOT EXISTS sbm_network_used " + " (" + "udid TEXT, " + " ymd TEXT, " + " network_kind TEXT, " + " used INTEGER" + ") ";

	/**
	 * sm_sentence_question_no is the integer primary key. The incorrect-sentence query joins
	 * detail rows to the bank on this column.
	 */
	public static final String CREATE_YFS_SM_SENTENCE_QUESTION = "CREATE TABLE IF NOT EXISTS yfs_sm_sentence_question " + " (sm_sentence_question_no INTEGER PRIMARY KEY,  question_order INTEGER,  sentence TEXT,  text_sentence TEXT,"
			+ "  product_no INTEGER,  study_unit_code TEXT, last_update_dt TEXT" + ") ";

	/**
	 * Same layout as the sentence bank, under its own key name, which the vanishing query aliases.
	 */
	public static final String CREATE_YFS_SM_VANISHING_QUESTION = "CREATE TABLE IF NOT EXISTS yfs_sm_pa_sentence_question " + " (sm_pa_sentence_question_no INTEGER PRIMARY KEY,  question_order INTEGER,  sentence TEXT,  text_sentence TEXT,"
			+ "  product_no INTEGER,  study_unit_code TEXT, last_update_dt TEXT" + ") ";

	/**
	 * sm_word_question_no is the primary key that the incorrect-word query matches against the
	 * stored word_question_no.
	 */
	public static final String CREATE_YFS_SM_WORD_QUESTION = "CREATE TABLE IF NOT EXISTS yfs_sm_word_question " + " (sm_word_question_no INTEGER PRIMARY KEY,  question_order INTEGER,  question TEXT,  meaning TEXT,  answer TEXT,"
			+ "  distractor_1 TEXT,  distractor_2 TEXT,  distractor_3 TEXT,  distractor_4 TEXT,  product_no INTEGER,  study_unit_code TEXT,  last_update_dt TEXT" + ") ";

	/** Column name and value pair. */
	public static class ColValue {
		/**
		 * Both fields default to "" rather than null, so an unset pair yields empty strings. They
		 * have package access only, so code outside this package cannot read them directly.
		 */
		String mColumn = "";
		String mValue = "";
	}
}
