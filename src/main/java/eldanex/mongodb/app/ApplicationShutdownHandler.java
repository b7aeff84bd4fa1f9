/*
 * Serves as the key-store converter that AppLauncher registers: it rotates SecureCodec's keys from
 * the old encryption manager to the new one, disposes every open collection-history tab, and then
 * closes all SQLite connections.
 */
package eldanex.mongodb.app;

import t3.store.client.SecureCodec;
import app.db.sqlite.SqliteConnectionManager;
import app.collection.history.ui.CollectionHistoryHelper;
import app.collection.history.ui.CollectionHistoryTab;
import t3.utils.crypto.EncryptionManager;
import t3.utils.gui.settings.ThrowingBiConsumer;

class ApplicationShutdownHandler implements ThrowingBiConsumer {

  @Override
  public void accept(EncryptionManager oldEncManager, EncryptionManager newEncManager) throws Exception {
    SecureCodec.rotateKeys(oldEncManager, newEncManager);
    for (CollectionHistoryTab tab : CollectionHistoryHelper.findHistoryTabs()) {
      tab.getTabItem().dispose();
    }
    SqliteConnectionManager.closeAll();
  }
}
