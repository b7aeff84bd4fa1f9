/*
 * A server address for a mongos router. It behaves like ServerAddress2 except that its text form
 * ends in " (mongos)", for example "db1:27017 (mongos)". configureXStream registers its converter
 * and the shardedServerDescription XML alias.
 */
package t3.utils.connman.server;

import com.mongodb.ServerAddress;
import com.thoughtworks.xstream.XStream;

public class ShardedServerDescription extends ServerAddress2 {


  public ShardedServerDescription(String host, int port) {
    super(host, port);
  }

  public ShardedServerDescription(String hostPort) throws ServerDescriptionException {
    super(hostPort);
  }

  public ShardedServerDescription(ServerAddress2 serverAddress) {
    // Copies only host and port from the source.
    super(serverAddress);
  }

  public ShardedServerDescription(ServerAddress serverAddress) {
    super(serverAddress);
  }

  @Override
  public String toString() {
    return super.toString() + " (mongos)";
  }

  public static void configureXStream(XStream xstream) {
    xstream.registerConverter(new ShardedServerConverter());
    xstream.alias("shardedServerDescription", ShardedServerDescription.class);
  }
}
