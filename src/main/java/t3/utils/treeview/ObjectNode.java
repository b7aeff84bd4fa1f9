package t3.utils.treeview;

import t3.utils.role.Role;
import t3.utils.treeview.stores.PipelineStore;

/**
 * The name constructor leaves source null, so refreshName must only be called on nodes built from
 * a Role.
 */
public class ObjectNode extends CollectionNode
{
    private final Role source;

    public ObjectNode(String name, PipelineStore pipelineStore)
    {
        super(name, pipelineStore);
        // Registering inside the constructor exposes this node to the store before the source
        // field is set.
        pipelineStore.register(this);
        source = null;
    }

    public ObjectNode(Role source, PipelineStore pipelineStore)
    {
        super(source.getName(), pipelineStore);
        pipelineStore.register(this);
        this.source = source;
    }

    public Role getSource()
    {
        return source;
    }

    public void refreshName()
    {
        // Throws NullPointerException when the node has no source.
        setName(source.getName());
    }

}
