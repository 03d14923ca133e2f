/*
 * Holds one mutable visible flag.
 */
package unnamed;

public class VisibilityFlag {
    public boolean visible;

    public VisibilityFlag(boolean show) {
        visible = show;
    }
}
