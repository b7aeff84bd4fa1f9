/*
 * Receives a RoleList loaded for one database key and caches its roles in the dialog's
 * usersByDatabase map. It shows them only if the combo's trimmed text still equals that key, and
 * does nothing once the user table is disposed.
 */
package t3.eldanex.gui.copyusers;

import com.google.common.base.Function;

import t3.utils.role.RoleList;

class CacheLoadCallback implements Function<RoleList,Void> {
	final String key;
	final UserPickerDialog panel;
	
	CacheLoadCallback(UserPickerDialog panel, String key) {
		this.panel = panel;
		this.key = key;
	}
	
	public Void onResult(RoleList roleList) {
		if (panel.userTable.isDisposed()) {
			return null;
		}

		panel.usersByDatabase.put(key, roleList.getRoles());
		if (panel.databaseCombo.getText().trim().equals(key)) {
			panel.showUsers(key);
		}
		return null;
	}

	@Override
	public Void apply(RoleList roleList) {
		return onResult(roleList);
	}
}
