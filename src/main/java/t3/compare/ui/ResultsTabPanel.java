package t3.compare.ui;

import org.eclipse.swt.widgets.Composite;

import app.compare.ui.SyncViewContainer;
import app.utils.docsview.QueryKind;
import app.utils.gui.TabKind;

/**
 * Subclass of {@link SyncViewContainer} that records the active tab on detach
 */
class ResultsTabPanel extends SyncViewContainer {

    /**
     * The panel whose active tab is recorded on detach.
     */
    final ComparisonResultsTab panel;

    ResultsTabPanel(ComparisonResultsTab panel, Composite parent, QueryKind queryKind, boolean sink, boolean runDiff) {
        super(parent, queryKind, sink, runDiff);
        this.panel = panel;
    }

    /**
     * Detaching marks the results tab as the active one, so the owning panel can return to it.
     */
    @Override
    public void onDetach() {
        // remember the results tab as the active one
        panel.currentTab = TabKind.RESULTS_TAB;
    }
}
