package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

/**
 * Fits the builder's content to the scroll pane whenever the pane is resized.
 */
class RelayoutOnResize extends ControlAdapter {

	final VisualQueryBuilder builder;

	RelayoutOnResize(VisualQueryBuilder builder) {
		this.builder = builder;
	}

	@Override
	public void controlResized(ControlEvent e) {
		// Runs on every resize event, so the content size follows the pane as it changes.
		builder.updateContentSize();
	}
}
