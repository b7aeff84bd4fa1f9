/*
 * Describes an oplog file found in a dump: a DumpUnit with an empty collection name and no
 * metadata, whose compression comes from the file content rather than its name. Methods that need
 * a database folder or collection file names throw UnsupportedOperationException, as do the name
 * setters. Both dump-kind checks report false.
 */
package app.utils.export;

import java.nio.file.Path;

import org.pmw.tinylog.Logger;

import app.utils.FileUtils2;

public class OplogEntry extends DumpUnit {

    public OplogEntry(Path dumpRoot, String dbName, Path path) {
        // Compression is taken from the same isGzipFile test the base constructor uses for its
        // check, so that check compares the result with itself.
        super(dumpRoot, dbName, "", FileUtils2.isGzipFile(path), false, path);
        Logger.debug("Found oplog entry at: " + getPath());
    }

    @Override
    public Path getDatabasePath() {
        throw new UnsupportedOperationException("oplog has no database path");
    }

    @Override
    public boolean isDatabaseDump() {
        // Overrides the base rule, which would treat the empty collection name as a database dump.
        return false;
    }

    @Override
    public boolean isCollectionDump() {
        return false;
    }

    @Override
    public boolean isOplog() {
        return true;
    }

    @Override
    public String toString() {
        return "Oplog: " + getPath();
    }

    @Override
    public String getMetadataFileName() {
        throw new UnsupportedOperationException("oplog entry");
    }

    @Override
    public String getBsonFileName() {
        throw new UnsupportedOperationException("oplog entry");
    }

    @Override
    public void setDatabaseName(String databaseName) {
        throw new UnsupportedOperationException("oplog entry");
    }

    @Override
    public void setCollectionName(String collectionName) {
        throw new UnsupportedOperationException("oplog entry");
    }
}
