/*
 * Maps a concrete class to the factory that wraps its instances: ArrayList goes to
 * ListAdapterFactory and Document goes to DocumentAdapterFactory.
 */
package t3.utils.bson.codec;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Map;

import org.bson.Document;

public class AdapterRegistry
{
    private static Map adapters = Maps.newHashMap
    (
        ImmutableMap.builder()
            .put(ArrayList.class, new ListAdapterFactory())
            .put(Document.class, new DocumentAdapterFactory())
            .build()
    );

    /**
     * Looks up the exact class only, so a subclass, another List type or an unregistered class
     * gets null.
     */
    public static AdapterFactory adapterFor(Class c)
    {
        return (AdapterFactory) adapters.get(c);
    }
}
