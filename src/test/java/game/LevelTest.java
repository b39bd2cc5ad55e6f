/*
 * Walks the level sequence from the main menu: a new game and its intro, the host pausing, a
 * difficulty change, choosing a level, the exit, an unreadable level and canEnter, then checks
 * loading, collision and camera on bare Level instances. Setup unloads the game, shows the main
 * menu (state 2) and sets unlockedLevel, difficulty and selectedLevel to 0, so only level 1 is
 * open. Tests wait for the loader thread with Phone.loaded, then read Globals.level and the scene
 * that Progress.advance sets up before switching to state 8.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class LevelTest {
    private Object game;

    @Before
    public void mainMenu() throws Exception {
        this.game = Phone.game();
        Phone.call("Globals", "unloadGame");
        Phone.call(this.game, "showMenu", 2);
        Phone.set("Globals", "unlockedLevel", 0);
        Phone.set("Globals", "difficulty", 0);
        Phone.set(this.game, "selectedLevel", 0);
    }

    /**
     * Read on each call rather than kept, since loading the next level replaces it.
     */
    private static Object level() throws Exception {
        return Phone.get("Globals", "level");
    }

    private static Object scene() throws Exception {
        return Phone.get("Globals", "dialogScreen");
    }

    @Test
    public void newGameLoadsLevelOneThenItsIntroSceneThenPlay() throws Exception {
        // Two FIRE presses from the main menu start a new game; after the load the intro runs in
        // state 8, selectedLevel 0 standing for level 1.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.loaded();
        assertEquals(8, Phone.state());
        assertEquals(0, Phone.get(this.game, "selectedLevel"));
        assertEquals("Level 1 - Docks", Phone.get(scene(), "text"));
        assertEquals(Phone.get(level(), "messages"), Phone.get(scene(), "lines"));
        int textX = (Integer) Phone.get(scene(), "textX");
        // no key skips the scene in its first second
        Phone.press(Phone.FIRE);
        // The scene's timer is 1000 ms: 5 frames are 400 ms, so FIRE is ignored while the text
        // scrolls left and the camera moves right.
        Phone.frames(5, 80);
        assertEquals(8, Phone.state());
        assertTrue((Integer) Phone.get(scene(), "textX") < textX);
        assertTrue((Integer) Phone.get(Phone.get(level(), "camera"), "x") > 0);
        // 15 frames in all make 1200 ms, past that second, so the '6' key ends the scene and
        // Progress.nextScene puts the active player in play, state 0.
        Phone.frames(10, 80);
        Phone.press('6');
        Phone.frames(2, 80);
        assertEquals(0, Phone.state());
        assertTrue((Boolean) Phone.get(Phone.get("Globals", "player"), "active"));
    }

    @Test
    public void theHostPausingTheIntroStopsItsMusicAndContinueStartsItAgain() throws Exception {
        // Progress.advance starts music 1 for the intro, so the recorder in music slot 1 sees
        // start; pauseApp stops it, startApp leaves state 22, and FIRE there returns to the intro
        // and starts it again.
        List<String> music = Phone.listen("musicPlayers", 1);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.loaded();
        assertEquals("start", music.get(music.size() - 1));
        Object midlet = Phone.start();
        Phone.call(midlet, "pauseApp");
        assertEquals("stop", music.get(music.size() - 1));
        Phone.call(midlet, "startApp");
        assertEquals(22, Phone.state());
        Phone.press(Phone.FIRE);
        assertEquals(8, Phone.state());
        assertEquals("start", music.get(music.size() - 1));
    }

    @Test
    public void anotherDifficultyWithProgressAsksFirstThenStartsOver() throws Exception {
        // With levels unlocked, FIRE, DOWN, FIRE stops at state 28 instead of loading; SOFT_RIGHT
        // leads to state 7, where DOWN, FIRE, FIRE resets unlockedLevel to 0, sets difficulty 1
        // and loads level 1.
        Phone.set("Globals", "unlockedLevel", 2);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(28, Phone.state());
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(7, Phone.state());
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals(0, Phone.get("Globals", "unlockedLevel"));
        assertEquals(1, Phone.get("Globals", "difficulty"));
        Phone.loaded();
        assertEquals("Level 1 - Docks", Phone.get(scene(), "text"));
    }

    @Test
    public void loadListsTheUnlockedLevelsAndStartsTheChosenOne() throws Exception {
        // With unlockedLevel 2 the list starts at 4 items and seven presses of '1' grow it to 8;
        // two DOWN presses choose Level 3, which canEnter allows as 3 - 1 <= 2.
        Phone.set("Globals", "unlockedLevel", 2);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(4, ((Object[]) Phone.get(Phone.menu(), "items")).length);
        for (int i = 0; i < 7; i++) {
            Phone.press('1');
        }
        assertEquals(8, ((Object[]) Phone.get(Phone.menu(), "items")).length);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.loaded();
        assertEquals(8, Phone.state());
        assertEquals("Level 3 - Rooftops", Phone.get(scene(), "text"));
    }

    @Test
    public void theExitLoadsTheNextLevelAndSavesTheUnlockUntilTheLastLevel() throws Exception {
        // Loads level 1 as the menus do, then nextScene and changeState(0) skip the intro and put
        // the game in play.
        Phone.call(Phone.menu(), "clear");
        Phone.call(this.game, "enterLevel", 1, true);
        Phone.loaded();
        Phone.call(Phone.get("Globals", "progress"), "nextScene");
        Phone.call(this.game, "changeState", 0);
        Object player = Phone.get("Globals", "player");
        Object first = level();
        // At 600,287 the player stands in the exit, and one frame ends the level: selectedLevel 0
        // gives next = 2, unlockedLevel rises to 1 and is saved, level 2 loads into its intro and
        // the first level's sprites are dropped.
        Phone.call(player, "setPosition", 600, 287);
        Phone.frames(1, 80);
        Phone.loaded();
        assertEquals(8, Phone.state());
        assertEquals("Level 2 - Warehouse", Phone.get(scene(), "text"));
        assertNull(Phone.get(first, "sprites"));
        // Clearing unlockedLevel and reading the store back with loadAll shows the 1 was saved.
        Phone.set("Globals", "unlockedLevel", 0);
        Phone.call(Phone.get("Globals", "loader"), "loadAll");
        assertEquals(1, Phone.get("Globals", "unlockedLevel"));

        // With selectedLevel 6, level 7 is being played: next = 8 raises unlockedLevel to 7, then
        // exceeds LEVEL_COUNT, so advance returns false and the main menu, state 2, follows.
        Phone.set(this.game, "selectedLevel", 6);
        Phone.call(Phone.get("Globals", "progress"), "nextScene");
        Phone.call(this.game, "changeState", 0);
        Phone.call(player, "setPosition", 600, 287);
        Phone.frames(1, 80);
        assertEquals(2, Phone.state());
        assertEquals(7, Phone.get("Globals", "unlockedLevel"));
    }

    @Test
    public void aLevelThatCannotBeReadShowsTheErrorThenTheMainMenu() throws Exception {
        // Level 9 lies past LEVEL_COUNT and cannot be read: state 24 shows a menu titled Error!!!,
        // and SOFT_LEFT goes on to the main menu.
        Phone.call(this.game, "enterLevel", 9, true);
        Phone.loaded();
        assertEquals(24, Phone.state());
        assertEquals("Error!!!", ((String[]) Phone.get(Phone.menu(), "title"))[0]);
        assertTrue(((Object[]) Phone.get(Phone.menu(), "items")).length > 0);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(2, Phone.state());
    }

    @Test
    public void canEnterOnlyUnlockedLevelsOneToSeven() throws Exception {
        Object progress = Phone.get("Globals", "progress");
        // canEnter needs 1 <= level <= 7 and level - 1 <= unlockedLevel: with 2 unlocked, 3 passes
        // and 4 fails (3 > 2); with 7 unlocked, 8 still fails on LEVEL_COUNT.
        Phone.set("Globals", "unlockedLevel", 2);
        assertTrue((Boolean) Phone.call(progress, "canEnter", 3));
        assertFalse((Boolean) Phone.call(progress, "canEnter", 4));
        assertFalse((Boolean) Phone.call(progress, "canEnter", 0));
        Phone.set("Globals", "unlockedLevel", 7);
        assertTrue((Boolean) Phone.call(progress, "canEnter", 7));
        assertFalse((Boolean) Phone.call(progress, "canEnter", 8));
    }

    @Test
    public void loadLevelHandsOverSpecialEntitiesAndKeepsTheRestInOrder() throws Exception {
        // A bare Level loading level 1 keeps only the exit, sprite 300, among its entities; the
        // enemy goes to Globals.enemies and four pickups to the effects, their spawnDelay values
        // adding up to the timed pickup's 1000 ms.
        Object level = Phone.type("Level").getConstructor().newInstance();
        Phone.call(level, "loadLevel", 1);
        assertEquals(1, Phone.get(level, "entityCount"));
        assertEquals(300, Phone.get(Array.get(Phone.get(level, "entities"), 0), "spriteId"));
        assertEquals(1, Phone.get(Phone.get("Globals", "enemies"), "count"));
        int pickups = 0;
        int timed = 0;
        for (Object entry : (Object[]) Phone.get(Phone.get("Globals", "effects"), "entries")) {
            if (!(Boolean) Phone.get(entry, "dead")) {
                pickups++;
                timed += (Integer) Phone.get(entry, "spawnDelay");
            }
        }
        assertEquals(4, pickups);
        assertEquals(1000, timed);
        // the animated ids, the enemy cut into three frames among them
        assertEquals(4, ((Object[]) Phone.get(level, "animatedSprites")).length);
    }

    @Test
    public void collisionBlocksOnWallsAndOnTheInsideOfOneWayPlatforms() throws Exception {
        Object level = Phone.type("Level").getConstructor().newInstance();
        Phone.set(level, "levelWidth", 200);
        Phone.set(level, "levelHeight", 200);
        Class<?> rect = Phone.type("Rect");
        Object rects = Array.newInstance(rect, 2);
        // Rect 0 spans x 0-50, y 100-110 as type 0, rect 1 spans x 100-150 as type 1. Inside rect
        // 0 is not passable; inside rect 1 is passable but not free, its top edge y = 100 is free,
        // and points past the left, right or bottom of the 200 by 200 level are not free.
        Array.set(rects, 0, rect.getConstructor(int.class, int.class, int.class, int.class).newInstance(0, 100, 50, 10));
        Array.set(rects, 1, rect.getConstructor(int.class, int.class, int.class, int.class).newInstance(100, 100, 50, 10));
        Phone.set(level, "collisionRects", rects);
        Phone.set(level, "collisionTypes", new byte[] {0, 1});
        assertArrayEquals(new boolean[] {false, true, false, true, false, false, false},
                new boolean[] {(Boolean) Phone.call(level, "isPassable", 10, 105, true), (Boolean) Phone.call(level, "isPassable", 110, 105, true),
                    (Boolean) Phone.call(level, "isFree", 110, 105), (Boolean) Phone.call(level, "isFree", 110, 100),
                    (Boolean) Phone.call(level, "isFree", -1, 50), (Boolean) Phone.call(level, "isFree", 201, 50), (Boolean) Phone.call(level, "isFree", 50, 201)});
        Object player = Phone.get("Globals", "player");
        Phone.set(player, "landed", false);
        // checkPassable gives the same answers here and sets the player's landed flag only for the
        // type-1 point.
        assertFalse((Boolean) Phone.call(level, "checkPassable", 10, 105));
        assertFalse((Boolean) Phone.get(player, "landed"));
        assertTrue((Boolean) Phone.call(level, "checkPassable", 110, 105));
        assertTrue((Boolean) Phone.get(player, "landed"));
    }

    @Test
    public void theCameraFollowsOutsideItsDeadZoneAndStaysInTheLevel() throws Exception {
        Object level = Phone.type("Level").getConstructor().newInstance();
        Phone.set(level, "levelWidth", 640);
        Phone.set(level, "levelHeight", 320);
        Object camera = Phone.get(level, "camera");
        // The figures fit a 176 by 220 view with a 16 pixel dead zone across. At 500 the camera x
        // is 396, the target 16 right of the view's centre 484; at 400 it sits 16 left, x = 328;
        // 420 lies within 416 ± 16, so the camera stays. Near 0,0 x clamps to 0 while y reaches
        // -16, and at the far corner x and y stop at 464 and 100.
        Phone.call(level, "centerCamera", 500, 200, 16);
        assertEquals(500 - 88 - 16, Phone.get(camera, "x"));
        assertEquals(200 - 110, Phone.get(camera, "y"));
        Phone.call(level, "centerCamera", 400, 200, 16);
        assertEquals(400 - 88 + 16, Phone.get(camera, "x"));
        Phone.call(level, "centerCamera", 420, 200, 16);
        assertEquals(400 - 88 + 16, Phone.get(camera, "x"));
        Phone.call(level, "centerCamera", 0, 0, 16);
        assertEquals(0, Phone.get(camera, "x"));
        assertEquals(-16, Phone.get(camera, "y"));
        Phone.call(level, "centerCamera", 639, 319, 16);
        assertEquals(640 - 176, Phone.get(camera, "x"));
        assertEquals(320 - 220, Phone.get(camera, "y"));
    }
}
