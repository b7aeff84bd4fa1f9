/*
 * Shows the toString text of a FieldMatchRule's path mode in a table column; elements of any other
 * type get an empty cell.
 */
package t3.compare.ui2;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.compare.FieldMatchRule;
import app.compare.PathMode;

class ModeLabelProvider extends ColumnLabelProvider {
	final CompareDialog dialog;

	ModeLabelProvider(CompareDialog dialog) {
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
