package com.zalravan.hssb.student.sbpremium.ui.h3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zalravan.hssb.student.sbpremium.ServiceCommon;
import com.zalravan.hssb.student.sbpremium.db.DatabaseUtil;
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

    private String text(String id) {
        return ((TextView) d.find(id)).getText().toString();
    }

    @Test
    public void bodyAudioDownloadsPlaysAndGoesOnToTheNextUnit() throws Exception {
        driver();
        loggedIn();
        d.launch("com.zalravan.hssb.student.sbpremium.ui.NewSettingActivity");
        d.act("click setting_review_cnd_audio");
        // newest book first; the unit finished 40 days ago (P04) is not listed
        // newest book first; the unit finished 40 days ago (P04) is not listed
        assertTrue(d.screen().contains("\"Phonics Fun 2권\"") && !d.screen().contains("P04"));
        d.act("network off");
        d.act("click \"2권 - P03\"");
        assertTrue(d.screen().contains("서버에 연결할 수 없습니다"));
        d.act("click \"확인\"");

        d.act("network wifi");
        d.act("click \"2권 - P03\"");
        assertTrue(new File(ContentsUtil.getBodyFilePath(2, 2, 1)).exists());
        d.act("wait 5000");
        // the one-second clip ended: the first unit of the next book is fetched and played
        assertEquals("1권 - P01", text("review_txt_book_no_unit_code"));
        assertTrue(new File(ContentsUtil.getBodyFilePath(2, 1, 1)).exists());
    }

    @Test
    public void studyAudioStartsTheUnitAgainAsAReviewSmartStudy() throws Exception {
        driver();
        loggedIn();
        // P01's review time is used up: played 200 s of 120 s credited
        DatabaseUtil.getInstance(d.app).insertReviewStudyResult(1001, 201, "P01", 0, 100000, 120000, 200000, 3);
        d.launch("com.zalravan.hssb.student.sbpremium.settingreview.ReviewAudioStudyActivity");
        d.act("click \"P03\"");
        assertTrue(new File(ContentsUtil.getAudioFilePath(2, 2, 1)).exists());
        d.act("click \"시작\"");
        assertTrue(d.top() instanceof SmartStudyTitlePaperActivity);
        assertTrue(ServiceCommon.IS_REVIEW);
        d.act("back");

        d.act("click \"Phonics Fun 1권\"");
        ExpandableListView list = (ExpandableListView) d.find("review_audio_cdn_listview");
        assertFalse(list.getExpandableListAdapter().isChildSelectable(1, 0));
        assertTrue(list.getExpandableListAdapter().isChildSelectable(1, 1));
    }
}
