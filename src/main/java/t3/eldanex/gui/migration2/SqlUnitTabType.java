/*
 * State object for a migration tab that keeps the tab and reports the fixed type name
 * "MigrationFromSqlUnitTab".
 */
package t3.eldanex.gui.migration2;

import app.utils.state.BasicState;

class SqlUnitTabType extends BasicState
{
	final MigrationTab owner;

	SqlUnitTabType (final MigrationTab tab_)
	{
		this.owner = tab_;
	}

	@Override
	public String getType ()
	{
		return "MigrationFromSqlUnitTab";
	}
}
