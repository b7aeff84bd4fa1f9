package t3.utils.treeview;

import java.util.ArrayList;
import java.util.List;

import t3.utils.connman.server.ReplicaSetMemberDescription;

/**
 * Lists the members of a replica set connection under its connection node; the member list is
 * read from the connection each time it is asked for.
 */
public class ReplicaSetNode extends TreeNode {
	private final ConnectionNode parent;

	public ReplicaSetNode(ConnectionNode parent) {
		this.parent = parent;
	}

	@Override
	public TreeNode getParent() {
		return parent;
	}

	@Override
	public String getName() {
		return "Replica Set Members";
	}

	/**
	 * One host node per replica set member of the connection, primaries first.
	 */
	public List getMembers() {
		// A new list on each call, empty when there is no connection.
		final List members = new ArrayList();
		if (getConnection() == null) {
			return members;
		}
		for (final Object member : getConnection().getReplicaSetServers()) {
			members.add(new HostNode((ReplicaSetMemberDescription) member, this));
		}
		// A null comparator sorts by natural order, so each HostNode must be Comparable or this
		// throws.
		members.sort(null);
		return members;
	}
}
