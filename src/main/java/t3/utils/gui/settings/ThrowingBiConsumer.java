/*
 * Callback that takes the old and new EncryptionManager and may throw any exception.
 */
package t3.utils.gui.settings;

import t3.utils.crypto.EncryptionManager;

public interface ThrowingBiConsumer {
    void accept(EncryptionManager oldPassword, EncryptionManager newPassword) throws Exception;
}
