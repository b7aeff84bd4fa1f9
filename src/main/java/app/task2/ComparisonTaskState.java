package app.task2;

import app.utils.state.BasicState;

/**
 * Exposes a Data Compare & Sync task under the state type name "DCSTask".
 */
class ComparisonTaskState extends BasicState {
	final ComparisonTask task;

	ComparisonTaskState(ComparisonTask task) {
		super();
		this.task = task;
	}

	@Override
	public String getType() {
		// The type name differs from both this class's name and the task's.
		return "DCSTask";
	}
}
