package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartGameTest {
    @Test
    public void startGameShowsTheLevelsIntroFromTheSplashAndFromTheMenu() throws Exception {
        Object midlet = Phone.start();
        assertEquals("unnamed.SplashCanvas", Phone.canvas().getClass().getName());
        Phone.call(midlet, "StartGame", 2);
        Phone.loaded();
        assertEquals(8, Phone.state());
        assertEquals("Level 2 - Warehouse", Phone.get(Phone.get("Globals", "dialogScreen"), "text"));
        // the splash's timer no longer runs and ends nothing
        Thread.sleep(300);
        assertEquals("unnamed.GameCanvas", Phone.await("unnamed.GameCanvas").getClass().getName());

        Phone.call("Globals", "unloadGame");
        Phone.call(Phone.canvas(), "showMenu", 2);
        Phone.call(midlet, "StartGame", 2);
        Phone.loaded();
        assertEquals(8, Phone.state());
        Phone.frames(3, 80);
        assertEquals("Level 2 - Warehouse", Phone.get(Phone.get("Globals", "dialogScreen"), "text"));
    }
}
