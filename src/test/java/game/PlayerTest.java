/*
 * Exercises player behaviour on level 1 through the Phone helper. Each test starts from a fresh
 * level through the @Before method, drives input with press and release, and advances time with
 * Phone.frames. It then reads game fields by name to check movement, collision, weapons, menus,
 * pause, timing and death. The helpers x, y, place and hold wrap the common field reads and input
 * sequences.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class PlayerTest {
    /**
     * Player object returned by Phone.play(1), reassigned by playLevelOne before each test.
     */
    private Object player;

    @Before
    public void playLevelOne() throws Exception {
        this.player = Phone.play(1);
    }

    /**
     * The Integer cast is unboxed to int, so a null coordX would throw NullPointerException.
     */
    private int x() throws Exception {
        return (Integer) Phone.get(this.player, "coordX");
    }

    private int y() throws Exception {
        return (Integer) Phone.get(this.player, "coordY");
    }

    /**
     * Runs 20 frames after moving the player so it can fall and land before the caller reads y;
     * the platform test relies on this for a drop from y 100 to finish.
     */
    private void place(int x, int y) throws Exception {
        Phone.call(this.player, "setPosition", x, y);
        Phone.frames(20, 80);
    }

    /**
     * Applies the key for exactly the given number of frame steps, then lets go.
     */
    private void hold(int key, int frames) throws Exception {
        Phone.press(key);
        Phone.frames(frames, 80);
        Phone.release(key);
    }

    @Test
    public void walkJumpCrouchAndFireWhileTheCameraFollowsAndTilesAnimate() throws Exception {
        assertEquals(0, Phone.state());
        // 287 is the floor height; the collision test lands on it again from x 420.
        assertEquals(287, y());
        Object level = Phone.get("Globals", "level");
        // Sprite 94 serves as an animated tile whose frame is sampled once per frame while
        // walking.
        Object tile = Array.get(Phone.get(level, "sprites"), 94);
        Phone.press(Phone.RIGHT);
        Set<Object> frames = new HashSet<>();
        for (int i = 0; i < 20; i++) {
            Phone.frames(1, 80);
            frames.add(Phone.get(tile, "frame"));
        }
        // Twenty single-frame samples must show exactly two distinct tile frames.
        assertEquals(2, frames.size());
        // After 20 frames of RIGHT the player is past x 120 and faces direction 1; the camera's
        // look-ahead turns negative while its x goes positive, so the view has scrolled.
        assertTrue(x() > 120);
        assertEquals(1, Phone.get(this.player, "direction"));
        assertTrue((Integer) Phone.get(level, "cameraLookAhead") < 0);
        assertTrue((Integer) Phone.get(Phone.get(level, "camera"), "x") > 0);
        Phone.release(Phone.RIGHT);
        // Two frames of LEFT are enough to flip direction to 0.
        hold(Phone.LEFT, 2);
        assertEquals(0, Phone.get(this.player, "direction"));

        // A two-frame UP tap lifts the player above 287, and 20 more frames bring it back to the
        // floor.
        Phone.press(Phone.UP);
        Phone.frames(2, 80);
        Phone.release(Phone.UP);
        assertTrue(y() < 287);
        Phone.frames(20, 80);
        assertEquals(287, y());

        // While DOWN is held heightOffset is -16, and three frames of RIGHT leave x unchanged.
        Phone.press(Phone.DOWN);
        Phone.frames(1, 80);
        assertEquals(-16, Phone.get(this.player, "heightOffset"));
        int crouchedAt = x();
        hold(Phone.RIGHT, 3);
        assertEquals(crouchedAt, x());
        Phone.release(Phone.DOWN);
        Phone.frames(1, 80);
        assertEquals(0, Phone.get(this.player, "heightOffset"));

        Object pistol = Array.get(Phone.get(this.player, "weaponSlots"), 0);
        int ammo = (Integer) Phone.get(pistol, "count");
        // The list is read after the press, so it must be obtained before firing to capture the
        // start call.
        List<String> shot = Phone.listen("sfxPlayers", 0);
        // One press and release fires once, lowering slot 0's count by exactly one.
        Phone.press(Phone.FIRE);
        Phone.release(Phone.FIRE);
        assertEquals(ammo - 1, Phone.get(pistol, "count"));
        assertTrue(shot.contains("start"));
    }

    @Test
    public void firingWithNoAmmoThePlayerSaysSoOverItsHead() throws Exception {
        // With slot 0 empty, FIRE shows the message instead of shooting and a start is recorded on
        // listened entry 10.
        Phone.set(Array.get(Phone.get(this.player, "weaponSlots"), 0), "count", 0);
        List<String> line = Phone.listen("sfxPlayers", 10);
        Phone.press(Phone.FIRE);
        Phone.release(Phone.FIRE);
        assertEquals("Out of ammo!", ((String[]) Phone.get(Phone.canvas(), "floatingMessage"))[0]);
        assertTrue(line.contains("start"));
        Phone.frames(1, 80);
    }

    @Test
    public void floorsAndWallsStopThePlayerAndOneWayPlatformsOnlyFromAbove() throws Exception {
        // level 1: a block from x 224 to 240 on the floor, a one-way platform from 328 to 392 at y 240
        place(150, 287);
        // Walking from 150 into the block stops at x 215, nine units left of its edge at 224.
        hold(Phone.RIGHT, 20);
        assertEquals(224 - 9, x());
        place(360, 287);
        // From under the one-way platform a jump rises past y 240 unblocked, and falling lands on
        // it at 240.
        Phone.press(Phone.UP);
        Phone.frames(3, 80);
        assertTrue(y() < 240);
        Phone.release(Phone.UP);
        Phone.frames(20, 80);
        assertEquals(240, y());
        // Dropped from y 100 at x 370, inside the 328 to 392 span, the player lands on the
        // platform; at x 420, outside it, it falls to 287.
        place(370, 100);
        assertEquals(240, y());
        place(420, 100);
        assertEquals(287, y());
    }

    @Test
    public void nextAndPreviousWeaponSkipSlotsWithoutAmmo() throws Exception {
        Object[] slots = (Object[]) Phone.get(this.player, "weaponSlots");
        // Only slots 0 and 2 hold ammo.
        int[] counts = {5, 0, 3, 0, 0};
        for (int i = 0; i < 5; i++) {
            Phone.set(slots[i], "count", counts[i]);
        }
        // Key '3' steps forward from 0 to 2, skipping empty slot 1, then wraps from 2 back to 0
        // past empty 3 and 4; key '9' steps backward from 0, wrapping past 4 and 3 to 2.
        Phone.press('3');
        assertEquals(2, Phone.get(this.player, "selectedWeapon"));
        Phone.press('3');
        assertEquals(0, Phone.get(this.player, "selectedWeapon"));
        Phone.press('9');
        assertEquals(2, Phone.get(this.player, "selectedWeapon"));
    }

    @Test
    public void theWeaponMenuListsWeaponsWithAmmoAndTheChoiceIsUsed() throws Exception {
        Object[] slots = (Object[]) Phone.get(this.player, "weaponSlots");
        Phone.set(slots[3], "count", 10);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(10, Phone.state());
        Object[] items = (Object[]) Phone.get(Phone.menu(), "items");
        assertEquals(2, items.length);
        assertEquals("Flamethrower", Phone.get(items[1], "label"));
        assertEquals(0, Phone.get(Phone.menu(), "selectedIndex"));
        // DOWN moves the selection from index 0 to 1 and FIRE picks it, returning to state 0 with
        // slot 3 selected; the next FIRE spends one of its 10.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(0, Phone.state());
        assertEquals(3, Phone.get(this.player, "selectedWeapon"));
        Phone.press(Phone.FIRE);
        assertEquals(9, Phone.get(slots[3], "count"));

        // With every slot empty the menu offers only a Back item.
        for (Object slot : slots) {
            Phone.set(slot, "count", 0);
        }
        Phone.press(Phone.SOFT_LEFT);
        items = (Object[]) Phone.get(Phone.menu(), "items");
        assertEquals(1, items.length);
        assertEquals("Back", Phone.get(items[0], "label"));
    }

    @Test
    public void pauseContinuesWithNoKeyHeldAndEndGameAsksFirst() throws Exception {
        // RIGHT is still held when SOFT_RIGHT opens state 22; after FIRE resumes, x stays put for
        // 5 frames, so the held key is not carried over the pause.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(22, Phone.state());
        Phone.press(Phone.FIRE);
        assertEquals(0, Phone.state());
        int x = x();
        Phone.frames(5, 80);
        assertEquals(x, x());

        Phone.press(Phone.RIGHT);
        // hideNotify on the canvas also opens state 22.
        Phone.call(Phone.canvas(), "hideNotify");
        assertEquals(22, Phone.state());
        // The second pause item leads to state 29; DOWN and FIRE there return to play, and x again
        // does not move.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(29, Phone.state());
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(0, Phone.state());
        Phone.frames(5, 80);
        assertEquals(x, x());

        // The same route, confirmed with the first item instead, ends in state 2.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals(2, Phone.state());
    }

    @Test
    public void atTheLevelTopTheBandAboveItIsLeftEmpty() throws Exception {
        Phone.call(this.player, "setPosition", 300, 40);
        // Near the top the camera y is -16, above the level, and the pixel at (100, 8) of the
        // drawn image is white once alpha is masked off.
        Image image = Phone.frames(1, 80);
        assertEquals(-16, Phone.get(Phone.get(Phone.get("Globals", "level"), "camera"), "y"));
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, 100, 8, 1, 1);
        assertEquals(0xFFFFFF, pixel[0] & 0xFFFFFF);
        Phone.call(this.player, "setPosition", 8, 40);
        Phone.frames(1, 80);
    }

    @Test
    public void aGameLoadedAfterALongerOneFiresOnTheFirstPress() throws Exception {
        // One frame runs with 60000 in place of the usual 80 before the game is ended and loaded
        // again.
        Phone.frames(1, 60000);
        Phone.press(Phone.FIRE);
        Phone.release(Phone.FIRE);
        // The pause route ends the game as in the pause test; from the main menu DOWN and FIRE
        // pick Load, its second item, and the next FIRE confirms.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.playPastIntro();
        assertEquals(0, Phone.state());
        Object pistol = Array.get(Phone.get(this.player, "weaponSlots"), 0);
        Phone.press(Phone.FIRE);
        // The first FIRE after loading must already shoot.
        assertEquals(47, Phone.get(pistol, "count"));
    }

    @Test
    public void theHostPausingPlayHoldsGameTimeAndResumesToThePauseMenu() throws Exception {
        // pauseApp must set appPaused and freeze getElapsedTime, even across a 100 ms sleep and an
        // updateTiming call.
        Object midlet = Phone.start();
        Phone.call(midlet, "pauseApp");
        assertTrue((Boolean) Phone.get("mwnw.duke2.Duke2", "appPaused"));
        long time = (Long) Phone.call("Globals", "getElapsedTime");
        Thread.sleep(100);
        Phone.call("Globals", "updateTiming");
        assertEquals(time, Phone.call("Globals", "getElapsedTime"));
        // startApp clears the flag and returns to state 22 with the menu open rather than straight
        // into play.
        Phone.call(midlet, "startApp");
        assertFalse((Boolean) Phone.get("mwnw.duke2.Duke2", "appPaused"));
        assertEquals(22, Phone.state());
        assertTrue((Boolean) Phone.get(Phone.menu(), "open"));
    }

    @Test
    public void losingAllHealthPlaysTheDeathSoundAndStartsTheLevelAgain() throws Exception {
        List<String> calls = Phone.listen("sfxPlayers", 5);
        // One frame after health hits 0 the death sound has started; once loaded, the level is
        // back at state 8 with health 20.
        Phone.call(this.player, "changeHealth", -100);
        assertEquals(0, Phone.get(this.player, "health"));
        Phone.frames(1, 80);
        assertTrue(calls.contains("start"));
        Phone.loaded();
        assertEquals(8, Phone.state());
        assertEquals(20, Phone.get(this.player, "health"));
    }
}
