/*
 * Describes one file of a dump directory and where it belongs. parse derives the database from the
 * parent folder name and the collection from the file name once the .gz and .metadata.json or
 * .bson suffixes are removed, and it records compression, metadata and a stripped system.buckets
 * prefix. The database and collection are stored as ImportSpec's name and alternate name, and the
 * getters here read them back. The constructor can compare the declared compression with the
 * file's real content and log a mismatch.
 */
package app.utils.export;

import com.google.common.base.Strings;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.pmw.tinylog.Logger;

import app.utils.FileUtils2;

public class DumpUnit extends ImportSpec {

    /**
     * Static switch read by every constructor. When true, each new unit tests its file with
     * FileUtils2.isGzipFile and warns if the result differs from the declared flag.
     */
    public static boolean checkCompression = true;

    protected static final List<String> GZIP_EXTENSIONS = Arrays.asList(".gz");
    protected static final List<String> METADATA_EXTENSIONS = Arrays.asList(".metadata.json");
    protected static final List<String> BSON_EXTENSIONS = Arrays.asList(".bson");

    /**
     * Folder that holds the per-database folders. parse sets it to the grandparent of the file.
     */
    protected Path dumpRoot;
    public final boolean compressed;
    public final boolean hasMetadata;
    protected boolean systemBuckets;

    protected DumpUnit(Path dumpRoot, String dbName, String collName,
                       boolean compressed, boolean hasMetadata,
                       Path path) {
        // The database becomes ImportSpec's name and the collection its alternate name.
        // getDatabaseName and getCollectionName depend on this order.
        super(dbName, collName, path);
        this.dumpRoot = dumpRoot;
        this.compressed = compressed;
        this.hasMetadata = hasMetadata;
        if(checkCompression) {
            // compare the declared compression with what FileUtils2 reports for the file
            boolean looksCompressed = FileUtils2.isGzipFile(path);
            if(looksCompressed != compressed) {
                // Only logs the mismatch and never stops construction.
                Logger.warn("Compression of {0} is incompatible with its name extension (declared zip={1}", getPath(), compressed);
            }
        }
    }

    /**
     * Example: /dumps/shop/orders.metadata.json.gz gives compressed true, dbName shop,
     * uncompressedName orders.metadata.json, hasMetadata true, collName orders and dumpRoot
     * /dumps. An unrelated file throws IllegalArgumentException.
     */
    static DumpUnit parse(
            final Path absPath) throws IllegalArgumentException {

        Optional<String> rawZipStream = GZIP_EXTENSIONS.stream()
                .filter(ext -> absPath.toString().endsWith(ext)).findAny();
        boolean compressed = rawZipStream.isPresent();
        String zipStream = rawZipStream.orElse("");

        // A path with fewer than two name elements makes getName(pathLength - 2) throw
        // IllegalArgumentException.
        int pathLength = absPath.getNameCount();
        String fileName = absPath.getName(pathLength - 1).toString();
        String dbName = absPath.getName(pathLength - 2).toString();
        String uncompressedName = fileName.substring(0, fileName.length() - zipStream.length());

        Optional<String> rawMetaStream = METADATA_EXTENSIONS.stream()
                .filter(uncompressedName::endsWith).findAny();
        boolean hasMeta = rawMetaStream.isPresent();
        String metaStream = rawMetaStream.orElse("");

        // For data files the same variable takes the .bson suffix. The length subtraction below
        // then works for both kinds, while hasMeta stays false.
        if(metaStream.isEmpty()) {
            Optional<String> rawBsonStream = BSON_EXTENSIONS.stream()
                    .filter(uncompressedName::endsWith).findAny();
            metaStream = rawBsonStream.orElse("");
        }

        // Neither suffix matched, as with orders.json, so the file is rejected.
        if(metaStream.isEmpty()) {
            throw new IllegalArgumentException(absPath + " is unrelated to mongodump/mongorestore");
        }

        // Taking a prefix of fileName of the uncompressed length minus the suffix removes .gz and
        // the type suffix together: 20 - 14 = 6 gives orders.
        String collName = fileName.substring(0, uncompressedName.length() - metaStream.length());

        // strip the "system.buckets." prefix and remember that it was there
        Boolean systemBuckets = false;
        // Example: system.buckets.weather becomes weather, with systemBuckets set to true.
        if(collName.startsWith("system.buckets.")){
            collName = collName.replaceFirst("system.buckets.", "");
            systemBuckets = true;
        }
        DumpUnit goober = new DumpUnit(absPath.getParent().getParent(), dbName, collName, compressed, hasMeta, absPath);
        goober.setSystemBuckets(systemBuckets);
        return goober;
    }

    public boolean isSystemBuckets(){
        return systemBuckets;
    }

    public void setSystemBuckets(boolean systemBuckets){
        this.systemBuckets = systemBuckets;
    }

    public String getDatabaseName() {
        return getName();
    }

    public void setDatabaseName(String databaseName) {
        setName(databaseName);
    }

    public String getCollectionName() {
        return getAlternateName();
    }

    public void setCollectionName(String collectionName) {
        setAlternateName(collectionName);
    }

    /**
     * Identifies the namespace (database and collection) of the unit, so a data file and its
     * metadata file have the same id.
     */
    public int getId() {
        // Uses only the two names, so the .bson and .metadata.json files of one collection share
        // an id. hashCode also mixes in the compression and metadata flags.
        return Objects.hash(getDatabaseName(), getCollectionName());
    }

    /**
     * A null or empty collection name marks a database-level unit. OplogEntry passes an empty name
     * but overrides this check.
     */
    public boolean isDatabaseDump() {
        return Strings.isNullOrEmpty(getCollectionName());
    }

    public boolean isCollectionDump() {
        return !Strings.isNullOrEmpty(getCollectionName());
    }

    public boolean isOplog() {
        return false;
    }

    /**
     * Rebuilds the file name from the collection: orders with compressed true gives
     * orders.metadata.json.gz.
     */
    public String getMetadataFileName() {
        return getCollectionName() + METADATA_EXTENSIONS.get(0) + (compressed ? GZIP_EXTENSIONS.get(0) : "");
    }

    public String getBsonFileName() {
        return getCollectionName() + BSON_EXTENSIONS.get(0) + (compressed ? GZIP_EXTENSIONS.get(0) : "");
    }

    public Path getDatabasePath() {
        // Joins dumpRoot and the database name, then normalizes the result and makes it absolute:
        // /dumps with shop gives /dumps/shop.
        return Paths.get(dumpRoot.toString(), getDatabaseName()).normalize().toAbsolutePath();
    }

    @Override
    public boolean isCompressed() {
        return compressed;
    }

    @Override
    public boolean equals(final Object other) {
        boolean weSame = false;
        // The exact class comparison keeps a DumpUnit from equalling an OplogEntry with the same
        // fields.
        if(!other.getClass().equals(this.getClass())) {
            return weSame;
        }
        DumpUnit oCast = (DumpUnit) other;
        // The path, dumpRoot and systemBuckets take no part in equality.
        return Objects.equals(this.compressed, oCast.compressed) &&
            Objects.equals(this.hasMetadata, oCast.hasMetadata) &&
            Objects.equals(this.getDatabaseName(), oCast.getDatabaseName()) &&
            Objects.equals(this.getCollectionName(), oCast.getCollectionName());
    }

    @Override
    public int hashCode() {
        // Including getClass() keeps the hash consistent with the exact-class check in equals.
        return Objects.hash(compressed, hasMetadata, getDatabaseName(), getCollectionName(), getClass());
    }
}
