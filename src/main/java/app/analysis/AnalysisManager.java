/*
 * Starts schema analyses and turns selections in a finished analysis into MongoDB shell filters.
 * runAnalysis wires an AnalysisTask to an AnalysisCallback and wraps it in an AnalysisFuture
 * registered under its tab. It then starts two threads: one runs the task, the other is a
 * ProgressMonitor that calls notifyProgress periodically. The two action methods build a filter
 * document and hand its shell JSON to analysisContext, doing nothing when no context is set.
 */
package app.analysis;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.document2.DocumentSelection;
import app.document2.SchemaSource;
import app.analysis.task.AnalysisTask;
import app.analysis.task.MongoFilterBuilder;
import app.analysis.task.TaskListener;
import app.chart.data.AnalysisResult;
import app.chart.data.DataNode;
import app.chart.data.ExampleValue;
import app.docs.ui.AnalysisTab;
import app.docs.ui.BaseAnalysisManager;
import app.utils.MongoUtils;
import app.utils.NamedThread;
import app.utils.connman.ConnectionManager2;
import t3.utils.widgets.SwtUtils;
import t3.utils.dock.tabs.ExecutionContext;

public class AnalysisManager extends BaseAnalysisManager {
	
	public AnalysisManager(ConnectionManager2 connectionManager) {
		super(connectionManager);
	}
	
	@Override
	public void runAnalysis(final AnalysisTab analysisTab, final Shell parentShell, final SchemaSource source, final String queryCriteriaJson, 
			final String sortCriteriaJson, final DocumentSelection mode, final int limit, final boolean skipNestedArrays) {

		if (parentShell == null) return;
		if (analysisTab == null) return;
		
		// source instance contains source connection reference
		if (source == null) {
			Logger.warn("Tried to start an analysis without a source");
			return;
		}
		
		final Display display = parentShell.getDisplay();
		
		final TaskListener callback = new AnalysisCallback(this, analysisTab, display, parentShell);
		
		// The constructor throws IllegalArgumentException when the source has neither a connection
		// nor a connection id; that happens here, before anything is registered or any thread is
		// started.
		final AnalysisTask analysisTask = 
				new AnalysisTask(source, queryCriteriaJson, sortCriteriaJson, mode, limit, skipNestedArrays, callback);
		
		final AnalysisFuture task = new AnalysisFuture(this, analysisTask, null, analysisTask);
		
		// register the running task
		synchronized (runningTasks) {
			runningTasks.put(analysisTab, task);
		}
		
		final Thread thread = new NamedThread(task, "analysisTask");
		thread.start();

		final Runnable progressUpdateTask = new ProgressMonitor(this, analysisTab, analysisTask, task);
		final Thread progressMonitor = new NamedThread(progressUpdateTask, "Analysis Progress Monitor");
		progressMonitor.start();
	}
	
	@Override
	public void runSelectedAction(final AnalysisResult schemaAnalysisResult, final DataNode node, 
			final Optional nodeDocCount, final ExecutionContext executionContext) {
			
		if (analysisContext == null) return;
		

		final Document filter = MongoFilterBuilder.buildFilter(schemaAnalysisResult, node, nodeDocCount);

		analysisContext.accept(schemaAnalysisResult, MongoUtils.toShellJson(filter), executionContext);
		
	}
	
	@Override
	public void runDocumentationAction(final AnalysisResult schemaAnalysisResult, final ExampleValue exampleValue, final ExecutionContext executionContext) {
			
		if (analysisContext == null) return;
		
		// Selects documents in which the example value's path is missing.
		Document filter = new Document(exampleValue.getPath(), new Document("$exists", false));

		// combine with the result's query filter, if present, in a $and
		Object od = schemaAnalysisResult.getMetadata();
		// getMetadata holds the query document that AnalysisTask stored. Example: metadata
		// {status: "A"} and path "a.b" give {$and: [{status: "A"}, {"a.b": {$exists: false}}]}.
		// Empty or non-document metadata leaves the $exists filter on its own.
		if (od instanceof Document) {
			Document df = (Document)od;
			if (!df.isEmpty()) {
				List<Document> lstand = new ArrayList<Document>();
				lstand.add(df);
				lstand.add(filter);
				filter = new Document("$and", lstand);
			}
		}
		
		analysisContext.accept(schemaAnalysisResult, MongoUtils.toShellJson(filter), executionContext);
		
	}
	
	/**
	 * Called by the progress monitor.
	 */
	final void notifyProgress(final AnalysisTask task, final AnalysisTab analysisTab) {
		
		// Both counters are read on the monitor thread and captured by value, so the UI runnable
		// never touches the task.
		int pos = task.getProcessedCount();
		long size = task.getRowCount();
		
		// post a runnable to the GUI thread to update the progress bar
		Display.getDefault().asyncExec(() -> {
			
			// The tab may be closed before the runnable runs, so disposal is checked on the UI
			// thread.
			if (SwtUtils.isWidgetDisposedOrNull(analysisTab)) return;
			
			analysisTab.updateProgress(pos, size);
			
		});
	}
	
}
