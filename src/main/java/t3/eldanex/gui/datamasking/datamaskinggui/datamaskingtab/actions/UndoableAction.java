/*
 * Common contract: execute reports success, while undo and redo return nothing.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

public interface UndoableAction {
    boolean execute();
    void undo();
    void redo();
}
