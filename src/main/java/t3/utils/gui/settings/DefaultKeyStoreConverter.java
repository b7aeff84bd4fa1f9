package t3.utils.gui.settings;

import t3.utils.crypto.EncryptionManager;

/**
 * A variation of the BiConsumer representing operations that can throw an
 * exception.
 */
public interface DefaultKeyStoreConverter {

  /**
   * Implementations may throw any checked exception; callers must handle Exception.
   */
  void accept(EncryptionManager first, EncryptionManager second) throws Exception;
}
