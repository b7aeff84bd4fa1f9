/*
 * Runs as a task that reports to a MapReduceListener: if an error was recorded on the task, it
 * goes to onError flagged as a cancellation; otherwise the listener is refreshed.
 */
package t3.utils.mapreduce;

import t3.utils.task.BaseTask;

class ListenerRefreshTask extends BaseTask {
	final MapReduceListener listener;
	final ScriptRunnerImpl owner;


	ListenerRefreshTask(ScriptRunnerImpl owner, MapReduceListener listener) {
		super();

		this.owner = owner;
		this.listener = listener;
	}

	@Override
	public void run() {
		if (hasError()) {
			listener.onError(getError(),true);
		}
		else {
			listener.refresh();
		}
	}
}
