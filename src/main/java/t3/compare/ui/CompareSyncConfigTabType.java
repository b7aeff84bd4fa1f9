/*
 * BasicState subclass whose type key is the fixed string CompareSyncConfigTab; it keeps a
 * reference to the owning config panel.
 */
package t3.compare.ui;

import app.utils.state.BasicState;

class CompareSyncConfigTabType extends BasicState {

	final CompareSyncConfigPanel owner;

	CompareSyncConfigTabType(CompareSyncConfigPanel compareSyncConfigPanel) {
        owner = compareSyncConfigPanel;
    }

	@Override
	public String getType() {
		return "CompareSyncConfigTab"; //$NON-NLS-1$
	}
}
