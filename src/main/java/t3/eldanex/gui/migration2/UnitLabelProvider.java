package t3.eldanex.gui.migration2;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

/**
 * Column label that hands the text, tooltip and colours on to each MappingTreeNode.
 */
class UnitLabelProvider
	extends ColumnLabelProvider
{
	final ClearListener prev;

	UnitLabelProvider (ClearListener prev)
	{
		this.prev = prev;
	}

	@Override
	public String getText (Object element)
	{
		return ((MappingTreeNode) element)
				.getLabel();
	}

	@Override
	public String getToolTipText (Object element)
	{
		return ((MappingTreeNode) element)
				.getToolTip();
	}

	@Override
	public Color getForeground (Object element)
	{
		return ((MappingTreeNode) element)
				.getForegroundColor();
	}

	@Override
	public Color getBackground (Object element)
	{
		return ((MappingTreeNode) element)
				.getBackgroundColor();
	}

}
