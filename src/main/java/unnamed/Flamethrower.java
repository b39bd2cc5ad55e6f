/*
 * Runs a short flame attack tied either to the player or to one enemy actor. init loads the sprite
 * and sets the owner, and start arms a 200 ms timer; update advances one step each time the timer
 * runs out and stops after the third. While the flame is active, each update places it beside its
 * owner and checks the hit area, so hits are tested every frame and not once per step. paint draws
 * frame stepCount, plus 3 when the owner faces direction 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Flamethrower
{
    public Sprite sprite;
    private long  nextTime;
    private int   stepCount;
    private int   ownerIndex;
    /**
     * Gates damage to the player; start sets it to 1, so the first colliding update already deals
     * damage.
     */
    private int   phase;
    private short x;
    private short y;

    public Flamethrower()
    {
        this.ownerIndex = -1;
        this.x = 0;
        this.y = 0;
    }

    private void scheduleNext() {
        this.nextTime = Globals.getElapsedTime() + 200L;
    }

    public final void start() {
        this.stepCount = 0;
        this.phase = 1;
        this.scheduleNext();
    }

    /**
     * Call this before update or paint, because updatePosition reads sprite.width.
     */
    public final boolean init(final int ownerIndex) {
        this.sprite = new Sprite();
        this.ownerIndex = ownerIndex;
        return this.sprite.load("/chars/flame_thrower.png", 6, 1);
    }

    private void attackEnemies() {
        this.updatePosition();
        // A target found around x + 23 with extent 46 gets state 2 and three effects, each offset
        // sideways by randomInt(20) - 10.
        final short target = Globals.enemies.findTarget((short)(this.x + 23), this.y, (short)46);
        if (target != -1) {
            Globals.enemies.setItemState((short)target, (byte)2);
            final int targetX = Globals.enemies.getItemX(target);
            final int targetY = Globals.enemies.getItemY(target);
            Globals.effects.spawn((byte)1, (byte)0, (byte)15, (short)(targetX + (Globals.randomInt(20) - 10)), (short)(targetY + 1), null);
            Globals.effects.spawn((byte)1, (byte)0, (byte)15, (short)(targetX + (Globals.randomInt(20) - 10)), (short)(targetY + 1), null);
            Globals.effects.spawn((byte)1, (byte)0, (byte)15, (short)(targetX + (Globals.randomInt(20) - 10)), (short)(targetY + 1), null);
        }
    }

    private void attackPlayer() {
        this.updatePosition();
        if (Globals.player.collides((short)(this.x + 23), this.y, (short)46)) {
            // Colliding updates cycle phase through 1, 0, 2, 1, 0, 2 and so on. Only phase 1 calls
            // changeHealth(-1), so the player loses health on first contact and then on every
            // third colliding update; effects spawn on every one.
            if (this.phase == 0) {
                this.phase = 2;
            }
            else if (this.phase == 1) {
                Globals.player.changeHealth(-this.phase);
                this.phase--;
            }
            else {
                this.phase--;
            }
            final short playerX = Globals.player.coordX;
            final short playerY = Globals.player.coordY;
            Globals.effects.spawn((byte)1, (byte)1, (byte)15, (short)(playerX + (Globals.randomInt(20) - 10)), (short)(playerY + 1), null);
            Globals.effects.spawn((byte)1, (byte)1, (byte)15, (short)(playerX + (Globals.randomInt(20) - 10)), (short)(playerY + 1), null);
            Globals.effects.spawn((byte)1, (byte)1, (byte)15, (short)(playerX + (Globals.randomInt(20) - 10)), (short)(playerY + 1), null);
        }
    }

    public final void update() {
        if (this.nextTime == 0L) {
            return;
        }
        if (this.nextTime < Globals.getElapsedTime()) {
            // stepCount runs 0, 1, 2 while active. The third expiry, about 600 ms after start,
            // sets nextTime to 0, and update and paint then return early until start runs again.
            if (++this.stepCount == 3) {
                this.nextTime = 0L;
                return;
            }
            this.scheduleNext();
        }
        // ownerIndex -1 means the flame follows Globals.player and hits enemies. Otherwise it
        // follows that actor and hits the player.
        if (this.ownerIndex == -1) {
            this.attackEnemies();
        }
        else {
            this.attackPlayer();
        }
    }

    private void updatePosition() {
        if (this.ownerIndex == -1) {
            this.x = Globals.player.coordX;
            this.y = Globals.player.coordY;
            if (Globals.player.direction == 0) {
                // Facing 0 places the flame sprite.width + 12 pixels left of the player; otherwise
                // it sits 12 pixels to the right.
                this.x -= this.sprite.width;
                this.x -= 12;
            }
            else {
                this.x += 12;
            }
        }
        else {
            final Actor actor = Globals.enemies.getActor(this.ownerIndex);
            // When getActor returns null, the last position is kept.
            if (actor != null) {
                // facing 0 selects the left-side placement.
                this.x = actor.x;
                this.y = actor.y;
                if (actor.facing == 0) {
                    this.x -= this.sprite.width;
                    this.x -= 24;
                }
                else {
                    this.x += 24;
                }
            }
        }
    }

    public final void paint(final Graphics graphics) {
        if (this.nextTime == 0L) {
            return;
        }
        int frameOffset;
        if (this.ownerIndex == -1) {
            frameOffset = (Globals.player.direction == 0) ? 3 : 0;
        }
        else {
            frameOffset = 0;
            if (Globals.enemies.getActor(this.ownerIndex).facing == 0) {
                frameOffset = 3;
            }
        }
        this.updatePosition();
        final Point point = Globals.level.toScreenPoint(this.x, this.y);
        if (this.ownerIndex == -1) {
            // Player flames are lifted 37 plus the player's heightOffset above the screen point;
            // enemy flames are lifted a fixed 48.
            this.sprite.draw(graphics, point.offsetX, point.offsetY - (37 + Globals.player.heightOffset), frameOffset + this.stepCount, 0, false);
        }
        else {
            this.sprite.draw(graphics, point.offsetX, point.offsetY - 48, frameOffset + this.stepCount, 0, false);
        }
    }
}
