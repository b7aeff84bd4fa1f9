/*
 * Closes the given JFace window each time the attached widget is selected, ignoring the event
 * details.
 */
package t3.utils.gui.settings;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

@SuppressWarnings("InnerClassMayBeStatic")
class CancelListener extends SelectionAdapter {
  final Window owner;
	CancelListener(final Window owner) {
    this.owner = owner;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		owner.close();
	}
}
