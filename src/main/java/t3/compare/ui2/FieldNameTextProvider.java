/*
 * Gives a column its cell text: the escaped field name of a FieldMatchRule, or an empty string for
 * an element of any other type.
 */
package t3.compare.ui2;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.compare.FieldMatchRule;
import t3.utils.datefilter.StringEscaper;

class FieldNameTextProvider extends ColumnLabelProvider {
	final CompareDialog dialog;

	FieldNameTextProvider(CompareDialog dialog) {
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
