/*
 * Keeps the switch's hovered flag in step with the pointer: entering or hovering sets the flag,
 * leaving clears it, and each change triggers a redraw so the knob highlight appears or
 * disappears.
 */
package t3.eldanex.gui.profiler;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;

/**
 * Make hovering the switch 'functional' and highlight the knob.
 */
class ToggleSwitchHoverListener implements MouseTrackListener {

    ToggleSwitchHoverListener(ToggleSwitch toggleSwitch) {
        this.toggleSwitch = toggleSwitch;
    }

    final ToggleSwitch toggleSwitch;

    @Override
    public void mouseHover(MouseEvent e) {
        toggleSwitch.hovered = true;

        toggleSwitch.redraw();
    }

    @Override
    public void mouseExit(MouseEvent e) {
    	toggleSwitch.hovered = false;

    	toggleSwitch.redraw();
    }

    @Override
    public void mouseEnter(MouseEvent e) {
    	toggleSwitch.hovered = true;

    	toggleSwitch.redraw();
    }
}
