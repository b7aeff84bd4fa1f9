/*
 * Column label provider whose cell text and tooltip are both the toString of the ImportTarget's
 * wizard, so the tooltip repeats the cell text.
 */
package app.utils.export.jsonimport;

import org.eclipse.jface.viewers.ColumnLabelProvider;

// Label provider rendering an import target's cell text and tooltip
class ValueLabelProvider extends ColumnLabelProvider {
	private ValueLabelProvider() {}

	@Override
	public String getText(Object element) {
		ImportTarget selection = (ImportTarget) element;
		return selection.getWizard().toString();
	}
	
	@Override
	public String getToolTipText(Object element) {
		ImportTarget selection = (ImportTarget) element;
		return selection.getWizard().toString();
	}
	
}
