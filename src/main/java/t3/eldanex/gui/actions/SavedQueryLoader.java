package t3.eldanex.gui.actions;

/**
 * A tab or panel whose notifyChanged opens its saved queries, so that the user can load one.
 */
public interface SavedQueryLoader {

    /**
     * Implementations open their saved queries here for the user to choose.
     */
    void notifyChanged();
}
