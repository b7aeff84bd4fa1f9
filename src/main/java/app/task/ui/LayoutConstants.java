/*
 * Shared integer sizes for tree indentation and for padding in layouts.
 */
package app.task.ui;

public interface LayoutConstants {
    int TREE_INDENT = 10;
    int PADDING = 3;
}
