package t3.utils.history;

import eldanex.gui.recent.HistoryItem;

/**
 * Outcome of comparing a stored bookmark with its current state, plus lock and failure states.
 */
public enum BookmarkState {
    BOOKMARK_SAVED_AND_CHANGED,
    BOOKMARK_SAVED_NO_CHANGES,
    BOOKMARK_NOT_SAVED,
    BOOKMARK_LOCKED,
    BOOKMARK_SELECTION_FAILURE,
    BOOKMARK_DELETED;

    /**
     * Only the two saved states count; locked, deleted, not saved and selection failure all return
     * false.
     */
    public boolean isSaved() {
        return this ==  BOOKMARK_SAVED_AND_CHANGED  || this == BOOKMARK_SAVED_NO_CHANGES;
    }

    /**
     * Returns whether a {@link HistoryItem} has been changed
     *
     * @param original The {@link HistoryItem} being tested for modifications
     * @param current The {@link HistoryItem} to compare
     * @return {@link BookmarkState#BOOKMARK_SELECTION_FAILURE} if the original is missing,
     * {@link BookmarkState#BOOKMARK_DELETED} if the current one is missing,
     * {@link BookmarkState#BOOKMARK_SAVED_NO_CHANGES} if those {@link HistoryItem} are equal
     * and {@link BookmarkState#BOOKMARK_SAVED_AND_CHANGED} if they are not the same
     */
    public static BookmarkState isEdited(HistoryItem original, HistoryItem current) {
        // The null checks run before equals so a null original is reported even when current is
        // also null.
        if(original == null)
            return BOOKMARK_SELECTION_FAILURE;

        if(current == null)
            return  BOOKMARK_DELETED;

        if (original.equals(current))
            return BOOKMARK_SAVED_NO_CHANGES;

        return BOOKMARK_SAVED_AND_CHANGED;
    }
}
