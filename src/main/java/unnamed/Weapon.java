package unnamed;

/**
 * One of the player's weapon slots: its name in the menus and the ammunition it holds.
 */
public final class Weapon {
    public String label;
    public int count = 0;

    public Weapon(String label) {
        this.label = label;
    }
}
