/*
 * Shows a pipeline's output in a single results pane that fills this composite. Results arrive
 * through the QueryResultHandler callbacks, which forward idle, executing and finished-cursor
 * states to the pane and return early once this composite is disposed. The pane calls refresh back
 * to rerun the editor's full pipeline. hasOutput and hasResults read the pane's ResultsState to
 * tell whether any output, or actual results, are shown.
 */
package t3.eldanex.gui.aggregation;

import com.mongodb.client.MongoCursor;

import java.time.Duration;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.utils.connman.Connection3;
import app.utils.docsview.DocumentViewBase;
import t3.utils.mapping.aggregate.AggregateQuery;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.dock.tabs.TabItem2;

public class PipelineOutputComposite extends Composite implements QueryResultHandler {

    public PipelineOutputComposite(Composite parent, AggregationComposite editor, TabItem2 owner) {
        super(parent, SWT.NONE);
        this.editor = editor;

        setLayout(GridLayoutBuilder.withoutSpacing().build());
        buildPanel(owner);
    }

    private void buildPanel(TabItem2 owner) {
        resultsView = new PipelineEmptyResultsPane(
            this,
            this,
            editor,
            null,
            0,
            this::refresh,
            null,
            owner
        );
        resultsView.setTitle("Pipeline Output");
        resultsView.setLayoutData(LayoutDataBuilder.create()
            .span(4, 4)
            .grab(true, true)
            .build());
    }

    @Override
    public void handleResult(Connection3 targetConnection, PipelineViewMode mode) {
        if (isDisposed()) {
            return;
        }
        // The idle view is shown for the target connection; the mode argument is not used here.
        resultsView.showIdle(targetConnection);
    }

    @Override
    public void handleResultThen(Connection3 targetConnection, PipelineViewMode mode, Runnable then) {
        if (isDisposed()) {
            return;
        }

        // The then callback is handed to the pane together with the executing state rather than
        // run here.
        resultsView.showExecuting(targetConnection, then);
    }

    @Override
    public void handleCursorResult(Connection3 connection, MongoCursor cursor, Duration executionTime, AggregateQuery rawPipeline, AggregateQuery composedPipeline, PipelineViewMode mode) {
        if (isDisposed()) {
            return;
        }
        resultsView.showResults(connection, cursor, executionTime, rawPipeline, composedPipeline);
    }

    @Override
    public void handleStatus(PipelineViewMode mode, boolean b) {
        // The boolean is passed to the pane unchanged as its freshness flag, without the disposal
        // check the other callbacks make.
        resultsView.updateFreshness(b);
    }

    boolean hasOutput() {
        // Any state except ExecutionPlaceholder counts as output, whereas hasResults requires the
        // Results state.
        return resultsView.getState() != ResultsState.ExecutionPlaceholder;
    }

    boolean hasResults() {
        return resultsView.getState() == ResultsState.Results;
    }

    void refresh() {
        // Nothing is rerun while the pane still shows the execution placeholder.
        if (resultsView.getState() == ResultsState.ExecutionPlaceholder) {
            return;
        }

        editor.runFullPipeline();
    }

    DocumentViewBase getDocsView() {
        return resultsView.currentResults();
    }

    private AggregationComposite editor;

    protected ResultsPanelBase resultsView;
}
