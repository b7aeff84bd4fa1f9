/*
 * Column labels for the dataset tree panel. Each getter casts the element to ImportTreeNode, so
 * any other element type in this column raises a ClassCastException.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

/**
 * Column label that hands the text, tooltip and colours on to each ImportTreeNode.
 */
class UnitLabelProvider
	extends ColumnLabelProvider
{
	final DatasetTreePanel prev;

	UnitLabelProvider (DatasetTreePanel prev)
	{
		this.prev = prev;
	}

	@Override
	public String getText (Object element)
	{
		return ((ImportTreeNode) element)
				.getDescription();
	}

	@Override
	public String getToolTipText (Object element)
	{
		return ((ImportTreeNode) element)
				.getTooltipText();
	}

	@Override
	public Color getForeground (Object element)
	{
		return ((ImportTreeNode) element)
				.getForegroundColor();
	}

	@Override
	public Color getBackground (Object element)
	{
		return ((ImportTreeNode) element)
				.getBackgroundColor();
	}

}
