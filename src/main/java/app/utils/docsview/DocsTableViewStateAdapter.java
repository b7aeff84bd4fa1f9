package app.utils.docsview;

import java.util.Map;
import java.util.function.Supplier;

import app.utils.StateAdapter;
import app.utils.StateConverter;

/**
 * Registers the converters of the
 * documents table view state.
 */
class DocsTableViewStateAdapter extends StateAdapter
{
	protected DocsTableViewStateAdapter() {
		// Tells the state adapter which state class the registered converters apply to.
		super( DocsTableViewState.class );
	}
	
	@Override
	protected void register( Map map ) {
		// Converters are keyed by version and created on demand through the supplier.
		map.put( 
			DocsTableViewStateConverter.VERSION,
			(Supplier<StateConverter>)DocsTableViewStateConverter::new
		);
	}
}
