/*
 * Holds a named string value, kept in either a plain slot or a secure slot, and optionally tied to
 * a Connection3 along with a saved copy of that connection's id, description and role name.
 * Factories pick the slot and can attach a connection at creation. attach records the source info,
 * so getSourceName, getSourceType and getSourceId can still answer after detach clears the live
 * connection. The collection, view and title methods at the end map onto the same name, value,
 * secure-slot and url fields.
 */
package app.document2;

import com.google.common.base.Preconditions;

import java.util.Optional;
import java.util.UUID;

import org.eclipse.swt.graphics.Color;

import t3.utils.role.Role;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager2;
import app.utils.Optionals;

public class SchemaSource {
    public static SchemaSource create(String name,String value) {
        return new SchemaSource(name,value,false);
    }

    public static SchemaSource createSecure(String name,String value) {
        return new SchemaSource(name,value,true);
    }

    public static SchemaSource createFromSource(Connection3 source,boolean persistent,String name, String value) {
        SchemaSource ss = new SchemaSource(name, value, false);
        // A new object has no source yet, so the detach inside attach finds nothing to close and
        // never touches the null manager.
        ss.attach(null, source, persistent);
        return ss;
    }

    public static SchemaSource createSecureFromSource(Connection3 source,boolean persistent,String name, String value) {
        SchemaSource ss = new SchemaSource(name, value, true);
        ss.attach(null, source, persistent);
        return ss;
    }

/** final fields */
    private final String name;

/** value fields */
    private Optional<String> plainValue;
    private Optional<String> secureValue;

/** Source fields */
    private Optional<Connection3> source = Optional.empty();
    private boolean persistent;

    private Optional<UUID> sourceId = Optional.empty();
    private Optional<String> sourceName = Optional.empty();
    private Optional<String> sourceType = Optional.empty();

/** URL field */
    private Optional<String> url = Optional.empty();

/** Note field */
    private Optional<String> note = Optional.empty();

    /**
     * Exactly one of the two value slots is filled, chosen by secure. A null name or value throws
     * NullPointerException.
     */
    public SchemaSource(String name, String value, boolean secure) {
        Preconditions.checkNotNull(name);
        Preconditions.checkNotNull(value);
        this.name = name;
        if (secure) {
            this.secureValue = Optional.of(value);
            plainValue = Optional.empty();
        } else {
            this.plainValue = Optional.of(value);
            secureValue = Optional.empty();
        }
    }

    /**
     * Leaves the name null and both slots empty, so getValue returns null.
     */
    public SchemaSource() {
        name = null;
        plainValue = Optional.empty();
        secureValue = Optional.empty();
    }

    public Optional<Connection3> getSource() {
        return source;
    }

    public String getName() {
        return name;
    }

    public Color getColor() {
        // Null when no connection is attached; otherwise the connection's server selector picks a
        // color from the name and value.
        return getSource().map(source -> source.getServerSelector().getColor(getName(),getValue())).orElse(null);
    }

    public void setSourceInfo(UUID id,String name,String type) {
        sourceId = Optional.ofNullable(id);
        sourceName = Optional.ofNullable(name);
        sourceType = Optional.ofNullable(type);
    }

    public void attach(ConnectionManager2 cm,Connection3 source,boolean persistent) {
        // Any previous source is released first, and it is closed through cm unless it was
        // persistent.
        detach(cm);
        Preconditions.checkNotNull(source);
        this.source = Optional.of(source);
        this.persistent = persistent;

        //save source info
        setSourceInfo(
                source.getInfo().getId(),
                source.describe(),
                Optional.ofNullable(source.getAuthErrorHandler()).map(Role::getName).orElse(null)
        );
    }

    public void detach(ConnectionManager2 cm) {
        // Only a non-persistent connection is closed; a persistent one is left open, and the flag
        // is reset either way.
        if (!persistent) source.ifPresent(s -> cm.closeConnection(s));
        source = Optional.empty();
        persistent = false;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public boolean hasSecureValue() {
        return secureValue.isPresent();
    }

    public Optional<String> getSourceName() {
        // Prefers the attached connection's description and falls back to the name saved by the
        // last attach, so it still answers after detach.
        return Optionals.firstPresent(getSource().map(source -> source.describe()),sourceName);
    }

    public void setValue(String value) {
        // The slot is chosen by whichever one is currently filled, and null empties it. After
        // setValue(null) on a secure value, hasSecureValue is false, so the next setValue("x")
        // goes to the plain slot and isView turns false.
        if (hasSecureValue()) {
            secureValue = Optional.ofNullable(value);
        } else {
            plainValue = Optional.ofNullable(value);
        }
    }

    public Optional<String> getSourceType() {
        return Optionals.firstPresent(getSource().map(source -> source.getAuthErrorHandler()).map(role -> role.getName()),sourceType);
    }

    public Optional<UUID> getSourceId() {
        return Optionals.firstPresent(getSource().map(source -> source.getInfo().getId()), sourceId);
    }

    public String getValue() {
        // The plain slot wins over the secure one; when both are empty the result is null.
        if (!plainValue.isPresent() && !secureValue.isPresent()) return null;
        return (String) Optionals.firstPresent(plainValue,secureValue).get();
    }

    public Optional<String> getUrl() {
        return url;
    }

    public void setUrl(String url) {
        // Optional.of rejects null with a NullPointerException, so the url cannot be cleared
        // through this setter.
        this.url = Optional.of(url);
    }

    public Optional<String> getNote() {
        return note;
    }

    public void setNote(String note) {
        // As with setUrl, a null note throws instead of clearing.
        this.note = Optional.of(note);
    }

    // A schema source names a collection or view: the name slot holds the database, the value slot
    // the collection, and a view is kept in the secure slot.

    public static SchemaSource ofCollection(Connection3 source,boolean persistent,String database,String collection) {
        return createFromSource(source,persistent,database,collection);
    }

    public static SchemaSource ofView(Connection3 source,boolean persistent,String database,String view) {
        return createSecureFromSource(source,persistent,database,view);
    }

    public Optional<Connection3> findConnection() {
        return getSource();
    }

    public boolean isView() {
        // True only while the secure slot holds a value; setValue can change this.
        return hasSecureValue();
    }

    public String getDatabaseName() {
        return getName();
    }

    public String getCollectionName() {
        return getValue();
    }

    public void setCollection(String collection) {
        setValue(collection);
    }

    /**
     * The title is kept in the url slot.
     */
    public Optional<String> getTitle() {
        return getUrl();
    }

    public void setTitle(String title) {
        setUrl(title);
    }
}
