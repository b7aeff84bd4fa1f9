/*
 * Caches roles loaded for one database key in the model's roleCache. It displays them only if the
 * combo's trimmed text still equals the key, and ignores results once the role table is disposed.
 */
package t3.eldanex.gui.copyusers;

import com.google.common.base.Function;

import java.util.List;

import t3.utils.role.RoleEntry;

class RoleListCacheCallback implements Function<List<RoleEntry>,Void> {
	final String key;
	final UserListModel owner;
	
	RoleListCacheCallback(UserListModel owner, String key) {
		this.owner = owner;
		this.key = key;
	}
	
	public Void onLoaded(List roles) {
		if (owner.roleTable.isDisposed()) {
			return null;
		}

		owner.roleCache.put(key, roles);
		if (owner.databaseCombo.getText().trim().equals(key)) {
			owner.showCachedRoles(key);
		}
		return null;
	}

	@Override
	public Void apply(List<RoleEntry> roles) {
		return onLoaded(roles);
	}
}
