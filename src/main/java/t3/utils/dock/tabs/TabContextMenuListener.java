/*
 * Builds and shows a pop-up menu for the tab under the pointer in one folder, wiring each entry to
 * a listener that receives this object and the tab. Entries are enabled from the folder's tab
 * count, the tabs before and after the chosen one, and the host's state; welcome and onboarding
 * content get only the close entries plus renaming when detachable. The menu is disposed once
 * hidden.
 */
package t3.utils.dock.tabs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.TabCloseUtils;
import app.utils.gui.ActionMenuItem;
import t3.eldanex.gui.onboarding.OnboardingTab;
import t3.eldanex.gui.quickstart.WelcomeTabBase;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.ColorMenus;
import t3.utils.widgets.SwtUtils;

class TabContextMenuListener implements Listener
{
	final TabContainer tabFolder;
	final ExecutionContext dockManager;
	
	TabContextMenuListener(ExecutionContext context, TabContainer folder)
	{
		dockManager = context;
		tabFolder = folder;
	}					

	@Override
	public void handleEvent(Event evt)
	{
		// The event arrives in display coordinates, so it is mapped into the folder before the tab
		// lookup.
		Point pt = evt.display.map(null, tabFolder, new Point(evt.x, evt.y));
	
		TabItem2 tab = tabFolder.getTabAt(pt);
		if (tab == null || tab.isDisposed())
			return;
		
		if (tab != null)
		{
			// A tab that shows no close button gets no menu at all.
			if (!tab.getShowClose())
				return;
		}
		
		Menu menu = new Menu(tab.getFolder().getShell(), SWT.POP_UP);
		
		ActionMenuItem item = new ActionMenuItem(menu, SWT.PUSH);
		item.setText("&Close Tab");
		item.applyBlankImage();
		item.addSelectionListener(new CloseTabListener(this, tab));
		
		item = new ActionMenuItem(menu, SWT.PUSH);
		item.setText("Close &Other Tabs");
		item.applyBlankImage();
		item.addSelectionListener(new CloseOtherTabsListener(this, tab));
		// Close Other needs a second tab in the tab's folder, so a folder of one tab disables it.
		item.setEnabled(tab.getFolder().getItemCount() > 1);
		
		item = new ActionMenuItem(menu, SWT.PUSH);
		item.setText("Close Tabs to the &Left");
		item.applyBlankImage();
		item.addSelectionListener(new TabCloseSelectionListener(this, tab));		
		// The left and right entries are enabled only when TabCloseUtils reports tabs on that
		// side.
		item.setEnabled(!TabCloseUtils.getTabsBefore(tab).isEmpty());
		
		item = new ActionMenuItem(menu, SWT.PUSH);
		item.setText("Close Tabs to the &Right");
		item.applyBlankImage();
		item.addSelectionListener(new DetachTabListener(this, tab));					
		item.setEnabled(!TabCloseUtils.getTabsAfter(tab).isEmpty());
		
		item = new ActionMenuItem(menu, SWT.PUSH);
		item.setText("Close &All Tabs");
		item.applyBlankImage();
		item.addSelectionListener(new CloseAllTabsListener(this));				
		item.setEnabled(tabFolder.getItemCount() > 1);
		
		if (!(tab.getContent() instanceof WelcomeTabBase) && !(tab.getContent() instanceof  OnboardingTab))
		{		
			MenuItem separator = new MenuItem(menu, SWT.SEPARATOR);
			
			// Duplicate is offered only for content whose canClose returns true.
			if (tab.getContent().canClose())
			{
				item = new ActionMenuItem(menu, SWT.PUSH);
				item.setText("&Duplicate Tab");
				item.applyBlankImage();
				item.addSelectionListener(new ShowTabContentSelectionListener(this, tab));					
			}
			
			item = new ActionMenuItem(menu, SWT.PUSH);
			item.setText("Split &Vertically");
			item.setImage(IconRegistry2.getIcon(GuiIcon.SplitHorizontally));
			item.addSelectionListener(new SplitVerticalListener(this, tab));
			// Both split entries need at least two tabs, so a folder with one tab shows them
			// disabled.
			if (tabFolder.getItemCount() < 2)
				item.setEnabled(false);
						
			item = new ActionMenuItem(menu, SWT.PUSH);
			item.setText("Split &Horizontally");
			item.setImage(IconRegistry2.getIcon(GuiIcon.SplitVertically));
			item.addSelectionListener(new MoveTabSelectionListener(this, tab));
			if (tabFolder.getItemCount() < 2)
				item.setEnabled(false);
			
			item = new ActionMenuItem(menu, SWT.PUSH);
			item.setText("Undock");
			item.applyBlankImage();
			item.addSelectionListener(new UndockTabListener(this, tab));	
			// Undock is allowed when the host holds more than one tab or can itself close, so the
			// last tab of a host that cannot close stays docked.
			item.setEnabled((dockManager.countItems() > 1) || dockManager.canClose());
			
			separator = new MenuItem(menu, SWT.SEPARATOR);
			
			item = new ActionMenuItem(menu, SWT.PUSH);
			item.setText("&Move Tab to the Front");
			item.setImage(IconRegistry2.getIcon(GuiIcon.Blank));
			item.addSelectionListener(new MoveTabToFrontListener(this, tab));					
			item.setEnabled(true);
			
			separator = new MenuItem(menu, SWT.SEPARATOR);
		}
		
		if (tab.isDetachable())
		{
			item = new ActionMenuItem(menu, SWT.PUSH);
			item.setText("Re&name Tab...");
			item.setImage(IconRegistry2.getIcon(GuiIcon.Blank));
			item.addSelectionListener(new RenameTabSelectionListener(this, menu, tab));					
		}	
		
		// Color entries need the TAB_COLORING feature when the menu is built, and the pick
		// callback checks it again through requireFeature before applying the color.
		if (AppInfo.isFeatureAllowed(AppFeature.TAB_COLORING) 
		&& !(tab.getContent() instanceof WelcomeTabBase)
		&& !(tab.getContent() instanceof OnboardingTab))
		{
			ColorMenus.createColorMenu
				(
					menu, 
					(color) -> { 
						if (!AppInfo.requireFeature(tab.getFolder().getShell(), AppFeature.TAB_COLORING))
							return;
					
						tab.setColor(color); 
						}, 
					() -> { 
						// The supplier returns the folder's foreground, or null once the folder is
						// disposed or missing.
						if (!SwtUtils.isWidgetDisposedOrNull(tab.getFolder()))
							return tab.getFolder().getForeground();
						return null; 
					}
				);
		}

		SwtUtils.showAndDisposeOnHide(menu);
	}

}
