/*
 * Runs an FAImageView on Robolectric's main looper with three colour frames 50 ms apart and checks
 * the frame timing: after starting, the first frame shows, and it gives way to the second only
 * once the clock moves one full interval.
 */
package com.zalravan.hssb.student.util;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The splash's frame animation: each frame, the first one too, stays one interval. */
@RunWith(RobolectricTestRunner.class)
public class FAImageViewTest {

    @Test
    public void theFirstFrameStaysOneIntervalBeforeTheNext() {
        FAImageView view = new FAImageView(RuntimeEnvironment.getApplication());
        Drawable[] frames = { new ColorDrawable(Color.RED), new ColorDrawable(Color.GREEN), new ColorDrawable(Color.BLUE) };
        for (Drawable frame : frames) view.addImageFrame(frame);
        view.setInterval(50);
        view.startAnimation();
        // Runs only the tasks already due, without moving the clock, so the first frame must be in
        // place right after the start.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(frames[0], view.getDrawable());
        // Moving exactly 50 ms, one interval, must bring frames[1].
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertSame(frames[1], view.getDrawable());
    }
}
