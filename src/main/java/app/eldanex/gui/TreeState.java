package app.eldanex.gui;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

/**
 * Saved state of the tree of open connections.
 */
public class TreeState extends AppState {

	public TreeState() {
	}

	public TreeState(Map state) {
		super(state);
	}

	@Override
	public int defaultVersion() {
		return 1;
	}

	@Override
	public String getType() {
		return "OpenConnectionsTree";
	}

	@Override
	public StatefulObject createAction(KeyValues keyValues) {
		// Each restore builds a fresh ConnectionTreeView from this state and the saved key values.
		return new ConnectionTreeView(this, keyValues);
	}
}
