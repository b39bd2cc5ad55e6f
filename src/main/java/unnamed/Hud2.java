package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The player: held keys, walking, jumping and falling on the level's collision rectangles, the
 * five weapons, health and score. coordX is the middle of the feet and coordY their lowest free
 * pixel. direction 0 faces left.
 */
public final class Hud2 {
    /**
     * Indexes of keys; Level.updateLook reads [2] as left and [3] as right.
     */
    private static final int UP = 0;
    private static final int DOWN = 1;
    private static final int LEFT = 2;
    private static final int RIGHT = 3;
    private static final int FIRE = 4;
    private static final int FLAMETHROWER = 3;
    private static final String[] LABELS = {"Pistol", "Shotgun", "Chaingun", "Flamethrower", "Rockets"};
    /**
     * Per slot: the SoundManager id of its shot (pfire, pfire3, pfire4, flame_thrower), the ms
     * between shots, and the hits that one shot lands on an enemy.
     */
    private static final int[] SOUNDS = {2, 3, 4, 8, 4};
    private static final int[] DELAYS = {300, 700, 100, 700, 900};
    private static final int[] HITS = {2, 5, 1, 0, 10};
    private static final short RANGE = 120;
    private static final int WALK_SPEED = 80;
    private static final int JUMP_SPEED = 420;
    private static final int GRAVITY = 1200;
    private static final int MAX_FALL = 600;
    private static final int IDLE_TIME = 8000;
    public short coordX = 0;
    public short coordY = 0;
    public byte direction = 1;
    public short heightOffset = 0;
    public Point[] anchors = new Point[2];
    public int anchorIndex = 0;
    public byte state = 0;
    public boolean active = false;
    public Weapon[] weaponSlots = new Weapon[5];
    public byte selectedWeapon = 0;
    public int health = 0;
    public int maxHealth = 0;
    public int score = 0;
    private boolean[] keys = new boolean[5];
    private int speedY = 0;
    private boolean grounded = false;
    private boolean landed = false;
    private long nextShot = 0;
    private long lastInput = 0;
    private Sprite sprite = new Sprite();
    private Flamethrower flame = new Flamethrower();

    /**
     * Runs once, when the game canvas is made. Anchor 0 is the standing head and 1 the crouching
     * one.
     */
    public final void init() {
        this.sprite.load("/chars/player.png", 2, 1);
        for (int i = 0; i < 2; i++) {
            this.anchors[i] = new Point();
        }
        this.anchors[0].offsetY = 48;
        this.anchors[1].offsetY = 32;
        for (int i = 0; i < 5; i++) {
            this.weaponSlots[i] = new Weapon(LABELS[i]);
        }
        this.flame.init(-1);
    }

    /**
     * A new game: health by difficulty, from 20 on Easy to 8 on Nightmare, a loaded pistol and no
     * score. Game time starts again at 0, so the shot delay and the idle timer start over too.
     */
    public final void reset() {
        this.maxHealth = 20 - 4 * Globals.difficulty;
        this.health = this.maxHealth;
        this.score = 0;
        for (int i = 0; i < 5; i++) {
            this.weaponSlots[i].count = 0;
        }
        this.weaponSlots[0].count = 48;
        this.selectedWeapon = 0;
        this.nextShot = 0;
        this.lastInput = Globals.getElapsedTime();
        release();
    }

    public final void setPosition(short x, short y) {
        this.coordX = x;
        this.coordY = y;
        this.speedY = 0;
    }

    public final void setState(byte state) {
        this.state = state;
    }

    private static int keyIndex(int code) {
        switch (code) {
            case 1:
                return UP;
            case 6:
                return DOWN;
            case 2:
                return LEFT;
            case 5:
                return RIGHT;
            case 8:
                return FIRE;
            default:
                return -1;
        }
    }

    /**
     * 51 and 57 pick the next and the previous weapon that has ammo; up jumps from the ground and
     * fire shoots, at once.
     */
    public final void pressKey(int code) {
        this.lastInput = Globals.getElapsedTime();
        if (code == 51 || code == 57) {
            for (int i = 1; i < 5; i++) {
                int slot = (this.selectedWeapon + (code == 51 ? i : 5 - i)) % 5;
                if (this.weaponSlots[slot].count > 0) {
                    selectWeapon((byte) slot);
                    return;
                }
            }
            return;
        }
        if (keyIndex(code) >= 0) {
            this.keys[keyIndex(code)] = true;
        }
        if (code == 1 && this.grounded) {
            this.speedY = -JUMP_SPEED;
        }
        if (code == 8 && this.nextShot <= Globals.getElapsedTime()) {
            fire();
        }
    }

    public final void releaseKey(int code) {
        if (keyIndex(code) >= 0) {
            this.keys[keyIndex(code)] = false;
        }
    }

    /**
     * Lets go of every held key.
     */
    public final void release() {
        for (int i = 0; i < this.keys.length; i++) {
            this.keys[i] = false;
        }
    }

    public final void selectWeapon(byte slot) {
        this.selectedWeapon = slot;
    }

