package t3.eldanex.gui.migration;

import org.eclipse.swt.widgets.Composite;

/**
 * Mapping detail panel for embedded objects.
 */
class EmbeddedObjectMapPanel extends MappingDetailBase {

	/**
	 * Constructs the essential graphics.
	 * @param parent
	 */
	public EmbeddedObjectMapPanel(Composite parent) {
		// Loading and saving do nothing; the panel only shows its header.
		super(parent, "Map embedded objects to SQL.");
	}
	
	@Override
	protected void loadValue() {
	}
	
	@Override
	protected void saveValue() {
	}

	
}
