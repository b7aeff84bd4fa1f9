/*
 * Reacts to tab changes in the editor's results folder. Selecting the query-code tab calls
 * refreshQueryCode only while queryCodeStale is false, then logs the tab open along with the last
 * selected language. Selecting the explain tab calls showVisualExplain unless an explain is
 * already pending. Any other tab does nothing.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.querycode.TabType;
import t3.utils.telemetry.TelemetryLogger;

class ResultsFolderSelectionListener extends SelectionAdapter {
   final AggregationComposite editor;

   ResultsFolderSelectionListener(AggregationComposite editor) {
      this.editor = editor;
   }

   @Override
   public void widgetSelected(SelectionEvent event) {
      if (this.editor.queryCodeTab == event.item) {
         if (!this.editor.queryCodeStale) {
            this.editor.refreshQueryCode();
         }

         TelemetryLogger.INSTANCE.logOpenedQueryCodeTab(TabType.AGGREGATION_EDITOR.getTabName(), AppWindow.getInstance().getLastSelectedLanguage());
      } else if (this.editor.explainTab == event.item && !this.editor.explainPending) {
         this.editor.showVisualExplain();
      }

   }
}
