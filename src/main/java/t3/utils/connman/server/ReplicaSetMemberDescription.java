/*
 * A MongoDB server address that also carries a replica set status, which each instance owns.
 * Equality adds the status to the host and port check. Ordering puts primaries first.
 * configureXStream hooks the class into XML loading through ReplicaSetMemberConverter.
 */
package t3.utils.connman.server;

import com.mongodb.ServerAddress;
import com.thoughtworks.xstream.XStream;

public class ReplicaSetMemberDescription extends ServerAddress2 {

  /**
   * Built with this instance as owner, so each member has its own status object. No constructor
   * accepts one, so callers update it in place through getStatus().
   */
  private final ReplicaSetMemberStatus status = new ReplicaSetMemberStatus(this);

  public ReplicaSetMemberDescription(String host, int port) {
    super(host, port);
  }

  public ReplicaSetMemberDescription(String s) throws ServerDescriptionException {
    super(s);
  }

  /**
   * Copies only host and port, so the source's tags are not carried over and the status starts
   * empty.
   */
  public ReplicaSetMemberDescription(ServerAddress2 serverAddress) {
    super(serverAddress.getHost(), serverAddress.getPort());
  }

  public ReplicaSetMemberDescription(ServerAddress serverAddress) {
    super(serverAddress);
  }

  public ReplicaSetMemberStatus getStatus() {
    return status;
  }

  @Override
  public boolean equals(Object o) {
    // The base check already rejects non-ServerAddress2 objects and any differing host or port, so
    // only the status is left to compare below.
    if ( !super.equals(o)) {
      return false;
    }
    if ( this == o) {
      return true;
    }

    if ( !( o instanceof ReplicaSetMemberDescription)) {
      return false;
    }

    ReplicaSetMemberDescription description = (ReplicaSetMemberDescription) o;
    return getStatus().equals(description.getStatus());
  }

  @Override
  public String toString() {
    String strStatus = getStatus().toString().trim();
    // An empty or blank state gives plain "host:port". A state such as "up" gives "db1:27017 -
    // up".
    return super.toString() + (strStatus.isEmpty() ? "" : " - " + strStatus);
  }

  @Override
  public int compareTo(Object o) {
    if ( !(o instanceof ReplicaSetMemberDescription)) {
      return super.compareTo(o);
    }
    ReplicaSetMemberDescription member = (ReplicaSetMemberDescription) o;
    // Primaries sort before non-primaries whatever their address, so primary b:1 against secondary
    // a:1 gives -1. Members with the same flag fall back to host, then port order.
    if ( getStatus().isPrimary() == member.getStatus().isPrimary()) {
      return super.compareTo(o);
    } else {
      return getStatus().isPrimary() ? -1 : 1;
    }
  }

  public static void configureXStream(XStream xstream) {
    xstream.registerConverter(new ReplicaSetMemberConverter());
    xstream.alias("replicaSetMemberDescription", ReplicaSetMemberDescription.class);
  }
}
