/*
 * Gives a StyledText snapshot-based undo and redo: before each change a verify listener stores the
 * whole text, caret offset and horizontal index, keeping at most 100 entries. Undo and redo
 * shortcuts are bound to the widget through a ShortcutTable, and restoring sets text with
 * ignoreChanges on so that restores are not recorded. A static map keeps one manager per widget.
 */
package app.utils.gui;

import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Event;

import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;

public class UndoManager {

  /**
   * One manager per widget; register replaces any earlier one, and entries are removed when the
   * widget is disposed.
   */
  static HashMap<StyledText, UndoManager> instances = new HashMap<>();

  /**
   * Sends a synthetic MOD1+Shift+Z KeyDown to the widget, so the result depends on which key
   * listeners, such as the shortcut table, match it.
   */
  public static void redo(final StyledText s) {
    final Event initializedEvent = new Event();
    initializedEvent.type = SWT.KeyDown;
    initializedEvent.stateMask = SWT.MOD1 | SWT.SHIFT;
    initializedEvent.keyCode = 'Z';
    s.notifyListeners(SWT.KeyDown, initializedEvent);
  }

  /**
   * Same as redo but without Shift, i.e. MOD1+Z.
   */
  public static void undo(final StyledText s) {
    final Event initializedEvent = new Event();
    initializedEvent.type = SWT.KeyDown;
    initializedEvent.stateMask = SWT.MOD1;
    initializedEvent.keyCode = 'Z';
    s.notifyListeners(SWT.KeyDown, initializedEvent);
  }

  public static UndoManager get(StyledText widget) {
    return instances.get(widget);
  }

  public static void register(StyledText widget) {
    instances.put(widget, new UndoManager(widget));
    widget.addDisposeListener(e -> instances.remove(widget));
  }

  private StyledText textWidget;

  private final int maxHistoryEntries = 1000;
  /**
   * Only this cap is enforced: trimUndoStack drops the oldest entries until at most 100 remain.
   */
  private final int maxUndoSize = 100;

  private Deque<Notice> undoStack = new LinkedList<>();
  private Deque<Notice> redoStack = new LinkedList<>();

  private boolean ignoreChanges = false;

  private UndoManager(StyledText textWidget) {
    this.textWidget = textWidget;
    initialize();
  }

  public boolean isUndoEmpty() {
    return undoStack.isEmpty();
  }

  public boolean isRedoEmpty() {
    return redoStack.isEmpty();
  }

  private void initialize() {
    hookVerifyListener();
    registerActions();
  }

  private void hookVerifyListener() {
    // A verify listener runs before the edit is applied, so each stored snapshot holds the text as
    // it was just before that change.
    textWidget.addVerifyListener(e -> {
      if (!ignoreChanges) {
        recordState();
      }
    });
  }

  /**
   * Any new edit makes the redo history invalid, so it is cleared after the snapshot is pushed.
   */
  private void recordState() {
    undoStack.addLast(snapshot(true));
    trimUndoStack();
    redoStack.clear();
  }

  private void trimUndoStack() {
    while (undoStack.size() > maxUndoSize) {
      undoStack.removeFirst();
    }
  }

  private void registerActions() {
    ShortcutTable table = new ShortcutTable();

    table.forBinding(ShortcutAction2.GENERAL_UNDO)
        .runOnMatch(this::undo);

    table.forBinding(ShortcutAction2.GENERAL_REDO)
        .runOnMatch(this::redo);

    ShortcutListeners.attachVerifyKeyListeners(textWidget, table);
  }

  private void undo() {
    if (undoStack.isEmpty()) {
      return;
    }

    // The current state goes onto the redo stack before restoring, so a following redo can return
    // to it.
    Notice current = snapshot(false);
    redoStack.addLast(current);

    Notice undoTarget = popUndoGroup();
    restore(undoTarget);
  }

  private void redo() {
    if (redoStack.isEmpty()) {
      return;
    }

    Notice current = snapshot(false);
    // The undo stack is not trimmed here; it is trimmed on the next recorded edit.
    undoStack.addLast(current);

    Notice redoTarget = redoStack.removeLast();
    restore(redoTarget);

  }

  /**
   * With ignoreChanges set, the verify listener skips recording; finally resets the flag even if
   * setText throws.
   */
  private void setTextSilently(String text) {
    ignoreChanges = true;
    try {
      textWidget.setText(text);
    } finally {
      ignoreChanges = false;
    }
  }

  /**
   * History is cleared before the text is set, so the new text starts with nothing to undo or
   * redo.
   */
  public void setTextAndReset(String text) {
    undoStack.clear();
    redoStack.clear();
    setTextSilently(text);
  }

  public void clearHistory() {
    undoStack.clear();
    redoStack.clear();
  }

  /**
   * Pops the newest entry, then keeps popping while that entry isRepeatOf the one now on top,
   * returning the last removed: with [A, B, C] where C repeats B but not A, B is returned and the
   * stack is left as [A]. Entries passed over are dropped, not moved to redo.
   */
  Notice popUndoGroup() {
    Notice last = undoStack.removeLast();
    Notice result = last;

    while (!undoStack.isEmpty() && last.isRepeatOf(undoStack.getLast())) {
      result = undoStack.removeLast();
    }

    return result;
  }

  private Notice snapshot(boolean modified) {
    return new Notice(this, textWidget.getText(), textWidget.getCaretOffset(), modified, textWidget.getHorizontalIndex());
  }

  private void restore(Notice change) {
    // Text is restored first so that the horizontal index and the caret offset taken from the
    // snapshot apply to the restored text.
    setTextSilently(change.text);
    textWidget.setHorizontalIndex(change.order);
    textWidget.setSelection(change.level);
    
  }
  
}
