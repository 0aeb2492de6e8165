/*
 * Polls a condition for up to 10 s of wall time. Between checks it runs the Robolectric main
 * looper and sleeps 20 ms, so other threads can post their results.
 */
package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Drives the main looper while the app's background HTTP calls come back. */
public final class Wait {
    private Wait() {
    }

    public static void until(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                // fail throws, which ends the loop.
                fail("condition not reached in 10 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling until the condition holds or the
                // deadline passes.
                Thread.currentThread().interrupt();
            }
        }
        // Runs anything posted to the main looper after the last check, before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
