/*
 * Query-code tab widget for a collection query tab's results area. Each user interaction sets the
 * owning tab's focusArea to RESULTS_TAB; every other behaviour comes from QueryCodeWidget.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.querycode.QueryCodeWidget;
import t3.eldanex.gui.querycode.TabType;
import app.utils.gui.FocusArea;

class ResultsTabSelector extends QueryCodeWidget {
    final CollectionQueryTab owner;

    ResultsTabSelector(final CollectionQueryTab owner, final Composite topContainer, final int minTabHeight, final SelectionAdapter selectionAdapter, final TabType tabType) {
        super(topContainer, minTabHeight, selectionAdapter, tabType);
        this.owner = owner;
    }

    @Override
    public void onUserInteraction() {
        owner.focusArea = FocusArea.RESULTS_TAB;
    }
}
