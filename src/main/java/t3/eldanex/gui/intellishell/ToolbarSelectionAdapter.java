/*
 * Toggles the owning editor's AI helper each time the toolbar control it listens to is selected;
 * the event itself is ignored.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToolbarSelectionAdapter extends SelectionAdapter {
  final IntelliShellEditor owner;

  ToolbarSelectionAdapter(IntelliShellEditor editor) {
    this.owner = editor;
  }

  @Override
  public void widgetSelected(SelectionEvent group) {
    this.owner.toggleAiHelper();
  }
}
