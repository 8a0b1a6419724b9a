/*
 * The test installs a recording handler as the default first and only then installs the
 * application's handler. The crash is expected to reach the recording handler, the one being
 * replaced. The test checks that the crash arrives as the same object with its stack trace
 * unchanged, and restores the original default handler afterwards.
 */
package com.zalravan.hssb.student.sbpremium.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The crash handler the application hands out: it logs a crash and passes it on, as it was, to the handler it replaces. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsSampleAppTest {

    @Test
    public void theCrashHandlerPassesTheCrashOnWithItsOwnStackTrace() {
        AnalyticsSampleApp app = (AnalyticsSampleApp) RuntimeEnvironment.getApplication();
        // Saved so the finally block can restore the process-wide default, which other tests
        // share.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        final Throwable[] passed = new Throwable[1];
        try {
            // This recording handler must be the default before getUncaughtExceptionHandler is
            // called, because the assertion relies on the app's handler passing the crash to it.
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passed[0] = e);
            Thread.setDefaultUncaughtExceptionHandler(app.getUncaughtExceptionHandler(app));
            RuntimeException crash = new RuntimeException("crash");
            // The trace is captured before the handler runs, so a rewritten trace would fail the
            // array check below.
            StackTraceElement[] where = crash.getStackTrace();
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, passed[0]);
            assertArrayEquals(where, crash.getStackTrace());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
