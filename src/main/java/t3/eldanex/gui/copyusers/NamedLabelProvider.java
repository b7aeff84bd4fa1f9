/*
 * Labels RoleEntry elements with their name and own image, without the "@database" suffix that
 * AccessLabelProvider appends. Null or non-RoleEntry elements get empty text and
 * ColumnLabelProvider's default image.
 */
package t3.eldanex.gui.copyusers;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import t3.utils.role.RoleEntry;

class NamedLabelProvider extends ColumnLabelProvider {
	final PasswordEditor tab;
	
	NamedLabelProvider(PasswordEditor tab) {
		this.tab = tab;
	}
	
	@Override public String getText(Object element) {		
		if (element != null && element instanceof RoleEntry) {
			RoleEntry combi = (RoleEntry)element;
			return combi.getName();
		} else { 
			return "";
		}
	}
	@Override public Image getImage(Object element) {
		if (element != null && element instanceof RoleEntry) {
			RoleEntry combi = (RoleEntry)element;
			return combi.getImage();
		} else {
			return super.getImage(element);
		}
	}
}
