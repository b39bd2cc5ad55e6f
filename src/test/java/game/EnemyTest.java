/*
 * Checks level 1's enemy, pickups and effect pool by reading, setting and calling the game's
 * members through Phone's reflection. Each test starts from Phone.play(1), which unloads the game
 * and reloads level 1 past its intro, so player, enemies and effects are fresh. Game time moves
 * through Phone.frames, 80 ms per frame here, or by adding to Globals.elapsedTime without
 * painting.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class EnemyTest {
    private Object player;
    private Object enemies;
    private Object effects;

    @Before
    public void playLevelOne() throws Exception {
        this.player = Phone.play(1);
        this.enemies = Phone.get("Globals", "enemies");
        this.effects = Phone.get("Globals", "effects");
    }

    /**
     * Level 1 hands over a single enemy, as LevelTest asserts, so index 0 is that enemy.
     */
    private Object enemy() throws Exception {
        return Phone.call(this.enemies, "getActor", 0);
    }

    /**
     * Counts effect entries of that kind that are neither dead nor inactive; Phone.get widens byte
     * and short fields to Integer, so the kind compares as an int.
     */
    private int live(int kind) throws Exception {
        int count = 0;
        for (Object entry : (Object[]) Phone.get(this.effects, "entries")) {
            if (!(Boolean) Phone.get(entry, "dead") && (Boolean) Phone.get(entry, "active") && (Integer) Phone.get(entry, "kind") == kind) {
                count++;
            }
        }
        return count;
    }

    private int ammo(int slot) throws Exception {
        return (Integer) Phone.get(((Object[]) Phone.get(this.player, "weaponSlots"))[slot], "count");
    }

    @Test
    public void anEnemyComesAtThePlayerBurnsItAndDiesFromShotsAndFlames() throws Exception {
        assertEquals(420, Phone.call(this.enemies, "getItemX", 0));
        assertEquals(288, Phone.call(this.enemies, "getItemY", 0));
        // The player stands 80 pixels left of the enemy; 30 frames of 80 ms give 2.4 s of game
        // time for it to walk left, face 0 and hurt the player.
        Phone.call(this.player, "setPosition", 340, 287);
        Phone.frames(30, 80);
        assertTrue((Integer) Phone.call(this.enemies, "getItemX", 0) < 420);
        assertEquals(0, Phone.get(enemy(), "facing"));
        assertTrue((Integer) Phone.get(this.player, "health") < 20);

        Phone.call(this.player, "changeHealth", 20);
        // A second of game time passes without painting before the shot; that one shot must bring
        // hitPoints to 8 and leave a live kind-15 effect.
        Phone.set("Globals", "elapsedTime", (Long) Phone.get("Globals", "elapsedTime") + 1000);
        Phone.press(Phone.RIGHT);
        Phone.release(Phone.RIGHT);
        List<String> death = Phone.listen("sfxPlayers", 4);
        Phone.press(Phone.FIRE);
        Phone.release(Phone.FIRE);
        assertEquals(8, Phone.get(enemy(), "hitPoints"));
        assertTrue(live(15) > 0);
        // Slot 3 gets 5 rounds and is selected; two shots, each followed by 9 frames (720 ms),
        // must kill the enemy for 100 points and start the recorder in sfx slot 4.
        Phone.set(((Object[]) Phone.get(this.player, "weaponSlots"))[3], "count", 5);
        Phone.call(this.player, "selectWeapon", 3);
        Phone.set("Globals", "elapsedTime", (Long) Phone.get("Globals", "elapsedTime") + 1000);
        for (int i = 0; i < 2; i++) {
            Phone.press(Phone.FIRE);
            Phone.release(Phone.FIRE);
            // the effects' 500 ms throttle runs on real time
            Phone.set("SoundManager", "lastSfxTime", 0L);
            Phone.frames(9, 80);
        }
        assertTrue((Boolean) Phone.get(enemy(), "dead"));
        assertEquals(100, Phone.get(this.player, "score"));
        assertTrue(death.contains("start"));
    }

    @Test
    public void pickupsAreTakenOnceWithAMessageASoundAndWhatTheyGive() throws Exception {
        // Three entries of kind 21 or 23 are live at the start.
        assertEquals(3, live(21) + live(23));
        List<String> item = Phone.listen("sfxPlayers", 3);
        int pistol = ammo(0);
        // One frame at 188,287 takes an ammo pickup: 24 rounds in slot 0, the Ammo header and a
        // start on sfx slot 3; 40 more frames (3.2 s) there add nothing.
        Phone.call(this.player, "setPosition", 188, 287);
        Phone.frames(1, 80);
        assertEquals(pistol + 24, ammo(0));
        assertEquals("Ammo", ((String[]) Phone.get(Phone.canvas(), "headerMessage"))[0]);
        assertTrue(item.contains("start"));
        Phone.frames(40, 80);
        assertEquals(pistol + 24, ammo(0));

        Phone.call(this.player, "setPosition", 508, 287);
        Phone.frames(1, 80);
        assertEquals(30, ammo(3));
        Phone.call(this.player, "changeHealth", -10);
        Phone.call(this.player, "setPosition", 360, 200);
        Phone.frames(20, 80);
        assertEquals(15, Phone.get(this.player, "health"));
        assertEquals(0, live(22));

        // the timed one comes back a second after it is taken
        Phone.call(this.player, "setPosition", 108, 287);
        Phone.frames(1, 80);
        assertEquals(pistol + 48, ammo(0));
        // The timed pickup taken at 108,287 has been gone 1 + 8 frames, 720 ms, still under its
        // second, and is back after 8 more, 1360 ms; the player waits at 60,287, away from it.
        Phone.call(this.player, "setPosition", 60, 287);
        Phone.frames(8, 80);
        assertEquals(0, live(21));
        Phone.frames(8, 80);
        assertEquals(1, live(21));
    }

    @Test
    public void theAnimatedPickupCyclesItsFrames() throws Exception {
        for (Object entry : (Object[]) Phone.get(this.effects, "entries")) {
            // Uses the first live entry whose speed is 200; three frames are 240 ms, and exactly
            // one step is expected, wrapping from 3 to 0.
            if (!(Boolean) Phone.get(entry, "dead") && (Integer) Phone.get(entry, "speed") == 200) {
                int frame = (Integer) Phone.get(entry, "animFrame");
                Phone.frames(3, 80);
                assertEquals((frame + 1) % 4, Phone.get(entry, "animFrame"));
                return;
            }
        }
        throw new AssertionError("no animated pickup");
    }

    @Test
    public void findTargetReachesHalfItsRangeAndSkipsTheDead() throws Exception {
        // The enemy stands at 420,288 and the range is 46: an offset of 23, half of 46, still
        // finds it, 24 on either axis does not, and a dead enemy is skipped even at its own spot.
        assertEquals(0, Phone.call(this.enemies, "findTarget", 420 + 23, 288, 46));
        assertEquals(-1, Phone.call(this.enemies, "findTarget", 420 + 24, 288, 46));
        assertEquals(-1, Phone.call(this.enemies, "findTarget", 420, 288 - 24, 46));
        Phone.set(enemy(), "dead", true);
        assertEquals(-1, Phone.call(this.enemies, "findTarget", 420, 288, 46));
    }

    @Test
    public void anEnemysDeathGivesItsScoreOnce() throws Exception {
        // Twelve calls of setItemState(0, 2) kill the enemy; the calls after its death must add no
        // further score.
        for (int i = 0; i < 12; i++) {
            Phone.call(this.enemies, "setItemState", 0, 2);
        }
        assertTrue((Boolean) Phone.get(enemy(), "dead"));
        assertEquals(100, Phone.get(this.player, "score"));
    }

    @Test
    public void spawningIntoAFullPoolGivesMinusOne() throws Exception {
        // A fresh Dialog pool hands out indices 0 to 31 in order; the 33rd spawn finds no free
        // entry and returns -1.
        Object pool = Phone.type("Dialog").getConstructor().newInstance();
        for (int i = 0; i < 32; i++) {
            assertEquals(i, Phone.call(pool, "spawn", 1, 0, 15, 0, 0, null));
        }
        assertEquals(-1, Phone.call(pool, "spawn", 1, 0, 15, 0, 0, null));
    }
}
