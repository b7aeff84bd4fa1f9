/*
 * Passes the old and new EncryptionManager to SecureCodec.rotateKeys, disposes the tab item of
 * each collection history tab, then closes all SQLite connections.
 */
package eldanex.mongodb.app;

import java.util.List;

import app.db.sqlite.SqliteConnectionManager;
import t3.store.client.SecureCodec;
import app.collection.history.ui.CollectionHistoryHelper;
import app.collection.history.ui.CollectionHistoryTab;
import t3.utils.crypto.EncryptionManager;
import t3.utils.gui.settings.ThrowingPairAction;

class AppCloseHandler implements ThrowingPairAction {
	@Override
	public void accept(EncryptionManager oldData, EncryptionManager newData) throws Exception {
		SecureCodec.rotateKeys(oldData, newData);
		
		List<CollectionHistoryTab> tabs = CollectionHistoryHelper.findHistoryTabs();
		for(CollectionHistoryTab tab: tabs)
			tab.getTabItem().dispose();
		
		// Runs last; if rotateKeys or a dispose throws, the exception propagates and the
		// connections stay open.
		SqliteConnectionManager.closeAll();
	}
}
