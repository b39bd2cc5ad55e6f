package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The level's enemies, as Actors, whose x, y and facing Flamethrower reads. Each one carries a
 * Flamethrower, made with its own index, that burns the player.
 */
public final class Particles {
    private static final int SIGHT = 100;
    private static final int REACH = 40;
    private static final int ATTACK_DELAY = 1500;
    private static final int PAIN_TIME = 200;
    public Actor[] actors = new Actor[16];
    public int count = 0;

    /**
     * value is the actor's hit points; killing it scores ten times as much.
     */
    public final void addObject(byte kind, short value, short x, short y, Sprite sprite) {
        if (this.count >= this.actors.length) {
            return;
        }
        Actor actor = new Actor();
        actor.kind = kind;
        actor.hitPoints = value;
        actor.score = value * 10;
        actor.speed = 30;
        actor.x = x;
        actor.y = y;
        actor.model = sprite;
        actor.state = 1;
        actor.animator = new Flamethrower();
        actor.animator.init(this.count);
        this.actors[this.count] = actor;
        this.count++;
    }

    /**
     * Drops every actor.
     */
    public final void clear() {
        for (int i = 0; i < this.count; i++) {
            this.actors[i] = null;
        }
        this.count = 0;
    }

    /**
     * A new level starts with no enemies.
     */
    public final void reset() {
        clear();
    }

    /**
     * Frees the enemies when the game is unloaded.
     */
    public final void release() {
        clear();
    }

    /**
     * A live actor that sees the active player turns to it, walks up to it along the ground and
     * burns it from close by, at most every ATTACK_DELAY ms.
     */
    public final void update() {
        Level level = Globals.level;
        Hud2 player = Globals.player;
        if (level == null) {
            return;
        }
        long now = Globals.getElapsedTime();
        for (int i = 0; i < this.count; i++) {
            Actor actor = this.actors[i];
            if (actor.dead) {
                continue;
            }
            if (actor.state == 2 && actor.endTime < now) {
                actor.state = 1;
            }
            int dx = player.coordX - actor.x;
            if (player.active && Math.abs(dx) < SIGHT && Math.abs(player.coordY - actor.y) < 48) {
                actor.facing = (byte) (dx < 0 ? 0 : 1);
                int step = (dx < 0) ? -1 : 1;
                for (int n = actor.speed * (int) Globals.frameDelta / 1000; Math.abs(dx) > REACH && n > 0; n--) {
                    short x = (short) (actor.x + step);
                    if (!level.isPassable(x, (short) (actor.y - 8), true) || level.isFree(x, (short) (actor.y + 2))) {
                        break;
                    }
                    actor.x = x;
                }
                if (Math.abs(dx) <= REACH + 30 && actor.lastTime < now) {
                    actor.animator.start();
                    actor.lastTime = now + ATTACK_DELAY;
                }
            }
            actor.animator.update();
        }
    }

    /**
     * The index of the first live actor whose feet are within half of range of x and of y, or -1.
     */
    public final short findTarget(short x, short y, short range) {
        for (short i = 0; i < this.count; i++) {
            Actor actor = this.actors[i];
            if (!actor.dead && Math.abs(actor.x - x) * 2 <= range && Math.abs(actor.y - y) * 2 <= range) {
                return i;
            }
        }
        return -1;
    }

    /**
     * State 2 is a hit: it costs the actor one hit point and shows its pain frame. The hit that
     * takes the last point kills it, once, giving its score to the player.
     */
    public final void setItemState(short index, byte state) {
        Actor actor = this.actors[index];
        if (actor.dead) {
            return;
        }
        actor.state = state;
        if (state == 2) {
            actor.endTime = Globals.getElapsedTime() + PAIN_TIME;
            actor.hitPoints--;
            if (actor.hitPoints <= 0) {
                actor.dead = true;
                Globals.player.score += actor.score;
                SoundManager.playSfxThrottled(6);
            }
        }
    }

    public final int getItemX(int index) {
        return this.actors[index].x;
    }

    public final int getItemY(int index) {
        return this.actors[index].y;
    }

    public final Actor getActor(int index) {
        return this.actors[index];
    }

    /**
     * Frames 0 and 1 face left and right, frame 2 shows pain.
     */
    public final void draw(Graphics g) {
        for (int i = 0; i < this.count; i++) {
            Actor actor = this.actors[i];
            if (!actor.dead) {
                Point pos = Globals.level.toScreenPoint(actor.x, actor.y);
                actor.model.draw(g, pos.offsetX - actor.model.width / 2, pos.offsetY - actor.model.height, (actor.state == 2) ? 2 : actor.facing, 0, false);
                actor.animator.paint(g);
            }
        }
    }
}
