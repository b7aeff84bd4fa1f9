package t3.utils.gui.settings;

import t3.utils.crypto.EncryptionManager;

/**
 * Represents an operation that takes two arguments and can throw an
 * exception.
 */
public interface ThrowingPairAction {

  /**
   * Implementations may throw any checked exception; callers must handle Exception.
   */
  void accept(EncryptionManager arg0, EncryptionManager arg1) throws Exception;

}
