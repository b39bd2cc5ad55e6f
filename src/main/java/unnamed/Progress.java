package unnamed;

/**
 * The level sequence, levels 1 to LEVEL_COUNT read from /levels/N.dml. The level being played is
 * GameCanvas.selectedLevel + 1, and Globals.unlockedLevel counts the levels won.
 */
public final class Progress {
    public static final byte LEVEL_COUNT = 7;
    /**
     * The sprite id of a level's exit: the player reaches it by standing inside its image.
     */
    public static final short EXIT_SPRITE = 300;

    /**
     * Loads the level chosen in a menu, with a scene to show it in.
     */
    public final boolean enter(byte level) {
        if (Globals.dialogScreen == null) {
            Globals.dialogScreen = new DialogScene();
        }
        load(level);
        return true;
    }

    private void load(byte level) {
        Globals.effects.close();
        Globals.getGameScreen().loadLevel(level, true);
    }

    /**
     * Right after a load (the canvas is still loading) this starts the level's intro scene, unless
     * the level could not be read and its error is showing. After a won level it unlocks and saves
     * the next one and loads it, or returns false when the last level is won.
     */
    public final boolean advance() {
        GameCanvas game = Globals.getGameScreen();
        if (game.loading) {
            if (Globals.getGameState() == 24) {
                Globals.level = null;
                return false;
            }
            Level level = Globals.level;
            SoundManager.playMusic(1);
            Globals.dialogScreen.setMode((byte) 1);
            Globals.dialogScreen.setPosition(level.viewX, level.viewY, 3, 3, -1);
            Globals.dialogScreen.loadPortrait(1);
            Globals.dialogScreen.setTimer(1000);
            game.changeState((byte) 8);
            return true;
        }
        byte next = (byte) (game.selectedLevel + 2);
        if (Globals.unlockedLevel < next - 1) {
            Globals.unlockedLevel = (byte) (next - 1);
            Globals.loader.saveAll();
        }
        if (next > LEVEL_COUNT) {
            return false;
        }
        game.selectedLevel = next - 1;
        load(next);
        return true;
    }

    public final boolean canEnter(byte level) {
        return level >= 1 && level <= LEVEL_COUNT && level - 1 <= Globals.unlockedLevel;
    }

    /**
     * In play: the active player standing in the exit ends the level (letgod01).
     */
    public final void tick() {
        Level level = Globals.level;
        Hud2 player = Globals.player;
        if (level == null || !player.active) {
            return;
        }
        for (int i = 0; i < level.entityCount; i++) {
            Position exit = level.entities[i];
            Sprite sprite = level.sprites[exit.spriteId];
            if (exit.spriteId == EXIT_SPRITE && new Rect(exit.x, exit.y, sprite.width, sprite.height).contains(player.coordX, player.coordY)) {
                player.active = false;
                Globals.exitRequested = true;
                SoundManager.playSfxThrottled(11);
            }
        }
    }

    /**
     * The intro scene ended: the player stands at the level's start and plays (hail01).
     */
    public final boolean nextScene() {
        Globals.player.setPosition(Globals.level.viewX, Globals.level.viewY);
        Globals.player.setState((byte) 0);
        Globals.player.active = true;
        SoundManager.playSfxThrottled(9);
        return true;
    }
}
