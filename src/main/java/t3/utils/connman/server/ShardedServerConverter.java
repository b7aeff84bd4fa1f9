/*
 * Reads a sharded server entry from XML: the base converter parses host, port and tags, and the
 * result is wrapped. It matches only the exact ShardedServerDescription class.
 */
package t3.utils.connman.server;

import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;

public class ShardedServerConverter extends ServerDescriptionConverter {

  protected ShardedServerConverter() {super();}

  @Override
  public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
    return new ShardedServerDescription( (ServerAddress2) super.unmarshal(reader,context));
  }

  @Override
  public boolean canConvert(Class c) {
      return c.equals(ShardedServerDescription.class);
      }
}
