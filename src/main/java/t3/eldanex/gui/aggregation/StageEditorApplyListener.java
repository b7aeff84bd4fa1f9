package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Apply listener for a stage tab: expands the results area and then lays the tab out again.
 */
class StageEditorApplyListener extends SelectionAdapter {
   final AggregationStageTab editor;

   StageEditorApplyListener(AggregationStageTab editor) {
      this.editor = editor;
   }

   @Override
   public void widgetSelected(SelectionEvent event) {
      // State is saved after expanding so the new layout is kept.
      this.editor.expandResults();
      this.editor.saveOwnState();
   }
}
