/*
 * Saved UI state for the tasks tab, with type "TasksTab" and default version 1. Restoring it
 * builds a TasksTab from this state and the given key values.
 */
package app.task.ui;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public class TasksTabState extends AppState {

	public TasksTabState() {
		super();
	}

	public TasksTabState( Map map ) {
		super( map );
	}

	@Override
	public int defaultVersion( ) {
		return 1;
	}
	
	@Override
	public String getType( ) {
		return "TasksTab";
	}

	public TasksTab createController( KeyValues keyValues )
	{
		return new TasksTab( this, keyValues );
	}

	@Override
	public StatefulObject createAction( KeyValues keyValues )
	{
		// Delegates to createController, so restoring and direct creation build the same TasksTab.
		return createController( keyValues );
	}
}
