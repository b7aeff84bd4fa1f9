/*
 * Builds and shows a new three-item pop-up menu each time the watched control is selected. Each
 * item gets its own listener, and each listener receives this object so it can reach the owner
 * dialog, the menu parent and the anchor button. The menu is attached to menuParent through
 * SwtUtils before it is positioned and made visible.
 */
package t3.utils.gui.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.widgets.SwtUtils;

// this class listens to the Add Fields option
class AddFieldsMenuListener
  extends SelectionAdapter
{
  final FieldChooserDialog owner;
  final Composite menuParent;
  final Button anchorButton;

  AddFieldsMenuListener(FieldChooserDialog owner, Composite menuParent, Button anchorButton) {
    this.owner = owner;
    this.menuParent = menuParent;
    this.anchorButton = anchorButton;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    // A fresh menu is built on every selection, so every click produces its own pop-up owned by
    // the dialog's shell.
    Menu menu = new Menu(owner.getShell(), SWT.POP_UP);

    SwtUtils.attachMenuToComposite(menuParent, menu);
    
    MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText("&Add All Fields");
    menuItem.addSelectionListener(new ToggleOffListener(this));

    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText("Add &Leaf Fields Only (omit parent fields)");
    menuItem.addSelectionListener(new ChooseAllSelectionListener(this));

    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText("Add &Top-Level Fields Only");
    menuItem.addSelectionListener(new CollectionView(this));
    
    // The pop-up's screen position comes from passing the anchor button's location through the
    // button's own toDisplay.
    menu.setLocation(
        anchorButton.toDisplay(anchorButton.getLocation().x, anchorButton.getLocation().y));
    menu.setVisible(true);    
  }
}
