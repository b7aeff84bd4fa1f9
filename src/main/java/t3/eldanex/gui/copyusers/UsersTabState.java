package t3.eldanex.gui.copyusers;

import java.util.Map;

import app.utils.AppFeature;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public class UsersTabState extends AppState {
	/**
	 * The no-argument constructor is for new state; the map constructor restores saved data.
	 */
	public UsersTabState() {
	}
	
	public UsersTabState(Map<String,Object> data) {
		super(data);
	}
	
	/**
	 * Version assumed for saved state that carries none.
	 */
	@Override public int defaultVersion() {
		return 1;
	}
	
	@Override public String getType() {
		// Persisted type key; it differs from the class name, so changing it would stop saved
		// state from matching.
		return "UserTab";
	}
	
	@Override public AppFeature getAppFeature() {
		return AppFeature.USERS_TAB;
	}
	
	/**
	 * Each call builds a new UsersTab bound to this state and the account key values.
	 */
	public UsersTab createPresenter(KeyValues account) {
		return new UsersTab(this, account);
	}
	
	@Override
	public StatefulObject createAction(KeyValues account) {
		return createPresenter(account);
	}
}
