package t3.compare.ui;

import org.eclipse.jface.viewers.StyledString;

import t3.compare.ui.cursor.CursorContext;
import t3.utils.widgets.StyledColumnLabelProvider;

/**
 * Assumes every element is a CursorContext. Any other element type causes a ClassCastException.
 */
class StyledLabelProvider extends StyledColumnLabelProvider {
	final CursorListView view;

	StyledLabelProvider(CursorListView view) {
		this.view = view;
	}

	public StyledString getStyledText(Object element) {
		return ((CursorContext)element).getStyledLabel();
	}

}
