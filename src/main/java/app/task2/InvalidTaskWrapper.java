/*
 * Holds a FailedLoadTask as saved application state and reports its type as "InvalidTask".
 */
package app.task2;

import app.utils.state.BasicState;

class InvalidTaskWrapper extends BasicState
{
	final FailedLoadTask failedTask;

	InvalidTaskWrapper(FailedLoadTask failedTask)
	{
		this.failedTask = failedTask;
	}

	@Override
	public String getType()
	{
		return "InvalidTask";
	}
}
