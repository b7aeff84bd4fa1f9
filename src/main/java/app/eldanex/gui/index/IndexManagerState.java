/*
 * Saved-state type for the index manager tab, identified by the type string IndexManagerTab with
 * default version 1. Restoring it builds a new IndexManagerTab from this state plus the extra key
 * values.
 */
package app.eldanex.gui.index;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public class IndexManagerState extends AppState {

	public IndexManagerState() {
		super();
	}

	public IndexManagerState(Map<String, Object> props) {
		super(props);
	}

	@Override
	public int defaultVersion () {
		return 1;
	}

	@Override
	public String getType() {
		return "IndexManagerTab";
	}

	public IndexManagerTab createPage(KeyValues moreValues) {
		return new IndexManagerTab(this, moreValues);
	}

	@Override
	public StatefulObject createAction (KeyValues moreValues) {
		return createPage(moreValues);
	}
}
