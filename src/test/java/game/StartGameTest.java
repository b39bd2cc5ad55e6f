/*
 * Checks StartGame(2) from two starting points, straight from the splash and from the main menu
 * after the game is unloaded. Both must reach state 8 with the Level 2 intro text in the dialog
 * screen.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartGameTest {
    @Test
    public void startGameShowsTheLevelsIntroFromTheSplashAndFromTheMenu() throws Exception {
        Object midlet = Phone.start();
        Object splash = Phone.canvas();
        assertEquals("unnamed.SplashCanvas", splash.getClass().getName());
        // the last splash, whose time is up at the next tick
        Phone.set(splash, "splashIndex", 5);
        Phone.set(splash, "splashDelay", 0L);
        Phone.call(midlet, "StartGame", 2);
        Phone.loaded();
        assertEquals(8, Phone.state());
        assertEquals("Level 2 - Warehouse", Phone.get(Phone.get("Globals", "dialogScreen"), "text"));
        // the splash's timer no longer runs and ends nothing
        Thread.sleep(300);
        // Awaiting the game canvas confirms it is current and the state is still 8.
        assertEquals("unnamed.GameCanvas", Phone.await("unnamed.GameCanvas").getClass().getName());
        assertEquals(8, Phone.state());

        // unloadGame then showMenu(2) puts the game at the main menu; three frames run before the
        // intro text is checked.
        Phone.call("Globals", "unloadGame");
        Phone.call(Phone.canvas(), "showMenu", 2);
        Phone.call(midlet, "StartGame", 2);
        Phone.loaded();
        assertEquals(8, Phone.state());
        Phone.frames(3, 80);
        assertEquals("Level 2 - Warehouse", Phone.get(Phone.get("Globals", "dialogScreen"), "text"));
    }
}
