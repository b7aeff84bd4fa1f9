/*
 * Stored state for the connection, database and collection selection composite; getType and
 * defaultVersion label the stored map, and createAction builds a ConnDbCollSelectionComposite from
 * this state and the given init values.
 */
package app.utils.export.jsonimport;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public class ConnDBCollSelectionData extends AppState
{
	public ConnDBCollSelectionData()
	{
		super();
	}

	public ConnDBCollSelectionData( Map<String, Object> state )
	{
		super( state );
	}

	@Override
	public int defaultVersion()
	{
		return 1;
	}

	@Override
	public String getType()
	{
		return "ConnDBCollSelectionComposite";
	}

	
	public ConnDbCollSelectionComposite createComposite(KeyValues initVal) {
		return new ConnDbCollSelectionComposite(this, initVal);
	}

	@Override
	public StatefulObject createAction( KeyValues initVal )
	{
		return createComposite( initVal );
	}
}
