/*
 * Mutable holder for one collection's name, kind, options and UUID.
 */
package t3.utils.connman.client;

import java.util.UUID;

import org.bson.BsonDocument;

public class CollectionInfo {
    public String name;
    public CollectionType type;
    public BsonDocument options;
    public UUID uuid;
}
