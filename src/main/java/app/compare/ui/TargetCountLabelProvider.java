/*
 * Column label provider that shows the count of a FieldMapping row's target keys, and an empty
 * string for any other element.
 */
package app.compare.ui;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.compare.FieldMapping;

class TargetCountLabelProvider extends ColumnLabelProvider {

	final ComparePanel table;

	TargetCountLabelProvider(ComparePanel table) {
		this.table = table;
	}

	@Override
	public String getText(Object element) {

		if (element instanceof FieldMapping) {
			return "" + ((FieldMapping) element).getTargetKeys().size();
		}
		return "";
	}
}
