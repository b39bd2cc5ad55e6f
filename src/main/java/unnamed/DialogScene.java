/*
 * Scrolls one line of text from right to left over a level view or a black screen, with an
 * optional portrait; modes 1 and 2 also show black bands holding wrapped message lines. Callers
 * attach a level with setLevel, which starts the level name scrolling, then call update and paint
 * each frame. The scene ends when the text leaves the left edge or a key arms finishTime. finish
 * then resets all state and advances to the next scene, falling back to the menu when no scene is
 * left.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DialogScene
{
    public static final int     PANEL_Y      = (short) (Globals.screenHeight - 25);
    private byte                mode         = 0;

    /**
     * Two reusable slots, and addMarker never grows the array, so at most two markers fit between
     * resets. In each Hitbox, left and top hold growth rates and width and height hold running
     * totals.
     */
    private Hitbox[]            markers      = new Hitbox[2];
    private short               markerCount;

    /**
     * Camera speed: updateMarkers moves the camera by frameDelta * offset / 100 each update, so
     * offsetX 50 with frameDelta 40 moves it 20.
     */
    public int                  offsetX      = 0;
    public int                  offsetY      = 0;
    public int                  maxCameraX   = 0;
    public boolean              needsRedraw;

    private Sprite              portrait     = null;

    private Level               level        = null;

    private long                textEndTime  = 0;
    private short               textX;
    private short               textY;
    private String              text;
    private String[]            lines        = null;

    private long                finishTime   = 0;
    private long                keyLockTime  = 0;

    private int                 textWidth;

    public DialogScene()
    {
        this.needsRedraw = true;
    }

    /**
     * Stores the marker in slot markerCount; width and height start at 0 so that updateMarkers can
     * add to them from there.
     */
    public final void addMarker(final short type, final short left, final short top) {
        if (this.markers[this.markerCount] == null) {
            this.markers[this.markerCount] = new Hitbox();
        }
        this.markers[this.markerCount].type = type;
        this.markers[this.markerCount].left = left;
        this.markers[this.markerCount].top = top;
        this.markers[this.markerCount].width = 0;
        this.markers[this.markerCount].height = 0;
        ++this.markerCount;
    }

    /**
     * Does nothing while no level is attached, so call setLevel first.
     */
    public final void setPosition(final int x, final int y, final int dx, final int dy, final int maxCameraX) {
        if (this.level == null) {
            return;
        }
        // -999 in either coordinate keeps the current view and only updates offsets and the camera
        // limit.
        if (x != -999 && y != -999) {
            this.level.setView((short)x, (short)y);
            Globals.player.setPosition((short)x, (short)y);
        }
        this.offsetX = dx;
        this.offsetY = dy;
        this.maxCameraX = maxCameraX;
    }

    /**
     * With a level, its messages become the band lines and its name starts scrolling at the
     * current textY; with null, the lines are cleared. Both paths return true, because showText
     * always does.
     */
    public final boolean setLevel(final Level level) {
        this.level = level;
        if (Globals.player != null) {
            Globals.player.setState((byte)2);
        }
        if (this.level != null) {
            this.lines = this.level.messages;
            return this.showText(this.level.levelName, this.textY);
        }
        this.lines = null;
        return true;
    }

    public final void setLines(final String s) {
        this.lines = Menu.wrapText(s, Globals.screenWidth - 4, 32);
    }

    public final void onKey(final int keyCode) {
        // Keys are ignored until the setTimer deadline passes. Key code 54 or game action 8 sets
        // finishTime to 1, so the next update finishes the scene.
        if (this.keyLockTime > Globals.getElapsedTime()) {
            return;
        }
        if (Globals.getCurrentCanvas() != null) {
            if (keyCode == 54) {
                this.finishTime = 1L;
            }
            else if (Globals.getGameAction(keyCode) == 8) {
                this.finishTime = 1L;
            }
        }
    }

    public final void update() {
        switch (this.mode) {
            case 0:
            case 1:
            case 2: {
                this.scrollText();
                break;
            }
        }
        // If scrollText finished the scene, reset has already set level to null and finishTime to
        // 0, so this frame runs neither the level updates nor a second finish.
        if (this.level != null) {
            Globals.statsScreen.update();
            Globals.enemies.update();
            Globals.effects.update();
            this.updateMarkers();
        }
        // finishTime 0 means no deadline; any other value finishes once elapsed time exceeds it.
        if (this.finishTime != 0L && this.finishTime < Globals.getElapsedTime()) {
            this.finish();
        }
    }

    private void updateMarkers() {
        if (this.level == null) {
            return;
        }
        for (int i = 0; i < this.markerCount; ++i) {
            if (this.markers[i] != null) {
                // Example: left 30 with frameDelta 50 adds 15 to width; the running totals, cast
                // to short, go to the level tween for this marker's type.
                this.markers[i].width += (int)(Globals.frameDelta * this.markers[i].left / 100L);
                this.markers[i].height += (int)(Globals.frameDelta * this.markers[i].top / 100L);
                this.level.setTween(this.markers[i].type, (short)this.markers[i].width, (short)this.markers[i].height);
            }
        }
        if (this.level != null) {
            // Offsets are scaled the same way per frame; the camera limit is passed as given.
            this.level.moveCamera((short)(Globals.frameDelta * this.offsetX / 100L), (short)(Globals.frameDelta * this.offsetY / 100L), (short)this.maxCameraX);
        }
    }

    public final void paint(final Graphics graphics) {
        // The width is measured here, not in showText, because showText sets textWidth to -1;
        // until then scrollText sees -1 as the width.
        if (this.textWidth < 0 && this.text != null && this.text.length() > 0) {
            this.textWidth = Menu.textWidth(this.text);
        }
        graphics.setClip(0, 0, Globals.screenWidth, Globals.screenHeight);
        if (this.level == null) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, Globals.screenWidth, Globals.screenHeight);
        }
        else {
            this.level.drawBackground(graphics);
            this.level.drawLevel(graphics);
            Globals.statsScreen.draw(graphics);
        }
        switch (this.mode) {
            case 1:
            case 2: {
                this.paintBar(graphics);
                break;
            }
        }
        if (this.portrait != null) {
            // The vertical term reduces to textY / 2, which centres the portrait above the text
            // line; with textY 183 and height 40 the top is 91 - 20 = 71.
            this.portrait.draw(graphics, Globals.centerX - this.portrait.width / 2, (Globals.screenHeight - (Globals.screenHeight - this.textY)) / 2 - this.portrait.height / 2);
        }
        if (this.text != null && this.text.length() != 0) {
            graphics.setColor(255, 255, 255);
            graphics.setClip(0, 0, Globals.screenWidth, Globals.screenHeight);
            Menu.drawString(graphics, this.text, this.textX, this.textY, false);
        }
    }

    /**
     * Fills a 25-pixel band at the top and one at the bottom, outlines the area from y 25
     * downward, then centres the wrapped lines from y 25 within screenWidth - 10.
     */
    private void paintBar(final Graphics graphics) {
        if (this.level == null) {
            return;
        }
        final Rect rect = new Rect(0, 0, Globals.screenWidth, 25);
        graphics.setClip(0, 0, Globals.screenWidth, Globals.screenHeight);
        graphics.setColor(0);
        graphics.fillRect(rect.x, rect.y, rect.width, rect.height);
        rect.y = (short)(Globals.screenHeight - 25);
        rect.height = 25;
        graphics.fillRect(rect.x, rect.y, rect.width, rect.height);
        rect.height = rect.y;
        rect.y = 25;
        graphics.drawRect(rect.x, rect.y, rect.width, rect.height);
        Menu.drawText(graphics, this.lines, Globals.centerX, 25, Globals.screenWidth - 10, true, 1, true);
    }


    /**
     * Unloads the old portrait and runs the collector before allocating, then loads
     * /chars/<id>.png; the new Sprite stays assigned even when load returns false.
     */
    public final boolean loadPortrait(final int id) {
        if (this.portrait != null) {
            this.portrait.unload();
        }
        this.portrait = null;
        System.gc();
        this.portrait = new Sprite();
        if (this.portrait.load("/chars/" + id + ".png")) {
            return true;
        }
        return false;
    }

    /**
     * Example: on a 208-pixel screen, y 0 or -2 gives 183 and -1 gives centerY; any other value is
     * used as given. The first scroll step waits 270 ms.
     */
    public final boolean showText(final String text, final int y) {
        this.textX = Globals.screenWidth;
        this.textY = (short)y;
        if (this.textY == 0) {
            this.textY = (short)(Globals.screenHeight - 25);
        }
        if (this.textY == -1) {
            this.textY = Globals.centerY;
        }
        if (this.textY == -2) {
            this.textY = (short)(Globals.screenHeight - 25);
        }
        this.text = text;
        this.textWidth = -1;
        this.resetTextTimer();
        return true;
    }

    /**
     * Example: screenWidth 176 and textWidth 100. After 19 steps textX is -90 and the right edge
     * is at 10; after 20 steps the edge is at -4, so finish runs after roughly 5.4 s.
     */
    private void scrollText() {
        if (this.text == null || this.text.length() <= 0 || this.textEndTime >= Globals.getElapsedTime()) {
            return;
        }
        this.textX -= 14;
        this.resetTextTimer();
        if (this.textX + this.textWidth < 0) {
            this.finish();
        }
    }

    private void resetTextTimer() {
        this.textEndTime = Globals.getElapsedTime() + 270L;
    }

    public final void setTimer(final int delay) {
        this.keyLockTime = Globals.getElapsedTime() + delay;
    }

    /**
     * Modes other than 1 and 2 leave textY at screenHeight - PANEL_Y, which is 25; modes 1 and 2
     * move it to PANEL_Y.
     */
    public final void setMode(final byte mode) {
        this.mode = mode;
        this.textY = (short)(Globals.screenHeight - DialogScene.PANEL_Y);
        this.needsRedraw = true;
        switch (this.mode) {
            case 1: {
                this.textY = (short)DialogScene.PANEL_Y;
                break;
            }
            case 2: {
                this.textY = (short)DialogScene.PANEL_Y;
                break;
            }
        }
    }

    public final void reset() {
        this.portrait = null;
        this.text = null;
        this.setMode((byte)0);
        // textY is cleared after setMode so that a later setLevel, which passes textY to showText,
        // maps 0 to the bottom position.
        this.textY = 0;
        this.finishTime = 0L;
        this.keyLockTime = 0L;
        this.markerCount = 0;
        this.offsetY = 0;
        this.offsetX = 0;
        this.level = null;
        System.gc();
    }

    /**
     * The screen state changes first, then reset clears this scene, and only then does progress
     * advance; when nextScene returns false the game is unloaded and menu 2 is shown.
     */
    private boolean finish() {
        Globals.getGameScreen().changeState((byte)0);
        this.reset();
        final boolean advanced = Globals.progress.nextScene();
        if (!advanced) {
            Globals.unloadGame();
            Globals.getGameScreen().showMenu(2);
        }
        return advanced;
    }
}
