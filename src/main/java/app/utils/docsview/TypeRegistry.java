package app.utils.docsview;

import java.util.Map;
import java.util.function.Supplier;

import app.utils.VersionedConverter;
import app.utils.XStreamFieldConverter;

/**
 * Versioned XStream converter of DocsTreeViewState: registers the field converter of each stored
 * version.
 */
class TypeRegistry extends VersionedConverter<DocsTreeViewState>
{
    protected TypeRegistry()
    {
        super( DocsTreeViewState.class );
    }

    @Override
    protected void registerVersions( Map<Integer, Supplier<XStreamFieldConverter>> map )
    {
        map.put( FieldStateConverter.CONVERTER_VERSION, FieldStateConverter::new );
    }
}
