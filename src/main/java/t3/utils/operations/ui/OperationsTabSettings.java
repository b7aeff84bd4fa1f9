/*
 * Saved state for the Operations tab, typed "OperationsTab" at version 1, which repairs its two
 * entries and then builds an OperationsPanel from itself.
 */
package t3.utils.operations.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public class OperationsTabSettings extends AppState {

	public OperationsTabSettings() {
	}

	public OperationsTabSettings(Map map) {
		super(map);
	}


	@Override
	public int defaultVersion() {
		return 1;
	}

	@Override
	public String getType() {
		return "OperationsTab";
	}

	public OperationsPanel createPanel(KeyValues keyValues) {
		// Fill in defaults for missing or malformed values
		try {
			List list = (List) get("treeViewWeights");
			if (list == null) {
				// A missing list is sent down the same default path as a value of the wrong type.
				throw new NullPointerException();
			}
		} catch (Throwable th) {
			// The default weights are [1, 1].
			List weights = new ArrayList();
			weights.add(1);
			weights.add(1);
			put2("treeViewWeights", weights);
		}

		try {
			// A null or non-Boolean value fails the cast or unboxing, and false is stored instead,
			// so the panel constructor's unboxing cannot fail.
			boolean min = (Boolean) get("wasMinimized");
		} catch (Throwable th) {
			put2("wasMinimized", false);
		}
		return new OperationsPanel(this, keyValues);
	}

	@Override
	public StatefulObject createAction(KeyValues keyValues) {
		return createPanel(keyValues);
	}
}
