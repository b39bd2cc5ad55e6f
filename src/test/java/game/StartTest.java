/*
 * Follows startup: keys step the splash canvas through its images, the last one leads to the game
 * canvas at the open main menu, and title music starts.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashesOneToFourThenMainMenuWithTitleMusic() throws Exception {
        Phone.start();
        Object splash = Phone.canvas();
        assertEquals("unnamed.SplashCanvas", splash.getClass().getName());
        // splashIndex points past the image shown
        assertEquals(2, Phone.get(splash, "splashIndex"));
        // KEY_IGNORED leaves splashIndex at 2, while FIRE and RIGHT each advance it by one to 4
        // and SOFT_LEFT to 5.
        Phone.press((Integer) Phone.get("Globals", "KEY_IGNORED"));
        assertEquals(2, Phone.get(splash, "splashIndex"));
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT);
        assertEquals(4, Phone.get(splash, "splashIndex"));
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(5, Phone.get(splash, "splashIndex"));

        // Listening starts before the final FIRE so the music's start call is captured;
        // SoundManager's currentIndex is then 0.
        List<String> calls = Phone.listen("musicPlayers", 0);
        Phone.press(Phone.FIRE);

        assertEquals("unnamed.GameCanvas", Phone.await("unnamed.GameCanvas").getClass().getName());
        assertEquals(2, Phone.state());
        Object menu = Phone.menu();
        assertTrue((Boolean) Phone.get(menu, "open"));
        assertEquals("Duke Nukem:", ((String[]) Phone.get(menu, "title"))[0]);
        // Each label gets a trailing space, so the string lists the five items in order.
        String labels = "";
        for (Object item : (Object[]) Phone.get(menu, "items")) {
            labels += Phone.get(item, "label") + " ";
        }
        assertEquals("New Load Options Help Quit ", labels);
        assertTrue(calls.contains("start"));
        assertEquals(0, Phone.get("SoundManager", "currentIndex"));
    }
}
