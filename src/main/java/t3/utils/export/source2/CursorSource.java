/*
 * Export source wrapping the in-memory documents and the open cursor from a query run, along with
 * the query text. Export enumerates one CachedCursorSource over the documents and cursor, previews
 * use at most the first five documents, and schema scans take a prefix of the list. toMap saves
 * only the connection, database, collection and query, so a source rebuilt by fromMap has no
 * documents or cursor and is flagged stale.
 */
package t3.utils.export.source2;

import com.google.common.base.Strings;
import com.mongodb.client.MongoCursor;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.StyledString;

import t3.eldanex.gui.reschema.ScanMode;
import t3.eldanex.gui.reschema.ScanSettings;
import app.utils.AppFeature;
import app.utils.NameValidator;
import app.utils.connman.Connection3;
import t3.utils.cursor.CachedCursorSource;
import t3.utils.cursor.ListExportSource;
import t3.utils.cursor.ScanResult;

/**
 * Export source for the results of a query cursor.
 */
public class CursorSource  extends AbstractExportSource {
    private final String queryString; // the query that produced the cursor
    /**
     * Stored by reference from the constructor; previews and scans take sublists of this list
     * rather than copies.
     */
    private final List documents; // documents of the cursor
    private final MongoCursor cursor;

    public CursorSource(String queryString, List documents, MongoCursor cursor, UUID connectionId, String databaseName, String collectionName) {
        super(connectionId, databaseName, collectionName);
        this.queryString = queryString;
        this.documents = documents;
        this.cursor = cursor;
    }

    @Override
    public Map toMap() {
        var map = super.toMap();
        // The type entry lets AbstractExportSource.create route the map back to fromMap below.
        map.put("type", ExportNodeType.CURSOR.name());
        return map;
    }

    public static CursorSource fromMap(Map map) {
        var connectionId = (String) map.get("connectionId");
        var databaseName = (String) map.get("databaseName");
        var collectionName = (String) map.get("collectionName");
        var queryString = (String) map.get("queryString");

        // Rebuilt with an empty list and no cursor, so the display name, previews and scans of a
        // restored source see zero documents.
        CursorSource source = new CursorSource(
            queryString,
            new ArrayList<>(),
            null,
            connectionId != null ? UUID.fromString(connectionId) : null,
            databaseName,
            collectionName
            );
        source.setStale(true);
        return source;
    }

    @Override
    public boolean isLeaf() {
        return true;
    }

    @Override
    public boolean isPreviewable() {
        // Previewing depends only on having query text, not on the document list.
        return !Strings.isNullOrEmpty(queryString);
    }

    @Override
    public String getDisplayName() {
        String query = Strings.nullToEmpty(buildScript());
        // Newlines and runs of tabs are removed to keep the label on one line: a query split as
        // db.c.find( then a newline, a tab and {a:1}) becomes db.c.find({a:1}); with no query the
        // label falls back to a count such as 3 document(s).
        query = query.replace("\n", "");
        query = query.replaceAll("(\t)+", "");
        return Strings.isNullOrEmpty(query) ? documents.size() + " document(s)" : query;
    }

    @Override
    public String getTreeLabel() {
        String base = super.getTreeLabel();
        // Falls back to just Cursor when the base label is empty because both names were null.
        return (Strings.isNullOrEmpty(base) ? "" : base + " > ") + "Cursor";
    }

    @Override
    public StyledString getStyledLabel() {
        StyledString base = super.getStyledLabel();
        // StyledString.append changes base in place and returns it, so Cursor is added to that
        // same object.
        return (Strings.isNullOrEmpty(base.getString()) ? new StyledString("") : base.append(" > "))
                .append("Cursor");
    }

    @Override
    public String getCollectionName() {
        var base = super.getCollectionName();
        // Null or empty names become cursor, so resolveFilePath below never sees a null collection
        // name.
        return Strings.isNullOrEmpty(base) ? "cursor" : base;
    }

    @Override
    public String getTypeName() {
        return "Cursor";
    }

    @Override
    public String getDescription() {
        return "Cursor with the results of the specified query";
    }

    @Override
    public Path resolveFilePath(String extension) {
        var connection = getConnection();
        var databaseName = getDatabaseName();
        var collectionName = getCollectionName();

        // Because getCollectionName never returns null here, this fallback is taken only for a
        // missing connection or database name.
        if (connection == null || databaseName == null || collectionName == null) {
            return Paths.get("cursor");
        }

        var connName = sanitizeFileName(connection.getName(), extension);
        var collName = sanitizeFileName(collectionName, extension);
        // Path shape is connection/database/collection/cursor; the connection and collection parts
        // go through sanitizeFileName and replaceReservedChars, the database name only through
        // replaceReservedChars.
        return Paths.get(NameValidator.replaceReservedChars(connName, extension),
            NameValidator.replaceReservedChars(databaseName, extension),
            NameValidator.replaceReservedChars(collName, extension),
            "cursor");
    }

    @Override
    public List enumerateSources(ExportRequest request) throws Exception {
        // One entry with an empty name, carrying both the buffered documents and the live cursor.
        return Collections.singletonList(new Pair("", new CachedCursorSource(documents, cursor)));
    }

    @Override
    public List collectSources(ExportRequest request) throws Exception {
        // Preview uses at most five documents: a list of 12 yields the first 5, a list of 3 yields
        // all 3.
        return Collections.singletonList(new ListExportSource(documents.subList(0, Math.min(5, documents.size()))));
    }

    @Override
    public String buildScript() {
        return queryString;
    }

    @Override
    public ScanResult create(Connection3 connectionRef, ScanSettings scanSettings) {
        // Only QUICK mode trims the list: with 200 documents and 50 to scan it yields 50, while
        // every other mode scans all 200; the connection argument is not used.
        int s = documents.size();
        if(scanSettings.getScanMode() == ScanMode.QUICK) {
            s = Math.min(scanSettings.getNumDocsToScan(), s);
        }
        return new ListExportSource(documents.subList(0,s));
    }

    @Override
    public String getTableNameKey() {
        return "cursor";
    }

    public void setStale(boolean stale) {
        // Writes the protected flag inherited from AbstractExportSource; fromMap calls this with
        // true.
        this.stale = stale;
    }

    @Override
    public boolean isServerBacked() {
        return true;
    }

    @Override
    public boolean isSchemaOnly() {
        return false;
    }

    @Override
    public String getTooltip() {
        // Restored sources, whose stale flag makes isStale() true, are shown as "Cursor
        // (Stale)".
        return "Cursor" + (isStale() ? " (Stale)" : "");
    }

    @Override
    protected String getTypeLabel() {
        // Fixed label without the stale suffix that getTooltip can add.
        return "Cursor";
    }

    @Override
    public ExportNodeType getSourceType() {
        return ExportNodeType.CURSOR;
    }

    @Override
    public AppFeature getAppFeature() {
        return AppFeature.EXPORT_CURRENT_CURSOR;
    }
}
