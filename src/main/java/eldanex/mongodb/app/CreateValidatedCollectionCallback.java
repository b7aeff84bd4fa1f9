/*
 * Callback that passes the task's getError result to the supplied Consumer, so the caller decides
 * how to handle both success and failure.
 */
package eldanex.mongodb.app;

import java.util.function.Consumer;

import t3.utils.task.BaseTask;

class CreateValidatedCollectionCallback extends BaseTask {
	final AppController owner;
	/**
	 * A raw Consumer, so the accept call carries no type check on the error value.
	 */
	final Consumer callback;
	
	CreateValidatedCollectionCallback(AppController owner, Consumer callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.accept(getError());
	}
}
