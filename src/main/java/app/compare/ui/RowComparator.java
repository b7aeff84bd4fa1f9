/*
 * Sorts FieldMapping rows by the value of the field named in the sort context, formatted by the
 * owner's jsonConverter and escaped, using String.compareTo on the resulting text.
 */
package app.compare.ui;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;

import app.compare.FieldMapping;
import t3.utils.datefilter.StringEscaper.TextEscaper;
import t3.utils.widgets.SwtUtils;

class RowComparator extends ViewerComparator {

	final ColumnSortListener sortContext;

	RowComparator(ColumnSortListener columnSortListener) {
		this.sortContext = columnSortListener;
	}

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {

		FieldMapping one = (FieldMapping) e1;
		FieldMapping two = (FieldMapping) e2;
		int result;
		String oneValue = TextEscaper.escape(this.sortContext.owner.jsonConverter.formatValue(one.getValue(this.sortContext.comparatorSource.fieldName)));
		String twoValue = TextEscaper.escape(this.sortContext.owner.jsonConverter.formatValue(two.getValue(this.sortContext.comparatorSource.fieldName)));

		// A null text becomes the empty string, so it sorts before any non-empty value in
		// ascending order.
		if (oneValue == null) {
			oneValue = "";
		}

		if (twoValue == null) {
			twoValue = "";
		}

		result = oneValue.compareTo(twoValue);
		// Negated when the table's sort direction equals the platform-mirrored SWT.DOWN: comparing
		// "b" with "a" gives a positive result ascending and a negative one descending.
		if (this.sortContext.owner.table.getSortDirection() == SwtUtils.mirrorAlignmentForPlatform(SWT.DOWN)) {
			result = -result;
		}

		return result;
	}
}
