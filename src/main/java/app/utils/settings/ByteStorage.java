/*
 * Whole-blob byte source and sink that settings stores load from and save into.
 */
package app.utils.settings;

import java.io.IOException;

public interface ByteStorage {

  byte[] read() throws IOException;

  void write(byte[] data) throws IOException;
}
