package t3.eldanex.gui.migration2;

/**
 * Binds the selected index of a combo (-1 for none) to the given target.
 */
@FunctionalInterface
interface ComboValueBinder {
    /**
     * Implementations cast the target themselves; its type is not checked here.
     */
    void setValue(Object target, int index);
}
