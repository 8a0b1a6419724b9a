package com.zalravan.hssb.student.sbpremium.ui.h3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalravan.hssb.student.sbpremium.ServiceCommon;
import com.zalravan.hssb.student.sbpremium.util.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/** Recordings uploaded before the day's download, and the family apps after the outcome. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = start.Start.SCREEN)
public class UploadFamilyJobTest extends H3Base {

    @Test
    public void waitingRecordingsAreUploadedAndFiledByDate() throws Exception {
        driver();
        String day = CommonUtil.getCurrentYYYYMMDD();
        File waiting = new File(ServiceCommon.EXAM_RECORD_UPLOAD_PATH);
        waiting.mkdirs();
        Files.write(new File(waiting, day + "_1001_101_U01_0_SS_1.mp3").toPath(), new byte[] { 1, 2, 3 });
        // an empty take: the server refuses it, so it waits for the next time (the download goes on)
        Files.write(new File(waiting, day + "_1001_101_U01_0_SS_2.mp3").toPath(), new byte[0]);
        home();
        assertEquals(3, new File(d.server.getDataDir(), "uploads/1001/" + day + "_1001_101_U01_0_SS_1.mp3").length());
        assertTrue(new File(ServiceCommon.EXAM_RECORD_PATH + day, day + "_1001_101_U01_0_SS_1.mp3").exists());
        assertFalse(new File(waiting, day + "_1001_101_U01_0_SS_1.mp3").exists());
        assertTrue(new File(waiting, day + "_1001_101_U01_0_SS_2.mp3").exists());
    }

    @Test
    public void familyAppsAfterTheOutcome() throws Exception {
        home();
        d.act("click btn_start_learn");
        d.launch("com.zalravan.hssb.student.sbpremium.ui.StudyOutcomeActivity");
        d.act("click btn_quit");
        assertEquals("NewFamilyAppActivity", top());
        d.act("click \"윤선생 Y-Planet\"");
        assertTrue(d.log.toString().contains("act=android.intent.action.VIEW dat=market://details"));
        d.act("click titlebar_btn_home");
        assertEquals("NewHomeActivity", top());
    }
}
