/*
 * Copies a short OGG tone from the test resources into a temporary file and plays it through
 * CustomReviewCdnPlayer inside a Robolectric activity. It checks that the screen's Handler gets
 * exactly one message, what 0 and arg1 1001, once playback ends. The wait loop sleeps and idles
 * the main looper up to 2000 times 10 ms, about 20 s, so the player's completion can reach the
 * handler.
 */
package com.zalravan.hssb.student.sbpremium.settingreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.zalravan.hssb.student.sbpremium.settingreview.layout.CustomReviewCdnPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReviewPlayerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** The screen hears what=0, arg1=1001 once the unit's audio has played to its end. */
    @Test
    public void theEndOfTheAudioIsReportedToTheScreen() throws Exception {
        File ogg = tmp.newFile("b.ogg");
        try (InputStream in = getClass().getResourceAsStream("/tone.ogg")) {
            // newFile has already created the file, so without REPLACE_EXISTING Files.copy would
            // throw FileAlreadyExistsException.
            Files.copy(in, ogg.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        List<String> got = new ArrayList<>();
        // Each message is recorded as "what/arg1" so the whole list can be compared in one assert.
        Handler screen = new Handler(Looper.getMainLooper(), m -> got.add(m.what + "/" + m.arg1));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomReviewCdnPlayer player = new CustomReviewCdnPlayer(activity, null);

        player.setPlayer(ogg.getPath(), screen);
        for (int i = 0; i < 2000 && got.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Comparing the whole list also proves that only one message arrived.
        assertEquals(List.of("0/1001"), got);
        assertFalse(player.isPlaying());
        player.onDestroy();
    }
}
