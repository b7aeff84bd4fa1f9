package t3.eldanex.gui.migration;

import org.eclipse.swt.widgets.Composite;

/**
 * Mapping detail panel with its header only: this mapping kind has no settings of its own.
 */
class ArrayMappingPanel extends MappingDetailBase {

	public ArrayMappingPanel(Composite parent) {
		super(parent, "Map the elements of an array to columns of the parent table, one column per element position.");
	}

	/**
	 * Both hooks are empty: there is no value to move between this panel and the mapping.
	 */
	@Override
	protected void loadValue() {
	}

	@Override
	protected void saveValue() {
	}
}
