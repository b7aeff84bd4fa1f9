/*
 * Kinds of index operation a user can request, from adding to pasting.
 */
package app.eldanex.gui.index.model;

public enum IndexAction {
    ADD, 
    HIDE_UN_HIDE,
    HIDE,
    UNHIDE,
    DROP,
    DROP_AND_RECREATE,
    PASTE
}
