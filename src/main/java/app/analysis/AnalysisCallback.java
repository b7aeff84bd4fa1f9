/*
 * Relays the outcome of a background analysis to the SWT user-interface thread for one analysis
 * tab. Each listener method first drops the tab's entry from the manager. Then, if the display
 * still exists, it posts a runnable that shows the result; the error path also opens an error
 * dialog on the shell.
 */
package app.analysis;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.analysis.task.TaskListener;
import app.chart.data.AnalysisResult;
import app.docs.ui.AnalysisTab;
import t3.utils.gui.dialogs.MessageDialogs;

class AnalysisCallback implements TaskListener {

	final AnalysisTab source;
	final Display display;
	final Shell shell;

	final AnalysisManager manager;

	AnalysisCallback(final AnalysisManager manager, final AnalysisTab source, final Display display, final Shell shell) {
		this.manager = manager;
		this.source = source;
		this.display = display;
		this.shell = shell;
	}

	@Override
	public void onComplete(AnalysisResult result) {

		// The tab is deregistered before the display check, so its entry is cleared even when the
		// UI has already been disposed.
		manager.removeTask(source);

		if (display.isDisposed()) return;
		
		display.asyncExec(() -> {
			source.showResult(result);
		});
		
	}

	@Override
	public void onMessage(final AnalysisResult result, final String message) {

		manager.removeTask(source);

		if (display.isDisposed()) return;

		display.asyncExec(() -> {

			source.showResult(result);

		});
	}

	@Override
	public void onError(final AnalysisResult result, final String titleAndError, final Throwable e) {

		manager.removeTask(source);

		if (display.isDisposed()) return;

		display.asyncExec(() -> {

			// The shell can be disposed between posting and running, so it is checked again inside
			// the runnable.
			if (shell.isDisposed()) return;

			MessageDialogs.showError(shell, "Analysis failed", titleAndError, e);

			if (result == null) {
				Logger.error("Analysis failed: result is null");
				return;
			}

			result.setCompressed(true);
			
			source.showResult(result);
			
		});
	}

}
