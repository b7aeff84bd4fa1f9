/*
 * Models where an export goes: either a database and collection target reached through a
 * connection, or an ExportUnit container, with each constructor setting one of the two. Every
 * display and naming method branches on isCollection, so collection-only data such as connection
 * name, database name and collection name comes back null for containers. A per-destination
 * ExportStatus records whether it is active and an optional message, and toMap/fromMap round-trip
 * the destination through a map with a single key.
 */
package t3.utils.export.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.eclipse.jface.viewers.StyledString;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.connman.Connection4;
import app.utils.export.ExportUnit;
import app.utils.export.NamedExportItem;

public class ExportDestination implements NamedExportItem {
    private ExportTargetDatabase collection;
    private ExportUnit container;

    /**
     * Every destination starts active with an empty message; only setActive and setMessage change
     * it.
     */
    private final ExportStatus status = ExportStatus.createActive();

    public ExportDestination(ExportTargetDatabase collection) {
        this.collection = collection;
    }

    public ExportDestination(ExportUnit container) {
        this.container = container;
    }

    public boolean isCollection() {
        return collection != null;
    }

    public ExportTargetDatabase getCollection() {
        return collection;
    }

    public ExportUnit getContainer() {
        return container;
    }

    public String getType() {
        return isCollection() ? "COLLECTION" : container.getType();
    }

    /**
     * Writes only the field in use, under "collection" or "container", so fromMap can tell the
     * kinds apart by which key is present.
     */
    public Map toMap() {
        Map map = new HashMap();
        if (isCollection()) {
            map.put("collection", collection.toMap());
        } else {
            map.put("container", container.toMap());
        }
        return map;
    }

    public static ExportDestination fromMap(Map map13) {
        Object unitMap = map13.get("collection");
        // No "collection" key means the map was written for a container; the container map is
        // handed to ExportUnit.parseUnit.
        if (unitMap == null)
            return new ExportDestination(ExportUnit.parseUnit((Map) map13.get("container")));
        return new ExportDestination(ExportTargetDatabase.fromMap13((Map) unitMap));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ExportDestination that = (ExportDestination) o;
        // Both fields are compared, with Objects.equals handling the one left null.
        return Objects.equals(collection, that.collection) && Objects.equals(container, that.container);
    }

    @Override
    public int hashCode() {
        return Objects.hash(collection, container);
    }

    @Override
    public String getTitle() {
        return isCollection() ? collection.getLabel() : container.toString();
    }

    @Override
    public StyledString getStyledTitle() {
        return isCollection() ? collection.toStyledString() : new StyledString(getTitle());
    }

    @Override
    public String getSubtitle() {
        String connectionName = null;
        if (isCollection()) {
            Connection4 connection = collection.getConnection();
            // The connection is looked up by id on each call, and a removed connection yields "Not
            // Connected"; containers get a null subtitle.
            connectionName = connection == null ? "Not Connected" : connection.getDisplayName();
        }
        return connectionName;
    }

    @Override
    public String getPrimaryName() {
        return isCollection()? collection.getDatabaseName() : null;
    }

    @Override
    public String getSecondaryName() {
        return isCollection()? collection.getCollectionName() : null;
    }

    @Override
    public String getPrimaryDescription() {
        if (collection == null) return null;
        return formatPrimaryElement(collection.getConnection());
    }

    @Override
    public String getSecondaryDescription() {
        if (collection == null) return null;
        return formatSecondaryElement(collection.getConnection());
    }

    @Override
    public String getTooltip() {
        return null;
    }

    @Override
    public boolean isEditable() {
        // Editable only for a collection target whose connection still resolves, and then only
        // when the READ_ONLY_LOCK feature is on and that connection is read-only.
        if (collection == null) return false;
        Connection4 connection = collection.getConnection();
        if (connection == null) return false;
        return AppInfo.hasFeature(AppFeature.READ_ONLY_LOCK) && connection.isReadOnly();
    }

    public void setActive(boolean status) {
        this.status.setActive(status);
    }

    public void setMessage(String message) {
        status.setMessage(message);
    }

    public boolean isActive() {
        return status.isActive();
    }

    public String getMessage() {
        return status.getMessage();
    }

}
