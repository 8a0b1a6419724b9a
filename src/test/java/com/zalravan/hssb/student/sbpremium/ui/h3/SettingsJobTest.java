package com.zalravan.hssb.student.sbpremium.ui.h3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.zalravan.hssb.student.sbpremium.ui.BookDownloadActivity;
import com.zalravan.hssb.student.sbpremium.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Settings: each entry, from the screen as the title bar opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = start.Start.SCREEN)
public class SettingsJobTest extends H3Base {

    @Test
    public void eachEntryDoesWhatItSays() throws Exception {
        driver();
        loggedIn();
        d.launch("com.zalravan.hssb.student.sbpremium.ui.NewSettingActivity");
        d.act("click setting_review_cnd_audio");
        assertEquals("ReviewAudioCdnActivity", d.top().getClass().getSimpleName());
        d.act("back");
        d.act("click setting_review_study_audio");
        assertEquals("ReviewAudioStudyActivity", d.top().getClass().getSimpleName());
        d.act("click titlebar_btn_close");

        d.act("click setting_switch_use_data_network");
        d.act("click setting_switch_downloadable_ondata_network");
        d.act("click setting_volume_step_3");
        assertTrue(Preferences.getUseDataNetwork(Preferences.getPref(d.app)));
        assertTrue(Preferences.getDownloadOnDataNetwork(Preferences.getPref(d.app)));
        assertEquals(40, Preferences.getStudyEchoVolume(d.app));

        d.act("click setting_book_download");
        assertTrue(d.top() instanceof BookDownloadActivity);
        assertTrue(d.top().getIntent().getBooleanExtra("fromSetting", false));
    }
}
