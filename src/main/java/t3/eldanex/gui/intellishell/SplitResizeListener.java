/*
 * On each resize it refreshes the owner editor. If the splitter is still alive, it stores the
 * splitter weights in the settings store, and passes the second weight as the panel width to a
 * live AI helper.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

import t3.eldanex.mongodb.filter.VisualQueryBuilder;
import t3.utils.widgets.SwtUtils;

class SplitResizeListener extends ControlAdapter {

	final IntelliShellEditor owner;

	SplitResizeListener(IntelliShellEditor owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void controlResized(ControlEvent e) {
		owner.refresh();
		// Reading weights from a disposed SWT widget throws, so both the store update and the
		// panel width are skipped once the splitter is gone.
		if (!owner.splitter.isDisposed()) {
			VisualQueryBuilder.writeWeights(owner.settingsStore, owner.splitter.getWeights());
			if (!SwtUtils.isWidgetDisposedOrNull(owner.aiHelper))
				owner.aiHelper.setPanelWidth(owner.splitter.getWeights()[1]);
		}
	}
}
