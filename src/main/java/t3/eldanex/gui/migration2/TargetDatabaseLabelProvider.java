/*
 * Target-database column label for import units: a null database shows as an empty string through
 * Guava's nullToEmpty, and everything else comes from ForegroundLabelProvider, which receives the
 * main tab.
 */
package t3.eldanex.gui.migration2;

import com.google.common.base.Strings;

import app.utils.mongoimport.ImportConfig;

class TargetDatabaseLabelProvider
	extends ForegroundLabelProvider
{
	final MigrationMainTab prev;
	final MigrationFromSqlTab ctx;
	
	TargetDatabaseLabelProvider (MigrationMainTab prev,
		MigrationFromSqlTab ctx)
	{
		super(prev);
		this.prev = prev;
		this.ctx = ctx;
	}
	
	@Override
	public String getText (Object element)
	{
		return Strings.nullToEmpty(
				((ImportConfig) element).getTargetDatabase());
	}
}
