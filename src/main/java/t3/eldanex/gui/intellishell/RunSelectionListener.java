/*
 * Selection listener that calls runSelection on its script editor whenever its widget is selected,
 * each time it fires.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunSelectionListener extends SelectionAdapter {

   final ScriptEditor scriptEditor;

   RunSelectionListener(ScriptEditor scriptEditor) {
      this.scriptEditor = scriptEditor;
   }

   public void widgetSelected(SelectionEvent e) {
      this.scriptEditor.runSelection();
   }
}
