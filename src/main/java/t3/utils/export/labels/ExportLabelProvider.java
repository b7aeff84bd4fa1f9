/*
 * Column label provider that shows an export item's description title. The text is drawn in a
 * shifted color when the item is stale or not selected.
 */
package t3.utils.export.labels;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.utils.export.tab.ExportItem;
import app.utils.gui.ColorUtil;
import t3.utils.gui.theming.Theme;

public class ExportLabelProvider extends ColumnLabelProvider {
	public String getText(Object elem) {
		return ((ExportItem)elem).getDescriptionTitle2();
	}
	
	public Color getForeground(Object elem) {
		// Stale or unselected items get the theme's text color shifted by 100, and all other items
		// use the default foreground.
		return 
				(((ExportItem)elem).isStale() || !((ExportItem)elem).isSelected())?ColorUtil.shift(Theme.aliasColor("text"), 100):super.getForeground(elem);
	}
}
