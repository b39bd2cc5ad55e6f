package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image cut into equal frames in a row. width and height are one frame's size. frameCount is
 * 0 for a still image, so Level animates only the sprites that setSequence has cut.
 */
public final class Sprite {
    public Image image = null;
    public int width = 0;
    public int height = 0;
    public int frame = 0;
    public int frameCount = 0;

    /**
     * Returns false when the image cannot be read; the sprite then draws nothing.
     */
    public final boolean load(String path) {
        try {
            this.image = Image.createImage(path);
        } catch (Exception e) {
            System.out.println(path + " : " + e.getMessage());
            this.image = null;
            return false;
        }
        this.width = this.image.getWidth();
        this.height = this.image.getHeight();
        return true;
    }

    public final boolean load(String path, int frames, int rows) {
        if (!load(path)) {
            return false;
        }
        setSequence(frames, rows);
        return true;
    }

    /**
     * Cuts the whole image again into frames columns and rows rows, starting at frame 0.
     */
    public final void setSequence(int frames, int rows) {
        this.frameCount = frames;
        this.frame = 0;
        if (this.image != null) {
            this.width = this.image.getWidth() / frames;
            this.height = this.image.getHeight() / rows;
        }
    }

    /**
     * Draws frame of the given row with its top-left at x,y, mirrored when flip is set.
     */
    public final void draw(Graphics g, int x, int y, int frame, int row, boolean flip) {
        if (this.image != null) {
            g.drawRegion(this.image, frame * this.width, row * this.height, this.width, this.height, flip ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR : javax.microedition.lcdui.game.Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void draw(Graphics g, int x, int y) {
        draw(g, x, y, this.frame, 0, false);
    }

    public final void unload() {
        this.image = null;
    }
}
