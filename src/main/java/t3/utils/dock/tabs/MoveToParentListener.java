package t3.utils.dock.tabs;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

/**
 * Saved state of an undocked host: its folders and tabs and the bounds of its shell. Restoring it
 * moves the host back into a shell; the context must hold "shell" and "createMenuCallback".
 */
public class MoveToParentListener extends AppState {

	public MoveToParentListener() {
		super();
	}

	public MoveToParentListener(Map<String, Object> data) {
		super(data);
	}

	public MoveToParentListener(MoveDownListener host) {
		super();
	}

	@Override
	public int defaultVersion() {
		// Version of the state this class writes when no version is given in the data.
		return 1;
	}

	@Override
	public String getType() {
		// Must equal the state type under which MoveDownListener.restoreShells looks up the
		// saved shells.
		return "UndockedDTabFolderComposite";
	}

	@Override
	public StatefulObject createAction(KeyValues context) {
		// Each restore builds a new MoveDownListener from this saved state and the given context.
		return new MoveDownListener(this, context);
	}
}
