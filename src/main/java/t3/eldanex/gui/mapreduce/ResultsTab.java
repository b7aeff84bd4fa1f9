/*
 * Live collection view that shows a job's results. It places the owner's detail controls in the
 * tool bar area ahead of the base view type controls, and it stamps each shown result with the
 * job's elapsed time. Its context menu allows browsing but not editing. After a refresh it updates
 * the status and focus area of the owner's owner, and its own tool bar creation does nothing.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

import app.utils.AppFeature;
import app.utils.CursorResult;
import app.utils.connman.Connection3;
import app.utils.docsview.ColumnFlags;
import app.utils.docsview.LiveCollectionView;
import app.utils.docsview.QueryKind;
import t3.utils.findquery.ToolContext;
import app.utils.gui.FocusArea;
import t3.utils.ad.enums.ViewMode;

class ResultsTab extends LiveCollectionView {

    final JobResultsTab owner;

    ResultsTab(JobResultsTab owner, Composite parent, QueryKind type, ToolContext environment,
            Connection3 connection, ViewMode formatter, AppFeature features) {
        // set before the base builds its tool bar, which calls createViewTypeControls below
        this.owner = owner;
        super(parent, type, environment, connection, formatter, features);
    }

    @Override
    protected void createViewTypeControls() {
        // The owner's consumer fills toolbarComposite first, so its controls come before those
        // added by the base class.
        owner.detailsConsumer.accept(toolbarComposite);
        super.createViewTypeControls();
    }

    @Override
    public void showResult(CursorResult result, boolean background) {
        // A null result is passed on without a duration.
        if (result != null) {
            result.setDuration(owner.elapsedTime());
        }
        super.showResult(result, background);
    }

    /**
     * Empty override, so nothing from the base createToolBar runs for this view.
     */
    @Override
    protected void createToolBar() {
    }

    @Override
    protected void populateContextMenu(Menu menu, ColumnFlags extraFlags) {
        // Copies the browsing flags the caller allows, while editing, deleting and adding
        // documents are always switched off for job results.
        ColumnFlags jobFlags = new ColumnFlags(true);
        jobFlags.setCopyDoc(extraFlags.hasCopyDoc());
        jobFlags.setCopyValue(extraFlags.hasCopyValue());
        jobFlags.setViewJson(extraFlags.hasViewJson());
        jobFlags.setFind(extraFlags.hasFind());
        jobFlags.setExpand(extraFlags.hasExpand());
        jobFlags.setStepInto(extraFlags.hasStepInto());
        jobFlags.setExportDocs(extraFlags.hasExportDocs());
        jobFlags.setRefresh(extraFlags.hasRefresh());
        jobFlags.setEditJson(false);
        jobFlags.setDeleteDoc(false);
        jobFlags.setAddDoc(false);

        super.populateContextMenu(menu, jobFlags);
    }

    @Override
    public void refreshNow() {
        // Status and focus area are updated only after the base refresh returns.
        super.refreshNow();
        owner.owner.refreshStatus();
        owner.owner.focusArea = FocusArea.RESULTS_TAB;
    }
}
