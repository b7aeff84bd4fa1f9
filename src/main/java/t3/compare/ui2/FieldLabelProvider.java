/*
 * Column label provider that shows a FieldMatchRule's field name after passing it through the text
 * escaper; rows of any other type get an empty string.
 */
package t3.compare.ui2;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.compare.FieldMatchRule;
import t3.utils.datefilter.StringEscaper;

class FieldLabelProvider extends ColumnLabelProvider {
	final CompareDialog dialog;

	FieldLabelProvider(CompareDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public String getText(Object element) {
		if (element instanceof FieldMatchRule) {
			FieldMatchRule rule0 = (FieldMatchRule) element;
			String fieldName = rule0.fieldName;

			return StringEscaper.TextEscaper.escape(fieldName);
		} else {
			return "";
		}

	}
}
