/*
 * Persisted state for DatabaseInfoPanel, typed with the same key as the panel's STATE_KEY.
 * createAction rebuilds a panel from these saved values through the panel's state-restoring
 * constructor.
 */
package t3.eldanex.gui.database;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public class DatabaseInfoState extends AppState {

	public DatabaseInfoState() {
		super();
	}

	public DatabaseInfoState(final Map<String, Object> states) {
		super(states);
	}

	@Override
	public int defaultVersion() {
		return 1;
	}

	@Override
	public String getType() {
		return "DatabaseInfoDropDowns";
	}

	public DatabaseInfoPanel createPanel(final KeyValues kv) {
		return new DatabaseInfoPanel(this, kv);
	}

	@Override
	public StatefulObject createAction(final KeyValues kv) {
		return this.createPanel(kv);
	}
}
