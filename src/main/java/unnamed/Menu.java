package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game canvas's menu: a title over rows of items, one of them selected. The static part holds
 * the shared menu images and draws text with the font set on the Graphics.
 */
public final class Menu {
    public static final byte STYLE_TITLE = 1;
    public static final byte STYLE_ITEM = 2;
    private static Image fontBase = null;
    private static Image fontHigh = null;
    private static Image background = null;
    private static Image selector = null;
    public boolean open = false;
    public int selectedIndex = 0;
    /**
     * STYLE_ITEM puts the font images behind the selectable rows; STYLE_TITLE shadows the title.
     */
    public byte style = 0;
    public byte titleStyle = 0;
    private MenuItem[] items = null;
    private String[] title = null;
    private Rect area;
    private Rect bounds = new Rect();
    private int layout = 0;
    private int rowHeight = 15;
    private int firstRow = 0;
    private GameCanvas canvas;

    /**
     * The area takes the backdrop and the title; setBounds gives the part that takes the rows.
     */
    public Menu(int x, int y, int width, int height, GameCanvas canvas) {
        this.area = new Rect(x, y, width, height);
        this.canvas = canvas;
    }

    public final void setItems(MenuItem[] items) {
        this.items = items;
        this.selectedIndex = 0;
        this.firstRow = 0;
    }

    public final void setTitle(String title) {
        this.title = wrapText(title, this.area.width - 8, 8);
    }

    /**
     * The index is kept inside the items, and the rows scroll so that it shows.
     */
    public final void setSelectedIndex(int index) {
        if (this.items == null) {
            return;
        }
        this.selectedIndex = Math.max(0, Math.min(index, this.items.length - 1));
        if (this.selectedIndex < this.firstRow) {
            this.firstRow = this.selectedIndex;
        } else if (this.selectedIndex >= this.firstRow + visibleRows()) {
            this.firstRow = this.selectedIndex - visibleRows() + 1;
        }
    }

    public final void setBounds(int x, int y, int width, int height) {
        this.bounds = new Rect(x, y, width, height);
    }

    /**
     * Layout 1 centres each row in the bounds; any other layout starts it after the selector.
     */
    public final void setLayout(int layout) {
        this.layout = layout;
    }

    public final void setStyle(int style, int rowHeight) {
        this.style = (byte) style;
        this.rowHeight = rowHeight;
    }

    public final void show() {
        this.open = true;
    }

    public final void clear() {
        this.open = false;
    }

    /**
     * The rows that fit between the top of the bounds and the lower of their bottom and the
     * screen's, at least one.
     */
    private int visibleRows() {
        return Math.max(1, (Math.min(this.bounds.y + this.bounds.height, Globals.screenHeight) - this.bounds.y) / this.rowHeight);
    }

