package t3.conflicts.panels;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listener for the "stop scan" button. Notifies the done listeners,
 * stops the scan and resets the view.
 *
 */
class StopScanListener extends SelectionAdapter {

  /**
   * The panel for which this listener is being used.
   */
  final ScanPanel panel;

  /**
   * @param newPanel The panel for which we are acting.
   */
  StopScanListener(final ScanPanel newPanel) {
    this.panel = newPanel;
  }

  /**
   * Cancels the scan when the user clicks the button.
   *
   * @see SelectionAdapter#widgetSelected(SelectionEvent)
   */
  @Override
  public void widgetSelected(final SelectionEvent e) {

    // Done listeners run first, while the fetch may still be running.
    panel.doneListeners.forEach((Consumer<Runnable>) l -> l.run());
    // There is no fetch to cancel before the first startFetch, or after the fetch has finished.
    if(panel.fetchTask != null && panel.fetchTask.isRunning()) {
      panel.fetchTask.cancel();
    }

    panel.resetView();
    // The spinner is stopped only here; a fetch that completes normally does not stop it in this
    // listener.
    panel.spinner.stop();

  }

}
