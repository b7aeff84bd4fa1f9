/*
 * Writes one file into a new zip archive under the given entry name and returns the archive path.
 * Files.newOutputStream creates or truncates the output file, try-with-resources closes both
 * streams, and closing the zip stream writes the archive's central directory.
 */
package app.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

public class ZipFileCreator {
    public static Path zipSingleFile(Path zipFilePath, File file, String filename) throws IOException {
        try (ZipOutputStream zos = new ZipOutputStream(
                new BufferedOutputStream(Files.newOutputStream(zipFilePath)));
             FileInputStream in = new FileInputStream(file)) {
            zos.putNextEntry(new ZipEntry(filename));
            IOUtils.copy(in, zos);
            zos.closeEntry();
            zos.flush();
        }
        return zipFilePath;
    }
}
