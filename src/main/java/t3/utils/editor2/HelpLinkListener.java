package t3.utils.editor2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

/**
 * Opens the help link with the system's associated program when selected.
 */
class HelpLinkListener extends SelectionAdapter {

	/**
	 * The boolean result of Program.launch is not checked.
	 */
	public void widgetSelected(SelectionEvent e) {
		Program.launch(DocumentHighlighter.HELP_URL);
	}

}
