/*
 * Tree node for one replica set member, wrapping the member description and its replica set parent
 * node. The connection and connection node come from the parent. The color is stored under a
 * shared replica-set key plus host and port. The tooltip shows the member's status message and
 * error cause chain. Nodes order by member description and are equal when both parent and member
 * match.
 */
package t3.utils.treeview;

import java.util.Objects;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;

import app.utils.ExceptionMessages;
import app.utils.connman.Connection4;
import t3.utils.connman.server.ReplicaSetMemberDescription;

public class HostNode extends TreeNode implements Comparable
{
    ReplicaSetNode parentNode;
    ReplicaSetMemberDescription host;

    public HostNode(ReplicaSetMemberDescription host, ReplicaSetNode parent)
    {
        this.host = host;
        this.parentNode = parent;
    }

    public boolean isPrimary(){
        // Needs a non-null status on the member description.
        return getHost().getStatus().isPrimary();
    }

    @Override
    public app.utils.connman.Connection3 getConnection()
    {
        return parentNode.getConnection();
    }
    @Override
    public ConnectionNode findConnectionNode()
    {
        return parentNode.findConnectionNode();
    }

    public ReplicaSetNode getParentNode()
    {
        return parentNode;
    }

    @Override
    public String getName()
    {
        return host.toString();
    }

    public ReplicaSetMemberDescription getHost()
    {
        return host;
    }

    public Connection4 getServerStatus()
    {
        return getConnection().getInfo();
    }
    @Override
    public Color getColor()
    {
        // Host and port are joined with no separator, so host "db1" and port 27017 give the key
        // "db127017". setColor below uses the same key.
        return getConnection().colorStore().getColor("$'replica set colors", this.host.getHost() +
                this.getHost().getPort());
    }

    @Override
    public void setColor(Color color)
    {
        getConnection().colorStore().setColor(color, "$'replica set colors", this.host.getHost() +
                this.getHost().getPort());
    }

    @Override
    public boolean isContainer()
    {
        return true;
    }

    @Override
    public void fetchToolTipText(Consumer consumer, boolean force)
    {
        var ss = getHost().getStatus();

        // Message and cause chain are joined by a newline; trim drops the surrounding whitespace,
        // such as the newline left when one part is empty.
        var str = new StyledString(String.format("%s\n%s", ss.message, ExceptionMessages.getCauseChain(ss.error)).trim());

        consumer.accept(str);
    }

    @Override
    public int compareTo(Object rhs)
    {
        // Any argument that is not a HostNode compares as 0 (equal) instead of throwing.
        if(!(rhs instanceof HostNode)) return 0;
        return this.host.compareTo(((HostNode)rhs).getHost());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof HostNode)) return false;
        HostNode hostNode = (HostNode) o;
        return Objects.equals(parentNode, hostNode.parentNode) &&
            Objects.equals(host, hostNode.host);
    }

    @Override
    public int hashCode() {
        return Objects.hash(parentNode, host);
    }

    @Override
    public TreeNode getParent() {
        return getParentNode();
    }
}
