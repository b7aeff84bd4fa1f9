package app.eldanex.gui.stats;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Chart pause listener.
 * <p>
 * Toggles the paused state of the {@link ServerStatusChartsTab}.
 *
 */
class ToggleSelectionListener extends SelectionAdapter {

    final ServerStatusChartsTab owner;

    /**
     * Constructor.
     *
     * @param owner the server status charts tab
     */
    ToggleSelectionListener(ServerStatusChartsTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Flips the flag, then refreshes the button label and saves, so the paused state survives
        // a restore.
        this.owner.paused.set(!this.owner.paused.get());
        this.owner.updatePauseButton();
        this.owner.saveOwnState();
    }
}
