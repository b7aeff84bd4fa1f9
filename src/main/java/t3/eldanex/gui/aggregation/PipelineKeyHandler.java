/*
 * Adapts a plain SWT KeyListener to the viewer event handler interface by forwarding every
 * keyPressed event to it unchanged; the owning panel is kept in a field.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

import t3.utils.columns.ViewerEventHandler;

class PipelineKeyHandler implements ViewerEventHandler {
	final KeyListener listener;
	final AggregationPanel owner;

	PipelineKeyHandler(AggregationPanel aggregationPanel, KeyListener keyListener) {
		this.owner = aggregationPanel;
		this.listener = keyListener;
	}

	@Override
	public void keyPressed(KeyEvent event) {
		this.listener.keyPressed(event);
	}
}
