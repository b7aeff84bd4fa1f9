/*
 * Export source for a fixed in-memory list of documents, tied to the connection, database and
 * collection they came from. Export, schema scans and labels all work from that list directly,
 * with no server query, and isServerBacked returns false. toMap saves only the location and a
 * DOCUMENTS type; fromMap rebuilds with an empty list and marks the result stale, so a restored
 * source shows and exports zero documents.
 */
package t3.utils.export.source2;

import com.google.common.base.Strings;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.StyledString;

import t3.eldanex.gui.reschema.ScanSettings;
import app.utils.AppFeature;
import app.utils.NameValidator;
import app.utils.connman.Connection3;
import t3.utils.cursor.ListExportSource;
import t3.utils.cursor.ScanResult;

/**
 * Export source for a static group of selected documents.
 */
public class SelectedDocumentsSource extends AbstractExportSource {
    /**
     * Stored by reference and not reassigned after construction; getDocuments returns this same
     * list.
     */
    private List documents; // the documents to export

    public SelectedDocumentsSource(List documents, UUID connectionId, String databaseName, String collectionName) {
        super(connectionId, databaseName, collectionName);
        this.documents = documents;
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        // The type entry lets AbstractExportSource.create pick fromMap below when the map is read
        // back.
        map.put("type", ExportNodeType.DOCUMENTS.name());
        return map;
    }

    public static SelectedDocumentsSource fromMap(Map map) {
        var connectionId = (String) map.get("connectionId");
        var databaseName = (String) map.get("databaseName");
        var collectionName = (String) map.get("collectionName");

        // Documents are not part of the map, so the restored source starts with an empty list.
        SelectedDocumentsSource source = new SelectedDocumentsSource(
            new ArrayList<>(),
            connectionId != null ? UUID.fromString(connectionId) : null,
            databaseName,
            collectionName
        );
        // Marks the restored source stale, which makes isStale() return true.
        source.stale = true;
        return source;
    }

    public List getDocuments() {
        return documents;
    }

    @Override
    public String getDisplayName() {
        // Singular only for exactly one: 1 gives 1 document, while 0 or 2 give 0 documents or 2
        // documents.
        return documents.size() + (documents.size() == 1 ? " document" : " documents");
    }

    @Override
    public String getTreeLabel() {
        String base = super.getTreeLabel();
        // With an empty base label, when both names are null, only the count is shown, e.g. 4
        // documents.
        return (Strings.isNullOrEmpty(base) ? "" : base + " > ") + getDisplayName();
    }

    @Override
    public StyledString getStyledLabel() {
        StyledString base = super.getStyledLabel();
        // StyledString.append changes base in place and returns it, so the count is added to that
        // same object.
        return (Strings.isNullOrEmpty(base.getString()) ? new StyledString("") : base.append(" > "))
                .append(getDisplayName());
    }

    @Override
    public String getTypeName() {
        return "Selected documents";
    }

    @Override
    public String getDescription() {
        return "Static group of documents";
    }

    @Override
    public Path resolveFilePath(String extension) {
        var connection = getConnection();
        var databaseName = getDatabaseName();
        var collectionName = getCollectionName();

        // getCollectionName substitutes selected_documents for null, so this fallback is reached
        // only through a missing connection or database name.
        if (connection == null || databaseName == null || collectionName == null) {
            return Paths.get("selected_documents");
        }

        var connName = sanitizeFileName(getConnection().getName(), extension);
        var collName = sanitizeFileName(collectionName, extension);
        // Path shape is connection/database/collection/selected_documents; the database name goes
        // only through replaceReservedChars.
        return Paths.get(NameValidator.replaceReservedChars(connName, extension),
            NameValidator.replaceReservedChars(getDatabaseName(), extension),
            NameValidator.replaceReservedChars(collName, extension),
            "selected_documents");
    }


    @Override
    public boolean isLeaf() {
        return true;
    }

    /** Return all documents */
    @Override
    public List enumerateSources(ExportRequest request) {
        // The request's filter, sampling, limit and incremental options are not applied; the whole
        // list goes out as one unnamed entry.
        return Collections.singletonList(new Pair("", new ListExportSource(documents)));
    }

    @Override
    public ScanResult create(Connection3 connectionRef, ScanSettings scanSettings) {
        // Ignores the connection and scan settings, so every scan mode covers the full list.
        return new ListExportSource(documents);
    }

    @Override
    public String getTableNameKey() {
        return "selected_documents";
    }

    @Override
    public boolean isServerBacked() {
        return false;
    }

    @Override
    public boolean isSchemaOnly() {
        return false;
    }

    @Override
    public String getTooltip() {
        // Same text as getDisplayName; since getTypeLabel is inherited, it shows this count too.
        return documents.size() + (documents.size() == 1 ? " document" : " documents");
    }

    @Override
    public String getCollectionName() {
        var base = super.getCollectionName();
        // Null or empty names become selected_documents, which also feeds the file path.
        return Strings.isNullOrEmpty(base) ? "selected_documents" : base;
    }

    @Override
    public ExportNodeType getSourceType() {
        return ExportNodeType.DOCUMENTS;
    }

    @Override
    public AppFeature getAppFeature() {
        return AppFeature.EXPORT_SELECTED_DOCUMENTS;
    }
}
