/*
 * Opens a file's text through TextUtils2 each time a reader is asked for, and reports the file's
 * size in bytes.
 */
package app.utils.export;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import app.utils.Platform2;
import app.utils.TextUtils2;

/**
 * An absolute or relative filesystem path lazily opened
 */
public class FileSource implements ContentSource {

    private final String filePath;

    public FileSource(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public Reader openReader() throws IOException {
        // On Windows the file is opened with NIO Files.newInputStream, elsewhere with
        // FileInputStream. Both streams go to TextUtils2.openReader with the same false flag.
        if(Platform2.isWindows()) {
            return TextUtils2.openReader(Files.newInputStream(
                    Path.of(this.filePath), StandardOpenOption.READ), false);
        } else {
            return TextUtils2.openReader(new FileInputStream(this.filePath), false);
        }
    }

    @Override
    public long getLength() {
        // File.length returns 0 for a missing file instead of throwing, unlike openReader.
        return new File(this.filePath).length();
    }
}
