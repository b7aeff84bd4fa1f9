/*
 * Documents view for one job's results. It adds the job's "Show details" button to its tool bar
 * and stamps every shown cursor with the job's elapsed time. On refresh it updates the owner's
 * status and focus area. On close it disposes the job's tab, after confirming any unsaved changes.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.widgets.Composite;

import app.utils.CursorResult;
import app.utils.docsview.QueryKind;
import app.utils.docsview.StaticDocumentsView;
import app.utils.gui.FocusArea;
import t3.utils.ad.enums.ViewMode;
import t3.utils.findquery.ToolContext;
import t3.utils.widgets.SwtUtils;

class ResultsDocsTab extends StaticDocumentsView {
    final JobResultsTab job;

    ResultsDocsTab(JobResultsTab jobResultsTab, Composite parentComposite, QueryKind queryKind, ToolContext context, ViewMode idFormats, int initialTabPane) {
        // set before the base builds its tool bar, which calls createViewTypeControls below
        this.job = jobResultsTab;
        super(parentComposite, queryKind, context, idFormats, initialTabPane);
    }

    @Override
    protected void createViewTypeControls() {
        // The details button is added before the base view controls, so it comes first in the tool
        // bar row.
        job.detailsConsumer.accept(toolbarComposite);
        super.createViewTypeControls();
    }

    @Override
    public void showResult(CursorResult cursor, boolean clear) {
        // A null cursor is passed on without a duration.
        if (cursor != null)
            cursor.setDuration(job.elapsedTime());

        super.showResult(cursor, clear);
    }

    @Override
    public void refreshNow() {
        super.refreshNow();
        job.owner.refreshStatus();
        job.owner.focusArea = FocusArea.RESULTS_TAB;
    }

    public void tryClose() {
        // A modified view closes only if the user confirms; an unmodified one closes at once.
        if (modified && !SwtUtils.confirmCancel(getShell()))
            return;

        job.tabItem.dispose();
    }

}
