/*
 * State entry of type "MainTab" that holds the export context it was created with.
 */
package t3.eldanex.gui.migration;

import app.utils.state.BasicState;

class MainTabDescriptor extends BasicState
{
	final ExportContext context;
	
	MainTabDescriptor(ExportContext context)
	{
		this.context=context;
	}

	@Override
	public String getType()
	{
		return("MainTab");
	}
}
