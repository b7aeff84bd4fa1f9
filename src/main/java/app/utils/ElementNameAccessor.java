/*
 * Adapts Connection2 objects to the KeyedStore contract. serialize yields the connection's UUID as
 * text, or the inherited token when it has none. deserialize reads the connection's name, and
 * store writes a new name.
 */
package app.utils;

import java.util.UUID;

import app.utils.connman.Connection2;

class ElementNameAccessor extends KeyedStore {
    protected String idOf(Connection2 connection) {
        UUID id = connection.getId();
        return id == null ? token : id.toString();
    }

    protected String nameOf(Connection2 connection) {
        return connection.getName();
    }

    protected void setName(Connection2 connection, String name) {
        connection.setName(name);
    }

    @Override
    protected void store(Object editable, String name) {
        setName((Connection2)editable, name);
    }

    @Override
    protected String deserialize(Object editable) {
        return nameOf((Connection2)editable);
    }

    @Override
    protected String serialize(Object editable) {
        return idOf((Connection2)editable);
    }
}
