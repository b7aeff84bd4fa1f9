package app.task2;

import app.utils.state.BasicState;

/**
 * Editor state wrapping a BSON folder import configuration.
 */
class BsonFolderImportTaskState extends BasicState
{
	final BsonFolderImportTask folder;

	BsonFolderImportTaskState(BsonFolderImportTask folder)
	{
		this.folder = folder;
	}

	@Override
	public String getType()
	{
		// The type name is fixed here and differs from the class name.
		return "BSONFolderImportTask";
	}
}
