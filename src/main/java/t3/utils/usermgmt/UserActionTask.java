/*
 * Reports the result of a batch user operation. When BaseTask holds an error, the ScanCallback
 * gets the user list, the user in currentUser[0] and the error; otherwise the Consumer onFailure
 * gets the user list.
 */
package t3.utils.usermgmt;

import java.util.List;
import java.util.function.Consumer;

import app.utils.ScanCallback;
import t3.utils.role.Role;
import t3.utils.task.BaseTask;

final class UserActionTask extends BaseTask
{
	final ScanCallback action;
	final List users;
	final Role[] currentUser;
	final Consumer onFailure;
	final RoleUserManager operation;

	UserActionTask( final RoleUserManager operation,
		final ScanCallback action,final  List users,
		final Role[] currentUser,final  Consumer onFailure )
	{
		super();
		this.operation = operation;
		this.action = action;
		this.users = users;
		this.currentUser = currentUser;
		this.onFailure = onFailure;
	}

	@Override
	public void run()
	{
		if( hasError() )
		{
			this.action.accept( users,currentUser[0],getError() );
		}
		else
		{
			this.onFailure.accept( users );
		}
	}
}
