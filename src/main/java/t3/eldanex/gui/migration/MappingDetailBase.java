/*
 * Abstract base that only passes the parent and description to AbstractSqlOptionPanel's
 * constructor.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.widgets.Composite;

abstract class MappingDetailBase extends AbstractSqlOptionPanel {

	/**
	 * Constructor
	 */
	public MappingDetailBase(Composite parent, String description) {
		super(parent, description);
	}
}
