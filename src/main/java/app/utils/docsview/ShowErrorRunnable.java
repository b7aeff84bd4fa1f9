package app.utils.docsview;

import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.MessageDialogs;

/**
 * Shows a file error on the UI thread, unless the shell was closed in the meantime.
 */
class ShowErrorRunnable implements Runnable {
	final Shell shell;
	final String title;
	final String text;
	final Throwable error;

	ShowErrorRunnable(Shell shell, String title, String text, Throwable error) {
		this.shell = shell;
		this.title = title;
		this.text = text;
		this.error = error;
	}

	@Override
	public void run() {
		// This runs some time after it was posted, so the shell may already be disposed; SWT
		// throws on a disposed widget.
		if (shell.isDisposed()) {
			return;
		}
		MessageDialogs.showError(shell, title, text, error);
	}
}
