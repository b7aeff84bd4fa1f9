package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Objects;
import java.util.UUID;

import org.eclipse.jface.viewers.StyledString;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import app.utils.connman.Connection4;
import app.utils.export.NamedExportItem;

/**
 * One end of a masking unit: a database (primary name) and a collection (secondary name) on the
 * connection with the given id. The names are fixed (the unit replaces the entry to rename); the
 * connection id follows the job's source or target connection.
 */
public final class ConnectionEntry implements NamedExportItem {

    private final String primaryName;
    private final String secondaryName;
    /**
     * Not final, because setConnectionId retargets the entry. equals and hashCode include it, so
     * an entry must not be retargeted while it sits in a hash set or map.
     */
    private UUID uuid;

    public ConnectionEntry(String databaseName, String collectionName, UUID connectionId) {
        this.primaryName = databaseName;
        this.secondaryName = collectionName;
        this.uuid = connectionId;
    }

    /** The database name. */
    @Override
    public String getPrimaryName() {
        return primaryName;
    }

    /** The collection name. */
    @Override
    public String getSecondaryName() {
        return secondaryName;
    }

    /** The id of the connection. */
    public UUID getUuid() {
        return uuid;
    }

    /**
     * Changes the hash code; see uuid.
     */
    public void setConnectionId(UUID connectionId) {
        this.uuid = connectionId;
    }

    @Override
    public String getTitle() {
        // A null name prints as "null".
        return primaryName + "." + secondaryName;
    }

    /** "database.collection", each part styled like the connection tree shows it. */
    public StyledString toStyledString() {
        StyledString text = new StyledString();
        text.append(getPrimaryStyledLabel());
        text.append(".");
        text.append(getSecondaryStyledLabel());
        return text;
    }

    private Connection4 findConnection() {
        // With no connection id or no app window, the labels fall back to plain text.
        if (uuid == null || AppWindow.getInstance() == null) {
            return null;
        }
        return AppWindow.getInstance().getConnectionManager().getConnectionManager().findConnection2(uuid);
    }

    /** The database name, styled like the connection tree shows it; plain when the connection is unknown. */
    @Override
    public StyledString getPrimaryStyledLabel() {
        Connection4 connection = findConnection();
        // A null database name shows as empty text.
        String name = primaryName == null ? "" : primaryName;
        return connection == null ? new StyledString(name) : Connection2.styledValue(connection, name);
    }

    /** The collection name, styled like the connection tree shows it; plain when the connection is unknown. */
    @Override
    public StyledString getSecondaryStyledLabel() {
        Connection4 connection = findConnection();
        String name = secondaryName == null ? "" : secondaryName;
        // Styling the collection needs the database name as well; without it the plain name is
        // used.
        return connection == null || primaryName == null ? new StyledString(name)
                : Connection2.styledLookup(connection, primaryName, name);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ConnectionEntry)) {
            return false;
        }
        ConnectionEntry that = (ConnectionEntry) other;
        // The connection id counts: the same names on another connection are a different entry.
        return Objects.equals(primaryName, that.primaryName) && Objects.equals(secondaryName, that.secondaryName)
                && Objects.equals(uuid, that.uuid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(primaryName, secondaryName, uuid);
    }

    @Override
    public String toString() {
        return primaryName + "." + secondaryName;
    }
}
