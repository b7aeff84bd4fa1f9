/*
 * Vetoes a tab close request when the tab's control reports invalid, by setting event.doit from
 * canCloseTab.
 */
package app.utils;

import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;

public class TabCloseListener extends CTabFolder2Adapter {


	@Override
	public void close( CTabFolderEvent event ) {
		if( event.item instanceof CTabItem tab ) {
			event.doit = TabCloseUtils.canCloseTab(tab);
		}
	}
}
