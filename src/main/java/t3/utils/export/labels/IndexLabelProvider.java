/*
 * Column label provider that numbers export units. It shows the unit number only for
 * ExportUnitItem rows and leaves other rows blank, and stale or unselected rows are drawn in a
 * shifted color.
 */
package t3.utils.export.labels;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.utils.export.tab.ExportItem;
import t3.utils.export.tab.ExportUnitItem;
import app.utils.gui.ColorUtil;
import t3.utils.gui.theming.Theme;

public class IndexLabelProvider extends ColumnLabelProvider{
	
	public String getText(Object elem) {
		ExportItem item = (ExportItem)elem;
		// Rows that are not units get null text, so grouping or other non-unit rows show no
		// number.
		return (item instanceof ExportUnitItem)?Integer.toString(((ExportUnitItem)item).getUnitNumber())
				:null;
	}

	public Color getForeground(Object elem) {
		// The same dimming rule as the other export columns: stale or unselected rows shift the
		// theme's text color by 100.
		return 
				(((ExportItem)elem).isStale() || !((ExportItem)elem).isSelected())?ColorUtil.shift(Theme.aliasColor("text"), 100):super.getForeground(elem);
	}

}
