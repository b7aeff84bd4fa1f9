/*
 * Saved-state type for analysis tabs. It reports type "AnalysisTab", version 1 and the schema
 * explorer feature, and rebuilds a tab by constructing an AnalysisTab from itself and the stored
 * key values.
 */
package app.docs.ui;

import java.util.Map;

import app.utils.AppFeature;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public class SettingsBag extends AppState
{
	public SettingsBag()
	{
		super();
	}
	public SettingsBag(Map params)
	{
		super(params);
	}
	@Override public int defaultVersion()
	{
		return 1;
	}
	@Override public String getType()
	{
		return "AnalysisTab";
	}
	@Override public AppFeature getAppFeature()
	{
		return AppFeature.SCHEMA_EXPLORER;
	}
	public AnalysisTab createController(KeyValues tabInfo)
	{
		return new AnalysisTab(this,tabInfo);
	}
	@Override public StatefulObject createAction(KeyValues tabInfo)
	{
		// Delegates to createController, so both paths build the same tab.
		return createController(tabInfo);
	}
}
