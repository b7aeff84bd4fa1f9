package t3.utils.gui.proxy;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.concurrent.ExecutionException;

import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.TextUtils2;
import app.utils.settings.AppProperties;
import t3.common.diagnostics.DiagnosticReport;
import t3.common.diagnostics.NetworkDiagnostics;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.FileSaveDialog;

/**
 * Runs the network diagnostics of the license manager connection, lets the user save the report
 * as a text file and opens the folder holding it, so the file can be attached to a support
 * request.
 */
public final class DiagnosticsReport {
	private static final String DEFAULT_FILE_NAME = "network-diagnostics-report.txt";

	private DiagnosticsReport() {
	}

	/**
	 * @param shell      Parent of the dialogs.
	 * @param properties Settings of the dialog that asked for the report, may be null; the
	 *                   checks read the current proxy settings themselves.
	 */
	public static void generate(Shell shell, AppProperties properties)
			throws MalformedURLException, ExecutionException, InterruptedException {
		// One-element arrays let the lambda hand the result and the failure back out.
		final Object[] result = new Object[1];
		final Exception[] failure = new Exception[1];
		// The checks run in parallel in the background; the busy cursor shows while they finish.
		BusyIndicator.showWhile(shell.getDisplay(), () -> {
			try {
				result[0] = NetworkDiagnostics.runAllChecks().get();
			} catch (InterruptedException | ExecutionException e) {
				failure[0] = e;
			}
		});
		// Failures are rethrown with their original types only after the busy cursor ends.
		if (failure[0] instanceof InterruptedException) {
			throw (InterruptedException) failure[0];
		}
		if (failure[0] instanceof ExecutionException) {
			throw (ExecutionException) failure[0];
		}
		String text = ((DiagnosticReport) result[0]).generateReport();

		String path = new FileSaveDialog(shell, "Diagnostics Report")
				.setFileName(DEFAULT_FILE_NAME)
				.saveFile();
		// A null path ends here without writing or opening anything.
		if (path == null) {
			return;
		}
		try {
			TextUtils2.writeFile(path, text);
		} catch (IOException e) {
			Logger.error(e, "Cannot write the diagnostics report to {}", path);
			MessageDialogs.showError(shell, "Diagnostics report", "The report could not be saved.", e);
			return;
		}
		// getAbsoluteFile comes first, so a relative path still has a parent folder.
		File folder = new File(path).getAbsoluteFile().getParentFile();
		// toURL is what can throw the declared MalformedURLException.
		Program.launch(folder.toURI().toURL().toString());
	}
}
