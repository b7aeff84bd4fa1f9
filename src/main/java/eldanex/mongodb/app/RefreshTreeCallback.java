package eldanex.mongodb.app;

import java.util.Set;

/**
 * Runs after each connection of a full tree refresh: restores the expanded paths and the
 * selection like after a single refresh.
 */
class RefreshTreeCallback extends RestoreTreeStateCallback {

	RefreshTreeCallback(AppController controller, Set expandedPaths, Object selectedItem) {
		super(controller, expandedPaths, selectedItem);
	}
}
