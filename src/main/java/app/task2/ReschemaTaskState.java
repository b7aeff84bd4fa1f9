package app.task2;

import app.utils.state.BasicState;

/**
 * Editor state wrapping a Reschema configuration.
 */
class ReschemaTaskState extends BasicState
{
	/**
	 * Stored by reference, so the state sees later changes to the task.
	 */
	final ReschemaTask config;

	ReschemaTaskState(ReschemaTask config)
	{
		this.config = config;
	}

	@Override
	public String getType()
	{
		return "Reschema";
	}
}
