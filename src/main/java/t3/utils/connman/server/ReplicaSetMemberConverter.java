/*
 * Reads a replica set member back from XStream XML: the base converter parses host, port and tags,
 * and the result is wrapped. Writing is inherited, so the member's status is not stored.
 */
package t3.utils.connman.server;

import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;

public class ReplicaSetMemberConverter extends ServerDescriptionConverter {

  protected ReplicaSetMemberConverter() { super();}

  @Override
  public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
    return new ReplicaSetMemberDescription((ServerAddress2) super.unmarshal(reader, context));
  }

  @Override
  public boolean canConvert(Class c) {
    return c.equals(ReplicaSetMemberDescription.class);
  }
}
