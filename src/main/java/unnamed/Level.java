/*
 * Loads one level from a packed resource into tiles, entities, collision rectangles and a sprite
 * table, then draws it and answers point and camera queries against it. loadLevel reads the
 * stream, loads each referenced image once, hands entity types 3 and 11 to 14 to Globals.enemies
 * or Globals.effects, and keeps the rest for drawLevel. drawLevel steps sprite animation on a 200
 * ms clock, moves the seven per-type tweens and draws the visible tiles and entities relative to
 * the camera rectangle. moveCamera and centerCamera shift that rectangle and clampCamera keeps it
 * inside the level, while updateLook builds the look-ahead offset that centerCamera subtracts.
 * unload, and collision queries while collisionMode is 0, read arrays that only loadLevel fills.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Level {
    /**
     * Sentinel meaning no background colour; drawBackground fills with backgroundColor only when
     * it differs. It is static and mutable, so it is shared by every Level, and the RGB value 1
     * itself can never be used as a fill colour.
     */
    public static int UNSET_COLOR = 1;
    public short levelWidth;
    public short levelHeight;
    /**
     * World-space rectangle of what is shown: x and y are the scroll position, and width and
     * height start at the screen size. drawLevel, the visibility checks and the screen conversions
     * all test against it or subtract it.
     */
    public Rect camera = new Rect(0, 0, Globals.screenWidth, Globals.screenHeight);
    public short viewX;
    public short viewY;
    public int backgroundColor = UNSET_COLOR;
    /**
     * Tile ids in column-major order with tileRows entries per column; -1 marks an empty cell and
     * any other value indexes sprites.
     */
    public short[] tiles = null;
    public short tileTotal = 0;
    public byte tileWidth = 0;
    public byte tileHeight = 0;
    public short tileRows = 0;
    public short entityCount = 0;
    public Position[] entities = null;
    /**
     * Indexed directly by sprite id, so every tile id and entity spriteId must be below 400.
     */
    public Sprite[] sprites = new Sprite[400];
    public Sprite[] animatedSprites = null;
    public long nextAnimTime = 0;
    /**
     * Only 0 enables the rectangle tests in isPassable and checkPassable; any other value reduces
     * them to the bounds checks.
     */
    public byte collisionMode = 0;
    public Rect[] collisionRects = null;
    /**
     * Parallel to collisionRects: the byte at index i is the type of rectangle i, and the
     * passability methods decide blocking from it.
     */
    public byte[] collisionTypes = null;
    public int collisionCount = 0;
    /**
     * Points above this y are never passable; loadLevel does not reset it.
     */
    public short minY;
    /**
     * With the value 1, centerCamera subtracts cameraLookAhead from its horizontal target.
     */
    public byte followMode = 1;
    /**
     * Horizontal camera offset in pixels, kept within plus or minus maxLookAhead by updateLook and
     * zeroed by resetLook.
     */
    public short cameraLookAhead = 0;
    /**
     * 0 while no look key is held; otherwise the elapsed time after which lookReady turns true.
     */
    public long lookTimer = 0;
    public boolean lookReady = false;
    /**
     * 22 percent of the screen width with integer division, e.g. a 176-pixel screen gives 3872 /
     * 100 = 38.
     */
    public short maxLookAhead = (short) ((Globals.screenWidth * 22) / 100);
    /**
     * Level intro text split by Menu.wrapText into lines for a width of screenWidth - 4.
     */
    public String[] messages = null;
    public String levelName = "";
    /**
     * One offset per entity type; drawLevel indexes this array by entity.type.
     */
    public Tween[] tweens = new Tween[7];
    public short pendingSpawn;
    /**
     * Frame that advanceAnimations pins on the selected sprite in mode 0; loadLevel sets it to 1.
     */
    public byte defaultFrame;
    /**
     * Sprite picked by selectSprite; advanceAnimations never steps its frame, and unload clears
     * it.
     */
    private Sprite selectedSprite = null;
    private int selectedMode;
    /**
     * Visible area size used by the draw loops and clampCamera; it starts at the screen size and
     * only loadLevel shrinks it, for levels smaller than the screen.
     */
    private int viewWidth = Globals.screenWidth;
    private int viewHeight = Globals.screenHeight;

    /**
     * Fills all seven tween slots, so loadLevel and drawLevel can touch them without null checks.
     */
    public Level() {
        for (int i = 0; i < 7; i++) {
            this.tweens[i] = new Tween();
        }
    }

    /**
     * Drops entity, animated-sprite, sprite and collision references, calling Sprite.unload on
     * each loaded sprite and System.gc after each group. It reads the lengths of entities,
     * animatedSprites and collisionRects, so loadLevel must have filled them first.
     */
    public final void unload() {
        int i;
        for (i = 0; i < this.entities.length; i++) {
            this.entities[i] = null;
        }
        this.entities = null;
        System.gc();
        this.selectedSprite = null;
        for (i = 0; i < this.animatedSprites.length; i++) {
            this.animatedSprites[i] = null;
        }
        this.animatedSprites = null;
        for (i = 0; i < this.sprites.length; i++) {
            if (this.sprites[i] != null) {
                this.sprites[i].unload();
            }
            this.sprites[i] = null;
        }
        this.sprites = null;
        System.gc();
        for (i = 0; i < this.collisionRects.length; i++) {
            this.collisionRects[i] = null;
        }
        this.collisionRects = null;
        System.gc();
    }

    public final void setView(short viewX, short viewY) {
        this.viewX = viewX;
        this.viewY = viewY;
    }

    /**
     * Applies a fixed setSequence to three sprite ids right after their image loads; every other
     * id keeps its loaded state. The slot must already hold a Sprite.
     */
    private void configureSprite(int tileId) {
        switch (tileId) {
            case 94:
                this.sprites[tileId].setSequence((byte) 2, (byte) 1);
                return;
            case 173:
            case 347:
                this.sprites[tileId].setSequence((byte) 4, (byte) 1);
                return;
            default:
                return;
        }
    }

    /**
     * Reads /levels/<levelIndex>.dml in order: a short-prefixed message, a short-prefixed name,
     * level width and height, tile count, tile width and height as bytes, the tiles as shorts,
     * then counted entity and collision records. Any exception goes to Globals.showError and
     * returns early, leaving the fields filled so far and skipping the view clamp at the end.
     */
    public final void loadLevel(byte levelIndex) throws IOException {
        try {
            this.defaultFrame = 1;
            this.viewX = 16;
            this.viewY = 160;
            // Look-ahead and tween offsets are cleared before reading so no offset from a previous
            // level survives; tween speeds and targets are left as they are.
            resetLook();
            for (int i = 0; i < 7; i++) {
                this.tweens[i].x = 0;
                this.tweens[i].y = 0;
            }
            if (Globals.enemies != null) {
                Globals.enemies.clear();
                Globals.enemies.reset();
            }
            Globals.player.active = false;
            String mapName = "/levels/" + levelIndex + ".dml";
            // The returned array is 16384 bytes long whatever the file size, so reading simply
            // stops after the collision records.
            byte[] mapData = SaveData.readResourceBytes(mapName);
            ByteArrayInputStream bais = new ByteArrayInputStream(mapData);
            DataInputStream dis = new DataInputStream(bais);
            short strLen = dis.readShort();
            String msgText = "";
            for (int j = 0; j < strLen; j++) {
                // Each byte is cast straight to char, so only values 0 to 127 map one-to-one; a
                // negative byte sign-extends to a char near 0xFFFF.
                msgText = msgText + ((char) dis.readByte());
            }
            this.messages = Menu.wrapText(msgText, Globals.screenWidth - 4, 32);
            msgText = "";
            strLen = dis.readShort();
            for (int j = 0; j < strLen; j++) {
                msgText = msgText + ((char) dis.readByte());
            }
            this.levelName = msgText;
            this.levelWidth = dis.readShort();
            this.levelHeight = dis.readShort();
            this.tileTotal = dis.readShort();
            this.tileWidth = dis.readByte();
            this.tileHeight = dis.readByte();
            // Rows per tile column, e.g. a 320-pixel-high level with 16-pixel tiles gives 20;
            // drawLevel uses it as the column stride.
            this.tileRows = (short) (this.levelHeight / this.tileHeight);
            this.tiles = new short[this.tileTotal];
            for (int k = 0; k < this.tileTotal; k++) {
                this.tiles[k] = dis.readShort();
            }
            this.entityCount = dis.readShort();
            this.entities = new Position[this.entityCount];
            for (int i = 0; i < this.entityCount; i++) {
                Position entity = new Position();
                // Each entity record is 7 bytes: sprite id, x and y as shorts, then the type byte.
                entity.spriteId = dis.readShort();
                entity.x = dis.readShort();
                entity.y = dis.readShort();
                entity.type = dis.readByte();
                this.entities[i] = entity;
            }
            this.collisionCount = dis.readShort();
            this.collisionRects = new Rect[this.collisionCount];
            this.collisionTypes = new byte[this.collisionCount];
            for (int i = 0; i < this.collisionCount; i++) {
                Rect rect = new Rect();
                // stored as two corners; turned into position and size
                rect.x = dis.readShort();
                rect.y = dis.readShort();
                rect.width = (short) (dis.readShort() - rect.x);
                rect.height = (short) (dis.readShort() - rect.y);
                // The 4-pixel shift comes after the size is taken, so it moves the rectangle
                // without resizing it: corners (10,20) and (42,36) become x 14, y 24, width 32,
                // height 16.
                rect.x = (short) (rect.x + 4);
                rect.y = (short) (rect.y + 4);
                this.collisionRects[i] = rect;
                // The type byte follows the four corner shorts, making each collision record 9
                // bytes.
                this.collisionTypes[i] = dis.readByte();
            }
            // Every slot is cleared so each id this level uses is reloaded from its image; the old
            // Sprite objects are dropped without Sprite.unload.
            for (int l = 0; l < this.sprites.length; l++) {
                this.sprites[l] = null;
            }
            System.gc();
            for (int i = 0; i < this.tileTotal; i++) {
                // The null check makes each distinct tile id load once, and negative ids such as
                // -1 for empty cells are skipped.
                if (this.tiles[i] >= 0 && this.sprites[this.tiles[i]] == null) {
                    this.sprites[this.tiles[i]] = new Sprite();
                    this.sprites[this.tiles[i]].load("/" + this.tiles[i] + ".png");
                    configureSprite(this.tiles[i]);
                }
            }
            for (int i = 0; i < this.entityCount; i++) {
                // Entity ids get no sign check, so each must lie in 0 to 399.
                if (this.sprites[this.entities[i].spriteId] == null) {
                    this.sprites[this.entities[i].spriteId] = new Sprite();
                    this.sprites[this.entities[i].spriteId].load("/" + this.entities[i].spriteId + ".png");
                    configureSprite(this.entities[i].spriteId);
                }
            }
            // Type 3 becomes an enemy object and types 11 to 14 become effects; each such entry is
            // set to null and removed below. Effects are placed at the sprite's horizontal centre
            // and bottom edge, e.g. x 100, width 24, y 50, height 32 gives (112, 82).
            int i = 0;
            while (i < this.entityCount) {
                Position entity = this.entities[i];
                if (entity != null) {
                    // special entity types are handed over to other screens and removed from the level
                    switch (entity.type) {
                        case 3:
                            this.sprites[entity.spriteId].setSequence((byte) 3, (byte) 1);
                            Globals.enemies.addObject((byte) 13, (short) 10, entity.x, (short) (entity.y + this.sprites[entity.spriteId].height), this.sprites[entity.spriteId]);
                            this.entities[i] = null;
                            break;
                        case 11:
                            switch (entity.spriteId) {
                                // Sprite id 347 passes an extra argument of 200 to spawn; other
                                // ids use the shorter overload.
                                case 347:
                                    Globals.effects.spawn((byte) 1, (byte) 1, (byte) 21, (short) (entity.x + (this.sprites[entity.spriteId].width / 2)), (short) (entity.y + this.sprites[entity.spriteId].height), this.sprites[entity.spriteId], 200);
                                    break;
                                default:
                                    Globals.effects.spawn((byte) 1, (byte) 1, (byte) 21, (short) (entity.x + (this.sprites[entity.spriteId].width / 2)), (short) (entity.y + this.sprites[entity.spriteId].height), this.sprites[entity.spriteId]);
                                    break;
                            }
                            this.entities[i] = null;
                            break;
                        case 12:
                            switch (entity.spriteId) {
                                case 347:
                                    Globals.effects.spawn((byte) 1, (byte) 1, (byte) 22, (short) (entity.x + (this.sprites[entity.spriteId].width / 2)), (short) (entity.y + this.sprites[entity.spriteId].height), this.sprites[entity.spriteId], 200);
                                    break;
                                default:
                                    Globals.effects.spawn((byte) 1, (byte) 1, (byte) 22, (short) (entity.x + (this.sprites[entity.spriteId].width / 2)), (short) (entity.y + this.sprites[entity.spriteId].height), this.sprites[entity.spriteId]);
                                    break;
                            }
                            this.entities[i] = null;
                            break;
                        case 13:
                            Globals.effects.spawn((byte) 1, (byte) 1, (byte) 23, (short) (entity.x + (this.sprites[entity.spriteId].width / 2)), (short) (entity.y + this.sprites[entity.spriteId].height), this.sprites[entity.spriteId]);
                            this.entities[i] = null;
                            break;
                        case 14:
                            int index = Globals.effects.spawn((byte) 1, (byte) 1, (byte) 21, (short) (entity.x + (this.sprites[entity.spriteId].width / 2)), (short) (entity.y + this.sprites[entity.spriteId].height), this.sprites[entity.spriteId]);
                            // The value spawn returns is used as an index only when it is
                            // non-negative.
                            if (index >= 0) {
                                Globals.effects.setTimer(index, (short) 1000);
                            }
                            this.entities[i] = null;
                            break;
                        default:
                            break;
                    }
                }
                i++;
            }
            // Runs after every image is loaded and configured, since it scans the whole sprite
            // table for frameCount.
            buildAnimatedSprites();
            // Counts survivors so the array can be rebuilt at exact size.
            int validCount = 0;
            for (int j = 0; j < this.entityCount; j++) {
                if (this.entities[j] != null) {
                    validCount++;
                }
            }
            // Compacts the surviving entities in their original order. Every type left in the
            // array must be below 7, because drawLevel uses it as a tween index.
            if (validCount < this.entityCount) {
                Position[] savedEntities = new Position[validCount];
                int idx = 0;
                for (int j = 0; j < this.entityCount; j++) {
                    if (this.entities[j] != null) {
                        savedEntities[idx] = this.entities[j];
                        idx++;
                    }
                }
                this.entities = null;
                System.gc();
                this.entities = savedEntities;
                this.entityCount = (short) validCount;
            }
        } catch (Exception ex) {
            Globals.showError(ex.getMessage());
            return;
        }
        // Reached only on success: the view shrinks to the level, e.g. a 176-pixel-wide view on a
        // 128-pixel level becomes 128, and a 208-pixel-high view on a 160-pixel level becomes 155.
        if (this.viewWidth > this.levelWidth) {
            this.viewWidth = this.levelWidth;
        }
        if (this.viewHeight > this.levelHeight) {
            this.viewHeight = this.levelHeight - 5;
        }
    }

    /**
     * Paints backgroundColor over the whole screen when it is set; otherwise paints black only
     * when the screen is taller than the level, and draws nothing in all other cases.
     */
    public final void drawBackground(Graphics g) {
        if (this.backgroundColor != UNSET_COLOR) {
            g.setClip(0, 0, Globals.screenWidth, Globals.screenHeight);
            g.setColor(this.backgroundColor);
            g.fillRect(0, 0, Globals.screenWidth, Globals.screenHeight);
        } else if (Globals.screenHeight > this.levelHeight) {
            g.setClip(0, 0, Globals.screenWidth, Globals.screenHeight);
            g.setColor(0);
            g.fillRect(0, 0, Globals.screenWidth, Globals.screenHeight);
        }
    }

    /**
     * Two passes over the 400 slots, first counting and then copying, so the array is sized
     * exactly to the sprites with frameCount above 0, in id order.
     */
    private void buildAnimatedSprites() {
        int count = 0;
        int i;
        for (i = 0; i < 400; i++) {
            if (!(this.sprites[i] == null || this.sprites[i].frameCount <= 0)) {
                count++;
            }
        }
        this.animatedSprites = new Sprite[count];
        i = 0;
        int idx = 0;
        while (i < 400) {
            if (!(this.sprites[i] == null || this.sprites[i].frameCount <= 0)) {
                this.animatedSprites[idx] = this.sprites[i];
                idx++;
            }
            i++;
        }
    }

    /**
     * Steps each animated sprite one frame, wrapping with frameCount, e.g. frame 3 of 4 goes to 0.
     * The selected sprite is skipped: mode 0 pins it to defaultFrame and other modes leave its
     * frame as is.
     */
    private void advanceAnimations() {
        if (this.animatedSprites != null) {
            for (int i = 0; i < this.animatedSprites.length; i++) {
                if (this.animatedSprites[i] != null) {
                    if (this.animatedSprites[i] == this.selectedSprite) {
                        switch (this.selectedMode) {
                            case 0:
                                this.animatedSprites[i].frame = this.defaultFrame;
                                break;
                            default:
                                break;
                        }
                    } else {
                        this.animatedSprites[i].frame = (this.animatedSprites[i].frame + 1) % this.animatedSprites[i].frameCount;
                    }
                }
            }
        }
    }

    public final void drawLevel(Graphics g) {
        if (this.tiles != null) {
            // Animation runs on elapsed time, one step per 200 ms at most, however often drawLevel
            // is called.
            if (this.nextAnimTime < Globals.getElapsedTime()) {
                advanceAnimations();
                this.nextAnimTime = Globals.getElapsedTime() + 200;
            }
            int x = 0;
            int y;
            // tiles are stored column by column, tileRows entries per column; rows start at 0,
            // so the band above the level top that the camera may show stays empty
            for (y = Math.max(0, this.camera.y / this.tileHeight); y * this.tileHeight < this.camera.y + this.viewHeight; y++) {
                // Columns run from the one holding camera.x until past the view's right edge, e.g.
                // camera.x 40, tileWidth 16 and viewWidth 176 draw columns 2 to 13.
                for (x = this.camera.x / this.tileWidth; x * this.tileWidth < this.camera.x + this.viewWidth; x++) {
                    // Column x starts at x * tileRows, e.g. x 3 and y 5 with 20 rows read index
                    // 65.
                    short tileId = this.tiles[x * this.tileRows + y];
                    if (tileId != -1) {
                        this.sprites[tileId].draw(g, (short) ((x * this.tileWidth) - this.camera.x), (short) ((y * this.tileHeight) - this.camera.y), this.sprites[tileId].frame, 0, false);
                    }
                }
            }
            // Tweens move once per drawLevel call, before entities are drawn. Each axis stops only
            // when it lands exactly on its target, so the target must be a whole number of speed
            // steps away, e.g. target 32 with speed 4 stops after 8 calls.
            for (int i3 = 0; i3 < 7; i3++) {
                if (!(this.tweens[i3] == null || (this.tweens[i3].speedX == 0 && this.tweens[i3].speedY == 0))) {
                    this.tweens[i3].x = (short) (this.tweens[i3].x + this.tweens[i3].speedX);
                    this.tweens[i3].y = (short) (this.tweens[i3].y + this.tweens[i3].speedY);
                    if (this.tweens[i3].x == this.tweens[i3].targetX) {
                        this.tweens[i3].speedX = 0;
                    }
                    if (this.tweens[i3].y == this.tweens[i3].targetY) {
                        this.tweens[i3].speedY = 0;
                    }
                }
            }
            for (int i = 0; i < this.entityCount; i++) {
                Position entity = this.entities[i];
                if (entity != null && entity.visible) {
                    // The tween offset is added to the stored position for drawing only; the
                    // entity's own x and y are not changed here.
                    if (this.tweens[entity.type] != null) {
                        x = entity.x + this.tweens[entity.type].x;
                        y = entity.y + this.tweens[entity.type].y;
                    }
                    // Entities outside the camera are skipped; the size tested is one less than
                    // the sprite's width and height.
                    if (this.sprites[entity.spriteId] != null && this.camera.intersects((short) x, (short) y, (short) (this.sprites[entity.spriteId].width - 1), (short) (this.sprites[entity.spriteId].height - 1))) {
                        this.sprites[entity.spriteId].draw(g, x - this.camera.x, y - this.camera.y, this.sprites[entity.spriteId].frame, 0, false);
                    }
                }
            }
        }
    }

    public final boolean isFree(short x, short y) {
        return isPassable(x, y, false);
    }

    /**
     * Points outside 0 to levelWidth or minY to levelHeight are never passable, with both upper
     * edges counting as inside. With includeOneWay true only a type 0 rectangle blocks. With it
     * false, any type other than 1 blocks, and a type 1 rectangle blocks only where containsInner
     * also holds. The first blocking rectangle decides; a point in the outer part of a type 1
     * rectangle goes on to the later ones.
     */
    public final boolean isPassable(short x, short y, boolean includeOneWay) {
        if (y < this.minY) {
            return false;
        }
        if (y > this.levelHeight) {
            return false;
        }
        if (x < 0) {
            return false;
        }
        if (x > this.levelWidth) {
            return false;
        }
        if (this.collisionMode == 0) {
            for (int i = 0; i < this.collisionRects.length; i++) {
                if (this.collisionRects[i].contains(x, y)) {
                    if (includeOneWay) {
                        if (this.collisionTypes[i] == 0) {
                            return false;
                        }
                    } else if (this.collisionTypes[i] != 1) {
                        return false;
                    } else {
                        if (this.collisionRects[i].containsInner(x, y)) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Differs from isPassable(x, y, false) only on a type-1 inner hit: that calls the player's
     * handler and returns true at once, without checking later rectangles.
     */
    public final boolean checkPassable(short x, short y) {
        if (y < this.minY) {
            return false;
        }
        if (y > this.levelHeight) {
            return false;
        }
        if (x < 0) {
            return false;
        }
        if (x > this.levelWidth) {
            return false;
        }
        if (this.collisionMode == 0) {
            for (int i = 0; i < this.collisionRects.length; i++) {
                if (this.collisionRects[i].contains(x, y)) {
                    if (this.collisionTypes[i] != 1) {
                        return false;
                    }
                    if (this.collisionRects[i].containsInner(x, y)) {
                        // The handler runs for the first type 1 rectangle, in array order, whose
                        // inner area holds the point.
                        Globals.player.handleInnerCollision();
                        return true;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Tests a margin-by-margin square placed at the point against the camera.
     */
    public final boolean isVisibleAt(short x, short y, byte margin) {
        return this.camera.intersects(x, y, (short) margin, (short) margin);
    }

    public final boolean isVisibleRect(short x, short y, short width, short height) {
        return this.camera.intersects(x, y, width, height);
    }

    public final short toScreenX(short worldX) {
        return (short) (worldX - this.camera.x);
    }

    /**
     * Returns a new Point on each call, holding the camera-relative coordinates.
     */
    public final Point toScreenPoint(short worldX, short worldY) {
        Point pt = new Point();
        pt.offsetY = (short) (worldY - this.camera.y);
        pt.offsetX = (short) (worldX - this.camera.x);
        return pt;
    }

    /**
     * maxX of -1 means no extra limit. Otherwise it bounds the left edge when moving left and the
     * right edge when moving right, e.g. camera.x 100, width 176, dx 8 and maxX 280 give 108 + 176
     * = 284 > 280, so x becomes 104. clampCamera still applies afterwards.
     */
    public final void moveCamera(short dx, short dy, short maxX) {
        this.camera.x = (short) (this.camera.x + dx);
        if (maxX != -1) {
            if (dx < 0) {
                if (this.camera.x < maxX) {
                    this.camera.x = maxX;
                }
            } else if (dx > 0 && this.camera.x + this.camera.width > maxX) {
                this.camera.x = (short) (maxX - this.camera.width);
            }
        }
        this.camera.y = (short) (this.camera.y + dy);
        clampCamera();
    }

    /**
     * Keeps the camera within deadZone pixels of the target horizontally but snaps it vertically.
     * E.g. targetX 200 with centerX 88 gives 112, and a look-ahead of 20 makes it 92; with
     * deadZone 10, a camera.x of 70 moves to 82 while one of 90 stays.
     */
    public final void centerCamera(short targetX, short targetY, short deadZone) {
        short destX = (short) (targetX - Globals.centerX);
        short destY = (short) (targetY - Globals.centerY);
        if (this.followMode == 1) {
            destX = (short) (destX - this.cameraLookAhead);
        }
        if (this.camera.x < destX - deadZone) {
            this.camera.x = (short) (destX - deadZone);
        } else if (this.camera.x > destX + deadZone) {
            this.camera.x = (short) (destX + deadZone);
        }
        this.camera.y = destY;
        clampCamera();
    }

    /**
     * Bounds y to -16 up to levelHeight - viewHeight and x to 0 up to levelWidth - viewWidth. Each
     * upper bound is applied after its lower one, so it wins when a level is smaller than the
     * view.
     */
    private void clampCamera() {
        if (this.camera.y < -16) {
            this.camera.y = -16;
        }
        if (this.camera.y > this.levelHeight - this.viewHeight) {
            this.camera.y = (short) (this.levelHeight - this.viewHeight);
        }
        if (this.camera.x < 0) {
            this.camera.x = 0;
        }
        if (this.camera.x > this.levelWidth - this.viewWidth) {
            this.camera.x = (short) (this.levelWidth - this.viewWidth);
        }
    }

    private void resetLook() {
        this.cameraLookAhead = 0;
        this.lookReady = false;
        this.lookTimer = 0;
    }

    /**
     * Once lookReady, keys[3] pulls the offset negative and keys[2] positive by speed per call,
     * and keys[3] wins if both are held. With neither held the offset returns toward 0 at twice
     * the speed, e.g. speed 4 takes 10 to 2 and then to 0 rather than -6.
     */
    public final void updateLook(boolean[] keys, short speed) {
        // looking ahead starts only after the key has been held for a while
        if (!this.lookReady && (keys[3] || keys[2])) {
            if (this.lookTimer == 0) {
                // The first call with a key held arms a 400 ms delay.
                this.lookTimer = Globals.getElapsedTime() + 400;
            } else if (this.lookTimer < Globals.getElapsedTime()) {
                this.lookReady = true;
            }
        }
        if (keys[3]) {
            if (this.lookReady) {
                this.cameraLookAhead = (short) (this.cameraLookAhead - speed);
                if (this.cameraLookAhead < (short) (-this.maxLookAhead)) {
                    this.cameraLookAhead = (short) (-this.maxLookAhead);
                }
            }
        } else if (keys[2]) {
            if (this.lookReady) {
                this.cameraLookAhead = (short) (this.cameraLookAhead + speed);
                if (this.cameraLookAhead > this.maxLookAhead) {
                    this.cameraLookAhead = this.maxLookAhead;
                }
            }
        } else if (this.cameraLookAhead > 0) {
            this.cameraLookAhead = (short) (this.cameraLookAhead - speed * 2);
            if (this.cameraLookAhead < 0) {
                this.cameraLookAhead = 0;
            }
        } else {
            this.cameraLookAhead = (short) (this.cameraLookAhead + speed * 2);
            if (this.cameraLookAhead > 0) {
                this.cameraLookAhead = 0;
            }
        }
        // Releasing both keys re-arms the delay, so every new press waits again.
        if (!keys[3] && !keys[2]) {
            this.lookTimer = 0;
            this.lookReady = false;
        }
    }

    /**
     * Sets the offset at once and stops any motion.
     */
    public final void setTween(short index, short x, short y) {
        if (this.tweens[index] == null) {
            this.tweens[index] = new Tween();
        }
        this.tweens[index].x = x;
        this.tweens[index].y = y;
        this.tweens[index].targetX = 0;
        this.tweens[index].targetY = 0;
        this.tweens[index].speedX = 0;
        this.tweens[index].speedY = 0;
    }

    /**
     * Restarts from a zero offset and moves by speedX and speedY on each drawLevel call until each
     * axis equals its target.
     */
    public final void setTweenSpeed(short index, short targetX, short targetY, short speedX, short speedY) {
        if (this.tweens[index] == null) {
            this.tweens[index] = new Tween();
        }
        this.tweens[index].x = 0;
        this.tweens[index].y = 0;
        this.tweens[index].targetX = targetX;
        this.tweens[index].targetY = targetY;
        this.tweens[index].speedX = speedX;
        this.tweens[index].speedY = speedY;
    }

    /**
     * spriteId must be below 400; an empty slot selects null, which matches no animated sprite.
     */
    public final void selectSprite(int spriteId, int mode) {
        this.selectedSprite = this.sprites[spriteId];
        this.selectedMode = mode;
    }
}
