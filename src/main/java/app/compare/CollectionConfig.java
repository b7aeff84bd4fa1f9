/*
 * Holds the settings for one side of a collection comparison: connection id, database and
 * collection names, a filter query and a projection. The connection's display name is resolved
 * once at construction through ConnectionManager. Settings travel as a map: toMap writes every
 * field plus a VERSION key, fromMap rebuilds from such a map, and copy chains the two.
 * fromVersionedMap reads maps that carry no connection id and takes the id from its caller
 * instead. registerConverters gives the fields short XML element aliases on a given XStream
 * instance.
 */
package app.compare;

import com.google.common.collect.Sets;
import com.thoughtworks.xstream.XStream;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import org.pmw.tinylog.Logger;

import app.utils.connman.Connection4;
import app.utils.connman.ConnectionManager;
import app.utils.settings.FieldChecker;

public class CollectionConfig
{
  // The field names jr, js, jt, ex, ey, jw and jx are looked up by reflection in registerConverters.

  // Default filter query
  public static final String jr = "{}";
  // Default projection fields
  public static final String js = "{}";

  // Current configuration format version
  private static final String jt="6";


  /**
   * Can be null when fromVersionedMap is given a null sourceConnectionId; it is then passed
   * unchanged to the connection lookup.
   */
  private final UUID connectionId;
  /**
   * Resolved once in the constructor and not refreshed if the connection later changes; only a new
   * construction, such as copy, looks it up again.
   */
  private final String connectionName;
  // Database name
  private final String ex;
  // Collection name
  private final String ey;
  // Filter query
  private String jw;
  // Projection fields
  private String jx;


  public CollectionConfig(UUID connectionId, String databaseName, String collectionName, String filterQuery, String projectionFields) {
    this.connectionId = connectionId;
    this.ex = databaseName;
    this.ey = collectionName;
    this.jw = filterQuery;
    this.jx = projectionFields;
    // The lookup runs on every construction, including each copy and fromMap call. An id with no
    // registered connection gets the fixed placeholder name instead of failing.
    Connection4 connection = (Connection4) ConnectionManager.getInstance().findConnection(connectionId);
    if (connection != null) {
      this.connectionName = connection.getName();
    }
    else {
      this.connectionName = "Connection not found";
    }
  }

  /**
   * Round-trips through toMap and fromMap, so the copy carries every stored field, and its
   * connection name is looked up afresh.
   */
  public CollectionConfig copy() {
    return fromMap(toMap());
  }
  public static CollectionConfig fromMap(Map map) throws IllegalStateException {
    // VERSION must be present, but its value is not checked here; filterQuery and projectionFields
    // are optional and fall back to "{}" and js. A map lacking, say, databaseName throws with that
    // key listed in the message.
    Set errors = FieldChecker.keysNotIn(Sets.newHashSet("VERSION", "connectionId", "databaseName", "collectionName"), map);
    if (!errors.isEmpty()) {
      throw new IllegalStateException("Collection config has missing fields: " + errors);
    }

    UUID connectionId = (UUID)map.get("connectionId");
    String databaseName = (String)map.get("databaseName");
    String collectionName = (String)map.get("collectionName");
    String filterQuery = "{}";
    if (map.containsKey("filterQuery")) {
      filterQuery = (String)map.get("filterQuery");
    }
    String projectionFields = js;
    if (map.containsKey("projectionFields")) {
      projectionFields = (String)map.get("projectionFields");
    }
    return new CollectionConfig(connectionId, databaseName, collectionName, filterQuery, projectionFields);
  }

