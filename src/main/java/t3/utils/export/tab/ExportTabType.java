/*
 * Application state type named ExportTab with default version 2. Its createAction builds a new
 * ExportTab from saved key values, bound to this type instance.
 */
package t3.utils.export.tab;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public class ExportTabType extends AppState {
	public ExportTabType() {
	}
	
	public ExportTabType(Map map) {
		super(map);
	}

	@Override
	public int defaultVersion() {
		return 2;
	}
	
	@Override
	public String getType() {
		return "ExportTab";
	}
	
	public ExportTab createTab(KeyValues state) {
		return new ExportTab(ExportTabType.this, state);
	}

	@Override
	public StatefulObject createAction(KeyValues state) {
		return createTab(state);
	}

}
