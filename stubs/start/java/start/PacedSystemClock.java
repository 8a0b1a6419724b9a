// Stand-in for the device's clock under background sleeps: Robolectric's paused SystemClock, whose
// SystemClock.sleep on the app's other threads can wait for the app's time (Driver.clock) as on a device.
package start;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Robolectric's paused SystemClock (registered in robolectric.properties). Instant (the default), a
 * sleep moves the app's clock on at once. Paced, a sleep on a thread other than the main looper's
 * waits until the Driver's pumping has moved the app's clock on by the time asked; it ends early
 * when pacing is turned off (the Driver closes). Like Android's, it does not end on an interrupt
 * but keeps it for the thread.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class PacedSystemClock extends ShadowPausedSystemClock {

    static volatile boolean sPaced;

    @Implementation
    protected static void sleep(long millis) {
        if (!sPaced || Thread.currentThread() == Looper.getMainLooper().getThread()) {
            ShadowPausedSystemClock.sleep(millis);
            return;
        }
        long end = uptimeMillis() + millis;
        boolean interrupted = false;
        while (sPaced && uptimeMillis() < end) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) Thread.currentThread().interrupt();
    }
}
