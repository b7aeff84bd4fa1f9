/*
 * Selection listener that calls toggleAiHelper on the aggregation editor it was built with, once
 * per selection.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditorRefreshListener extends SelectionAdapter {
   final AggregationComposite editor;

   EditorRefreshListener(AggregationComposite editor) {
      this.editor = editor;
   }

   @Override
   public void widgetSelected(SelectionEvent event) {
      this.editor.toggleAiHelper();
   }
}
