/*
 * Default close logic for a view that holds a CTabFolder. Closing targets the selected tab rather
 * than the view itself. When there is no folder or no selected tab, closeSelf checks the view and
 * then disposes it. A tab's control can refuse the close through its own Lifecycle.close, and,
 * unless force is set, by failing validation.
 */
package app.utils.gui;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Control;

import app.utils.Validatable;

public interface CloseableTabs extends Lifecycle {

	CTabFolder getCTabFolder();

	void dispose();

	@Override
	public default boolean close(boolean force) {
		CTabFolder tabFolder = getCTabFolder();
		if (tabFolder == null) {
			return closeSelf(force);
		}

		CTabItem tabItem = tabFolder.getSelection();
		if (tabItem == null) {
			return closeSelf(force);
		}

		Control control = tabItem.getControl();
		if (control instanceof Lifecycle) {
			Lifecycle closable = (Lifecycle) control;
			if (!closable.close(force)) {
				return false;
			}
		}
		if (!force && control instanceof Validatable) {
			Validatable dValidatable = (Validatable) control;
			if (!dValidatable.isValid2()) {
				return false;
			}
		}

		// Once the selected tab is disposed, the result is still false, so callers see the view
		// itself as not closed.
		tabItem.dispose();
		return false;
	}

	public default boolean closeSelf(boolean force) {
		// With force set, validation is skipped and the view is always disposed.
		if (force) {
			// close it
		} else {
			if (this instanceof Validatable) {
				Validatable dValidatable = (Validatable) this;
				if (!dValidatable.isValid2()) {
					return false;
				}
			}

		}

		dispose();
		return true;
	}
}
