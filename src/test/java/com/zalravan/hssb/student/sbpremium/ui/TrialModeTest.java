/*
 * Runs the login screen's trial path: the package list, the trial home, downloading a trial unit
 * and running its lesson, and when the trial database is fetched again. setUp launches
 * LoginActivity on a fresh Driver, and startTrial taps the trial button and waits out the loading
 * box through actAndLoad. ServiceCommon.IS_EXP and EXP_PROGRAM_INDEX are static fields the tests
 * check as trial mode is entered and left.
 */
package com.zalravan.hssb.student.sbpremium.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.zalravan.hssb.student.sbpremium.ServiceCommon;
import com.zalravan.hssb.student.sbpremium.data.StudyData;
import com.zalravan.hssb.student.sbpremium.ui.popup.LoadingDialog;
import com.zalravan.hssb.student.sbpremium.util.ContentsUtil;
import com.zalravan.hssb.student.sbpremium.util.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import start.Driver;

/** Trial mode from the login screen's trial button, against the server stand-in's trial database. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = start.Start.SCREEN)
public class TrialModeTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Driver d;

    @Before
    public void setUp() throws Exception {
        d = new Driver(new File("stubs/server/seed"), tmp.getRoot());
        d.launch(LoginActivity.class.getName());
    }

    @After
    public void tearDown() {
        d.close();
    }

    /** The action, then time until the loading box is gone. */
    private void actAndLoad(String action) throws Exception {
        d.act(action);
        // Pumps 100 ms at a time while a LoadingDialog is on top, for at most 300 × 100 ms = 30 s,
        // then stops without failing; later asserts catch a load that never ended.
        for (int i = 0; i < 300 && d.topDialog() instanceof LoadingDialog; i++) d.pump(100);
        // A short final wait lets the screen after the load settle.
        d.act("wait 100");
    }

    private void startTrial() throws Exception {
        actAndLoad("click login_exp");
        assertEquals(ExperienceStartActivity.class, d.top().getClass());
    }

    @Test
    public void packagesRequestBookHomeAndBackToLogin() throws Exception {
        startTrial();
        assertTrue(ServiceCommon.IS_EXP);
        String screen = d.screen();
        assertTrue(screen, screen.contains("#exp_package_name \"Story Reader trial\"") && screen.contains("#exp_package_name \"Phonics Fun trial\""));

        // Log mark, so the intent search starts at this tap.
        int from = d.log.length();
        d.act("click btn_request_book");
        // indexOf from the mark finds the external VIEW intent sent by the request-book button.
        assertTrue(d.log.substring(from), d.log.indexOf("external: Intent { act=android.intent.action.VIEW dat=https://example.com/", from) > 0);

        d.act("click \"Phonics Fun trial\"");
        assertEquals(NewHomeActivity.class, d.top().getClass());
        // Choosing Phonics Fun trial sets EXP_PROGRAM_INDEX to 2, and the home shows only that
        // program's unit.
        assertEquals(2, ServiceCommon.EXP_PROGRAM_INDEX);
        screen = d.screen();
        assertTrue(screen, screen.contains("\"Day 1 Phonics Fun 1권 - U01\"") && !screen.contains("Story Reader"));

        // Two backs reach login, and leaving trial sets IS_EXP to false and the index to -1.
        d.act("back");
        d.act("back");
        assertEquals(LoginActivity.class, d.top().getClass());
        assertFalse(ServiceCommon.IS_EXP);
        assertEquals(-1, ServiceCommon.EXP_PROGRAM_INDEX);
    }

    /** The trial database is fetched when the server's version is new or the file is missing, not again for the same version. */
    @Test
    public void sameVersionIsNotDownloadedAgain() throws Exception {
        startTrial();
        File db = new File(ServiceCommon.EXP_DB_PATH);
        assertEquals("1", Preferences.getExpDBVersion(d.app));
        d.act("click tv_experience_close");
        assertEquals(LoginActivity.class, d.top().getClass());

        // A modified time of 1000 ms marks the file: if it survives the next start, the file was
        // not fetched again.
        db.setLastModified(1000);
        startTrial();
        assertEquals(1000, db.lastModified());
        d.act("click tv_experience_close");

        // Raising the server's version file to 2 must bring a new download and store version 2.
        Files.write(new File(d.server.getDataDir(), "exp/version.txt").toPath(), "2".getBytes());
        startTrial();
        assertNotEquals(1000, db.lastModified());
        assertEquals("2", Preferences.getExpDBVersion(d.app));
        d.act("click tv_experience_close");

        // With the file deleted, the same version is fetched again.
        db.delete();
        startTrial();
        assertTrue(db.exists());
        assertTrue(d.screen().contains("Phonics Fun trial"));
    }

    /** Start downloads the trial unit's content, then its lesson runs as the trial customer to the outcome, whose quit shows the program's next unit. */
    @Test
    public void trialUnitDownloadsAtStartAndItsLessonRunsToTheOutcome() throws Exception {
        startTrial();
        d.act("click \"Phonics Fun trial\"");
        // The tag file for program 2, 1, 1 is absent before start and present after the download.
        File tag = new File(ContentsUtil.getTagFilePath(2, 1, 1));
        assertFalse(tag.exists());
        actAndLoad("click btn_start_learn");
        assertEquals(SmartStudyTitlePaperActivity.class, d.top().getClass());
        assertEquals(null, d.topDialog());
        assertTrue(tag.exists());
        // The trial lesson runs as customer 1111.
        assertEquals(1111, StudyData.getInstance().mCustomerNo);
        d.act("click btn_ok");
        // In this trial unit the next button leads straight to the outcome.
        d.act("click smart_study_completion_next_btn");
        assertEquals(StudyOutcomeActivity.class, d.top().getClass());
        d.act("click btn_quit");
        assertEquals(NewHomeActivity.class, d.top().getClass());
        assertTrue(ServiceCommon.IS_EXP);
        // Quit stays in trial mode, and the home moves on to Day 2, unit U02.
        assertTrue(d.screen(), d.screen().contains("#tv_studyunit_name \"Day 2 Phonics Fun 1권 - U02\""));
    }

    /** A file the server lacks stops the download with a box and no lesson; a unit already on the device starts without the server. */
    @Test
    public void missingFileStopsTheDownloadAndAUnitOnTheDeviceIsNotQueuedAgain() throws Exception {
        startTrial();
        d.act("click \"Phonics Fun trial\"");
        File alias = new File(d.server.getDataDir(), "contents/alias.txt"), away = new File(alias.getPath() + ".away");
        // Renaming alias.txt aside takes one file away from the server's content.
        assertTrue(alias.renameTo(away));
        actAndLoad("click btn_start_learn");
        assertTrue(d.screen(), d.screen().contains("\"학습 파일을 찾을 수 없습니다.\""));
        d.act("click btn_confirm");
        assertEquals(NewHomeActivity.class, d.top().getClass());

        // With it restored, the same start downloads and opens the paper.
        assertTrue(away.renameTo(alias));
        actAndLoad("click btn_start_learn");
        assertEquals(SmartStudyTitlePaperActivity.class, d.top().getClass());
        d.act("back");
        assertEquals(NewHomeActivity.class, d.top().getClass());
        // Taken away again, the start still reaches the paper, because the unit is already on the
        // device.
        assertTrue(alias.renameTo(away));
        actAndLoad("click btn_start_learn");
        assertEquals(SmartStudyTitlePaperActivity.class, d.top().getClass());
    }
}