    /**
     * A shot hits the first live enemy within RANGE ahead; the flamethrower slot starts the
     * player's flame instead. With no ammo the player says so.
     */
    private void fire() {
        if (!this.active) {
            return;
        }
        Weapon weapon = this.weaponSlots[this.selectedWeapon];
        this.nextShot = Globals.getElapsedTime() + DELAYS[this.selectedWeapon];
        if (weapon.count <= 0) {
            Globals.getGameScreen().showFloatingMessage("Out of ammo!", 0);
            SoundManager.playSfxThrottled(12);
            return;
        }
        weapon.count--;
        SoundManager.playSfxThrottled(SOUNDS[this.selectedWeapon]);
        if (this.selectedWeapon == FLAMETHROWER) {
            this.flame.start();
            return;
        }
        short target = Globals.enemies.findTarget((short) (this.coordX + (this.direction == 0 ? -RANGE / 2 : RANGE / 2)), this.coordY, RANGE);
        for (int i = 0; target != -1 && i < HITS[this.selectedWeapon]; i++) {
            Globals.enemies.setItemState(target, (byte) 2);
        }
        if (target != -1) {
            Globals.effects.spawn((byte) 1, (byte) 0, (byte) 15, (short) Globals.enemies.getItemX(target), (short) (Globals.enemies.getItemY(target) - 24), null);
        }
    }

    /**
     * Damage makes the device vibrate. Health stays between 0 and maxHealth.
     */
    public final void changeHealth(int amount) {
        this.health = Math.max(0, Math.min(this.maxHealth, this.health + amount));
        if (amount < 0) {
            SoundManager.vibrate(200);
        }
    }

    /**
     * Whether the feet are within half of range of x and of y.
     */
    public final boolean collides(short x, short y, short range) {
        return Math.abs(this.coordX - x) * 2 <= range && Math.abs(this.coordY - y) * 2 <= range;
    }

    /**
     * Level.checkPassable calls this when the feet reach the inside of a one-way platform: the
     * player stands on it.
     */
    public final void handleInnerCollision() {
        this.landed = true;
    }

    /**
     * Walls stop walking and rising; floors and one-way platforms stop falling. Standing up from a
     * crouch needs room for the head.
     */
    public final void update() {
        Level level = Globals.level;
        if (!this.active || level == null) {
            return;
        }
        long now = Globals.getElapsedTime();
        int delta = (int) Globals.frameDelta;
        if (this.keys[DOWN] && this.grounded) {
            this.anchorIndex = 1;
        } else if (level.isFree(this.coordX, (short) (this.coordY - this.anchors[0].offsetY))) {
            this.anchorIndex = 0;
        }
        this.heightOffset = (short) (this.anchors[this.anchorIndex].offsetY - this.anchors[0].offsetY);
        int step = 0;
        if (this.keys[LEFT]) {
            this.direction = 0;
            step = -1;
        } else if (this.keys[RIGHT]) {
            this.direction = 1;
            step = 1;
        }
        for (int n = WALK_SPEED * delta / 1000; step != 0 && this.anchorIndex == 0 && n > 0 && canWalk(level, this.coordX + step * 9); n--) {
            this.coordX = (short) (this.coordX + step);
        }
        this.speedY = Math.min(MAX_FALL, this.speedY + GRAVITY * delta / 1000);
        this.grounded = false;
        for (int n = this.speedY * delta / 1000; n < 0; n++) {
            if (!level.isPassable(this.coordX, (short) (this.coordY - this.anchors[this.anchorIndex].offsetY - 1), true)) {
                this.speedY = 0;
                break;
            }
            this.coordY--;
        }
        for (int n = Math.max(1, this.speedY * delta / 1000); this.speedY >= 0 && n > 0; n--) {
            this.landed = false;
            if (!level.checkPassable(this.coordX, (short) (this.coordY + 1)) || this.landed) {
                this.grounded = true;
                this.speedY = 0;
                break;
            }
            this.coordY++;
        }
        if (this.keys[FIRE] && this.nextShot <= now) {
            fire();
        }
        for (int i = 0; i < this.keys.length; i++) {
            if (this.keys[i]) {
                this.lastInput = now;
            }
        }
        // Left alone for a while, the player asks what you are waiting for.
        if (now - this.lastInput > IDLE_TIME) {
            SoundManager.playSfxThrottled(10);
            this.lastInput = now;
        }
        this.flame.update();
        level.updateLook(this.keys, (short) 4);
        level.centerCamera(this.coordX, (short) (this.coordY - 24), (short) 16);
    }

    /**
     * Only walls stop the body: one-way platforms let it pass at the feet, the middle and the head.
     */
    private boolean canWalk(Level level, int x) {
        for (int y = this.coordY; y > this.coordY - this.anchors[this.anchorIndex].offsetY; y -= 16) {
            if (!level.isPassable((short) x, (short) y, true)) {
                return false;
            }
        }
        return true;
    }

    public final void draw(Graphics g) {
        Point pos = Globals.level.toScreenPoint(this.coordX, this.coordY);
        int height = this.anchors[this.anchorIndex].offsetY;
        g.setClip(pos.offsetX - this.sprite.width / 2, pos.offsetY + 1 - height, this.sprite.width, height);
        this.sprite.draw(g, pos.offsetX - this.sprite.width / 2, pos.offsetY + 1 - height, this.direction, 0, false);
        g.setClip(0, 0, Globals.screenWidth, Globals.screenHeight);
        this.flame.paint(g);
    }
}
