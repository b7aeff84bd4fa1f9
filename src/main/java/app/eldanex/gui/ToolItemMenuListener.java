/*
 * On selection of an enabled tool item, builds a pop-up menu with the two migration tools and
 * shows it just below the item. On macOS, when the item sits too close to the shell's right
 * border, the menu is aligned to the toolbar's right edge instead.
 */
package app.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.Platform2;
import app.utils.StudioTool;
import t3.utils.widgets.SwtUtils;
import app.utils.gui.ActionMenuItem;

class ToolItemMenuListener extends SelectionAdapter {
    final ToolItem item;

    final ToolBar bar;

    ToolItemMenuListener(ToolItem item, ToolBar bar) {
        this.item = item;
        this.bar = bar;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (!item.getEnabled()) return;

        // create a popup menu for the tool item
        Menu popupMenu = new Menu(AppWindow.getShell(), SWT.POP_UP);

        ActionMenuItem sqlToMongo = new ActionMenuItem(popupMenu, SWT.PUSH);
        sqlToMongo.setText(StudioTool.SQLTOMONGO.getName());
        sqlToMongo.setToolTipText(StudioTool.SQLTOMONGO.getToolTipText());
        sqlToMongo.addSelectionListener(new MigrationMenuListener(this));

        ActionMenuItem mongoToSql = new ActionMenuItem(popupMenu, SWT.PUSH);
        mongoToSql.setText(StudioTool.MONGOTOSQL.getName());
        mongoToSql.setToolTipText(StudioTool.MONGOTOSQL.getToolTipText());
        mongoToSql.addSelectionListener(new MigrationToSqlListener(this));


        // The Mac branch applies when the item's right edge plus a scaled 25-pixel margin passes
        // the shell width, so the menu is pulled back inside.
        if (Platform2.isMac()
                && ((item.getBounds().x + item.getBounds().width + SwtUtils.scaleX(25) > AppWindow.getShell().getBounds().width))) {
            GC gcme = new GC(GlobalToolBarManager.appWindow.getStatusLabel());
            int textWidthc = gcme.stringExtent(StudioTool.SQLTOMONGO.getName()).x;
            Rectangle rect = bar.getBounds();
            // The x is the toolbar's right edge less the first label's text width and 40; for
            // example, x 100, width 600 and text 80 give 580. The y is at the toolbar's bottom.
            Point pt = new Point(rect.x + rect.width - textWidthc - 40, rect.height);
            gcme.dispose();
            // Points stay toolbar-relative until toDisplay converts them into the screen
            // coordinates that setLocation needs.
            pt = bar.toDisplay(pt);
            popupMenu.setLocation(pt.x, pt.y);
            popupMenu.setVisible(true);
        } else {
            Rectangle rect = item.getBounds();
            // Otherwise the menu opens at the item's left x, with y set to the item's height plus
            // the global offset.
            Point pt = new Point(rect.x, rect.height + GlobalToolBarManager.menuYOffset);
            pt = bar.toDisplay(pt);
            popupMenu.setLocation(pt.x, pt.y);
            popupMenu.setVisible(true);
        }
    }

}
