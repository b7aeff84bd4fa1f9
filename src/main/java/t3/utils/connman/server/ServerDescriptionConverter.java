/*
 * Maps ServerAddress2 to and from XStream XML. marshal writes the VERSION, host, port and tags
 * child nodes in that order, and unmarshal fills a default instance from those nodes. The replica
 * set and sharded converters reuse both methods and only wrap the result.
 */
package t3.utils.connman.server;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.Map;

import org.pmw.tinylog.Logger;

public class ServerDescriptionConverter implements Converter {


  protected ServerDescriptionConverter() {
    super();
  }

  @Override
  public void marshal(Object o, HierarchicalStreamWriter writer, MarshallingContext context) {
    ServerAddress2 desc = (ServerAddress2) o;


    // Version of resource
    writer.startNode("VERSION");
    writer.setValue(ServerAddress2.version.toString());
    writer.endNode();

    // Store server hostname / ip
    writer.startNode("host");
    writer.setValue(desc.getHost());
    writer.endNode();

    // Store server port
    writer.startNode("port");
    context.convertAnother(desc.getPort());
    writer.endNode();


    // Store tags
    writer.startNode("tags");
    context.convertAnother(desc.tags);
    writer.endNode();
  }

  /*
   * Import an object of type ServerDescription from xml.
   */
  @Override
  public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {


    // Starts from the no-argument instance, so a missing host or port keeps localhost or 27017,
    // and missing tags keep an empty map.
    ServerAddress2 desc = new ServerAddress2();

    // Resource version, read and ignored
    reader.moveDown();
    reader.getValue();
    reader.moveUp();


    // Each child is entered with moveDown and must be left with moveUp before the next
    // hasMoreChildren check. The alternative names serverHost and serverPort fill the same fields
    // as host and port.
    while (reader.hasMoreChildren()) {
      reader.moveDown();

      // Site specifications
      switch (reader.getNodeName()) {
        // Endpoint location
        case "serverHost":
        case "host": {
          desc.setHost(reader.getValue());
          break;
        }
        // ServerPort value
        case "serverPort":
        case "port": {
          try {
            // A non-numeric port raises NumberFormatException, which is logged and leaves the
            // previous port in place.
            desc.setPort((Integer) context.convertAnother(desc, Integer.class));
          } catch (NumberFormatException e) {
            Logger.error(e, "While importing {0} with port value {1}", this.getClass(), reader.getValue());
          }
          break;
        }
        // Tags
        case "tags": {

          Object tags = context.convertAnother(desc, Map.class);
          // If the converted value is not a Map, it is logged and the existing tags map is kept.
          if(tags instanceof Map)
          desc.setTags((Map) tags);
          else
            Logger.error("Unmarshal exception during tags conversion.");
          break;
        }
        // Primary/Secondary status
        case "isPreferred":
          // Skip primary status.
          break;
        default:
          Logger.debug("Read unsupported value: {0}:{1}",reader.getNodeName(),reader.getValue());
      }
      reader.moveUp();
    }
    return desc;
  }

  /*
   * Define which objects can be exported.
   */
  @Override
  public boolean canConvert(Class c) {
    // Matches the exact class only, so subclasses such as ShardedServerDescription need their own
    // converter.
    return (c.equals(ServerAddress2.class));
  }
}
