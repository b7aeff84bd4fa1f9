/*
 * Persisted state entry of type "SearchTab", version 1 by default, whose createAction builds a
 * SearchView from the given key values with this state as owner.
 */
package t3.eldanex.gui.search;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public class SearchTab extends AppState {
	public SearchTab() {
	}
	
	public SearchTab(Map map) {
		super(map);
	}
	
	@Override
	public int defaultVersion() {
		return 1;
	}

	@Override
	public String getType() {
		return "SearchTab";
	}

	public SearchView createSearch(KeyValues kv) {
		return new SearchView(this, kv);
	}
	
	@Override
	public StatefulObject createAction(KeyValues kv) {
		return createSearch(kv);
	}
}
