/*
 * Guava Function used as a callback: apply delegates to onRefresh, which closes the PasswordEditor
 * as saved and returns null.
 */
package t3.eldanex.gui.copyusers;

import com.google.common.base.Function;

import t3.utils.role.Role;

class RefreshOnFinishFunction implements Function<Role, Void> {

    final PasswordEditor dialog;

    RefreshOnFinishFunction(PasswordEditor dialog) {
        this.dialog = dialog;
    }

    public Void onRefresh(Role role) {
        // A disposed roles table means the dialog's widgets are gone, so closing is skipped.
        if (dialog.rolesTable.isDisposed())
            return null;

        dialog.closeAsSaved();
        return null;
    }

    @Override
    public Void apply(Role role) {
        return onRefresh(role);
    }
}
