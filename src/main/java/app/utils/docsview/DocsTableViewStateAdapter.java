/*
 * Versioned converter for DocsTableViewState that registers one version, mapping
 * DocsTableViewStateConverter.VERSION to a supplier that creates a new
 * DocsTableViewStateConverter.
 */
package app.utils.docsview;

import java.util.Map;
import java.util.function.Supplier;

import app.utils.VersionedConverter;
import app.utils.XStreamFieldConverter;

/**
 * Registers the converters of the
 * documents table view state.
 */
class DocsTableViewStateAdapter extends VersionedConverter
{
	protected DocsTableViewStateAdapter() {
		super( DocsTableViewState.class );
	}
	
	@Override
	protected void registerVersions( Map map ) {
		map.put( 
			DocsTableViewStateConverter.VERSION,
			(Supplier<XStreamFieldConverter>)DocsTableViewStateConverter::new
		);
	}
}
