package t3.eldanex.gui.migration;

import org.eclipse.swt.widgets.Composite;

/**
 * Mapping detail panel with its header only: this mapping kind has no settings of its own.
 */
class CollectionMappingPanel extends MappingDetailBase {

	public CollectionMappingPanel(Composite parent) {
		super(parent, "Map the document to a table of its own.");
	}

	/**
	 * Empty hooks: this mapping kind has no settings to load or save.
	 */
	@Override
	protected void loadValue() {
	}

	@Override
	protected void saveValue() {
	}
}
