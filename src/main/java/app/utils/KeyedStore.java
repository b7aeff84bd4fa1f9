package app.utils;

import java.util.UUID;

/**
 * Base class that converts objects to and from strings; each instance gets a random token.
 */
public abstract class KeyedStore {
    /**
     * A new random token is made for each instance when it is created.
     */
    protected String token = UUID.randomUUID().toString();

    protected abstract String serialize(Object object);
    protected abstract String deserialize(Object key);
    protected abstract void store(Object key, String serialized);    
}
