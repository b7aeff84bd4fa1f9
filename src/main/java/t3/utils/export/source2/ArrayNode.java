/*
 * Exposes one in-memory array field as an export source: a leaf that yields exactly one document
 * built from the array. Labels and tooltip are built from the element count, prefixed by ancestor
 * labels from the superclass when there are any. The output path is derived from the connection,
 * database and collection names. toMap adds only a type tag to the superclass map, and fromMap
 * rebuilds the node with an empty array and marks it stale.
 */
package t3.utils.export.source2;

import com.google.common.base.Strings;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.StyledString;

import t3.eldanex.gui.reschema.ScanSettings;
import app.utils.AppFeature;
import app.utils.NameValidator;
import app.utils.TextUtils2;
import app.utils.connman.Connection3;
import app.utils.connman.Connection4;
import app.utils.document.ArrayField;
import app.utils.document.DocumentKind;
import t3.utils.cursor.ListExportSource;
import t3.utils.cursor.ScanResult;

public class ArrayNode extends AbstractExportSource {
    private ArrayField document;

    public ArrayNode(ArrayField document, UUID connection, String database, String collection) {
        super(connection, database, collection);
        this.document = document;
    }

    public ArrayField getDocument() {
        return document;
    }

    @Override
    public String getDisplayName() {
        return "[" + TextUtils2.formatCount(document.getElements().size(), "element") + "]";
    }

    @Override
    public String getTreeLabel() {
        String label = "Array - " + document.getElements().size() + " elements";
        String ancestorLabels = super.getTreeLabel();
        // Ancestor labels come first, joined by " > ", e.g. ancestors "a > b" and 3 elements give
        // "a > b > Array - 3 elements"; with no ancestors only the array label remains.
        return (Strings.isNullOrEmpty(ancestorLabels) ? "" : ancestorLabels + " > ") + label;
    }

    @Override
    public StyledString getStyledLabel() {
        String label = "Array - " + document.getElements().size() + " elements";
        StyledString ancestorLabels = super.getStyledLabel();
        // When the superclass label is empty a fresh StyledString is used; otherwise " > " and the
        // label are appended onto the StyledString returned by super.
        return (Strings.isNullOrEmpty(ancestorLabels.getString()) ? new StyledString("") : ancestorLabels.append(" > "))
                .append(label);
    }

    @Override
    public String getTypeName() {
        return "Array";
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public Path resolveFilePath(String fallback) {
        Connection4 connection = getConnection();
        String databaseName = getDatabaseName();
        String collectionName = getCollectionName();

        // Without a connection, database name or collection name the path is just the relative
        // "array".
        if (connection == null || databaseName == null || collectionName == null) {
            return Paths.get("array");
        } else {
            // Collection and connection names go through sanitizeFileName first, then every
            // segment passes replaceReservedChars with the same fallback; for connection "local",
            // database "shop" and collection "orders" with no reserved characters this gives
            // local/shop/orders/array.
            String collectionFileName = sanitizeFileName(collectionName, fallback);
            String dbFileName = sanitizeFileName(getConnection().getName(), fallback);
            return Paths.get(
                    NameValidator.replaceReservedChars(dbFileName, fallback),
                    NameValidator.replaceReservedChars(getDatabaseName(), fallback),
                    NameValidator.replaceReservedChars(collectionFileName, fallback),
                    "array");
        }
    }

    @Override
    public boolean isLeaf() {
        return true;
    }

    @Override
    public List enumerateSources(ExportRequest request) {
        // A single pair with an empty name, wrapping the same one-document list that create
        // returns.
        return Collections.singletonList(new Pair<>("", new ListExportSource(Collections.singletonList(new DocumentKind(document)), getTypeName())));
    }

    @Override
    public ScanResult create(Connection3 connection, ScanSettings scanSettings) {
        // Ignores the connection and scan settings, since the data already lives in the array
        // field.
        return new ListExportSource(Collections.singletonList(new DocumentKind(document)), getTypeName());
    }

    @Override
    public String getTableNameKey() {
        return "array";
    }

    @Override
    public boolean isFilterable() {
        return false;
    }

    @Override
    public boolean isSchemaOnly() {
        return false;
    }

    @Override
    public String getTooltip() {
        return "Array - " + document.getElements().size() + " elements";
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("type", ExportNodeType.ARRAY.name());
        return map;
    }

    public static ArrayNode fromMap(Map map) {
        String documentId = (String) map.get("connectionId");
        String databaseName = (String) map.get("databaseName");
        String collectionName = (String) map.get("collectionName");
        // The map key "connectionId" is read into documentId, and a missing id gives a null
        // connection UUID; elements are not read from the map, so the node starts with an empty
        // ArrayField.
        ArrayNode arrayNode = new ArrayNode(new ArrayField(""), (documentId != null) ? UUID.fromString(documentId) : null, databaseName, collectionName);
        arrayNode.stale = true;
        return arrayNode;
    }

    @Override
    public ExportNodeType getSourceType() {
        return ExportNodeType.ARRAY;
    }

    @Override
    public AppFeature getAppFeature() {
        return AppFeature.EXPORT_SELECTED_DOCUMENTS;
    }
}
