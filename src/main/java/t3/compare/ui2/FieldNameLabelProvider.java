/*
 * Label provider for a field-name column: a FieldMatchRule shows its field name passed through the
 * text escaper, and any other element shows an empty string.
 */
package t3.compare.ui2;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.compare.FieldMatchRule;
import t3.utils.datefilter.StringEscaper;

class FieldNameLabelProvider extends ColumnLabelProvider {
	final CompareDialog dialog;

	FieldNameLabelProvider(CompareDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public String getText(Object element) {
		if (!(element instanceof FieldMatchRule)) {
			return "";
		}

		FieldMatchRule rule0 = (FieldMatchRule) element;
		String fieldName = rule0.fieldName;

		return StringEscaper.TextEscaper.escape(fieldName);
	}
}