  /**
   * For maps without a connectionId: the id comes from sourceConnectionId instead. Only a VERSION
   * of "5.0.0" is accepted; any other value throws after the other keys have been read.
   */
  public static CollectionConfig fromVersionedMap(Map map, @Nullable UUID sourceConnectionId) throws IllegalStateException {
    Set errors = FieldChecker.keysNotIn(Sets.newHashSet("VERSION", "databaseName", "collectionName"), map);
    if (!errors.isEmpty()) {
      throw new IllegalStateException("Collection config has missing fields: " + errors);
    }

    Object version = map.get("VERSION");
    String databaseName = (String)map.get("databaseName");
    String collectionName = (String)map.get("collectionName");
    String filterQuery = "{}";
    if (map.containsKey("filterQuery")) {
      filterQuery = (String)map.get("filterQuery");
    }
    String projectionFields = js;
    if (map.containsKey("projectionFields")) {
      projectionFields = (String)map.get("projectionFields");
    }
    // equals is called on the stored object, so only the String "5.0.0" matches; a number or any
    // other type never does.
    if (version.equals("5.0.0")) {
      return new CollectionConfig(sourceConnectionId, databaseName, collectionName, filterQuery, projectionFields);
    }

    throw new IllegalStateException("Unsupported configuration format: " + version);
  }


  public Map toMap()
  {
    // A LinkedHashMap keeps the keys in the order written, VERSION first. A null filter or
    // projection is stored as null, and fromMap keeps that null because the key is present.
    Map map = new LinkedHashMap();
    map.put("VERSION", jt);
    map.put("connectionId", connectionId);
    map.put("databaseName", ex);
    map.put("collectionName", ey);
    map.put("filterQuery", jw);
    map.put("projectionFields", jx);
    return map;
  }

  public UUID getConnectionId() {
    return connectionId;
  }

  public String getConnectionName() {
    return connectionName;
  }

  public String getDatabaseName() {
    return ex;
  }

  public String getCollectionName() {
    return ey;
  }

  public String getFilterQuery() {
    return jw;
  }

  /**
   * Unlike setProjectionFields, null is stored as-is. The filter takes part in equals and
   * hashCode, so changing it while the object sits in a hash-based collection leaves it under its
   * old hash.
   */
  public void setFilterQuery(String newFilter) {
    this.jw = newFilter;
  }

  /**
   * equals and hashCode both ignore the projection.
   */
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if ((o == null) || (getClass() != o.getClass())) return false;
    CollectionConfig that = (CollectionConfig)o;
    // connectionName is also not compared, so two configs with the same id match even if one was
    // built when the connection could not be found.
    if (!Objects.equals(connectionId, that.connectionId)) return false;
    if (!Objects.equals(ey, that.ey)) return false;
    if (!Objects.equals(ex, that.ex)) return false;
    if (!Objects.equals(jw, that.jw)) return false;
    return true;
  }

  public int hashCode()
  {
    return Objects.hash(new Object[] { connectionId, ex, ey, jw });
  }

  public String toString()
  {
    return "CollectionConfigData{, connectionName='" + connectionName + '\'' + ", databaseName='" + ex + '\'' + ", collectionName='" + ey + '\'' + ", filterQuery='" + jw + '\'' + '}';
  }

  public String getProjectionFields() {
    return jx;
  }

  public void setProjectionFields(String newProjection) {
    // null resets to the default js, so getProjectionFields returns null only when the constructor
    // or fromMap was given one.
    if (newProjection == null) {
      newProjection = js;
    }
    this.jx = newProjection;
  }



  public static void registerConverters(XStream xstream)
  {
    try
    {
      // Each getDeclaredField call throws NoSuchFieldException if a field is renamed, which ties
      // the aliases to the real fields. The first failure is logged and the aliases after it are
      // not registered.
      xstream.aliasField("dF", CollectionConfig.class, CollectionConfig.class.getDeclaredField("jr").getName());
      xstream.aliasField("dG", CollectionConfig.class, CollectionConfig.class.getDeclaredField("js").getName());
      xstream.aliasField("dH", CollectionConfig.class, CollectionConfig.class.getDeclaredField("jt").getName());
      xstream.aliasField("dI", CollectionConfig.class, CollectionConfig.class.getDeclaredField("ex").getName());
      xstream.aliasField("dJ", CollectionConfig.class, CollectionConfig.class.getDeclaredField("ey").getName());
      xstream.aliasField("dK", CollectionConfig.class, CollectionConfig.class.getDeclaredField("jw").getName());
      xstream.aliasField("dL", CollectionConfig.class, CollectionConfig.class.getDeclaredField("jx").getName());
    }
    catch (NoSuchFieldException e)
    {
      Logger.error(e, "Field not found");
    }
  }
}
