/*
 * Checks the Quit item: answering No returns to the main menu, and answering yes ends the midlet.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest {
    @Test
    public void quitNoReturnsToTheMainMenuAndYesEndsTheMidlet() throws Exception {
        Phone.game();
        MIDlet midlet = Phone.start();
        // Four DOWN presses move from New to Quit, the fifth item.
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        assertEquals(11, Phone.state());
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(2, Phone.state());

        // showMenu(11) reopens the question; SOFT_LEFT answers yes, destroying the midlet, ending
        // music with close and clearing it from the bridge.
        Phone.call(Phone.canvas(), "showMenu", 11);
        List<String> music = Phone.listen("musicPlayers", 0);
        Phone.press(Phone.SOFT_LEFT);
        assertTrue((Boolean) Phone.get(midlet, "destroyed"));
        assertEquals("close", music.get(music.size() - 1));
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
