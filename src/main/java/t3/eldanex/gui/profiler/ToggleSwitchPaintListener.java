/*
 * Forwards every paint event to the switch's paint method, which draws with the graphics context
 * carried by the event.
 */
package t3.eldanex.gui.profiler;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;

class ToggleSwitchPaintListener implements PaintListener {
	final ToggleSwitch toggleSwitch;

	ToggleSwitchPaintListener(ToggleSwitch toggleSwitch) {
		this.toggleSwitch = toggleSwitch;
	}

	public void paintControl(PaintEvent e) {
		toggleSwitch.paint(e);
	}
}
