package app.eldanex.gui;

import java.util.Map;

import app.utils.AppFeature;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

/**
 * Saved state of a collection tab: its query, sort, projection and view settings.
 */
public class CollectionState extends AppState {

	public CollectionState() {
	}

	public CollectionState(Map state) {
		super(state);
	}

	@Override
	public int defaultVersion() {
		return 1;
	}

	@Override
	public String getType() {
		return "CollectionTab";
	}

	@Override
	public AppFeature getAppFeature() {
		return AppFeature.COLLECTION_TAB;
	}

	@Override
	public StatefulObject createAction(KeyValues keyValues) {
		return new CollectionTab2(this, keyValues);
	}
}
