/*
 * Receives the loaded Role but ignores it. If the editor's roles table still exists, it closes the
 * editor through closeAsSaved.
 */
package t3.eldanex.gui.copyusers;

import com.google.common.base.Function;

import t3.utils.role.Role;

class ReloadCallback implements Function<Role,Void> {
	final PasswordEditor tab;
	
	ReloadCallback(PasswordEditor tab) {
		this.tab = tab;
	}

	public Void onLoaded(Role role) {
		if (tab.rolesTable.isDisposed()) {
			return null;
		}
		
		tab.closeAsSaved();
		
		return null;
	}

	@Override
	public Void apply(Role role) {
		return onLoaded(role);
	}
}
