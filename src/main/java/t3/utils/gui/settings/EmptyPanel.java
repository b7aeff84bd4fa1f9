/*
 * A preference section with no content or state: refreshing and resetting do nothing, and
 * filterItems returns false for any text.
 */
package t3.utils.gui.settings;

import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.proxy.PreferenceSection;

public class EmptyPanel extends PreferenceSection {
	
	public EmptyPanel() {
		// Passes a null parent to the base section constructor.
		super(null);
	}

	@Override
	protected void createContent(Composite parent) {
		// nothing
	}

	@Override
	protected void refresh() {
		// nothing
	}

	@Override
	public void resetToDefaults() {
		refresh();
	}
	
	@Override
	public boolean filterItems(String filterText) {
		return false;
	}
}
