package app.chart.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Batches up multiple updates to multiple nodes, in order to execute them in parallel.
 * A batch processor has a batch limit, when the limit is reached, or when its flush method is called, it
 * dispatches all pending updates.
 */
public class UpdateBatcher {

	/** The max number of values that are batched up before they are flushed */
	private static final int BATCH_LIMIT = 1_000;

	/** A list of tasks, one task per stats node */
	private final List<BatchTask> tasks;
	/**
	 * Values added since the last flush, counted across all tasks.
	 */
	private int pending;

	public UpdateBatcher() {
		tasks = new ArrayList<>();
		pending = 0;
	}

	public void flush() {
		// Each node has exactly one task because its owner is reused, so the parallel tasks never
		// update the same node.
		tasks.parallelStream().forEach(BatchTask::flush);
		pending = 0;
	}

	/**
	 * Add a new update to the batch.
	 *
	 * @param stats an update manager responsible for flushing the value.
	 * @param value a value that is to be processed by the owner.
	 */
	public void add(FieldNode stats, Object value) {
		// The owner is either null or a BatchTask created here; any other owner type throws
		// ClassCastException.
		BatchTask task = (BatchTask) stats.getOwner();
		if (task == null) {
			task = createTask(stats);
			stats.setOwner(task);
		}
		task.addValue(value);
		++pending;
		// Strictly greater than, so the flush runs on the 1001st pending value.
		if (pending > BATCH_LIMIT)
			flush();
	}

	private BatchTask createTask(FieldNode stats) {
		BatchTask task = new BatchTask(this, stats);
		tasks.add(task);
		return task;
	}

}
