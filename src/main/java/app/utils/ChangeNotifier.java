package app.utils;

/**
 * A model object that tells its {@link ChangeEvent} listeners when it changes.
 */
public interface ChangeNotifier {

    /**
     * Listeners registered here get each fireChange call until they are removed.
     */
    void addListener(ChangeEvent listener);

    void removeListener(ChangeEvent listener);

    /** Tells every listener that this object changed. */
    void fireChange();
}
