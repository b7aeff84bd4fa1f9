/*
 * Reacts when a results tab is chosen. Choosing the explain view runs an explain unless the tab is
 * already in explain mode. Choosing the query-code view logs a telemetry event with the SQL tab
 * name and the last selected language.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.querycode.TabType;
import t3.utils.telemetry.TelemetryLogger;

class QueryTabSelectionListener extends SelectionAdapter {
    final SqlTab owner;

    QueryTabSelectionListener(SqlTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Explain the current statement when showing the explain plan.
        if (owner.resultsTabFolder.getSelection() != null && owner.resultsTabFolder.getSelection().getControl() == owner.explainView) {
            // The explainMode check stops explain from being triggered again while explain mode is
            // already active.
            if (!owner.explainMode)
                owner.explainCurrentStatement();
        }
        // Logging for QueryCode tab
        if (owner.resultsTabFolder.getSelection() != null && owner.resultsTabFolder.getSelection().getControl() == owner.queryCodeView) {
            TelemetryLogger.INSTANCE.logOpenedQueryCodeTab(TabType.SQL_TAB.getTabName(), AppWindow.getInstance().getLastSelectedLanguage());
        }
    }
}
