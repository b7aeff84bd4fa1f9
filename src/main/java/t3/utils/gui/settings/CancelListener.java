package t3.utils.gui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Closes the owning window on selection.
 */
@SuppressWarnings("InnerClassMayBeStatic")
class CancelListener extends SelectionAdapter {
  final AppWindow owner;
	CancelListener(final AppWindow owner) {
    this.owner = owner;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		// The event is ignored; any selection closes the window.
		owner.close();
	}
}
