package t3.eldanex.gui.migration2;

/**
 * Receives the selected index of a combo (-1 for none) for the given target.
 */
@FunctionalInterface
interface ComboValueSetter {
    /**
     * The target's type is up to each implementation to cast and check.
     */
    void setValue(Object target, int index);
}
