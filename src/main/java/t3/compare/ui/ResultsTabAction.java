package t3.compare.ui;

import org.eclipse.swt.widgets.Composite;

import app.compare.ui.ComparePanel;
import app.utils.connman.Connection3;
import app.utils.gui.FocusArea;

/**
 * So we have event on detach
 */
class ResultsTabAction extends ComparePanel {
    final FieldBase panel;

    ResultsTabAction(FieldBase panel, Connection3 sourceConnection, Connection3 targetConnection, Composite parent,
                     FieldBase config) {
        super(sourceConnection, targetConnection, parent, config);
        this.panel = panel;
    }

    /**
     * Detaching records the results tab as the active one.
     */
    @Override
    public void onDetach() {
        // remember the results tab as the active one
        panel.activeTab = FocusArea.RESULTS_TAB;
    }
}
