/*
 * Column label provider for an export item's styled label and tooltip. For unit rows whose source
 * connection no longer exists, the image becomes a broken-link icon, and stale or unselected rows
 * are drawn in a shifted color.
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

public class StyledImageLabelProvider extends ColumnLabelProvider implements IStyledLabelProvider{

	/**
	 * Returns the item's styled label, which lets the column use styled text through
	 * IStyledLabelProvider.
	 */
	public StyledString getStyledText(Object elem) {
		return ((ExportItem)elem).getStyledLabel();
	} 
	
	/**
	 * Only ExportUnitItem rows are checked for a connection, and every other element falls through
	 * to the default image.
	 */
	public Image getImage(Object element){
		if (element instanceof ExportUnitItem){
			ExportUnitItem unit = (ExportUnitItem)element;
			// A false result from hasConnection (the saved connection is gone) marks the source as broken, so the
			// row gets the LinkBreak icon instead of the default image.
			if(!ConnectionManager2.getInstance().hasConnection(unit.getUnit().getSource().getConnectionId())){
				return IconRegistry2.getIcon(GuiIcon.LinkBreak);
			}
		}
		return super.getImage(element);
	}
	
	/**
	 * The tooltip shows the item's content text.
	 */
	public String getToolTipText(Object elem){
		return ((ExportItem)elem).getContent();
	}

	/**
	 * Stale or unselected rows shift the theme's text color by 100, and other rows keep the
	 * default foreground.
	 */
	public Color getForeground(Object elem) {
		return 
				(((ExportItem)elem).isStale() || !((ExportItem)elem).isSelected())?ColorUtil.shift(Theme.aliasColor("text"), 100):super.getForeground(elem);
	}
	

}
