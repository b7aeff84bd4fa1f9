package app.utils.connman;

import org.eclipse.jface.viewers.LabelProvider;
import org.pmw.tinylog.Logger;

import t3.utils.connman.server.ReplicaSetMemberDescription;
import t3.utils.connman.server.ShardedServerDescription;
import t3.utils.connman.server.ServerAddress2;

/**
 * Just a simple label provider to render DB Server names.
 * Mongos servers are marked as such, and replica set members
 * show the name of their replica set.
 */
class ServerLabelProvider extends LabelProvider 
{
    final ConnectionDialog owner;

    ServerLabelProvider(ConnectionDialog owner)
    {
        super();

        this.owner = owner;
    }

    @Override
    public String getText(Object element) 
    {
        // Null and non-ServerAddress2 elements render as a placeholder; only non-null ones are
        // logged, because null has no class.
        if (null == element || ! (element instanceof ServerAddress2))
        {
            if (null != element)
                Logger.error("Expected DBServerDescription but received {0}", element.getClass());
            return "<invalid entry>";
        }
        else
        {
            final StringBuilder sb = new StringBuilder(((ServerAddress2)element).getHostPort());

            if (element instanceof ShardedServerDescription)
            {
                sb.append(" (mongos)");
            }
            else if (element instanceof ReplicaSetMemberDescription)
            {
                final ReplicaSetMemberDescription rsd = (ReplicaSetMemberDescription) element;
                final String setName = rsd.getStatus().message;
                // A missing or empty replica set name adds no " - " suffix.
                if (setName != null && !setName.isEmpty()) {
                    sb.append(" - ");
                    sb.append(setName);
                }
            }
            // Strips surrounding whitespace, such as any padding in the display name.
            return sb.toString().strip();
        }
    }

}
