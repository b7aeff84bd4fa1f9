/*
 * Listens for widget selections and runs the panel's hideCallback on each one, without looking at
 * the event's details.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ProjectionGroup extends SelectionAdapter {

	final VisualQueryBuilderPanel panel;

	ProjectionGroup(VisualQueryBuilderPanel panel) {
		super();
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		panel.hideCallback.run();
	}
}
