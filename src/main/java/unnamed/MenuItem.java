package unnamed;

/**
 * One row of a Menu. The action is handed to GameCanvas.handleMenuItem when the row is chosen.
 */
public final class MenuItem {
    public String label;
    public int action;
    public boolean selectable = true;

    public MenuItem(String label, int action) {
        this.label = label;
        this.action = action;
    }
}
