package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Short-lived effects and pickups, as Actors in a fixed pool: the ms between frames in speed and
 * the respawn delay in spawnDelay. Kind 15 is a flame spark; kinds 21, 22 and 23 are pickups of
 * ammo, health and heavy ammo. An active pickup shows; a dead entry is a free slot.
 */
public final class Dialog {
    private static final int SPARK_LIFE = 300;
    /**
     * The ammo that kinds 21 and 23 add to each weapon slot.
     */
    private static final int[][] AMMO = {{24, 6, 40, 0, 0}, {0, 0, 0, 30, 3}};
    public Actor[] entries = new Actor[32];

    public Dialog() {
        for (int i = 0; i < this.entries.length; i++) {
            this.entries[i] = new Actor();
            this.entries[i].dead = true;
        }
    }

    /**
     * Spawns count entries alike and returns the index of the last one, or -1 when the pool had no
     * free slot. team 0 marks sparks from a burnt enemy, 1 from the player.
     */
    public final int spawn(byte count, byte team, byte kind, short x, short y, Sprite sprite, int frameDelay) {
        int index = -1;
        for (int i = 0; i < this.entries.length && count > 0; i++) {
            Actor entry = this.entries[i];
            if (entry.dead) {
                entry.dead = false;
                entry.active = true;
                entry.team = team;
                entry.kind = kind;
                entry.x = x;
                entry.y = y;
                entry.model = sprite;
                entry.speed = (short) frameDelay;
                entry.animFrame = 0;
                entry.spawnDelay = 0;
                entry.lastTime = Globals.getElapsedTime() + frameDelay;
                entry.endTime = Globals.getElapsedTime() + SPARK_LIFE;
                index = i;
                count--;
            }
        }
        return index;
    }

    public final int spawn(byte count, byte team, byte kind, short x, short y, Sprite sprite) {
        return spawn(count, team, kind, x, y, sprite, 0);
    }

    /**
     * A pickup with a timer comes back that many ms after it is taken.
     */
    public final void setTimer(int index, short delay) {
        this.entries[index].spawnDelay = delay;
    }

    /**
     * Sparks rise and die; pickups animate, come back when their time is up, and are taken when
     * the active player touches them.
     */
    public final void update() {
        long now = Globals.getElapsedTime();
        Hud2 player = Globals.player;
        for (int i = 0; i < this.entries.length; i++) {
            Actor entry = this.entries[i];
            if (entry.dead) {
                continue;
            }
            if (entry.kind == 15) {
                entry.y--;
                entry.dead = entry.endTime < now;
                continue;
            }
            if (entry.speed > 0 && entry.lastTime < now) {
                entry.animFrame = (byte) ((entry.animFrame + 1) % entry.model.frameCount);
                entry.lastTime = now + entry.speed;
            }
            if (!entry.active && entry.endTime < now) {
                entry.active = true;
            }
            if (entry.active && player.active && player.collides(entry.x, entry.y, (short) 24)) {
                take(entry, player);
            }
        }
    }

    private void take(Actor entry, Hud2 player) {
        if (entry.kind == 22) {
            player.changeHealth(5);
            Globals.getGameScreen().showHeaderMessage("Health", 0);
        } else {
            for (int i = 0; i < 5; i++) {
                player.weaponSlots[i].count += AMMO[entry.kind == 21 ? 0 : 1][i];
            }
            Globals.getGameScreen().showHeaderMessage(entry.kind == 21 ? "Ammo" : "Heavy ammo", 0);
        }
        SoundManager.playSfxThrottled(5);
        entry.active = false;
        entry.dead = entry.spawnDelay == 0;
        entry.endTime = Globals.getElapsedTime() + entry.spawnDelay;
    }

    /**
     * Frees every entry.
     */
    public final void close() {
        for (int i = 0; i < this.entries.length; i++) {
            this.entries[i].dead = true;
        }
    }

    /**
     * Sparks are small dots, orange on enemies and red on the player; a pickup stands on its y.
     */
    public final void draw(Graphics g) {
        for (int i = 0; i < this.entries.length; i++) {
            Actor entry = this.entries[i];
            if (entry.dead || !entry.active) {
                continue;
            }
            Point pos = Globals.level.toScreenPoint(entry.x, entry.y);
            if (entry.kind == 15) {
                g.setColor(entry.team == 0 ? 0xFF9900 : 0xFF0000);
                g.fillRect(pos.offsetX, pos.offsetY, 2, 2);
            } else {
                entry.model.draw(g, pos.offsetX - entry.model.width / 2, pos.offsetY - entry.model.height, (entry.speed > 0) ? entry.animFrame : entry.model.frame, 0, false);
            }
        }
    }
}
