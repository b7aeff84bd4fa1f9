/*
 * Store that passes the serialized bytes of each state through CryptoUtils before writing and
 * reverses that step when reading.
 */
package app.utils.state;

import java.nio.file.Path;
import java.security.GeneralSecurityException;

import org.pmw.tinylog.Logger;

import t3.common.lic2.CryptoUtils;

class EncryptedStateStore extends LockedFileStateStore {
  public EncryptedStateStore(Path path, StateManager manager) {
    super(path, manager);
  }

  @Override
  protected byte[] serialize(AppState state) {
    byte[] data = super.serialize(state);

    try {
      return CryptoUtils.obfuscate(data);
    } catch (GeneralSecurityException e) {
      Logger.error(e);
      return null;
    }
  }

  /**
   * Any failure, whether from CryptoUtils or from parsing, is logged and returns null instead of
   * throwing.
   */
  @Override
  protected AppState deserialize(byte[] data) {
    AppState state = null;
    try {
      state = super.deserialize(decrypt(data));
    } catch (Exception e) {
      Logger.error(e);
    }
    return state;
  }

  /**
   * Null input passes straight through; a GeneralSecurityException is logged and also yields null.
   */
  private static byte[] decrypt(byte[] data) {
    if (data == null) {
      return null;
    }

    try {
      return CryptoUtils.deobfuscate(data);
    } catch (GeneralSecurityException e) {
      Logger.error(e);
      return null;
    }
  }

}
