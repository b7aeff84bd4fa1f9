package t3.compare.ui;

import org.eclipse.jface.viewers.StyledString;

import app.compare.treeview.KeyValueRow;
import t3.utils.widgets.StyledColumnLabelProvider;

/**
 * Assumes every element is a KeyValueRow. Any other element type causes a ClassCastException.
 */
class StyledLabelProvider extends StyledColumnLabelProvider {
	final ComparisonResultsTab view;

	StyledLabelProvider(ComparisonResultsTab view) {
		this.view = view;
	}

	public StyledString getStyledText(Object element) {
		return ((KeyValueRow)element).getStyledValue();
	}

}
