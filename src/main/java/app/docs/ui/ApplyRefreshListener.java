/*
 * Button-selection handler that first makes the owning AnalysisTab refresh its host and then saves
 * the analysis, in that order.
 */
package app.docs.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplyRefreshListener extends SelectionAdapter {

    final AnalysisTab owner;

    ApplyRefreshListener( final AnalysisTab owner ) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected( final SelectionEvent ev ) {

        owner.refreshHost();
        owner.saveAnalysis();

    }

}
