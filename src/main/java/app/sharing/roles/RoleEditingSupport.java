/*
 * Drop-down editing for the role column of the access list. Every AccessRole is offered, and the
 * current value is read from the row's getWizard. A choice is written back with setWizard, after
 * which the tree is refreshed and redrawn. Whether a row can be edited depends on the editor's
 * access level.
 */
package app.sharing.roles;

import t3.common.account.AccountManager;
import app.model.AccessRole;
import t3.utils.widgets.ViewerCompositeFactory;

class RoleEditingSupport extends ViewerCompositeFactory {
    final AccessListEditor parentView;

    public RoleEditingSupport(AccessListEditor parent) {
        super(parent.getViewer());
        this.parentView = parent;
    }

    protected String getRoleLabel(AccessRole role) {
        return role.getDisplayName();
    }

    protected AccessRole getRole(Object element) {
        AccessRole role = null;
        if (element instanceof AccessRow) {
            AccessRow row = (AccessRow) element;
            role = row.getWizard();
        }
        return role;
    }

    protected void setRole(Object element, AccessRole role) {
        if (element instanceof AccessRow) {
            AccessRow row = (AccessRow) element;
            row.setWizard(role);
            // Refreshing and redrawing let the label provider repaint the new role text and its
            // edit box straight away.
            parentView.getViewer().refresh();
            parentView.getViewer().getTree().redraw();
        }
    }

    protected AccessRole[] getRoles(Object element) {
        return AccessRole.values();
    }

    @Override
    protected boolean canEdit(Object element) {

        if (!(element instanceof AccessRow)) {
            return false;
        }
        AccessRow row = (AccessRow) element;

        // With no access level set, every row is editable except the one whose hint equals the
        // signed-in account's e-mail, so users cannot change their own role.
        if (parentView.accessLevel == null) {
            return !row.getHint().equals(AccountManager.INSTANCE.getAccountDetails().getEmail());
        }
        // With an access level set, only an ADMIN may edit, and only on rows the editor allows to
        // be revoked.
        return parentView.accessLevel == AccessRole.ADMIN && parentView.canRevoke(row);
    }

    @Override
    protected Object[] getOptions(Object element) {
        return getRoles(element);
    }

    @Override
    protected void applyValue(Object element, Object value) {
        setRole(element, (AccessRole) value);
    }

    @Override
    protected Object currentValue(Object element) {
        return getRole(element);
    }

    @Override
    protected String labelOf(Object value) {
        return getRoleLabel((AccessRole) value);
    }
}
