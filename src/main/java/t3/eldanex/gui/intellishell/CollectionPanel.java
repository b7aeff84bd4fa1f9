/*
 * Selection listener that opens the query code tab for its result tab. It then records that event
 * through telemetry, tagged with the IntelliShell tab name and the last selected language.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.querycode.TabType;
import t3.utils.telemetry.TelemetryLogger;

class CollectionPanel extends SelectionAdapter {

   final QueryResultTab tab;

   CollectionPanel(QueryResultTab tab) {
      this.tab = tab;
   }

   public void widgetSelected(SelectionEvent e) {
      this.tab.owner.showQueryCodeTab(this.tab);
      TelemetryLogger.INSTANCE.logOpenedQueryCodeTab(
         TabType.INTELLI_SHELL.getTabName(), AppWindow.getInstance().getLastSelectedLanguage());
   }
}
