/*
 * Column label provider for the unit column; it takes the styled text and tooltip from each
 * DisplayItem element. Implementing IStyledLabelProvider lets a DelegatingStyledCellLabelProvider
 * draw the styled text.
 */
package t3.eldanex.gui.scriptjob.ui.labels;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;

import t3.eldanex.gui.scriptjob.model.DisplayItem;

public class UnitLabelProvider extends ColumnLabelProvider implements IStyledLabelProvider {

	public UnitLabelProvider() {
		super();
	}

	@Override
	public StyledString getStyledText(Object element) {
		// An element that does not implement DisplayItem fails this cast with ClassCastException.
		return ((DisplayItem) element).getStyledText();
	}

	@Override
	public String getToolTipText(Object element) {
		return  ((DisplayItem) element).getTooltip();
	}

	@Override
	public Color getForeground(Object element) {
		return super.getForeground(element);
	}

}
