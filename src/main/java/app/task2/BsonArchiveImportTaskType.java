/*
 * Wraps an import task in a state object whose type is always reported as the fixed string
 * "BSONArchiveImportTask".
 */
package app.task2;

import app.utils.state.BasicState;

class BsonArchiveImportTaskType extends BasicState {

	final BsonArchiveImportTask importTask;

	BsonArchiveImportTaskType(BsonArchiveImportTask task) {
		super();
		this.importTask = task;
	}

	@Override
	public String getType() {
		return "BSONArchiveImportTask";
	}

}
