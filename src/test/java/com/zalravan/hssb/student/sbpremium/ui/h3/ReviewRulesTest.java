/*
 * Checks the review-audio database rules against seeded study results. finished() writes three
 * units of one book for customer 5 and product 7, with finish times 29, 30 and 31 days before now.
 * Each test then reads them back through DatabaseUtil's review selects and, in the second test,
 * through ReviewAudioExpandableAdapter. Only the 29-day unit is expected to pass the window.
 * tearDown closes the shared DatabaseUtil after every test.
 */
package com.zalravan.hssb.student.sbpremium.ui.h3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zalravan.hssb.student.sbpremium.ServiceCommon;
import com.zalravan.hssb.student.sbpremium.db.DatabaseData;
import com.zalravan.hssb.student.sbpremium.db.DatabaseUtil;
import com.zalravan.hssb.student.sbpremium.settingreview.adapter.ReviewAudioExpandableAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The rules the review audio players rest on: the 30-day window and the review-time credit. */
@RunWith(RobolectricTestRunner.class)
public class ReviewRulesTest {
    /**
     * The Robolectric application context, used both for DatabaseUtil and for the raw SQLite
     * handle that seeds rows.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Each test calls getInstance; closing here keeps one test's database handle from carrying
        // into the next test.
        DatabaseUtil.closeInstance();
    }

    /** Units U1..U3 of one book, finished 29, 30 and 31 days ago. */
    private DatabaseUtil finished() {
        ServiceCommon.setPaths(context);
        DatabaseUtil db = DatabaseUtil.getInstance(context);
        // Opens the same database file by DB_NAME to insert raw rows that the DatabaseUtil methods
        // used here do not write; mode 0 is private.
        SQLiteDatabase sql = context.openOrCreateDatabase(DatabaseUtil.DB_NAME, 0, null);
        for (int i = 1; i <= 3; i++) {
            // Series 3, item 1 and real book 1 are the same for all three units, so the units
            // share one book, and that book is the single entry the first test expects.
            sql.execSQL("INSERT INTO wye_befly_study_unit (product_no, study_unit_code, study_order, series_no, series_name, item_no,"
                    + " real_book_no, book_constitution_start, book_constitution_last, is_cdn_b_file, is_cdn_audio_file, is_exam_zip)"
                    + " VALUES (7, ?, ?, 3, 'S', 1, 1, 1, 1, 1, 1, 0)", new Object[] { "U" + i, i });
            // The offset string is "-" + (28 + i) + " day": i = 1 gives -29, i = 2 gives -30 and i
            // = 3 gives -31, so U1 to U3 finish 29, 30 and 31 days ago with status 'SFN'.
            sql.execSQL("INSERT INTO sbm_study_result (customer_no, product_no, study_unit_code, re_study_cnt, study_status, study_finish_dt)"
                    + " VALUES (5, 7, ?, 0, 'SFN', DATETIME('NOW', ?))", new Object[] { "U" + i, "-" + (28 + i) + " day" });
        }
        // Only the raw handle is closed; the DatabaseUtil instance opened above stays open for the
        // test.
        sql.close();
        return db;
    }

    /**
     * Of the units finished 29, 30 and 31 days ago, only U1 is listed, so a unit exactly 30 days
     * old already falls outside the window; the book list and the study-audio list apply the same
     * cut.
     */
    @Test
    public void onlyUnitsFinishedInTheLast30DaysAreListed() {
        DatabaseUtil db = finished();
        ArrayList<DatabaseData.ReviewStudyBook> body = db.selectReviewBookList(5);
        assertEquals(1, body.size());
        assertEquals(1, body.get(0).mUnitList.size());
        assertEquals("U1", body.get(0).mUnitList.get(0).mStudyUnitCode);
        ArrayList<DatabaseData.ReviewStudyAudio> study = db.selectReviewStudyBookList(5);
        assertEquals(1, study.get(0).mUnitList.size());
    }

    @Test
    public void aUnitCanBeChosenUntilItsUseTimePassesItsCreditedTime() {
        DatabaseUtil db = finished();
        // U1 starts with a use time below its 120000 credit, so child (0, 0) of the adapter can be
        // selected.
        db.insertReviewStudyResult(5, 7, "U1", 0, 100000, 120000, 120000, 2);
        ArrayList<DatabaseData.ReviewStudyAudio> list = db.selectReviewStudyBookList(5);
        assertTrue(new ReviewAudioExpandableAdapter(context, list).isChildSelectable(0, 0));
        // Raises the use time to 120001, one past the 120000 credit; the reloaded row carries that
        // value, and the unit can no longer be chosen.
        db.updateReviewStudyResult(5, 7, "U1", 0, 120001, 3);
        list = db.selectReviewStudyBookList(5);
        assertEquals(120001, list.get(0).mUnitList.get(0).mUseTime);
        assertFalse(new ReviewAudioExpandableAdapter(context, list).isChildSelectable(0, 0));
    }
}
