/*
 * Runs the game's full-screen canvas. Key presses go to a menu, the dialog screen or the player,
 * depending on the game state held in Globals. A Timer repaints every 80 ms, and paint() draws the
 * first matching case: the wait screen, a blank frame, the menu, the loading screen, the running
 * level with its timed messages, or the dialog screen. showMenu builds each numbered menu and sets
 * the game state to that number, and handleMenuItem acts on the chosen item. initMenu must run
 * before any key, paint or showMenu call, because all of them use menu.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import mwnw.duke2.Duke2;

public final class GameCanvas extends Canvas {
    /**
     * Zero-based index of the last level entered. showMenu(3) uses it as the initial highlight in
     * the level list.
     */
    public int selectedLevel = 0;
    /**
     * Wrapped lines drawn above the player while floatingMessageUntil is later than
     * Globals.getElapsedTime().
     */
    public String[] floatingMessage = null;
    public String[] headerMessage = null;
    /**
     * Expiry times in the units of Globals.getElapsedTime(). Zero means no message, and
     * drawMessages resets an expired time to zero.
     */
    public long floatingMessageUntil = 0;
    public long headerMessageUntil = 0;
    /**
     * The repaint task and its timer are null while no repaint timer runs. stopTimer and setActive
     * rely on that null check.
     */
    public TimerTask refreshTask = null;
    public Timer refreshTimer = null;
    /**
     * When true, the next paint only blanks the screen to black and then clears the flag, so that
     * frame draws nothing else.
     */
    public boolean needsClear = false;
    /**
     * The state to return to after a pause. setActive restores it only when it is 0, 8 or 9.
     */
    public byte previousState = 19;
    /**
     * The difficulty picked in menu 7, held while menu 28 asks for confirmation.
     */
    public byte pendingDifficulty = 0;
    /**
     * Set by loadLevel and cleared by onLoadComplete. While it is true, paint shows the loading
     * screen instead of the level.
     */
    public boolean loading = false;
    /**
     * When true, the soft keys do nothing in gameplay and in most menus, and hideNotify does not
     * pause.
     */
    public boolean inputLocked = false;
    public byte cheatCounter = 0;
    public Menu menu = null;
    /**
     * When set, the next paint shows the main menu, unloads the game and clears the flag, instead
     * of drawing a frame.
     */
    public boolean returnToMenu = false;
    /**
     * The wrapped help text, built once in initMenu and reused each time menu 13 is shown.
     */
    private String[] helpLines = null;

    /**
     * Full-screen mode is set before the size is read, so the cached width, height and center
     * match the full-screen canvas. The subsystems in Globals are then created in order.
     */
    public GameCanvas() {
        setFullScreenMode(true);
        Globals.screenWidth = (short) getWidth();
        Globals.screenHeight = (short) getHeight();
        Globals.centerX = (short) (Globals.screenWidth / 2);
        Globals.centerY = (short) (Globals.screenHeight / 2);
        new Progress();
        Globals.statsScreen = new Hud();
        Globals.progress = new Progress();
        Globals.enemies = new Particles();
        Globals.player = new Hud2();
        Globals.player.init();
        Globals.effects = new Dialog();
        Globals.effects.update();
    }

    /**
     * Drops the Globals references that the constructor created and asks for a garbage collection.
     */
    public final void releaseResources() {
        Globals.statsScreen = null;
        Globals.progress = null;
        Globals.enemies = null;
        Globals.player = null;
        Globals.effects = null;
        System.gc();
    }

    /**
     * Called when the canvas leaves the screen. In effect it pauses only in state 0 or 8 while
     * inputLocked is false. setPaused(false) then marks a blank frame if the timer runs, records
     * the state and opens the Paused menu 22.
     */
    public final void hideNotify() {
        if ((Globals.getGameState() == 8 || Globals.getGameState() == 0) && Globals.getGameState() != 22 && Globals.getGameState() != 29 && Globals.getGameState() != 10 && Globals.getGameState() != 19 && Globals.getGameState() != 25 && !this.inputLocked) {
            Globals.timingPaused = true;
            setPaused(false);
        }
    }

    /**
     * Timing is paused whatever the argument. true also stops all sound, and false with a running
     * timer schedules a blank frame. The current state goes into previousState unless it is 22, 29
     * or 10, so a pause menu never overwrites the gameplay state to resume. For example, in state
     * 0 previousState becomes 0 and menu 22 opens.
     */
    public final void setPaused(boolean paused) {
        Globals.setTimingPaused(true);
        if (!paused && this.refreshTimer != null) {
            this.needsClear = true;
        }
        if (paused) {
            SoundManager.stopAll();
        }
        if (Globals.getGameState() != 22 && Globals.getGameState() != 29 && Globals.getGameState() != 10) {
            this.previousState = Globals.getGameState();
        }
        if (Globals.getGameState() == 0 || Globals.getGameState() == 8) {
            showMenu(22);
        }
    }

    /**
     * true ensures the repaint timer runs and resumes a saved state of 0, 8 or 9. false may first
     * sleep 3 s, depending on Globals.version, then replaces or starts the timer. For the
     * Globals.version values listed below, a running timer is cancelled and built anew.
     */
    public final void setActive(boolean active) {
        if (Globals.version == Globals.VERSION_1_0_1 && !active) {
            try {
                Thread.sleep(3000L);
            } catch (Exception e) {
            }
        }
        if (active) {
            if (this.refreshTimer == null) {
                // Repaints the screen every 80 ms while the application is not paused.
                this.refreshTask = new TimerTask() {
                    public final void run() {
                        if (!Duke2.appPaused) {
                            Globals.updateTiming();
                            GameCanvas.this.repaint();
                        }
                    }
                };
                this.refreshTimer = new Timer();
                // No delay and an 80 ms period give a first repaint at once and then about 12.5
                // repaints per second.
                this.refreshTimer.schedule(this.refreshTask, 0L, 80L);
            }
            // Only gameplay (0), dialog (8) and 9 are resumed. Any other saved state leaves the
            // current state, such as an open menu, in place.
            if (this.previousState == 0 || this.previousState == 8 || this.previousState == 9) {
                if (Globals.player != null) {
                    Globals.player.release();
                }
                // Timing is unpaused and refreshed before the state is restored, so the resumed
                // state starts from the current time.
                Globals.setTimingPaused(false);
                Globals.updateTiming();
                Globals.setGameState(this.previousState);
                SoundManager.resumeIfPaused();
                return;
            }
            return;
        }
        if ((Globals.version == Globals.VERSION_1_0_2 || Globals.version == Globals.VERSION_1_0_1 || Globals.version == Globals.VERSION_1_0_0) && this.refreshTimer != null) {
            this.refreshTimer.cancel();
            this.refreshTimer = null;
            this.refreshTask = null;
            System.gc();
        }
        // After the cancel above, this always builds a new timer for those version values. For
        // other values an existing timer is kept.
        if (this.refreshTimer == null) {
            this.refreshTask = new TimerTask() {
                public final void run() {
                    if (!Duke2.appPaused) {
                        Globals.updateTiming();
                        GameCanvas.this.repaint();
                    }
                }
            };
            this.refreshTimer = new Timer();
            this.refreshTimer.schedule(this.refreshTask, 0L, 80L);
        }
        if (this.previousState != 0 && this.previousState != 8 && this.previousState != 9) {
            SoundManager.playMusic(SoundManager.STATE_STOPPED);
        }
    }

    /**
     * Records the current state as previousState before switching, so it can be resumed later.
     */
    public final void changeState(byte newState) {
        this.previousState = Globals.getGameState();
        Globals.setGameState(newState);
    }

    /**
     * Nulling the fields after cancel lets setActive detect that no timer runs and create a new
     * one.
     */
    public final void stopTimer() {
        if (this.refreshTimer != null) {
            this.refreshTimer.cancel();
            this.refreshTimer = null;
            this.refreshTask = null;
        }
    }

    /**
     * Only KEY_SOFT_LEFT and KEY_SOFT_RIGHT are consumed here. Every other code returns false and
     * continues in keyPressed. These two codes always return true, even where the state gives them
     * no action, so they never reach menu or game input.
     */
    private boolean handleSoftKey(int keyCode) {
        if (keyCode != Globals.KEY_SOFT_LEFT && keyCode != Globals.KEY_SOFT_RIGHT) {
            return false;
        }
        switch (Globals.getGameState()) {
            case 0:
                // In gameplay, left first pauses, which records state 0 and opens menu 22, and
                // then replaces that menu with weapon menu 10. previousState still holds 0 for the
                // resume. Right only pauses into menu 22.
                if (keyCode == Globals.KEY_SOFT_LEFT && !this.inputLocked) {
                    setPaused(true);
                    showMenu(10);
                    break;
                } else if (keyCode == Globals.KEY_SOFT_RIGHT && !this.inputLocked) {
                    setPaused(true);
                    break;
                }
                break;
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            case 10:
            case 14:
            case 15:
            case 20:
            case 22:
            case 24:
            case 28:
                // In these menu states, left activates the highlighted item. Right opens the menu
                // that the Back item leads to: findAction's result is used as the menu id, and -1
                // means there is no Back item, so nothing happens.
                if (keyCode == Globals.KEY_SOFT_LEFT && !this.inputLocked) {
                    handleMenuItem(this.menu.getSelectedAction());
                    break;
                } else {
                    int back;
                    if (keyCode == Globals.KEY_SOFT_RIGHT && !this.inputLocked && (back = this.menu.findAction("Back")) != -1) {
                        showMenu(back);
                        break;
                    }
                }
                break;
            case 8:
            case 19:
                // In state 19 setPaused opens no menu, because it does so only from states 0 and
                // 8.
                if (keyCode == Globals.KEY_SOFT_RIGHT) {
                    setPaused(true);
                    break;
                }
                break;
            case 9:
                // Either soft key leaves state 9, shows menu 20 and unloads the game.
                showMenu(20);
                SoundManager.playMusic(SoundManager.STATE_STOPPED);
                Globals.unloadGame();
                break;
            case 11:
            case 29:
                if (keyCode == Globals.KEY_SOFT_LEFT) {
                    handleMenuItem(this.menu.getSelectedAction());
                    break;
                }
                break;
            case 12:
            case 13:
                // Only right acts here, returning to the main menu 2.
                if (keyCode == Globals.KEY_SOFT_RIGHT) {
                    showMenu(2);
                    break;
                }
                break;
            case 23:
                showMenu(2);
                break;
        }
        return true;
    }

    /**
     * After soft keys, an open menu takes only UP, DOWN, LEFT, RIGHT and FIRE. State 8
     * passes keys to dialogScreen, and only states 0 and 9 reach the mapping below.
     */
    public final void keyPressed(int keyCode) {
        if (handleSoftKey(keyCode)) {
            return;
        }
        if (this.menu.open) {
            // Pressing 1 seven times in the level menu unlocks all levels.
            if (Globals.getGameState() == 3 && keyCode == 49) {
                // cheatCounter is never reset, so the seven presses need not be consecutive. From
                // 7 on, every press sets unlockedLevel to 7 and rebuilds the level menu with levels
                // 1 to 7. The byte wraps negative after 127 presses.
                this.cheatCounter = (byte) (this.cheatCounter + 1);
                if (this.cheatCounter >= 7) {
                    Globals.unlockedLevel = 7;
                    showMenu(3);
                }
            }
            // Only the five navigation keys reach the menu, translated to game actions. Digits and
            // every other key are dropped while a menu is open.
            if (keyCode == Globals.KEY_UP || keyCode == Globals.KEY_DOWN || keyCode == Globals.KEY_LEFT || keyCode == Globals.KEY_RIGHT || keyCode == Globals.KEY_FIRE) {
                this.menu.handleKey(getGameAction(keyCode));
                return;
            }
            return;
        }
        // Outside gameplay (0) and 9, keys go only to the dialog screen in state 8 and are
        // otherwise ignored.
        if (Globals.getGameState() != 0 && Globals.getGameState() != 9) {
            if (Globals.getGameState() == 8 && Globals.dialogScreen != null) {
                Globals.dialogScreen.onKey(keyCode);
                return;
            }
            return;
        }
        // The MIDP game actions UP=1, LEFT=2, RIGHT=5, DOWN=6 and FIRE=8 go to the player
        // unchanged.
        switch (getGameAction(keyCode)) {
            case 1:
                Globals.player.pressKey(1);
                return;
            case 2:
                Globals.player.pressKey(2);
                return;
            case 5:
                Globals.player.pressKey(5);
                return;
            case 6:
                Globals.player.pressKey(6);
                return;
            case 8:
                Globals.player.pressKey(8);
                return;
            default:
                // Reached only when getGameAction gives none of those five. The digit codes then
                // map as follows: '2' (50) is UP, '4' is LEFT, '5' is FIRE, '6' is RIGHT and '8'
                // is DOWN. '3' (51) and '9' (57) pass their raw codes, and '7' does nothing.
                switch (keyCode) {
                    case 50:
                        Globals.player.pressKey(1);
                        return;
                    case 51:
                        Globals.player.pressKey(51);
                        return;
                    case 52:
                        Globals.player.pressKey(2);
                        return;
                    case 53:
                        Globals.player.pressKey(8);
                        return;
                    case 54:
                        Globals.player.pressKey(5);
                        return;
                    case 55:
                    default:
                        return;
                    case 56:
                        Globals.player.pressKey(6);
                        return;
                    case 57:
                        Globals.player.pressKey(57);
                        return;
                }
        }
    }

    /**
     * Mirrors the mapping in keyPressed, but only in state 0 with no menu open. Each press code is
     * released with the same value it was pressed with.
     */
    public final void keyReleased(int keyCode) {
        if (this.menu.open) {
            return;
        }
        if (Globals.getGameState() == 0) {
            switch (getGameAction(keyCode)) {
                case 1:
                    Globals.player.releaseKey(1);
                    return;
                case 2:
                    Globals.player.releaseKey(2);
                    return;
                case 5:
                    Globals.player.releaseKey(5);
                    return;
                case 6:
                    Globals.player.releaseKey(6);
                    return;
                case 8:
                    Globals.player.releaseKey(8);
                    return;
                default:
                    switch (keyCode) {
                        case 50:
                            Globals.player.releaseKey(1);
                            return;
                        case 51:
                            Globals.player.releaseKey(51);
                            return;
                        case 52:
                            Globals.player.releaseKey(2);
                            return;
                        case 53:
                            Globals.player.releaseKey(8);
                            return;
                        case 54:
                            Globals.player.releaseKey(5);
                            return;
                        case 55:
                        default:
                            return;
                        case 56:
                            Globals.player.releaseKey(6);
                            return;
                        case 57:
                            Globals.player.releaseKey(57);
                            return;
                    }
            }
        }
    }

    /**
     * The cases are checked in a fixed order, and each one that matches returns. For example, an
     * open menu is drawn alone even during gameplay, and a pending blank frame shows nothing else
     * that tick.
     */
    public final void paint(Graphics g) {
        if (Duke2.appPaused) {
            g.setClip(0, 0, Globals.screenWidth, Globals.screenHeight);
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, Globals.screenWidth, Globals.screenHeight);
            Menu.drawBackdrop(g);
            Menu.drawText(g, "Please wait...", Globals.centerX, Globals.centerY, true, 1, false);
            return;
        }
        if (this.needsClear) {
            g.setClip(0, 0, Globals.screenWidth, Globals.screenHeight);
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, Globals.screenWidth, Globals.screenHeight);
            this.needsClear = false;
            return;
        }
        // The menu switch and the unload happen on the paint thread between frames. The frame
        // itself is skipped.
        if (this.returnToMenu) {
            Globals.getGameScreen().showMenu(2);
            Globals.unloadGame();
            SoundManager.playMusic(SoundManager.STATE_STOPPED);
            this.returnToMenu = false;
            return;
        }
        if (this.menu.open) {
            this.menu.draw(g);
            return;
        }
        if (this.loading) {
            g.setClip(0, 0, Globals.screenWidth, Globals.screenHeight);
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, Globals.screenWidth, Globals.screenHeight);
            Menu.drawBackdrop(g);
            Menu.drawText(g, Menu.wrapText("Loading...", Globals.screenWidth, 32), Globals.centerX, Globals.centerY, Globals.screenWidth - 40, false, 1, true);
            return;
        }
        if (Globals.getGameState() == 0) {
            Globals.statsScreen.update();
            Globals.progress.tick();
            // statsScreen.update and progress.tick can change the state, so it is checked again
            // before the level is drawn.
            if (Globals.getGameState() == 0) {
                // Until a level is loaded, only the message layer is drawn.
                if (Globals.level != null) {
                    Globals.player.update();
                    Globals.enemies.update();
                    Globals.effects.update();
                    // Later calls draw on top: background, then level, then stats, then player.
                    // Messages are drawn last of all.
                    Globals.level.drawBackground(g);
                    Globals.level.drawLevel(g);
                    Globals.statsScreen.draw(g);
                    Globals.player.draw(g);
                }
                drawMessages(g);
                // The exit request is used once. If progress.advance returns false, the game is
                // unloaded and the main menu is shown.
                if (Globals.exitRequested) {
                    Globals.exitRequested = false;
                    if (!Globals.progress.advance()) {
                        Globals.unloadGame();
                        Globals.getGameScreen().showMenu(2);
                        return;
                    }
                    return;
                }
                return;
            }
            return;
        }
        if (Globals.getGameState() == 8) {
            Globals.statsScreen.update();
            if (Globals.dialogScreen != null) {
                Globals.dialogScreen.update();
                // dialogScreen.update can leave state 8, in which case nothing is painted this
                // tick.
                if (Globals.getGameState() == 8) {
                    Globals.dialogScreen.paint(g);
                }
            }
        }
    }

    /**
     * Messages are dropped and loading is set before the thread starts, so paint shows the loading
     * screen until onLoadComplete. The method returns at once, without waiting for the load.
     */
    public final void loadLevel(byte levelId, boolean updateTitle) {
        this.loading = true;
        this.floatingMessage = null;
        this.headerMessage = null;
        // Loads the level on a background thread and hands it over when done.
        class LevelLoader extends Thread {
            public byte levelIndex = 0;
            /**
             * When true, the dialog screen is given the new level after the swap.
             */
            public boolean notify;

            public final void run() {
                Level newLevel = new Level();
                try {
                    newLevel.loadLevel(this.levelIndex);
                    // Globals.level is replaced only after loadLevel returns normally. A load
                    // that throws leaves the previous level in place; a replaced one is unloaded.
                    if (Globals.level != null) {
                        Globals.level.unload();
                    }
                    Globals.level = newLevel;
                    if (this.notify) {
                        Globals.dialogScreen.setLevel(Globals.level);
                    }
                    GameCanvas.this.onLoadComplete();
                } catch (Exception e) {
                    System.gc();
                }
            }
        }
        LevelLoader loader = new LevelLoader();
        loader.levelIndex = levelId;
        loader.notify = updateTitle;
        loader.start();
    }

    /**
     * This runs on the loader thread, not the paint thread. The level sequence is advanced before
     * loading is cleared.
     */
    public final void onLoadComplete() {
        Globals.progress.advance();
        this.loading = false;
    }

    public final void showHeaderMessage(String message, int duration) {
        // A duration of 0 means 2000. For example, with an elapsed time of 10000, a duration of 0
        // sets the expiry to 12000, and a duration of 500 sets it to 10500.
        this.headerMessage = Menu.wrapText(message, Globals.screenWidth - 10, 4);
        if (duration == 0) {
            this.headerMessageUntil = Globals.getElapsedTime() + 2000;
        } else {
            this.headerMessageUntil = Globals.getElapsedTime() + duration;
        }
    }

    /**
     * Zero expiry times and null texts mean neither message is drawn until shown again.
     */
    public final void clearMessages() {
        this.floatingMessageUntil = 0L;
        this.floatingMessage = null;
        this.headerMessageUntil = 0L;
        this.headerMessage = null;
    }

    /**
     * The same timing rule as showHeaderMessage applies. The text is drawn at the screen point of
     * the player's coordinates, raised by the current anchor's offsetY.
     */
    public final void showFloatingMessage(String message, int duration) {
        this.floatingMessage = Menu.wrapText(message, Globals.screenWidth - 20, 4);
        if (duration == 0) {
            this.floatingMessageUntil = Globals.getElapsedTime() + 2000;
        } else {
            this.floatingMessageUntil = Globals.getElapsedTime() + duration;
        }
    }

    /**
     * A message is drawn only while its expiry is later than the elapsed time. Once it is not, the
     * expiry is set to zero, so the message stays hidden.
     */
    private void drawMessages(Graphics g) {
        g.setClip(0, 0, Globals.screenWidth, Globals.screenHeight);
        g.setColor(255, 255, 255);
        if (this.floatingMessageUntil > Globals.getElapsedTime()) {
            Point pos = Globals.level.toScreenPoint(Globals.player.coordX, (short) (Globals.player.coordY - Globals.player.anchors[Globals.player.anchorIndex].offsetY));
            Menu.drawText(g, this.floatingMessage, pos.offsetX, pos.offsetY, Globals.screenWidth - 20, true, 1, false);
        } else {
            this.floatingMessageUntil = 0L;
        }
        if (this.headerMessageUntil > Globals.getElapsedTime()) {
            // The header is drawn centered horizontally, 18 pixels from the top, within the screen
            // width minus 10.
            Menu.drawText(g, this.headerMessage, Globals.centerX, 18, Globals.screenWidth - 10, false, 1, false);
        } else {
            this.headerMessageUntil = 0L;
        }
    }

    /**
     * selectedLevel is zero-based, so level 1 is stored as 0. Only the fromMenu path returns
     * progress.enter's result; the other paths return false. If the level cannot be entered, the
     * main menu is shown.
     */
    public final boolean enterLevel(byte levelId, boolean fromMenu) {
        clearMessages();
        // For example, enterLevel(3, true) stores 2, which is the index of the "Level: 3" item in
        // menu 3.
        this.selectedLevel = levelId - 1;
        boolean result = false;
        Globals.updateTiming();
        if (fromMenu) {
            Globals.player.reset();
            result = Globals.progress.enter(levelId);
        } else if (Globals.progress.canEnter(levelId)) {
            Globals.progress.advance();
        } else {
            showMenu(2);
        }
        return result;
    }

    /**
     * Actions 25 and 15 are checked before any state, so they act from any menu. Then come the
     * pause menus, the weapon menu, level choice and the option toggles. Last, action 27 quits and
     * any other action is shown as a menu id.
     */
    public final void handleMenuItem(MenuItem item) {
        Globals.clearHidden();
        if (item == null) {
            return;
        }
        // The selected index is the difficulty, in menu 7 order. If it differs from the stored one
        // while unlockedLevel is above 0, menu 28 asks for confirmation first. Otherwise it is saved
        // and level 1 starts.
        if (item.action == 25) {
            Globals.resetTiming();
            this.pendingDifficulty = (byte) this.menu.selectedIndex;
            if (this.pendingDifficulty != Globals.difficulty && Globals.unlockedLevel > 0) {
                showMenu(28);
                return;
            }
            Globals.difficulty = this.pendingDifficulty;
            Globals.loader.saveAll();
            this.menu.clear();
            System.gc();
            enterLevel((byte) 1, true);
            return;
        }
        // This confirms the difficulty change. unlockedLevel and selectedLevel go back to 0 before
        // the settings are saved and level 1 starts.
        if (item.action == 15) {
            this.menu.clear();
            System.gc();
            Globals.difficulty = this.pendingDifficulty;
            Globals.unlockedLevel = 0;
            this.selectedLevel = 0;
            Globals.loader.saveAll();
            enterLevel((byte) 1, true);
            return;
        }
        // In Paused or End Game?, action 21 (Yes) ends the game and returns to the main menu, and
        // 29 (End Game) asks for confirmation. Any other item, such as Continue or No, resumes
        // through setActive(true) and closes the menu.
        if (Globals.getGameState() == 22 || Globals.getGameState() == 29) {
            if (item.action == 21) {
                Globals.unloadGame();
                showMenu(2);
                SoundManager.playMusic(SoundManager.STATE_STOPPED);
                return;
            } else if (item.action == 29) {
                showMenu(29);
                return;
            } else {
                System.gc();
                setActive(true);
                this.menu.clear();
                return;
            }
        }
        if (Globals.getGameState() == 10) {
            // The item action is the weapon slot index that showMenu(10) stored.
            Globals.player.selectWeapon((byte) item.action);
            System.gc();
            setActive(true);
            this.menu.clear();
            return;
        }
        // The item at index k starts level k + 1. For example, index 2 enters level 3.
        if (item.action == 26) {
            Globals.resetTiming();
            byte level = (byte) (this.menu.selectedIndex + 1);
            this.menu.clear();
            System.gc();
            enterLevel(level, true);
            return;
        }
        if (Globals.getGameState() == 24) {
            SoundManager.playMusic(SoundManager.STATE_STOPPED);
        }
        // In the Sound menu, index 0 is On and 1 is Off, and Back at index 2 changes nothing.
        // Settings are saved only when the value changes. The items' action 4 then returns to
        // Options at the end.
        if (Globals.getGameState() == 14 && this.menu.selectedIndex < 2) {
            boolean old = Globals.soundEnabled;
            if (this.menu.selectedIndex == 0) {
                Globals.soundEnabled = true;
                SoundManager.playMusic(SoundManager.STATE_STOPPED);
            } else if (this.menu.selectedIndex == 1) {
                Globals.soundEnabled = false;
                SoundManager.stopAll();
            }
            if (old != Globals.soundEnabled) {
                Globals.loader.saveAll();
            }
        }
        // In the Vibration menu, On sets Globals.vibrationEnabled to true and calls vibrate(500).
        if (Globals.getGameState() == 6 && this.menu.selectedIndex < 2) {
            boolean old2 = Globals.vibrationEnabled;
            if (this.menu.selectedIndex == 0) {
                Globals.vibrationEnabled = true;
                SoundManager.vibrate(500);
            } else if (this.menu.selectedIndex == 1) {
                Globals.vibrationEnabled = false;
            }
            if (old2 != Globals.vibrationEnabled) {
                Globals.loader.saveAll();
            }
        }
        // Any other action is a menu id. For example, No in Quit? carries the state that was
        // current when that menu was built, such as 2, and so returns there.
        if (item.action == 27) {
            Globals.midlet.ExitMIDlet();
        } else {
            showMenu(item.action);
        }
    }

    /**
     * Must run before keys, paint or showMenu use menu. The help text gets a header with the
     * MIDlet-Version property and is wrapped to screenWidth - 16, which matches the width of the
     * help menu's bounds.
     */
    public final void initMenu() {
        this.menu = new Menu(0, 0, Globals.screenWidth, Globals.screenHeight, this);
        this.menu.style = 0;
        this.menu.titleStyle = Menu.STYLE_TITLE;
        this.menu.setLayout(1);
        this.menu.setBounds(10, 40, Globals.screenWidth - 20, Globals.screenHeight - 40);
        this.menu.setStyle(Menu.STYLE_ITEM, 15);
        if (this.helpLines == null) {
            String intro = "Duke Nukem:\nBikini Project\nVersion " + Globals.midlet.getAppProperty("MIDlet-Version") + "\n\n";
            String help = Menu.readText("/text/help.text");
            this.helpLines = Menu.wrapText(intro + help, Globals.screenWidth - 16, 255);
        }
    }

    /**
     * Each call clears the menu and resets the layout and default bounds, builds the items for id,
     * then applies the bounds, sets the game state to id and shows the menu. The state is set
     * last, so items that read getGameState() capture the state from before the menu. An id with
     * no case gives an empty menu but still sets the state.
     */
    public final void showMenu(int id) {
        MenuItem[] items;
        this.menu.clear();
        this.menu.setItems(null);
        this.menu.setLayout(1);
        Rect bounds = new Rect(10, 40, Globals.screenWidth - 20, Globals.screenHeight - 40);
        switch (id) {
            case 2:
                this.menu.setItems(new MenuItem[]{new MenuItem("New", 7), new MenuItem("Load", 3), new MenuItem("Options", 4), new MenuItem("Help", 13), new MenuItem("Quit", 11)});
                this.menu.setTitle("Duke Nukem:\nBikini Project");
                if (!Globals.hidden) {
                    SoundManager.playMusic(SoundManager.STATE_STOPPED);
                    break;
                }
                break;
            case 3:
                String label = "Level: ";
                int i = Globals.unlockedLevel;
                // One level more than unlockedLevel is listed, capped at 7. For example,
                // unlockedLevel 0 lists level 1, unlockedLevel 2 lists levels 1 to 3, and
                // unlockedLevel 7 lists levels 1 to 7. A Back item always follows.
                if (i < 7) {
                    i++;
                }
                // One extra slot holds the trailing Back item.
                MenuItem[] items2 = new MenuItem[i + 1];
                for (int j = 0; j < i; j++) {
                    items2[j] = new MenuItem(label + (j + 1), 26);
                }
                items2[i] = new MenuItem("Back", 2);
                this.menu.setItems(items2);
                this.menu.setSelectedIndex(this.selectedLevel);
                this.menu.setTitle("Choose Level");
                break;
            case 4:
                this.menu.setItems(new MenuItem[]{new MenuItem("Sound", 14), new MenuItem("Vibration", 6), new MenuItem("Back", 2)});
                this.menu.setTitle("Options");
                break;
            case 6:
                // All three items carry action 4, so after handleMenuItem applies the choice, the
                // game returns to Options.
                this.menu.setItems(new MenuItem[]{new MenuItem("On", 4), new MenuItem("Off", 4), new MenuItem("Back", 4)});
                this.menu.setTitle("Vibration");
                if (!Globals.vibrationEnabled) {
                    this.menu.setSelectedIndex(1);
                    break;
                }
                break;
            case 7:
                this.menu.setItems(new MenuItem[]{new MenuItem("Easy", 25), new MenuItem("Normal", 25), new MenuItem("Hard", 25), new MenuItem("Nightmare", 25), new MenuItem("Back", 2)});
                this.menu.setTitle("Choose Difficulty");
                // The difficulty value doubles as the item index, in Easy, Normal, Hard, Nightmare
                // order.
                this.menu.setSelectedIndex(Globals.difficulty);
                break;
            case 10:
                // Counts the five weapon slots whose count is above 0. For example, if slots 0 and
                // 3 are stocked, the items are slot 0 (action 0) and slot 3 (action 3). If
                // selectedWeapon is 3, index 1 is highlighted.
                int count = 0;
                for (int i2 = 0; i2 < 5; i2++) {
                    if (Globals.player.weaponSlots[i2].count > 0) {
                        count++;
                    }
                }
                MenuItem[] items3 = null;
                if (count == 0) {
                    // With no stocked slot, a single Back item with action 0 fills the menu.
                    items3 = new MenuItem[1];
                } else {
                    items3 = new MenuItem[count];
                }
                if (count > 0) {
                    int defaultIndex = 0;
                    int index = 0;
                    for (int i3 = 0; i3 < 5; i3++) {
                        if (Globals.player.weaponSlots[i3].count > 0) {
                            items3[index] = new MenuItem(Globals.player.weaponSlots[i3].label, i3);
                            if (Globals.player.selectedWeapon == i3) {
                                defaultIndex = index;
                            }
                            index++;
                        }
                    }
                    this.menu.setItems(items3);
                    this.menu.setSelectedIndex(defaultIndex);
                } else {
                    items3[0] = new MenuItem("Back", 0);
                    this.menu.setItems(items3);
                }
                this.menu.setTitle("Select Weapon");
                break;
            case 11:
                this.menu.setItems(new MenuItem[]{new MenuItem("Yes", 27), new MenuItem("No", Globals.getGameState())});
                this.menu.setTitle("Quit?");
                break;
            case 13:
                bounds.x = 8;
                bounds.width = (short) (Globals.screenWidth - 16);
                bounds.height = 14;
                this.menu.setTitle("Help");
                if (this.helpLines != null) {
                    items = new MenuItem[this.helpLines.length];
                    for (int j2 = 0; j2 < this.helpLines.length; j2++) {
                        items[j2] = new MenuItem(this.helpLines[j2], 2);
                        // The help lines are shown as text that cannot be selected.
                        items[j2].selectable = false;
                    }
                    this.menu.setItems(items);
                    break;
                }
                break;
            case 14:
                this.menu.setItems(new MenuItem[]{new MenuItem("On", 4), new MenuItem("Off", 4), new MenuItem("Back", 4)});
                this.menu.setTitle("Sound");
                if (!Globals.soundEnabled) {
                    this.menu.setSelectedIndex(1);
                    break;
                }
                break;
            case 22:
                // Continue carries the state from before the pause, but handleMenuItem resumes
                // through setActive whatever the action.
                this.menu.setItems(new MenuItem[]{new MenuItem("Continue", Globals.getGameState()), new MenuItem("End Game", 29)});
                this.menu.setTitle("Paused");
                break;
            case 24:
                // The error text is wrapped to screenWidth - 30 and shown as lines that cannot be
                // selected.
                String[] error = Menu.wrapText(Globals.errorMessage, Globals.screenWidth - 30, 255);
                this.menu.setTitle("Error!!!");
                if (error != null) {
                    items = new MenuItem[error.length];
                    for (int j3 = 0; j3 < error.length; j3++) {
                        items[j3] = new MenuItem(error[j3], 2);
                        items[j3].selectable = false;
                    }
                    this.menu.setItems(items);
                    break;
                }
                break;
            case 28:
                // Continue? confirms through action 15, and Back returns to the difficulty menu 7.
                this.menu.setItems(new MenuItem[]{new MenuItem("Continue?", 15), new MenuItem("Back", 7)});
                bounds.x = 10;
                bounds.y = Globals.centerY;
                bounds.height = (short) (Globals.screenHeight - 30);
                this.menu.setTitle("Changing difficulty\nwill cause you to\nlose your current progress.");
                break;
            case 29:
                this.menu.setItems(new MenuItem[]{new MenuItem("Yes", 21), new MenuItem("No", Globals.getGameState())});
                this.menu.setTitle("End Game?");
                break;
        }
        this.menu.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
        Globals.setGameState((byte) id);
        this.menu.show();
    }
}
