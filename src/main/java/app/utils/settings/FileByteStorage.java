/*
 * Keeps a settings blob in one file, writing each new blob to a temporary file first and then
 * moving it over the target.
 */
package app.utils.settings;

import java.io.File;
import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.apache.commons.io.FileUtils;

public class FileByteStorage implements ByteStorage {

  private final File file;

  public FileByteStorage(File file) {
    this.file = file;
  }

  @Override
  public void write(byte[] bytes) throws IOException {
    writeAtomically(file, bytes);
  }

  private static void writeAtomically(File file, byte[] bytes) throws IOException {
    // Created in the default temp directory rather than beside the target, so an atomic move into
    // place may not be possible.
    Path tempFile = Files.createTempFile("t3", "buffer");
    Files.write(tempFile, bytes);

    try {
      Files.move(tempFile, file.toPath(), StandardCopyOption.ATOMIC_MOVE);
    } catch (AtomicMoveNotSupportedException e) {
      // fall back to a plain replace where an atomic move is not supported
      Files.move(tempFile, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
  }

  @Override
  public byte[] read() throws IOException {
    // A missing file throws an IOException, which load catches and logs.
    return FileUtils.readFileToByteArray(file);
  }
}
