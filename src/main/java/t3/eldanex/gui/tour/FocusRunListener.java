/*
 * Runs the owning InhibitorShell's refocusAction each time the watched control gains focus.
 */
package t3.eldanex.gui.tour;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusRunListener extends FocusAdapter {
	final InhibitorShell owner;

    FocusRunListener(InhibitorShell owner) {
		this.owner = owner;
	}

	@Override
	public void focusGained(FocusEvent e) {
		owner.refocusAction.run();
	}
}
