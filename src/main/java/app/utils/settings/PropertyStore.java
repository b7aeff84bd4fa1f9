/*
 * Turns the settings in a PreferenceStore into a byte stream and back, with static factories for
 * properties, XML and JSON formats. Any format can be wrapped in a ZIP layer. On write, the
 * wrapper opens one named entry and lets the inner format write into it. On read, it checks that
 * the first entry has that name before handing the stream to the inner format. createFileFormat
 * picks JSON inside a ZIP entry.
 */
package app.utils.settings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import lombok.SneakyThrows;
import app.utils.StreamConsumer;

public abstract class PropertyStore {

    /**
     * A read fails unless the first entry has the expected name, so renaming one of these makes
     * data written under the old name unreadable.
     */
    private static final String ZIP_BACKED_XML = "backedPropertyStore.xml";
    private static final String ZIP_BACKED_JSON = "backedPropertyStore.json";

    public static PropertyStore createPropertiesFormat() {
        return new PropertiesFormat();
    }

    public static PropertyStore createXmlFormat() {
        return new XmlSettingsFormat();
    }

    public static PropertyStore createBackedXmlStore() {
        return forZipEntry(ZIP_BACKED_XML, createXmlFormat());
    }

    public static PropertyStore createJsonFormat() {
        return new JsonPropertiesFormat();
    }

    public static PropertyStore createBackedJsonStore() {
        return forZipEntry(ZIP_BACKED_JSON, createJsonFormat());
    }

    /** The format of file-backed stores: JSON inside a single ZIP entry. */
    public static PropertyStore createFileFormat() {
        return createBackedJsonStore();
    }

    public static PropertyStore forZipEntry(final String entryName, final PropertyStore parentStore) {
        return new ZipEntryPropertyStore(entryName, parentStore);
    }

    @SneakyThrows
    private static void readZipEntry(final InputStream inputStream, final String expectedEntryName, StreamConsumer inputStreamConsumer) throws IOException {
        final ZipInputStream zipInputStream = new ZipInputStream(inputStream);
        final ZipEntry entry = zipInputStream.getNextEntry();
        final String entryName = entry.getName();
        // For example, a createBackedJsonStore read of a ZIP whose first entry is
        // backedPropertyStore.xml throws here, naming both entries, before the JSON reader runs.
        if (!Objects.equals(entryName, expectedEntryName)) {
            throw new IOException("Expected ZIP entry with name '" + expectedEntryName + "' but found '" + entryName + "'.");
        }
        // Reading from zipInputStream yields only the current entry's uncompressed bytes.
        inputStreamConsumer.accept(zipInputStream);
    }

    @SneakyThrows
    private static void writeZipEntry(final OutputStream outputStream, final String entryName, StreamConsumer outputStreamConsumer) throws IOException {
        final ZipOutputStream zipOutputStream = new ZipOutputStream(outputStream);
        // Exactly one entry is written, under the name the matching reader expects.
        zipOutputStream.putNextEntry(new ZipEntry(entryName));
        outputStreamConsumer.accept(zipOutputStream);
        zipOutputStream.closeEntry();


        // Both streams are flushed but neither is closed, so the caller keeps ownership of
        // outputStream.
        zipOutputStream.flush();
        outputStream.flush();
    }

    public abstract void write(PreferenceStore data, OutputStream outputStream) throws IOException;

    public abstract void read(PreferenceStore dst, InputStream inputStream) throws IOException;

    /**
     * Writes the parent format's output into one ZIP entry of the given name and reads it back
     * from there.
     */
    private static final class ZipEntryPropertyStore extends PropertyStore {
        private final String entryName;
        private final PropertyStore parentStore;

        ZipEntryPropertyStore(final String entryName, final PropertyStore parentStore) {
            this.entryName = entryName;
            this.parentStore = parentStore;
        }

        @Override
        public void write(final PreferenceStore data, final OutputStream outputStream) throws IOException {
            // The cast gives the inner format the ZIP stream as an OutputStream, so its output
            // goes straight into the named entry.
            writeZipEntry(outputStream, entryName, stream -> parentStore.write(data, (OutputStream) stream));
        }

        @Override
        public void read(final PreferenceStore dst, final InputStream inputStream) throws IOException {
            readZipEntry(inputStream, entryName, stream -> parentStore.read(dst, (InputStream) stream));
        }
    }
}
