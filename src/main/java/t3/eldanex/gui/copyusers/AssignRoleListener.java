/*
 * Assigns one role to one edited user when a toolbar item is selected. Roles of the conflict
 * dialog's target name are fetched from its copy service; a name match adds the role straight to
 * the user's privileges, otherwise the dialog's addRoleToUser supplies the role shown. Either way
 * the item is relabelled on the UI thread, a "Change role" item is appended to the toolbar, and
 * the composite is re-laid out.
 */
package t3.eldanex.gui.copyusers;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.role.RoleEntry;
import t3.utils.widgets.SwtUtils;

class AssignRoleListener extends SelectionAdapter {
  final RoleEntry role;
  final EditState user;
  final ToolItem roleItem;
  final ToolBar toolBar;
  final Composite composite;
  final CopyConflictDialog dialog;
  
  AssignRoleListener(final CopyConflictDialog dialog,
                                  final RoleEntry role, 
                                  final EditState user,
                                  final ToolItem roleItem, 
                                  final ToolBar toolBar, 
                                  final Composite composite) {
    this.dialog = dialog;
    this.role = role;
    this.user = user;
    this.roleItem = roleItem;
    this.toolBar = toolBar;
    this.composite = composite;
  }
    
  public void widgetSelected(final SelectionEvent e) {
    try {
      // Roles are compared by name only, so any target role with the same name counts as a match.
      final List sourceRoles = dialog.copyService.getRoles(dialog.connection, dialog.targetName, true, true).stream().map(source -> source.getName()).toList();
      if (sourceRoles.contains(role.getName())) {
        // The listener's own role entry is added, not the matching entry from the target list.
        user.getUser().getPrivileges().add(role);
        final ToolItem item = roleItem;
        final RoleEntry role = this.role;
        final ToolBar bar = toolBar;
        final EditState state = user;
        SwtUtils.runInUiThread(() -> {
            item.setImage(IconRegistry2.getIcon(GuiIcon.Role));
            item.setText("Assigned role: " + role.getName());
            ToolItem nameItem = new ToolItem(bar, SWT.PUSH);
            nameItem.setText("Change role");
            nameItem.setImage(IconRegistry2.getIcon(GuiIcon.Edit));
            nameItem.addSelectionListener(new EditDialogOpener(this, state));
          });
      } else {
        // The label below shows the name of the entry this call returns rather than the requested
        // role's name.
        final RoleEntry existingRole = dialog.addRoleToUser(role, user);
        final ToolItem item = roleItem;
        final ToolBar bar = toolBar;
        final EditState state = user;
        SwtUtils.runInUiThread(() -> {
          item.setImage(IconRegistry2.getIcon(GuiIcon.Role));
          item.setText("Assigned role: " + existingRole.getName());
          ToolItem nameItem = new ToolItem(bar, SWT.PUSH);
          nameItem.setText("Change role");
          nameItem.setImage(IconRegistry2.getIcon(GuiIcon.Edit));
          nameItem.addSelectionListener(new OpenUserPropertiesListener(this, state));
        });
      }
      // With both flags true the composite and all its descendants are laid out, so the toolbar
      // that gained an item is resized.
      composite.layout(true, true);
    } catch (Exception ex) {
      // Failures from the role lookup or addRoleToUser end here as an error dialog instead of
      // leaving the event handler.
      MessageDialogs.showError(dialog.getShell(), "Assign role", ex);
    }
  }
  
}
