package app.task2;

import app.utils.state.BasicState;

/**
 * Editor state wrapping a BSON folder import configuration.
 */
class BsonFolderImportTask extends BasicState
{
	final BsonFolderImportTask2 folder;

	BsonFolderImportTask(BsonFolderImportTask2 folder)
	{
		this.folder = folder;
	}

	@Override
	public String getType()
	{
		return "BSONFolderImportTask";
	}
}
