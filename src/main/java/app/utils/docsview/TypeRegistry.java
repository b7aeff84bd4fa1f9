package app.utils.docsview;

import java.util.Map;
import java.util.function.Supplier;

import app.utils.HandlerRegistry;
import app.utils.StateHandler;

/**
 * Registers the DocsViewManager factory under its extension id for DocsTreeViewState.
 */
class TypeRegistry extends HandlerRegistry
{
    protected TypeRegistry()
    {
        super( DocsTreeViewState.class );
    }

    @Override
    protected void registerFactories( Map map )
    {
        map.put( DocsViewManager.EXTENSION_ID, (Supplier< StateHandler >) DocsViewManager::new );
    }
}
