/*
 * Collects the values queued for one stats node and, on flush, feeds each to that node's
 * notifyChildren, clears the queue even if one throws, then notifies listeners only if values were
 * queued.
 */
package app.chart.data;

import java.util.ArrayList;
import java.util.List;

class BatchTask implements Scope {

	private final FieldNode target;
	private final List values;
	final UpdateBatcher batch;

	BatchTask(UpdateBatcher batcher, FieldNode targetNode) {
		this.batch = batcher;
		this.values = new ArrayList<>();
		this.target = targetNode;
	}

	public void addValue(Object value) {
		values.add(value);
	}

	public void flush() {
		boolean updated = !values.isEmpty();
		try {
			for (Object value : values) {
				target.notifyChildren(value);
			}
		} finally {
			values.clear();
		}
		if (updated) {
			target.notifyListeners();
		}
	}
}
