package t3.compare.ui;

import org.eclipse.swt.widgets.Composite;

import app.compare.ui.ComparePanel;
import app.utils.connman.Connection3;
import app.utils.gui.TabKind;

/**
 * So we have event on detach
 */
class ResultsTabAction extends ComparePanel {
    final ComparisonResultsTab panel;

    ResultsTabAction(ComparisonResultsTab panel, Connection3 sourceConnection, Connection3 targetConnection, Composite parent,
                     ComparisonResultsTab config) {
        super(sourceConnection, targetConnection, parent, config);
        this.panel = panel;
    }

    /**
     * Detaching records the results tab as the active one.
     */
    @Override
    public void onDetach() {
        // remember the results tab as the active one
        panel.currentTab = TabKind.RESULTS_TAB;
    }
}
