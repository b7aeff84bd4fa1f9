package app.eldanex.gui;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

/**
 * Saved state of a collation options panel.
 */
public class CollationState extends AppState {

	public CollationState() {
	}

	public CollationState(Map state) {
		super(state);
	}

	@Override
	public int defaultVersion() {
		// Version of this state's saved format.
		return 1;
	}

	@Override
	public String getType() {
		// Saved state is stored and matched under this type string.
		return "CollationOptions";
	}

	@Override
	public StatefulObject createAction(KeyValues keyValues) {
		// Restoring builds the panel from this state through CollationOptionsComposite.fromState.
		return CollationOptionsComposite.fromState(this, keyValues);
	}
}
