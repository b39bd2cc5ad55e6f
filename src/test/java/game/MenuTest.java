/*
 * Drives the menus by key presses from the main menu that setup opens with showMenu(2): moving,
 * choosing and going back, the sound and vibration settings and their record-store copy, the help
 * screen, Menu.wrapText and unselectable items. All tests share one MIDlet and its Globals on an
 * in-memory record store, so the settings test puts soundEnabled back to true at its end.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {
    private Object game;

    @Before
    public void mainMenu() throws Exception {
        this.game = Phone.game();
        Phone.call(this.game, "showMenu", 2);
    }

    private Object[] items() throws Exception {
        return (Object[]) Phone.get(Phone.menu(), "items");
    }

    @Test
    public void keysMoveChooseAndGoBack() throws Exception {
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.UP);
        // DOWN, DOWN, UP leaves index 1, whose item opens state 3; SOFT_RIGHT returns to state 2,
        // and SOFT_LEFT after two DOWN presses reaches state 4.
        assertEquals(1, Phone.get(Phone.menu(), "selectedIndex"));
        Phone.press(Phone.FIRE);
        assertEquals(3, Phone.state());
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(2, Phone.state());
        // the main menu has no Back item
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(2, Phone.state());
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(4, Phone.state());
    }

    @Test
    public void soundAndVibrationChoicesAreSavedInTheRecordStore() throws Exception {
        Phone.call(this.game, "showMenu", 4);
        Phone.press(Phone.FIRE);
        assertEquals(14, Phone.state());
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(4, Phone.state());
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertFalse((Boolean) Phone.get("Globals", "soundEnabled"));
        assertTrue((Boolean) Phone.get("Globals", "vibrationEnabled"));

        // a new start reads them back from the store
        Phone.set("Globals", "soundEnabled", true);
        Phone.set("Globals", "vibrationEnabled", false);
        // A fresh SaveData opening the store and calling loadAll restores both saved values over
        // the ones just set, and showMenu(14) then marks index 1, the choice that turned sound
        // off.
        Object data = Phone.type("SaveData").getConstructor().newInstance();
        assertTrue((Boolean) Phone.call(data, "openStore"));
        Phone.call(data, "loadAll");
        assertFalse((Boolean) Phone.get("Globals", "soundEnabled"));
        assertTrue((Boolean) Phone.get("Globals", "vibrationEnabled"));
        Phone.call(this.game, "showMenu", 14);
        assertEquals(1, Phone.get(Phone.menu(), "selectedIndex"));
        Phone.set("Globals", "soundEnabled", true);
    }

    @Test
    public void helpShowsTheVersionThenTheHelpTextAndScrolls() throws Exception {
        Phone.call(this.game, "showMenu", 13);
        Object[] items = items();
        // Item 2 holds the version line and the labels joined by newlines hold the help text; two
        // DOWN presses scroll to firstRow 2, and SOFT_RIGHT returns to the main menu.
        assertEquals("Version 1.0.2", Phone.get(items[2], "label"));
        String text = "";
        for (Object item : items) {
            text += Phone.get(item, "label") + "\n";
        }
        assertTrue(text.contains("Up: jump"));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        assertEquals(2, Phone.get(Phone.menu(), "firstRow"));
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(2, Phone.state());
    }

    @Test
    public void wrapTextKeepsToTheWidthAndTheLineLimit() throws Exception {
        // The width of "aaa bbb" is the widest line allowed, so "ccc" wraps, newlines end lines
        // and an empty line stays; a limit of 2 drops the rest, a 26-letter word comes out in
        // lines that each fit, and null gives null.
        int width = (Integer) Phone.call("Menu", "textWidth", "aaa bbb");
        assertArrayEquals(new String[] {"aaa bbb", "ccc", "", "ddd"}, (String[]) Phone.call("Menu", "wrapText", "aaa bbb ccc\n\nddd", width, 9));
        assertArrayEquals(new String[] {"aaa bbb", "ccc"}, (String[]) Phone.call("Menu", "wrapText", "aaa bbb ccc\nddd", width, 2));
        for (String line : (String[]) Phone.call("Menu", "wrapText", "abcdefghijklmnopqrstuvwxyz", width, 9)) {
            assertTrue((Integer) Phone.call("Menu", "textWidth", line) <= width);
        }
        assertNull(Phone.call("Menu", "wrapText", null, width, 9));
    }

    @Test
    public void upAndDownSkipUnselectableItemsAndFindActionMissesWithMinusOne() throws Exception {
        Class<?> type = Phone.type("MenuItem");
        // Three items with actions 4, 5 and 6 replace the current menu's; with item 1
        // unselectable, DOWN from 0 goes to 2 and UP back to 0, and findAction by label gives 6
        // for "Item2" and -1 for an absent label.
        Object items = Array.newInstance(type, 3);
        for (int i = 0; i < 3; i++) {
            Array.set(items, i, type.getConstructor(String.class, int.class).newInstance("Item" + i, 4 + i));
        }
        Phone.set(Array.get(items, 1), "selectable", false);
        Object menu = Phone.menu();
        Phone.call(menu, "setItems", items);
        Phone.press(Phone.DOWN);
        assertEquals(2, Phone.get(menu, "selectedIndex"));
        Phone.press(Phone.UP);
        assertEquals(0, Phone.get(menu, "selectedIndex"));
        assertEquals(6, Phone.call(menu, "findAction", "Item2"));
        assertEquals(-1, Phone.call(menu, "findAction", "Back"));
    }
}
