/*
 * Key converter for the default key store. It passes the old and new EncryptionManager to
 * SecureCodec.rotateKeys, disposes the tab of each collection history tab, then closes all SQLite
 * connections.
 */
package eldanex.mongodb.app;

import java.util.List;

import app.db.sqlite.SqliteConnectionManager;
import t3.store.client.SecureCodec;
import app.collection.history.ui.CollectionHistoryHelper;
import app.collection.history.ui.CollectionHistoryTab;
import t3.utils.crypto.EncryptionManager;
import t3.utils.gui.settings.DefaultKeyStoreConverter;

class WindowCloseHandler implements DefaultKeyStoreConverter {
	@Override
	public void accept(EncryptionManager oldData, EncryptionManager newData) throws Exception {
		// If this throws, nothing below runs: the tabs stay open and no connection is closed.
		SecureCodec.rotateKeys(oldData, newData);
		
		List<CollectionHistoryTab> tabs = CollectionHistoryHelper.findHistoryTabs();
		for(CollectionHistoryTab tab: tabs)
			tab.getTabItem().dispose();

		SqliteConnectionManager.closeAll();
	}
}
