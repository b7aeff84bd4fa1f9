/*
 * Collection-style node placed under a users category, optionally backed by a role whose name it
 * takes.
 */
package t3.utils.treeview;

import t3.utils.role.Role;
import t3.utils.explorer.node.UsersNode;

public class ObjectNode extends CollectionNode
{
    private final Role source;

    public ObjectNode(String name, UsersNode pipelineStore)
    {
        super(name, pipelineStore);
        source = null;
    }

    public ObjectNode(Role source, UsersNode pipelineStore)
    {
        super(source.getName(), pipelineStore);
        this.source = source;
    }

    public Role getSource()
    {
        return source;
    }

    /**
     * Only for nodes built from a role; with the name-only constructor, source is null and this
     * throws NullPointerException.
     */
    public void refreshName()
    {
        setName(source.getName());
    }

}
