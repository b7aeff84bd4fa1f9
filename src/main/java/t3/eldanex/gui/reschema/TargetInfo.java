/*
 * Presents a collection reference as a named export item. With no connection id it reads as an
 * empty selection: an empty title, null names and a "No target selected" tooltip. Otherwise it
 * shows the database and collection names and looks the connection up in the shared connection
 * manager.
 */
package t3.eldanex.gui.reschema;

import java.util.UUID;

import app.model.ShareableResource;
import app.utils.connman.ConnectionManager2;
import app.utils.export.NamedExportItem;

class TargetInfo implements NamedExportItem {
    final CollectionRef target;

    TargetInfo(CollectionRef target) {
        this.target = target;
    }

    public UUID getTargetId() {
        return target.connectionId;
    }

    @Override
    public String getSubtitle() {
        if (target.connectionId == null) {
            return null;
        }

        // A connection id missing from the store yields "Connection not available" instead of a
        // name.
        ShareableResource resource = ConnectionManager2.getInstance().getStore().findConnectionInfoByUuid(target.connectionId);
        if (resource == null)
            return "Connection not available";
        else
            return resource.getName();
    }

    @Override
    public String getTitle() {
        if (target.connectionId == null)
            return "";
        else
            return target.getDisplayText();
    }

    @Override
    public String getPrimaryName() {
        if (target.connectionId == null)
            return null;
        else
            return target.database;
    }

    @Override
    public String getSecondaryName() {
        if (target.connectionId == null)
            return null;
        else
            return target.collection;
    }

    @Override
    public String getTooltip() {
        if (target.connectionId == null)
            return "No target selected";
        else
            return null;
    }

    @Override
    public String getPrimaryDescription() {
        // Both descriptions come from the inherited formatters and, unlike the other getters, do
        // not check for a missing connection id first.
        return formatPrimaryElement(ConnectionManager2.getInstance().findConnection(target.connectionId));
    }

    @Override
    public String getSecondaryDescription() {
        return formatSecondaryElement(ConnectionManager2.getInstance().findConnection(target.connectionId));
    }
}
