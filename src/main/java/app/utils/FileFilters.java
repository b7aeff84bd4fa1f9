package app.utils;

/**
 * The file type filters of {@link FileFilter} under the plural name some dialogs use.
 */
public final class FileFilters {

    public static final FileFilter ALL_FILES = FileFilter.ALL_FILES;
    public static final FileFilter TEXT_FILES = FileFilter.TEXT_FILES;
    public static final FileFilter JSON_FILES = FileFilter.JSON_FILES;
    public static final FileFilter JAVASCRIPT_FILES = FileFilter.JAVASCRIPT_FILES;
    public static final FileFilter SQL_FILES = FileFilter.SQL_FILES;
    public static final FileFilter CSV_FILES = FileFilter.CSV_FILES;
    public static final FileFilter ARCHIVE_FILES = FileFilter.ARCHIVE_FILES;
    public static final FileFilter GZIPPED_ARCHIVE_FILES = FileFilter.GZIPPED_ARCHIVE_FILES;
    public static final FileFilter CERTIFICATE_FILES = FileFilter.CERTIFICATE_FILES;
    public static final FileFilter PEM_CERTIFICATE_FILES = FileFilter.PEM_CERTIFICATE_FILES;
    public static final FileFilter PRIVATE_KEY_FILES = FileFilter.PRIVATE_KEY_FILES;
    public static final FileFilter CONNECTION_URI_FILES = FileFilter.CONNECTION_URI_FILES;
    public static final FileFilter KEYMAP_FILES = FileFilter.KEYMAP_FILES;
    public static final FileFilter MIGRATION_MAPPINGS = FileFilter.MIGRATION_MAPPINGS;
    public static final FileFilter MIGRATION_MAPPINGS_FILE_3TMSM = FileFilter.MIGRATION_MAPPINGS_FILE_3TMSM;
    public static final FileFilter JAR_EXTENSIONS = FileFilter.JAR_EXTENSIONS;
    public static final FileFilter SCHEMA_EXPLORER_RESULTS = FileFilter.SCHEMA_EXPLORER_RESULTS;
    public static final FileFilter JAR_NAMES = FileFilter.JAR_NAMES;

    private FileFilters() {
    }
}
