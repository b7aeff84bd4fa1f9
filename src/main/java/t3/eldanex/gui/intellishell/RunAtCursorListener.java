/*
 * Selection listener that calls runStatementAtCursor on its script editor whenever its widget is
 * selected.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunAtCursorListener extends SelectionAdapter {

   final ScriptEditor scriptEditor;

   RunAtCursorListener(ScriptEditor scriptEditor) {
      this.scriptEditor = scriptEditor;
   }

   public void widgetSelected(SelectionEvent e) {
      this.scriptEditor.runStatementAtCursor();
   }
}
