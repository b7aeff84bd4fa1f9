package t3.utils.dock.tabs;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

/**
 * Saved state of the primary dock host: the arrangement of its folders and tabs. Restoring it
 * rebuilds the {@link ViewManager}; the context must hold "parent" and "createMenuCallback".
 */
public class DockLayoutState extends AppState {

	public DockLayoutState() {
		super();
	}

	public DockLayoutState(Map<String, Object> data) {
		super(data);
	}

	public DockLayoutState(ViewManager viewManager) {
		super();
	}

	@Override
	public int defaultVersion() {
		// Version number this state type reports by default.
		return 1;
	}

	@Override
	public String getType() {
		// Type name of this state; it differs from the class name.
		return "PrimaryDTabFolderComposite";
	}

	@Override
	public StatefulObject createAction(KeyValues context) {
		// Restoring always builds a new ViewManager from this state and the given context.
		return new ViewManager(this, context);
	}
}
