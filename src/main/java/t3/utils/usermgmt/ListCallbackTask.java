/*
 * Passes a list to one of two callbacks, chosen by BaseTask's error state.
 */
package t3.utils.usermgmt;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import t3.utils.task.BaseTask;

final class ListCallbackTask extends BaseTask
{
	final BiConsumer onSuccess;
	final List items;
	final Consumer onFailure;
	final RoleUserManager operation;

	ListCallbackTask( final RoleUserManager operation,
		final BiConsumer onSuccess,final  List items,
		final Consumer onFailure )
	{
		super();
		this.operation = operation;
		this.onSuccess = onSuccess;
		this.items = items;
		this.onFailure = onFailure;
	}

	@Override
	public void run()
	{
		// With an error, onSuccess receives the list and the error; otherwise onFailure receives
		// only the list.
		if( hasError() )
		{
			onSuccess.accept( items,getError() );
		}
		else
		{
			onFailure.accept( items );
		}
	}
}
