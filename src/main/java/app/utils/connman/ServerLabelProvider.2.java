package app.utils.connman;

import org.eclipse.jface.viewers.LabelProvider;
import org.pmw.tinylog.Logger;

import t3.utils.connman.server.ReplicaSetMemberDescription;
import t3.utils.connman.server.ServerAddress2;
import t3.utils.connman.server.ShardedServerDescription;

/**
 * A class to create labels for Server list view
 */
class ServerLabelProvider extends LabelProvider {
    final ConnectionDialog owner;

    ServerLabelProvider(final ConnectionDialog owner) {
        this.owner = owner;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.LabelProvider#getText(java.lang.Object)
     */
    @Override
    public String getText(final Object element) {
        final String PLACEHOLDER = "<invalid entry>";
        if ( null == element ) {
            return PLACEHOLDER;
        }
        if ( element instanceof ServerAddress2 ) {
            final StringBuilder sb = new StringBuilder( ((ServerAddress2)element).getHostPort() );
            if ( element instanceof ShardedServerDescription ) {
                sb.append( " (mongos)" );
            } else if ( element instanceof ReplicaSetMemberDescription ) {
                final String imd = ((ReplicaSetMemberDescription)element)
                        .getStatus().label;
                if ( !imd.isEmpty() ) {
                    sb.append( " - " ).append( imd );
                }

            }
            return sb.toString().strip();
        }

        Logger.error("Expected DBServerDescription but received {0}", element.getClass());

        return PLACEHOLDER;
    }

}
