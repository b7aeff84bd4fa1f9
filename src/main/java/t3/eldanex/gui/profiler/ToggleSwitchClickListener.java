package t3.eldanex.gui.profiler;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Flips the switch on a left click and tells the selection listeners, which see the new state; a
 * listener that sets doit to false puts the switch back.
 */
class ToggleSwitchClickListener extends MouseAdapter {

	final ToggleSwitch toggleSwitch;

	ToggleSwitchClickListener(ToggleSwitch toggleSwitch) {
		this.toggleSwitch = toggleSwitch;
	}

	@Override
	public void mouseUp(MouseEvent e) {
		// Only a left click on an enabled switch toggles it.
		if (e.button != 1 || !toggleSwitch.isEnabled()) {
			return;
		}

		// The state flips before listeners run so they read the new value; a veto flips it back
		// below.
		toggleSwitch.rightAligned = !toggleSwitch.rightAligned;
		toggleSwitch.redraw();
		if (!toggleSwitch.fireSelection(e)) {
			toggleSwitch.rightAligned = !toggleSwitch.rightAligned;
		}
		// A selection listener may dispose the switch, so it is redrawn only if it still exists.
		if (!toggleSwitch.isDisposed()) {
			toggleSwitch.redraw();
		}
	}
}
