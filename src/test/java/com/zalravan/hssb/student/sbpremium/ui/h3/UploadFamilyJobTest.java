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

    /** A recording waits and the server is slow to answer: the student backs out of the upload screen. */
    private void backOutOfUpload(String action) throws Exception {
        File waiting = new File(ServiceCommon.EXAM_RECORD_UPLOAD_PATH, CommonUtil.getCurrentYYYYMMDD() + "_1001_101_U01_0_SS_1.mp3");
        waiting.getParentFile().mkdirs();
        Files.write(waiting.toPath(), new byte[] { 1 });
        acts("server hold", action);
        assertEquals("UploadActivity", top());
        d.back();
        acts("server release", "wait 1000");
    }

    @Test
    public void backingOutOfTheUploadAsEachCallerReadsIt() throws Exception {
        // the start-up's update: no upload, no update; the login screen
        driver();
        d.act("server put version.txt app_version=1.0.1\\napp_url=update/sbpremium.apk");
        d.launch(null);
        for (int i = 0; i < 100 && d.topDialog() == null; i++) d.pump(200);
        backOutOfUpload("click btn_confirm");
        assertEquals("LoginActivity", top());
        assertFalse(new File(ServiceCommon.CONTENTS_PATH, "update").exists());

        // the data sync from settings: the download screen closes, settings show again
        d.act("server put version.txt app_version=1.0.0\\napp_url=update/sbpremium.apk");
        acts("type id_edittext student01", "type password_edittext 1234", "click login_btn", "click btn_confirm");
        for (int i = 0; i < 100 && "BookDownloadActivity".equals(top()); i++) d.pump(200);
        d.act("click titlebar_btn_setting");
        backOutOfUpload("click setting_book_download");
        assertEquals("NewSettingActivity", top());

        // after the outcome: the outcome screen closes
        d.act("click titlebar_btn_close");
        backOutOfUpload("launch com.zalravan.hssb.student.sbpremium.ui.StudyOutcomeActivity");
        assertEquals("NewHomeActivity", top());
    }
}
