/*
 * Saved state for a BSON folder import tab, with type "BsonFolderImportTab" and default version 1,
 * that builds the tab from itself plus the given info.
 */
package app.utils.export.jsonimport;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public class ImportTabBase extends AppState
{
	public ImportTabBase()
	{
	}
	
	public ImportTabBase(Map values)
	{
		super(values);
	}
	
	@Override
	public int defaultVersion()
	{
		return 1;
	}
	
	@Override
	public String getType()
	{
		return "BsonFolderImportTab";
	}
	
	public BsonFolderImportTab createTab(KeyValues info)
	{
		return new BsonFolderImportTab(this, info);
	}

	/**
	 * The generic action factory delegates to createTab, so both calls yield the same kind of tab.
	 */
	@Override
	public StatefulObject createAction(KeyValues info)
	{
		return createTab(info);
	}
}
