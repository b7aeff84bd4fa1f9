package app.utils.docsview;

/**
 * Persisted per-view state; isEmpty tells whether there is anything to save.
 */
public interface ViewState {
    boolean isEmpty();

    String toXml();
}
