/*
 * Relays each viewer event of a docs table view to the view's registered listeners, in list order.
 * On menuShown it first adds its own context-menu entries: go-to-first and go-to-last column items
 * when the table overflows, then a Column submenu for the selected field with show or hide,
 * restore sizes and make all visible. The listeners run after these, so their entries come below.
 */
package app.utils.docsview.tableview;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import t3.utils.columns.ViewerEventHandler;
import app.utils.docsview.DocsTableViewState;
import app.utils.gui.ActionMenuItem;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.MenuAndItem;
import t3.utils.widgets.SwtUtils;

class TableListenerForwarder implements ViewerEventHandler {

  final DocsTableView host;

  TableListenerForwarder(DocsTableView host) {
    this.host = host;
  }

  @Override
  public void focusGained(FocusEvent e) {
    // Focus, mouse, key and menu-hidden events pass through unchanged to every listener.
    this.host.listeners.forEach(l -> l.focusGained(e));
  }

  @Override
  public void focusLost(FocusEvent e) {
    this.host.listeners.forEach(l -> l.focusLost(e));
  }

  @Override
  public void mouseDown(MouseEvent e) {
    this.host.listeners.forEach(l -> l.mouseDown(e));
  }

  @Override
  public void keyPressed(KeyEvent e) {
    this.host.listeners.forEach(l -> l.keyPressed(e));
  }

  @Override
  public void onSelectionChanged() {
    this.host.listeners.forEach(ViewerEventHandler::onSelectionChanged);
  }

  @Override
  public void menuShown(Menu menu) {
    // While the view is busy, no items are added, and listeners contribute none either.
    if (!this.host.actions.isBusy()) {
      // Both jump items, and the item created right after them, are added only when the table
      // control reports overflow.
      if (this.host.tableControl.hasOverflow()) {
        ActionMenuItem goToFirstColumn = new ActionMenuItem(menu, 8);
        goToFirstColumn.setText("Go To First Column");
        goToFirstColumn.setEnabled(true);
        goToFirstColumn.applyBlankImage();
        goToFirstColumn.addSelectionListener(new GoToFirstColumnListener(this));
        ActionMenuItem goToLastColumn = new ActionMenuItem(menu, 8);
        goToLastColumn.setText("Go To Last Column");
        goToLastColumn.setEnabled(true);
        goToLastColumn.applyBlankImage();
        goToLastColumn.addSelectionListener(new GoToLastColumnListener(this));
        new MenuItem(menu, 2);
      }

      // The Column submenu appears only while a field is selected; with none, just the jump items
      // and listener entries show.
      this.host
          .getSelectedField()
          .ifPresent(
              field -> {
                MenuAndItem menuAndItem =
                    SwtUtils.createSubmenuItem(
                        menu, "Column", IconRegistry2.getIcon(GuiIcon.Blank));
                DocsTableViewState state = this.host.docsViewHost.getViewState();
                ActionMenuItem toggleColumn = new ActionMenuItem(menuAndItem.menu, 32);
                // The label and icon reflect whether the field's column is hidden at the moment
                // the menu opens, so one item serves both show and hide.
                if (state.isHidden((Column) field)) {
                  toggleColumn.setText("Show Column");
                  toggleColumn.setImage(IconRegistry2.getIcon(GuiIcon.ColumnShow));
                } else {
                  toggleColumn.setText("Hide Column");
                  toggleColumn.setImage(IconRegistry2.getIcon(GuiIcon.ColumnHide));
                }

                toggleColumn.setEnabled(true);
                ShortcutBinder.setMenuAccelerator(
                    toggleColumn, ShortcutAction2.RESULT_VIEWS_TOGGLE_COLUMN);
                // Each item gets its own listener bound to this forwarder, and the last two are
                // also bound to the state read above.
                toggleColumn.addSelectionListener(new ViewerSelectionListener(this));
                ActionMenuItem restoreSizes = new ActionMenuItem(menuAndItem.menu, 32);
                restoreSizes.setText("Restore All Columns Sizes");
                // Enabled only while the host's theme reports off; the other two items are always
                // enabled.
                restoreSizes.setEnabled(this.host.docsViewHost.getTheme().isOff());
                restoreSizes.applyBlankImage();
                restoreSizes.addSelectionListener(new ColumnSelectionListener(this, state));
                ActionMenuItem showAllColumns = new ActionMenuItem(menuAndItem.menu, 32);
                showAllColumns.setText("Make All Columns Visible");
                showAllColumns.setEnabled(true);
                showAllColumns.applyBlankImage();
                showAllColumns.addSelectionListener(new ResetSelectionAdapter(this, state));
              });
      this.host.listeners.forEach(l -> l.menuShown(menu));
    }
  }

  @Override
  public void menuHidden(Menu menu) {
    this.host.listeners.forEach(l -> l.menuHidden(menu));
  }
}
