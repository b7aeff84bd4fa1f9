package t3.eldanex.gui.copyusers;

import com.google.common.base.Function;

import java.util.List;

class RoleListCacheCallback implements Function<List,Void> {
	final String key;
	final UserListModel owner;
	
	RoleListCacheCallback(UserListModel owner, String key) {
		this.owner = owner;
		this.key = key;
	}
	
	public Void onLoaded(List roles) {
		// The list may arrive after the control was disposed; updating it then would throw.
		if (owner.control.isDisposed()) {
			return null;
		}

		// Always cached, but shown only if the field still names this database.
		owner.rolesByDatabase.put(key, roles);
		if (owner.databaseField.getText().trim().equals(key)) {
			owner.showRoles(key);
		}
		return null;
	}

	@Override
	public Void apply(List roles) {
		return onLoaded(roles);
	}
}
