/*
 * Models the root tree node for one database connection. Its children are database nodes kept in a
 * list; each database node adds itself through addChild when it is built from loadChildren. A
 * replica-set node is created only for a replica-set connection that is not itself a member. The
 * tooltip is built on a separate thread and handed back through a consumer. Equality and hashing
 * rest on the connection's properties. State is saved as a map and later restored through the
 * package-private constructor.
 */
package t3.utils.treeview;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;

import app.utils.NamedThread;
import t3.utils.widgets.StyledTextUtils;
import app.utils.connman.Connection3;
import app.utils.connman.Connection4;
import app.utils.connman.ReadPreferenceMode;
import t3.utils.connman.server.ServerAddress2;
import t3.utils.connman.connector.CursorContext;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public final class ConnectionNode extends TreeNode implements StatefulObject {
    private       Connection3        connection            = null;
    private       ReplicaSetNode    replicaSetNode        = null;
    /**
     * Filled through addChild, emptied by loadChildren, and trimmed by removeChild; getChildren
     * returns this same list.
     */
    private final List              children              = new ArrayList();
    private final static String     NODE_TYPE             = "ConnectionNode";

    /**
     * Finishes construction first and then calls activate, so activation sees a node whose
     * children are already loaded.
     */
    public static ConnectionNode create(Connection3 connection) {
        ConnectionNode node = new ConnectionNode(connection);		
        
        node.activate();		
		
        return node;		
    }
    
    public ConnectionNode(Connection3 connection) {
        this.connection     = connection;
		
        // Children load before the replica-set check, so they exist by the time the replica-set
        // node is created.
        loadChildren(connection);

		if (connection.isReplicaSet() && !connection.isReplicaSetMember()) 
            replicaSetNode = new ReplicaSetNode(this);
    }
    
    /**
     * Rebuilds the node through the public constructor from the connection the saved state
     * restores.
     */
    ConnectionNode(ConnectionNodeState map, KeyValues keyValues) {
        this(map.restoreConnection());
    }

    public void loadChildren(Connection3 newConnection) {
        // Clearing first means a reload replaces the children instead of adding to them.
        children.clear();

        List  databases = newConnection.getDatabaseNames();
        
        // A null database list leaves the node with no children.
        if (databases == null) return;

        // Populate the connection's databases; each node registers itself via addChild.
        for (String databaseName : new TreeSet<String>(databases)) {		
        	DatabaseNode hurried = new DatabaseNode(databaseName, this);
        	
        	hurried.startLoading(); 
        }     	
    }

	public ReplicaSetNode getReplicaSetNode() {
		return replicaSetNode;
	}
	
    @Override
    public String getName() {
        return connection.getName();
    }

    public List getChildren() {
        return children;
    }

    @Override
    public Connection3 getConnection() {
        return connection;
    }

    @Override
    public ConnectionNode findConnectionNode() {
        return this;
    }

    /**
     * The id of the node's connection.
     */
    public UUID getId() {
        return connection.getId();
    }

    void addChild(DatabaseNode child) {
    	children.add(child);
    }

    @Override
    public void removeChild(Object child) {
    	children.remove(child);
    }
    
	/**
	 * Returns the first child whose name equals the given one, comparing case-sensitively, or null
	 * when no child matches.
	 */
	public DatabaseNode findChild(String name) {
		for (DatabaseNode node : (List<DatabaseNode>) children) {
			if (node.getName().equals(name)) 
				return node;
		}
		
		return null;
	}

    @Override
    public TreeNode getParent() {
        // Connection nodes are tree roots, so they have no parent.
        return null;
    }

    @Override
    public void setColor(Color color) {
        // The color lives in the connection's color settings, so it stays with the connection and
        // not with this node.
        connection.getColorSettings().setColor(color);
    }

    @Override
    public Color getColor() {
    	return connection.getColorSettings().getColor();
    }

    @Override
    public boolean isContainer() {
        return true;
    }
    
    @Override
    public void fetchToolTipText(Consumer fireUp, boolean async) {
    	if (getConnection() == null)
    		return;

    	Runnable runnable = () -> {
    		Connection4 cp = connection.getProperties();
    		StyledString ss = new StyledString();
    		
    		StyledTextUtils.append(ss, StyledTextUtils.line("Connection:", connection.getName()));
    		
    		if (cp.isAuthEnabled())
    			StyledTextUtils.append(ss, StyledTextUtils.line("User:", cp.getUsername()));
    		
    		StringBuilder sb = new StringBuilder();
    		
    		// Each server address goes on its own line, led by a newline and a tab.
    		connection.getServers().forEach(sa -> { sb.append("\n\t"); sb.append(sa.toString()); });
    		
    		StyledTextUtils.append(ss, StyledTextUtils.line("Server(s):", sb.toString()));
    		
    		CursorContext.readPreferenceMode(cp).ifPresent((ReadPreferenceMode rpm) -> 
    			StyledTextUtils.append(ss, StyledTextUtils.line("Read preference mode:", rpm.toString())));
    		
    		// The server version and SSH details are added only while the connection is open.
    		if (connection.isConnected()) {
    			StyledTextUtils.append(ss, StyledTextUtils.line("Server version:", getConnection().getServerVersion()));
    			
    			if (cp.isSshEnabled())
    				StyledTextUtils.append(ss, StyledTextUtils.line("SSH tunnel:", cp.getSshUser() + "@" + 
    								   cp.getSshHost() + ":" + cp.getSshPort()));
    		}
    		
    		fireUp.accept(ss);
    	};
    	
		new NamedThread(runnable, "ConnectionNode#fetchAsyncToolTipText").start();	
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if (!(obj instanceof ConnectionNode)) return false;

        ConnectionNode node = (ConnectionNode) obj;

        // Two nodes are equal when their connections have equal properties, even if the
        // Connection3 objects differ; hashCode uses the same properties to match.
        return Objects.equals(connection.getProperties(), node.connection.getProperties());
    }

    @Override
    public int hashCode() {
        return Objects.hash(connection.getProperties());
    }

    /**
     * Always writes the same four keys. Replica-set members record their parent id, or "" when it
     * is null, plus the first server's host and port. Other connections get "", "" and 0.
     */
    public ConnectionNodeState toMap() {
        ConnectionNodeState map = new ConnectionNodeState();
		
        map.put2("connectionId", connection.getId().toString());
		
		if (connection.isReplicaSetMember()) {
			if (connection.getProperties().getParentId() != null)
				map.put2("parentConnectionID", 
                                     connection.getProperties().getParentId().toString());
			else
				map.put2("parentConnectionID", "");
			
			// Uses only the first server, so the server list must not be empty for a member.
			ServerAddress2 serverAddress = (ServerAddress2) connection.getServers().get(0);
			
			map.put2("host", serverAddress.getHost());
			map.put2("port", serverAddress.getPort());
		}
		else {
			map.put2("parentConnectionID", ""); 		
			map.put2("host", "");
			map.put2("port", 0);
		}
		
		return map;
    }

	@Override
	public AppState captureState() {
		return toMap();
	}
}