    public final void draw(Graphics g) {
        g.setClip(0, 0, Globals.screenWidth, Globals.screenHeight);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, Globals.screenWidth, Globals.screenHeight);
        drawBackdrop(g);
        g.setColor(255, 255, 255);
        drawText(g, this.title, this.area.x + this.area.width / 2, this.area.y + 4, this.area.width, false, 1, this.titleStyle == STYLE_TITLE);
        if (this.items == null) {
            return;
        }
        for (int i = this.firstRow; i < this.items.length && i < this.firstRow + visibleRows(); i++) {
            int y = this.bounds.y + (i - this.firstRow) * this.rowHeight;
            MenuItem item = this.items[i];
            if (item.selectable && this.style == STYLE_ITEM) {
                Image row = (i == this.selectedIndex) ? fontHigh : fontBase;
                if (row != null) {
                    g.drawImage(row, this.bounds.x + this.bounds.width / 2, y, Graphics.TOP | Graphics.HCENTER);
                }
            }
            if (item.selectable && i == this.selectedIndex && selector != null) {
                g.drawImage(selector, this.bounds.x, y + this.rowHeight / 2, Graphics.VCENTER | Graphics.LEFT);
            }
            int x = this.bounds.x + 10;
            if (this.layout == 1) {
                x = this.bounds.x + (this.bounds.width - textWidth(item.label)) / 2;
            }
            drawString(g, item.label, x, y, false);
        }
    }

    /**
     * UP and DOWN move to the next selectable item that way; with none left there, the rows
     * scroll instead. FIRE chooses the selected item.
     */
    public final void handleKey(int gameAction) {
        if (gameAction == Canvas.FIRE) {
            this.canvas.handleMenuItem(getSelectedAction());
            return;
        }
        if (this.items == null || (gameAction != Canvas.UP && gameAction != Canvas.DOWN)) {
            return;
        }
        int step = (gameAction == Canvas.UP) ? -1 : 1;
        for (int i = this.selectedIndex + step; i >= 0 && i < this.items.length; i += step) {
            if (this.items[i].selectable) {
                setSelectedIndex(i);
                return;
            }
        }
        this.firstRow = Math.max(0, Math.min(this.items.length - visibleRows(), this.firstRow + step));
    }

    public final MenuItem getSelectedAction() {
        if (this.items == null || this.items.length == 0) {
            return null;
        }
        return this.items[this.selectedIndex];
    }

    /**
     * The action of the first item with this label, or -1 when there is none.
     */
    public final int findAction(String label) {
        for (int i = 0; this.items != null && i < this.items.length; i++) {
            if (this.items[i].label.equals(label)) {
                return this.items[i].action;
            }
        }
        return -1;
    }

    private static Image loadImage(String path) {
        Sprite sprite = new Sprite();
        sprite.load(path);
        return sprite.image;
    }

    public static void loadFonts(String basePath, String highPath) {
        fontBase = loadImage(basePath);
        fontHigh = loadImage(highPath);
    }

    public static void loadBackground(String path) {
        background = loadImage(path);
    }

    public static void loadSelector(String path) {
        selector = loadImage(path);
    }

    public static void drawBackdrop(Graphics g) {
        if (background != null) {
            g.drawImage(background, Globals.centerX, Globals.centerY, Graphics.VCENTER | Graphics.HCENTER);
        }
    }

    /**
     * Each line is centred on x. The lines start at y, or end there when above is set. Font 1 is
     * white text; any other keeps the colour set on g. The width is the one they were wrapped to.
     */
    public static void drawText(Graphics g, String[] lines, int x, int y, int width, boolean above, int font, boolean shadow) {
        if (lines == null) {
            return;
        }
        if (font == 1) {
            g.setColor(255, 255, 255);
        }
        int lineHeight = g.getFont().getHeight() + 1;
        if (above) {
            y -= lines.length * lineHeight;
        }
        for (int i = 0; i < lines.length; i++) {
            drawString(g, lines[i], x - g.getFont().stringWidth(lines[i]) / 2, y + i * lineHeight, shadow);
        }
    }

    public static void drawText(Graphics g, String text, int x, int y, boolean above, int font, boolean shadow) {
        drawText(g, new String[]{text}, x, y, g.getFont().stringWidth(text), above, font, shadow);
    }

    /**
     * Draws text with its top-left at x,y in the current colour, over a black copy one pixel down
     * and right when shadow is set.
     */
    public static void drawString(Graphics g, String text, int x, int y, boolean shadow) {
        if (shadow) {
            int color = g.getColor();
            g.setColor(0);
            g.drawString(text, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
            g.setColor(color);
        }
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static int textWidth(String text) {
        return Font.getDefaultFont().stringWidth(text);
    }

    /**
     * Splits text at each '\n' and, between words, where a line would pass width; a word wider
     * than width is cut. Gives at most maxLines lines, and null for null text.
     */
    public static String[] wrapText(String text, int width, int maxLines) {
        if (text == null) {
            return null;
        }
        Vector lines = new Vector();
        int start = 0;
        while (start <= text.length() && lines.size() < maxLines) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String rest = text.substring(start, end);
            do {
                int cut = rest.length();
                while (cut > 1 && textWidth(rest.substring(0, cut)) > width) {
                    int space = rest.lastIndexOf(' ', cut - 1);
                    cut = (space > 0) ? space : cut - 1;
                }
                lines.addElement(rest.substring(0, cut));
                rest = rest.substring(cut);
                if (rest.startsWith(" ")) {
                    rest = rest.substring(1);
                }
            } while (rest.length() > 0 && lines.size() < maxLines);
            start = end + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * The resource's text, or an empty text when it cannot be read.
     */
    public static String readText(String path) {
        byte[] data = SoundManager.readResource(path);
        return (data == null) ? "" : new String(data);
    }
}
