/*
 * Holds a CollectionImportJob as saved application state and reports its type as
 * "CollectionImportTask".
 */
package app.task2;

import app.utils.state.BasicState;

class CollectionImportTask extends BasicState
{
	final CollectionImportJob source;

	CollectionImportTask(CollectionImportJob source)
	{
		this.source = source;
	}

	@Override
	public String getType()
	{
		return "CollectionImportTask";
	}
}
