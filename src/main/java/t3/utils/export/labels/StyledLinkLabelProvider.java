/*
 * Column label provider for an export item's styled error text. For unit rows whose target
 * collection's connection is missing, the image becomes a broken-link icon, and stale or
 * unselected rows are drawn in a shifted color.
 */
package t3.utils.export.labels;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import t3.utils.export.tab.ExportItem;
import t3.utils.export.tab.ExportUnitItem;
import app.utils.connman.ConnectionManager2;
import app.utils.gui.ColorUtil;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.theming.Theme;

public class StyledLinkLabelProvider extends ColumnLabelProvider implements IStyledLabelProvider{

	/**
	 * Renders the item's styled error text in this column instead of a plain label.
	 */
	public StyledString getStyledText(Object elem) {
		return ((ExportItem)elem).getStyledErrorText();
	} 
	
	/**
	 * Rows that are not units, and units whose target is not a collection, keep the default image.
	 */
	public Image getImage(Object element){
		if (element instanceof ExportUnitItem){
			ExportUnitItem unit = (ExportUnitItem)element;
			// The target is checked for null and for being a collection first, so units without a target
			// collection never reach the connection check.
			if(unit.getUnit().getTarget()!=null
					&& unit.getUnit().getTarget().isCollection()
					&&!ConnectionManager2.getInstance().hasConnection(unit.getUnit().getTarget().getCollection().getConnectionId())){
				return IconRegistry2.getIcon(GuiIcon.LinkBreak);
			}
		}
		return super.getImage(element);
	}
	

	/**
	 * The same dimming as the other export columns: stale or unselected rows shift the theme's
	 * text color by 100.
	 */
	public Color getForeground(Object elem) {
		return 
				(((ExportItem)elem).isStale() || !((ExportItem)elem).isSelected())?ColorUtil.shift(Theme.aliasColor("text"), 100):super.getForeground(elem);
	}
	
}
