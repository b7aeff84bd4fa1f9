/*
 * Wraps a CsvImportTask as a BasicState whose getType always reports the fixed string
 * CSVImportTask.
 */
package app.task2;

import app.utils.state.BasicState;

class CsvImportTaskAdapter extends BasicState {
	final CsvImportTask source;


	CsvImportTaskAdapter(CsvImportTask source) {
		super();
		this.source = source;
	}

	@Override
	public String getType() {
		return "CSVImportTask";
	}
}
