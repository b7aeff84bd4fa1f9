/*
 * Stores per-view settings under keys built from a tree node's storage token, and decodes stored
 * values as DocsTableViewState through fromXml. lookupKey casts the column to DrillDownLevel and
 * hands it to resolveKey.
 */
package app.utils.docsview;

import java.util.Optional;

import app.utils.docsview.tableview.DrillDownLevel;
import app.utils.document.ContainerNode;

public class DocsViewSettings extends ViewSettingsStore<Object>
{

    DocsViewSettings()
    {
        super("docsview.settings");
    }

    /**
     * Example: with prefix P, token T and path X, a level that has a parent gets "PT:X" and a top
     * level gets "PT". A source that is not a ContainerNode, or a node with no token, yields
     * empty.
     */
    protected Optional resolveKey(QueryKind key, DrillDownLevel column)
    {
        Object val = column.getSource();
        if(val instanceof ContainerNode)
        {
            ContainerNode node = (ContainerNode)val;
            Optional token = node.getStorageToken();
            if(!token.isPresent())
                return token;
            if(column.getParent().isPresent())
                return Optional.of((new StringBuilder()).append(key.getPrefix()).append((String)token.get()).append(":").append(column.getPath()).toString());
            else
                return Optional.of((new StringBuilder()).append(key.getPrefix()).append((String)token.get()).toString());
        } else
        {
            return Optional.empty();
        }
    }

    protected DocsTableViewState parseViewState(String data)
    {
        return DocsTableViewState.fromXml(data);
    }

    
    @Override
    protected ViewState decodeValue(String data) {
        return parseViewState( data );
    }

    
    @Override
    protected Optional lookupKey(QueryKind key, Object column) {
        // Callers must pass a DrillDownLevel; any other type fails the cast.
        return resolveKey(key, (DrillDownLevel) column );
    }
}
