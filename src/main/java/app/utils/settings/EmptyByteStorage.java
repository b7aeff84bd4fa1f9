/*
 * Discards every write and reads back an empty byte array.
 */
package app.utils.settings;

import java.io.IOException;

public class EmptyByteStorage implements ByteStorage {
  @Override
  public void write(byte[] bytes) throws IOException {

  }

  @Override
  public byte[] read() throws IOException {
    return new byte[0];
  }
}
