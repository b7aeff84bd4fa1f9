/*
 * Captures, for one keyed join, the current row's raw value of each parent join column, keyed by
 * column name, when the row context holds the parent dataset.
 */
package t3.utils.al.mapping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.utils.mongoimport.JoinColumnPair;

class ColumnIndex {

	final RowContext issues;
	final Map valuesByName;
	final List rows;
	final KeyedJoin source;

	public ColumnIndex(KeyedJoin source, RowContext issues) {
		this.source = source;
		rows = new ArrayList();

		this.issues = issues;
		if (issues.containsKey(source.parentDatasetName)) {
			valuesByName = new HashMap();

			for (JoinColumnPair c : (List<JoinColumnPair>) source.joinConditions)
				valuesByName.put(c.getParentColumn(), issues.get(source.parentDatasetName).getValue(c.getParentColumn()).getRawValue());

		} else {
			// With no parent row in the context, the map stays null.
			valuesByName = null;
		}
	}

}
