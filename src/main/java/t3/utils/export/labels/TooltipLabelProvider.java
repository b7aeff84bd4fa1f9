/*
 * Column label provider that shows an export item's title, with its path as the tooltip. Stale or
 * unselected rows are drawn in a shifted text color.
 */
package t3.utils.export.labels;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.utils.export.tab.ExportItem;
import app.utils.gui.ColorUtil;
import t3.utils.gui.theming.Theme;

public class TooltipLabelProvider extends ColumnLabelProvider{
	
	public String getText(Object elem) {
		return ((ExportItem)elem).getTitle();
	}
	
	/**
	 * The tooltip gives the full path, which the title column does not show.
	 */
	public String getToolTipText(Object elem){
		return ((ExportItem)elem).getPath();
	}

	/**
	 * Stale or unselected rows use the theme's text color shifted by 100, and other rows use the
	 * default foreground.
	 */
	public Color getForeground(Object elem) {
		return 
				(((ExportItem)elem).isStale() || !((ExportItem)elem).isSelected())?ColorUtil.shift(Theme.aliasColor("text"), 100):super.getForeground(elem);
	}

}
