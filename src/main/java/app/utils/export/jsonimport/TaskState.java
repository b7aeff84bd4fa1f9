package app.utils.export.jsonimport;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

/**
 * Saved state of a CSV import tab. "CSVImportTab" is its type key, and restoring it builds a
 * CsvImportTab.
 */
public class TaskState extends AppState {

	public TaskState() {
	}

	public TaskState(Map map) {
		super(map);
	}

	@Override
	public int defaultVersion() {
		return 1;
	}

	@Override
	public String getType() {
		return "CSVImportTab";
	}

	@Override
	public StatefulObject createAction(KeyValues keyValues) {
		// The new tab receives this state and the saved key values to restore itself from.
		return new CsvImportTab(this, keyValues);
	}
}
