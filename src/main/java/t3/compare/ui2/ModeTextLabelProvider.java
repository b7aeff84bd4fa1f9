/*
 * Gives a column the toString text of a FieldMatchRule's path mode, or an empty string for an
 * element of any other type.
 */
package t3.compare.ui2;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.compare.FieldMatchRule;
import app.compare.PathMode;

class ModeTextLabelProvider extends ColumnLabelProvider {
	final CompareDialog dialog;

	ModeTextLabelProvider(CompareDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public String getText(Object element) {
		if (!(element instanceof FieldMatchRule)) {
			return "";
		}

		FieldMatchRule rule0 = (FieldMatchRule) element;
		PathMode mode = rule0.matchType;
		return mode.toString();
	}

}
