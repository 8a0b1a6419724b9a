package com.zalravan.hssb.student.sbpremium.ui.h3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import android.widget.ExpandableListView;

import com.zalravan.hssb.student.sbpremium.ServiceCommon;
import com.zalravan.hssb.student.sbpremium.data.StudyData;
import com.zalravan.hssb.student.sbpremium.db.DatabaseUtil;
import com.zalravan.hssb.student.sbpremium.settingreview.adapter.ReviewExpandabelAdapter;
import com.zalravan.hssb.student.sbpremium.ui.SmartStudyTitlePaperActivity;
import com.zalravan.hssb.student.sbpremium.util.ContentsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** Review body audio and review study audio, opened from settings, over the units finished in the last 30 days. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = start.Start.SCREEN)
public class ReviewAudioJobTest extends H3Base {

    @Test
    public void bodyAudioDownloadsPlaysAndGoesOnToTheNextUnit() throws Exception {
        home();
        acts("click titlebar_btn_setting", "click setting_review_cnd_audio");
        // newest book first; the unit finished 40 days ago (P04) is not listed
        assertTrue(d.screen().contains("\"Phonics Fun 2권\"") && !d.screen().contains("P04"));
        acts("click \"Phonics Fun 1권\"", "network off", "click \"1권 - P02\"");
        assertTrue(d.screen().contains("서버에 연결할 수 없습니다"));
        acts("click \"확인\"", "network wifi");

        File p03 = new File(ContentsUtil.getBodyFilePath(2, 2, 1));
        assertFalse(p03.exists());
        d.act("click \"1권 - P02\"");
        assertTrue(new File(ContentsUtil.getBodyFilePath(2, 1, 2)).exists());
        // the last unit of the last book ended: on to the first book's first unit (P03), converted and played
        assertTrue(p03.exists());
    }

    /** A headset's keys on the list, its first book open: next moves down to the book's first unit, previous back up. */
    @Test
    public void headsetNextAndPreviousKeysMoveTheCursorDownAndUp() throws Exception {
        home();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        acts("click titlebar_btn_setting", "click setting_review_cnd_audio");
        ExpandableListView view = (ExpandableListView) d.find("review_audio_cdn_listview");
        ReviewExpandabelAdapter list = (ReviewExpandabelAdapter) view.getExpandableListAdapter();
        assertTrue(view.isGroupExpanded(0));
        assertEquals(0, list.getBluetoothGroupIndex());
        acts("key KEYCODE_MEDIA_NEXT");
        assertEquals(0, list.getBluetoothGroupIndex());
        assertEquals(0, list.getBluetoothChildIndex());
        acts("key KEYCODE_MEDIA_PREVIOUS");
        assertEquals(0, list.getBluetoothGroupIndex());
        assertEquals(-1, list.getBluetoothChildIndex());
    }

    @Test
    public void studyAudioStartsTheUnitAgainAsAReviewSmartStudy() throws Exception {
        home();
        // P01's review time is used up: played 200 s of 120 s credited
        DatabaseUtil.getInstance(d.app).insertReviewStudyResult(1001, 201, "P01", 0, 100000, 120000, 200000, 3);
        acts("click titlebar_btn_setting", "click setting_review_study_audio", "click \"Phonics Fun 1권\"");
        ExpandableListView list = (ExpandableListView) d.find("review_audio_cdn_listview");
        assertFalse(list.getExpandableListAdapter().isChildSelectable(1, 0));
        assertTrue(list.getExpandableListAdapter().isChildSelectable(1, 1));

        d.act("click \"P02\"");
        assertTrue(new File(ContentsUtil.getAudioFilePath(2, 1, 2)).exists());
        d.act("click \"시작\"");
        assertTrue(d.top() instanceof SmartStudyTitlePaperActivity);
        assertTrue(ServiceCommon.IS_REVIEW);
        assertEquals("Phonics Fun 1권 - P02", StudyData.getInstance().mProductName);
    }
}
