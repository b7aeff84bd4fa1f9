/*
 * Copies a granted role list onto the in-memory user objects, then reports the outcome through one
 * of two callbacks.
 */
package t3.utils.usermgmt;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import app.utils.ScanCallback;
import t3.utils.role.Role;
import t3.utils.task.BaseTask;

final class GrantRolesToUsersTask extends BaseTask
{
	final ArrayList users;
	final List roles;
	final ScanCallback action;
	final Role[] currentUser;
	final Consumer onFailure;
	final RoleUserManager operation;

	GrantRolesToUsersTask( final RoleUserManager operation,
		final ArrayList users,final  List roles,
		final ScanCallback action,final  Role[] currentUser,
		final Consumer onFailure )
	{
		super();
		this.operation = operation;
		this.users = users;
		this.roles = roles;
		this.action = action;
		this.currentUser = currentUser;
		this.onFailure = onFailure;
	}

	@Override
	public void run()
	{
		// Every user gets the roles added before the error check, so the in-memory users change
		// whether or not an error was recorded.
		for( final Role user : ( ArrayList<Role> )users)
		{
			user.addPrivileges( roles );
		}
		if( hasError() )
		{
			// With an error, the ScanCallback also receives the user held in currentUser[0].
			this.action.accept( users,currentUser[0],getError() );
		}
		else
		{
			this.onFailure.accept( users );
		}
	}
}
