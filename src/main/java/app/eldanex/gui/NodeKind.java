/*
 * Five constants in fixed declaration order, with no fields or methods of their own.
 */
package app.eldanex.gui;

public enum NodeKind {
    COLLECTION,
    VIEW,
    BUCKET,
    COLLECTION_MODIFIABLE,
    NONE
}
