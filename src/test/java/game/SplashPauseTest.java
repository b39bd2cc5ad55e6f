/*
 * Checks that pausing during the splash freezes the game clock, and that startApp keeps the same
 * splash while time advances again.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SplashPauseTest {
    @Test
    public void theHostPausingTheSplashHoldsItAndStartAppResumesIt() throws Exception {
        Object midlet = Phone.start();
        Object splash = Phone.canvas();
        Phone.call(midlet, "pauseApp");
        long time = (Long) Phone.call("Globals", "getElapsedTime");
        // 300 ms is long enough for a running clock to show a change.
        Thread.sleep(300);
        assertEquals(time, Phone.call("Globals", "getElapsedTime"));
        Phone.call(midlet, "startApp");
        assertEquals(splash, Phone.canvas());
        Thread.sleep(300);
        assertTrue((Long) Phone.call("Globals", "getElapsedTime") > time);
    }
}
