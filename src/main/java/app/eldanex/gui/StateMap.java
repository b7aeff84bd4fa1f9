/*
 * Persisted state of type "DatabaseInfoBar" at version 1; createAction builds a DatabaseInfoBar
 * bound to this state and the given key values through createInfoBar.
 */
package app.eldanex.gui;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

/**
 * Config class for the {@link DatabaseInfoBar}.
 */
public class StateMap extends AppState {

	public StateMap() {
	}

	/**
	 * Starts from an existing map, which is handed to AppState.
	 */
	public StateMap(final Map map) {
		super(map);
	}

	@Override
	public int defaultVersion() {
		return 1;
	}

	@Override
	public String getType() {
		return "DatabaseInfoBar";
	}

	public DatabaseInfoBar createInfoBar(final KeyValues keyValues) {
		return new DatabaseInfoBar(this, keyValues);
	}

	@Override
	public StatefulObject createAction(final KeyValues keyValues) {
		return createInfoBar(keyValues);
	}
}
