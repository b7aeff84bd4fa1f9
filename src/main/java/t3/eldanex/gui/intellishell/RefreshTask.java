/*
 * Timer task that calls the completion result's onTimer each time its timer fires.
 */
package t3.eldanex.gui.intellishell;

import java.util.TimerTask;

class RefreshTask
	extends TimerTask
{
	final CompletionResult owner;

	RefreshTask(CompletionResult owner_)
	{
		owner = owner_;
	}

	@Override
	public void run()
	{
		owner.onTimer();
	}
}
