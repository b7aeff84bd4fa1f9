/*
 * On selection, hands the event's text to SWT's Program.launch, which opens it with the program
 * the operating system associates with it.
 */
package t3.utils.gui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

class LaunchUrlListener extends SelectionAdapter {
	final UuidEncodingPanel parentPanel;

	LaunchUrlListener(UuidEncodingPanel uuidEncodingPanel) {
		parentPanel = uuidEncodingPanel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// For an SWT Link the event text is the href of the clicked anchor, or the anchor's text
		// when it has none.
		Program.launch(e.text);
	}
}
