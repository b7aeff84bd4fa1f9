package t3.eldanex.gui.actions;

/**
 * Callback for listeners that react to a change.
 */
public interface ChangeListener2 {

    void notifyChanged();
}
