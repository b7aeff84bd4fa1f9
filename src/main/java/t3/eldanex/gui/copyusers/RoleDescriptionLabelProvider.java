/*
 * Column text is a RoleEntry's database, or an empty string when that database is null. Any other
 * element, including null, also gets empty text.
 */
package t3.eldanex.gui.copyusers;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.role.RoleEntry;

class RoleDescriptionLabelProvider extends ColumnLabelProvider {
	final PasswordEditor tab;
	
	RoleDescriptionLabelProvider(PasswordEditor tab) {
		this.tab = tab;
	}
	
	@Override public String getText(Object element) {		
		if (element != null && element instanceof RoleEntry) {
			RoleEntry combi = (RoleEntry)element;
			String db = combi.getDatabase();
			return (db == null ? "" : db);
		} else {
			return "";
		}
	}
}
