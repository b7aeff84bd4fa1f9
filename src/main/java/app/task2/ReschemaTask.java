package app.task2;

import app.utils.state.BasicState;

/**
 * Editor state wrapping a Reschema configuration.
 */
class ReschemaTask extends BasicState
{
	final ReschemaTask2 config;

	ReschemaTask(ReschemaTask2 config)
	{
		this.config = config;
	}

	@Override
	public String getType()
	{
		return "Reschema";
	}
}
