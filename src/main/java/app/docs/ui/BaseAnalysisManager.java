/*
 * Abstract base for the controller behind analysis tabs. It holds the connection manager.
 * Subclasses supply the analysis run and the item actions. The base supplies CSV and DOCX export
 * as futures, save and open of results on named background threads, and a dialog after a document
 * is generated. It also keeps a per-tab task map for cancellation and an optional refresh callback
 * that fireRefresh invokes.
 */
package app.docs.ui;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.FutureTask;
import java.util.function.BiConsumer;

import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.document2.DocumentSelection;
import app.document2.SchemaSource;
import app.chart.data.AnalysisResult;
import app.chart.data.DataNode;
import app.chart.data.ExampleValue;
import app.document.ChartDescriptor;
import app.document.CsvExporter;
import app.document.DocxBuilder;
import app.document.PageWriterFactory;
import app.utils.NamedThread;
import app.utils.ScanCallback;
import app.utils.connman.ConnectionManager2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.FileExplorer;
import t3.utils.dock.tabs.ExecutionContext;

/**
 * Performs schema analysis
 */
public abstract class BaseAnalysisManager
{
	/**
	 * Callback run by fireRefresh; while it is null, fireRefresh does nothing.
	 */
	private Runnable			refreshAction=null;
	protected ConnectionManager2		connectionManager;
	protected ScanCallback analysisContext;

	public BaseAnalysisManager(
		ConnectionManager2 manager
	){
		connectionManager = manager;
	}

	/**
	 * Maps an analysis tab to its task. Every access locks the map itself, and cancelTask casts
	 * the values to FutureTask.
	 */
	protected HashMap runningTasks=new HashMap();
	public void removeTask(AnalysisTab controller)
	{
		synchronized(runningTasks)
		{
			// Removing a tab that has no entry only logs a warning and throws nothing.
			if(runningTasks.remove(controller)==null)
				Logger.warn("No associated analysis task");
		}
	}
	public void cancelTask(AnalysisTab controller)
	{
		synchronized(runningTasks)
		{
			// The lookup and the cancel happen under the same lock, so a concurrent removeTask
			// cannot drop the entry between them.
			FutureTask task=(FutureTask)runningTasks.get(controller);
			if(task==null)
				return;
			// cancel(true) allows the task's thread to be interrupted. A tab with no task was
			// already ignored above.
			task.cancel(true);
		}
	}
	public abstract void runAnalysis(
		AnalysisTab controller,
		Shell shell,
		SchemaSource source,
		String title,
		String description,
		DocumentSelection selection,
		int limit,
		boolean includeHidden
	);
	public abstract void runSelectedAction(
		AnalysisResult result,
		DataNode item,
		Optional field,
		ExecutionContext ctx
	);
	public abstract void runDocumentationAction(
		AnalysisResult result,
		ExampleValue item,
		ExecutionContext ctx	
	);
	public CompletableFuture generateCsv(
		AnalysisResult result,
		String filename,
		ChartDescriptor desc
	){
		// Hands back the exporter's future, so callers can chain work on the end of the export.
		return new CsvExporter(result).export(new File(filename),desc);
	}
	public CompletableFuture generateDocx(
		Composite composite,
		AnalysisResult result,
		String filename,
		ChartDescriptor desc
	){
		// A new DocxBuilder is created for each call, and the composite is passed on to the report
		// writer.
		return new PageWriterFactory(result).writeReport(composite,new DocxBuilder(),new File(filename),desc);
	}
	public void showSavedDialog(Shell shell,String title,String filename)
	{
		// No dialog is shown if the shell is already gone, for example when the window closed
		// before generation finished.
		if(shell.isDisposed())
			return;
		final String labels[]={"&OK","Open file &location","Open &file"};
		int ret=MessageDialogs.showChoice(
			shell,
			title,
			"Documentation file successfully generated.",
			2,
			labels,
			0
		);
		// showChoice yields the index of the chosen label: 1 opens the containing folder and 2
		// launches the file. 0 (OK) or any other value does nothing more.
		if(ret==1)
		{
			try
			{
				final Path path=Paths.get(filename);
				FileExplorer.open(path);
			}catch(Exception error)
			{
				// A failure to open the folder is shown as an error dialog and is not propagated.
				MessageDialogs.showError(shell,title,error);
			};
		}else if(ret==2)
			Program.launch(filename);
	}
	public void saveResults(
		AnalysisResult result,
		String directory,
		String fileName,
		Shell shell
	){
		// Path is directory, platform separator, file name, e.g. "reports" and "a.json" give
		// "reports/a.json" on Unix.
		String filename=directory+System.getProperty("file.separator")+fileName;
		// The display is taken here on the calling thread, because the worker thread needs it
		// later to post its error dialog.
		final Display display=shell.getDisplay();
		(new NamedThread(()->{
			// Locking the result keeps save and the directory and file name update together (the
			// result keeps them as title and description); they change only when save succeeds.
			synchronized(result)
			{
				try
				{
					result.save(filename);
					result.setTitle(directory);
					result.setDescription(fileName);
				}catch(Exception error)
				{
					// The failure is logged, then reported on the UI thread. The display and then
					// the shell are checked, since either may be disposed while the save runs.
					Logger.debug(error);
					if(display.isDisposed())
						return;
					display.asyncExec(()->{
						if(shell.isDisposed())
							return;
						MessageDialogs.showError(
							shell,
							"Save Results",
							"Couldn't save analysis results to "+filename,
							error
						);
					});
				}
			}
			return;
		},"Controller::saveResults")).start();
	}
	/**
	 * Builds the same directory + separator + name path as saveResults and loads it on a
	 * background thread, passing the observer on to LoadDocumentTask.
	 */
	public void openResults(String directory,String fileName,BiConsumer<AnalysisResult,Exception> observer)
	{
		String filename=directory+System.getProperty("file.separator")+fileName;
		new NamedThread(
			new LoadDocumentTask(this,filename,directory,fileName,observer),
			"Controller::openResults"
		).start();
	}
	public void fireRefresh()
	{
		if(refreshAction!=null)
			refreshAction.run();
	}
	public void setRefreshAction(Runnable refreshAction)
	{
		this.refreshAction=refreshAction;
	}
	public ConnectionManager2 getConnectionManager()
	{
		return connectionManager;
	}
	public void setAnalysisContext(ScanCallback context)
	{
		analysisContext=context;
	}
}
