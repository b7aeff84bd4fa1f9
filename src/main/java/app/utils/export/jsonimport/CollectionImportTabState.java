package app.utils.export.jsonimport;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

/**
 * Saved state of a collection import tab. "CollectionImportTab" is its type key, and restoring it
 * builds a CollectionImportTab.
 */
public class CollectionImportTabState extends AppState {

	public CollectionImportTabState() {
	}

	/**
	 * Restores the state from its saved key-value map.
	 */
	public CollectionImportTabState(Map map) {
		super(map);
	}

	@Override
	public int defaultVersion() {
		return 1;
	}

	@Override
	public String getType() {
		// Saved tab states carry this key, so it pairs them with this class.
		return "CollectionImportTab";
	}

	@Override
	public StatefulObject createAction(KeyValues keyValues) {
		return new CollectionImportTab(this, keyValues);
	}
}
