package app.utils.connman;

import org.eclipse.swt.widgets.Composite;

/**
 * The composite that holds the progress dialog's table, so a TableColumnLayout can size its
 * columns.
 */
class TableComposite extends Composite {

	/**
	 * A TableColumnLayout requires the table to be its composite's only child.
	 */
	TableComposite(Composite parent, int style) {
		super(parent, style);
	}
}
