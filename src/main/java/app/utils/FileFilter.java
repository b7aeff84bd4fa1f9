package app.utils;

import java.util.Arrays;
import java.util.Objects;

/**
 * A named file-dialog filter: a display name and one or more wildcard patterns such as "*.json".
 * File dialogs take the display name and the patterns joined with ';'.
 */
public final class FileFilter {

    public static final FileFilter ALL_FILES = new FileFilter("All Files", "*.*");
    public static final FileFilter TEXT_FILES = new FileFilter("Text Files", "*.txt");
    public static final FileFilter JSON_FILES = new FileFilter("JSON Files", "*.json");
    public static final FileFilter JAVASCRIPT_FILES = new FileFilter("JavaScript Files", "*.js");
    public static final FileFilter SQL_FILES = new FileFilter("SQL Files", "*.sql");
    /**
     * The CSV filter also lists *.txt, so text files appear under both this filter and the Text
     * filter.
     */
    public static final FileFilter CSV_FILES = new FileFilter("CSV Files", "*.csv", "*.tsv", "*.txt");
    public static final FileFilter ARCHIVE_FILES = new FileFilter("Archive Files", "*.archive", "*.agz");
    /**
     * *.agz is listed in both archive filters.
     */
    public static final FileFilter GZIPPED_ARCHIVE_FILES = new FileFilter("Gzipped Archive Files", "*.gz", "*.agz");
    public static final FileFilter CERTIFICATE_FILES = new FileFilter("Certificate Files", "*.pem", "*.crt", "*.cer", "*.der", "*.p12", "*.pfx");
    public static final FileFilter PEM_CERTIFICATE_FILES = new FileFilter("PEM Certificate Files", "*.pem");
    /**
     * id_* matches key files by name prefix, not by extension.
     */
    public static final FileFilter PRIVATE_KEY_FILES = new FileFilter("Private Key Files", "*.pem", "*.key", "*.ppk", "id_*");
    public static final FileFilter CONNECTION_URI_FILES = new FileFilter("Connection URI Files", "*.uri", "*.txt");
    public static final FileFilter KEYMAP_FILES = new FileFilter("Keymap Files", "*.xml");
    public static final FileFilter MIGRATION_MAPPINGS = new FileFilter("Migration Mappings", "*.json");
    public static final FileFilter MIGRATION_MAPPINGS_FILE_3TMSM = new FileFilter("SQL Migration Mappings", "*.3tmsm");
    public static final FileFilter JAR_EXTENSIONS = new FileFilter("JAR Files", "*.jar");
    public static final FileFilter SCHEMA_EXPLORER_RESULTS = new FileFilter("Schema Explorer Results", "*.3tse");
    public static final FileFilter JAR_NAMES = new FileFilter("Java Archives", "*.jar", "*.zip");

    private final String displayName;
    private final String[] extensions;

    public FileFilter(String displayName, String... extensions) {
        this.displayName = displayName;
        // Copied, so later changes to the caller's array do not change this filter. A null array
        // throws here.
        this.extensions = extensions.clone();
    }

    public String getDisplayName() {
        return displayName;
    }

    public String[] getExtensions() {
        // A copy on each call, so the shared constants cannot be altered through it.
        return extensions.clone();
    }

    /**
     * The patterns in the form SWT's FileDialog expects for one filter: "*.csv;*.tsv".
     */
    public String getExtensionsString() {
        // For example, CSV_FILES gives "*.csv;*.tsv;*.txt".
        return String.join(";", extensions);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FileFilter)) return false;
        FileFilter that = (FileFilter) o;
        // Pattern order matters: the same patterns in another order are not equal.
        return Objects.equals(displayName, that.displayName) && Arrays.equals(extensions, that.extensions);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal filters hash alike.
        return 31 * Objects.hashCode(displayName) + Arrays.hashCode(extensions);
    }

    @Override
    public String toString() {
        // For example, "JSON Files (*.json)".
        return displayName + " (" + getExtensionsString() + ")";
    }
}
