/*
 * Commits the combo cell editor's value as soon as an entry is picked, so no extra confirmation
 * step is needed.
 */
package app.utils.export.jsonimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditorApplyListener extends SelectionAdapter {

  final ComboCellEditor editor;

  EditorApplyListener(ComboCellEditor editor) {
    this.editor = editor;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // applies the selected value and closes the editor
    editor.fireApplyEditorValue();
    editor.deactivate();
  }
}
