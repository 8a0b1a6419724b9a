/*
 * Drives the app through the H3Base script driver, using action strings such as "click <id>",
 * "type <id> <text>" and "back". After each script, the test checks the top activity's name, the
 * stored preferences, the database, the driver's log and the on-screen text. Settings are reached
 * three ways: from the home title bar, from the login screen and from a study screen's
 * setting_base button. In the first two tests, every path starts from home(), and the first test
 * opens each settings entry in turn.
 */
package com.zalravan.hssb.student.sbpremium.ui.h3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalravan.hssb.student.sbpremium.ServiceCommon;
import com.zalravan.hssb.student.sbpremium.db.DatabaseUtil;
import com.zalravan.hssb.student.sbpremium.util.CommonUtil;
import com.zalravan.hssb.student.sbpremium.util.EncryptUtil;
import com.zalravan.hssb.student.sbpremium.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Settings from the title bar, from login and from a study screen's settings button, and each entry. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = start.Start.SCREEN)
public class SettingsJobTest extends H3Base {

    @Test
    public void eachEntryFromTheTitleBar() throws Exception {
        home();
        // Opens each review entry from settings and checks that its activity comes to the top;
        // "back" and the close button return to the settings screen.
        acts("click titlebar_btn_setting", "click setting_review_cnd_audio");
        assertEquals("ReviewAudioCdnActivity", top());
        acts("back", "click setting_review_study_audio");
        assertEquals("ReviewAudioStudyActivity", top());
        // The two switches turn on use of mobile data and downloading over mobile data; volume
        // step 3 is stored as an echo volume of 40.
        acts("click titlebar_btn_close", "click setting_switch_use_data_network",
                "click setting_switch_downloadable_ondata_network", "click setting_volume_step_3");
        assertTrue(Preferences.getUseDataNetwork(Preferences.getPref(d.app)));
        assertTrue(Preferences.getDownloadOnDataNetwork(Preferences.getPref(d.app)));
        assertEquals(40, Preferences.getStudyEchoVolume(d.app));

        d.act("click setting_book_download");
        assertTrue(d.log.toString().contains("== BookDownloadActivity"));
        assertEquals("BookDownloadActivity", top()); // fromSetting: it stays after the download, until back
        // The fromSetting extra is what keeps BookDownloadActivity open after its download, so
        // back returns to NewSettingActivity rather than moving on.
        assertTrue(d.top().getIntent().getBooleanExtra("fromSetting", false));
        d.act("back");
        assertEquals("NewSettingActivity", top());
    }

    @Test
    public void storedAccountsLogInOrAreDeleted() throws Exception {
        home();
        // student02 was stored on this device before
        DatabaseUtil.getInstance(d.app).insertCustomer(1002, "student02", EncryptUtil.getSHA256("1234"), "이서연");
        // Registers student02 with this device's id on the stub server, so a login from the stored
        // entry is accepted.
        d.server("bind student02 " + CommonUtil.getDeviceId(d.app));
        // The stored entry is labelled with the display name and the id in parentheses; tapping it
        // logs in and returns home.
        acts("click titlebar_btn_setting", "click \"이서연 (student02)\"");
        assertEquals("NewHomeActivity", top());
        // Logging in from a stored entry switches the static CUSTOMER_NO to the stored customer,
        // 1002.
        assertEquals(1002, ServiceCommon.CUSTOMER_NO);

        // Deleting the second stored user asks for confirmation first; once confirmed, one login
        // customer remains and its row leaves the screen.
        acts("click titlebar_btn_setting", "click setting_user_2nd_delete");
        assertTrue(d.screen().contains("사용자를 삭제하시겠습니까?"));
        d.act("click btn_confirm");
        assertEquals(1, DatabaseUtil.getInstance(d.app).selectLoginCustomer().size());
        assertFalse(d.screen().contains("setting_user_2nd_layout"));
    }

    @Test
    public void fromLoginOnlyWhatFitsBeforeLoginAndFromAStudyScreen() throws Exception {
        toLogin();
        d.act("click titlebar_btn_setting_new");
        assertEquals("NewSettingActivity", top());
        // Before login, settings hide the review-audio entry but still show the network switch.
        assertFalse(d.screen().contains("setting_review_cnd_audio"));
        assertTrue(d.screen().contains("setting_switch_use_data_network"));
        d.act("back");
        assertEquals("LoginActivity", top());

        // Logs in as student01 and starts learning, passing through the confirmation popups in
        // order.
        acts("type id_edittext student01", "type password_edittext 1234", "click login_btn", "click btn_confirm",
                "click btn_start_learn", "click btn_ok", "click tv_popup_text_ok");
        // Waits up to 50 × 200 ms, about 10 s, for the re-study title screen to come up.
        for (int i = 0; i < 50 && !"ReStudyTitlePaperActivity".equals(top()); i++) d.pump(200);
        d.act("click btn_ok");
        assertEquals("WordReStudyActivity", top());
        // Settings opened from a study screen return, on back, to the title screen with
        // targetActivity 1.
        d.act("click setting_base");
        assertEquals("NewSettingActivity", top());
        d.act("back");
        assertEquals("ReStudyTitlePaperActivity", top());
        assertEquals(1, d.top().getIntent().getIntExtra("targetActivity", 0));
    }
}
