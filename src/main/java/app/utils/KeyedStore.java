package app.utils;

import java.util.UUID;

/**
 * Reads the group key and the name of list elements and writes the name back, for
 * {@link ListUtil#renameDuplicates} (names are made unique within each group). Each instance gets
 * a random token, used as the key of elements that have no group.
 * <p>
 * Subclasses either implement the typed methods (getKey, getDisplayName, setName) or the untyped
 * ones (serialize = key, deserialize = name, store = set the name).
 */
public abstract class KeyedStore<T> {
    /**
     * A new random token is made for each instance when it is created.
     */
    protected String token = UUID.randomUUID().toString();

    /** The group the element belongs to. */
    protected String getKey(T element) {
        throw new UnsupportedOperationException(getClass().getName() + " reads no group key");
    }

    /** The element's current name. */
    protected String getDisplayName(T element) {
        throw new UnsupportedOperationException(getClass().getName() + " reads no name");
    }

    /** Gives the element a new name. */
    protected void setName(T element, String name) {
        throw new UnsupportedOperationException(getClass().getName() + " writes no name");
    }

    @SuppressWarnings("unchecked")
    protected String serialize(Object object) {
        return getKey((T) object);
    }

    @SuppressWarnings("unchecked")
    protected String deserialize(Object key) {
        return getDisplayName((T) key);
    }

    @SuppressWarnings("unchecked")
    protected void store(Object key, String serialized) {
        setName((T) key, serialized);
    }
}
