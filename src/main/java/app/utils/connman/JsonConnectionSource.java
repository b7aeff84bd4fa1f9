package app.utils.connman;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.bson.json.JsonParseException;
import org.pmw.tinylog.Logger;

import app.utils.TextUtils2;

/**
 * The Class JsonConnectionSource.
 */
public abstract class JsonConnectionSource extends FileConnectionSource {
  
  /* (non-Javadoc)
   * @see app.utils.connman.FileConnectionSource#parseConnections(java.lang.String)
   */
  @Override
  public List<Connection4> parseConnections(String fileText) throws ConnectionUriException {
    List<Connection4> newConnections = new ArrayList<>();
    
    try {
      // A file without a "connections" list gives null here, and the NullPointerException from
      // forEach is wrapped as ConnectionUriException below.
      List connectionsList = extractConnectionList(fileText);
      connectionsList.forEach(it -> {
        // Each entry must be a Map; any other entry throws a ClassCastException, which fails the
        // whole import.
        newConnections.addAll(toConnections((Map)it));
      });
      
      // Remove null connections
      newConnections.removeIf(connection -> (connection == null));
      
      // Empty results return a shared immutable empty list rather than the working list.
      if (!newConnections.isEmpty()) {
        Logger.debug("Found " + newConnections.size() + " connections for import");
        return newConnections;
      }
      
    } catch (ClassCastException | JsonParseException | NullPointerException ex) {
      // Parse, shape and null failures all become one checked exception for the caller.
      throw new ConnectionUriException(ex);
    }
    
    return Collections.emptyList();
  }
  
  /**
   * Converts one parsed connection entry to connections.
   *
   * @param parsedConfig the parsed config
   * @return the connections
   */
  protected abstract List<Connection4> toConnections(Map parsedConfig);

  /**
   * Extract connection list.
   *
   * @param fileText the file text
   * @return the list
   * @throws JsonParseException the json parse exception
   */
  /*
   * JSON structure is {connections: [...]}.
   * Return null if the 'connections' entry is absent or not a list.
   */
  private List extractConnectionList(String fileText) throws JsonParseException {
    Document document = Document.parse(fileText);
    // Returns null when "connections" is missing or is not an array, e.g. {"connections": {}}.
    if (document.containsKey("connections") && document.get("connections") instanceof List)
      return (List)document.get("connections");
    return null;
  }

  /**
   * Lookup: traverse list and map along path.
   *
   * @param root the root
   * @param path the path
   * @return Object
   */
  static Object lookup(Object root, Object... path) {
    try {
      Object node = root;
      for (Object e : path) {
        // Integer path steps index into lists and all other steps are map keys turned into
        // strings; a missing node stops the walk with null.
        if (e instanceof Integer)
          node = ((List)node).get((Integer)e);
        else
          node = ((Map)node).get(TextUtils2.toStringOrNull(e));
        if (node == null)
          return null;
      }
      return node;
    } catch (ClassCastException | IndexOutOfBoundsException ex) {
      // The schema is not what we expect it to be
      Logger.warn(ex, "Unexpected schema: Not found: {0}", Arrays.asList(path));
    }
        
    // Reached only when the schema does not match: a wrong container type or an index out of
    // range.
    return null;
  }
  
  /**
   * Lookup boolean.
   *
   * @param root the root
   * @param path the path
   * @return the boolean
   */
  static Boolean lookupBoolean(Object root, Object... path) {
    Object node = lookup(root, path);
    if (node instanceof Boolean)
      return (Boolean)node;
    // Strings are parsed leniently, so only "true" in any letter case gives true; anything missing
    // gives false, never null.
    return (node != null) && Boolean.parseBoolean(node.toString());
  }

  /**
   * Lookup string.
   *
   * @param root the root
   * @param path the path
   * @return the string
   */
  static String lookupString(Object root, Object... path) {
    // A missing value becomes an empty string, never null.
    return TextUtils2.toStringOrEmpty(lookup(root, path));
  }

  /**
   * Lookup integer.
   *
   * @param root the root
   * @param path the path
   * @return the integer
   */
  static Integer lookupInteger(Object root, Object... path) {
    Object node = lookup(root, path);
    if (node instanceof Integer)
      return (Integer)node;
    try {
      // The text is trimmed first, so " 27017 " parses to 27017; a missing node causes a
      // NullPointerException that is caught, giving null.
      return Integer.parseInt(node.toString().trim());
    } catch (NumberFormatException | NullPointerException ex) {
      // Missing or not an integer
    }
    return null;
  }
}
