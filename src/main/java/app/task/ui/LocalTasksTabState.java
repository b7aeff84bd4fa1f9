/*
 * Persisted state for a local tasks tab, with type "LocalTasksTab" and default version 1; the map
 * constructor restores saved values, and createAction rebuilds the live tab through createTab.
 */
package app.task.ui;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public class LocalTasksTabState extends AppState{

	public LocalTasksTabState(){
		
	}
	
	public LocalTasksTabState(Map map){
		super(map);
	}
	
	@Override
	public int defaultVersion(){
		return 1;
	}
	
	@Override
	public String getType(){
		return "LocalTasksTab";
	}	
	
	public LocalTasksTab createTab(KeyValues args){
		return new LocalTasksTab(this,args);
	}

	@Override
	public StatefulObject createAction(KeyValues keyValues) {
		return createTab(keyValues);
	}
}
