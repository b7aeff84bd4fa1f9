package t3.eldanex.gui.popup;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.pmw.tinylog.Logger;

import t3.utils.widgets.FileExplorer;

/**
 * Opens the output location of the selected operation in the platform's file browser.
 */
class RevealListener extends SelectionAdapter {

	final OperationsPane pane;

	RevealListener(OperationsPane pane) {
		this.pane = pane;
	}

	/**
	 * Nothing happens without a selected operation or when it has no output location.
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		pane.getSelectedOperation().ifPresent(operation -> {
			// Without an output location nothing is opened and nothing is logged.
			if (operation.getLocation() != null) {
				try {
					// A failure to open the location is only logged, never thrown into the event loop.
					FileExplorer.prepareOpen(operation.getLocation()).run();
				} catch (final Exception ex) {
					Logger.warn(ex);
				}
			}
		});
	}
}
