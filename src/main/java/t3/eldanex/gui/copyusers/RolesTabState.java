/*
 * Persistable state of the roles tab, with type "RolesTab", default version 1 and the ROLES_TAB
 * feature. createAction builds a RolesTab from this state plus the account values. The map
 * constructor restores saved data.
 */
package t3.eldanex.gui.copyusers;

import java.util.Map;

import app.utils.AppFeature;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public class RolesTabState extends AppState {
	public RolesTabState() {
	}
	
	public RolesTabState(Map<String,Object> data) {
		super(data);
	}
	
	@Override public int defaultVersion() {
		return 1;
	}
	
	@Override public String getType() {
		return "RolesTab";
	}
	
	@Override public AppFeature getAppFeature() {
		return AppFeature.ROLES_TAB;
	}
	
	public RolesTab createPresenter(KeyValues account) {
		return new RolesTab(this, account);
	}
	
	@Override
	public StatefulObject createAction(KeyValues account) {
		return createPresenter(account);
	}
}
