package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The layer over the level: the enemies and effects, then the player's health, weapon, ammo and
 * score. update ends a life whose health is gone.
 */
public final class Hud {
    /**
     * With no health left the player dies (ddie1) and the level starts again.
     */
    public final void update() {
        if (Globals.player.active && Globals.player.health <= 0) {
            Globals.player.active = false;
            SoundManager.playSfxThrottled(7);
            Globals.getGameScreen().enterLevel((byte) (Globals.getGameScreen().selectedLevel + 1), true);
        }
    }

    public final void draw(Graphics g) {
        Hud2 player = Globals.player;
        Weapon weapon = player.weaponSlots[player.selectedWeapon];
        Globals.enemies.draw(g);
        Globals.effects.draw(g);
        g.setClip(0, 0, Globals.screenWidth, Globals.screenHeight);
        g.setColor(255, 255, 255);
        Menu.drawString(g, "Health " + player.health, 2, 2, true);
        Menu.drawString(g, weapon.label + " " + weapon.count, 2, Globals.screenHeight - g.getFont().getHeight() - 2, true);
        Menu.drawString(g, String.valueOf(player.score), Globals.screenWidth - Menu.textWidth(String.valueOf(player.score)) - 2, 2, true);
    }
}
