package app.system;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.util.Date;

/**
 * File operations behind an interface. AppContext holds the current implementation,
 * DefaultFileAccess by default, and lets it be replaced.
 */
public interface FileAccess {

    Path createDirectories(Path path) throws IOException;

    boolean exists(File file);

    String readText(File file, Charset charset) throws IOException;

    void writeAtomically(File file, byte[] bytes) throws IOException;

    Date lastModified(File file);
}
