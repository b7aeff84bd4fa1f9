/*
 * Holds the state text, message, error and primary flag for one replica set member, in public
 * fields that callers set directly. The state doubles as the display text. Equality ignores the
 * error and the owner.
 */
package t3.utils.connman.server;

import java.util.Objects;

public class ReplicaSetMemberStatus {

  public String state;
  public String message;
  public Throwable error;
  public boolean primary;

  final ReplicaSetMemberDescription owner;

  public ReplicaSetMemberStatus(ReplicaSetMemberDescription owner) {

    this.owner = owner;
    state = "";
    message = "";
    primary = false;
  }

  public boolean isPrimary() {
    return primary;
  }

  public boolean isSecondary() {
    return !isPrimary();
  }

  @Override
  public boolean equals(Object o) {
    if( !(o instanceof ReplicaSetMemberStatus)) {
      return false;
    }

    ReplicaSetMemberStatus status = (ReplicaSetMemberStatus) o;

    return Objects.equals(state, status.state) &&
      Objects.equals(message, status.message) &&
      primary == status.primary;
  }

  @Override
  public String toString() {
    return state;
  }
}
