/*
 * Removes from each in-memory user the roles mapped to it, then reports through one of two
 * callbacks chosen by BaseTask's error state.
 */
package t3.utils.usermgmt;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import app.utils.ScanCallback;
import t3.utils.role.Role;
import t3.utils.task.BaseTask;

final class SetUserRolesTask extends BaseTask
{
	final List users;
	final Map rolesByUser;
	final ScanCallback action;
	final Role[] currentUser;
	final Consumer onFailure;
	final RoleUserManager operation;

	SetUserRolesTask( final RoleUserManager operation,
		final List users,final  Map rolesByUser,
		final ScanCallback action,final  Role[] currentUser,
		final Consumer onFailure )
	{
		super();
		this.operation = operation;
		this.users = users;
		this.rolesByUser = rolesByUser;
		this.action = action;
		this.currentUser = currentUser;
		this.onFailure = onFailure;
	}

	@Override
	public void run()
	{
		// Removal runs for every listed user before the error check and whatever its outcome. Each
		// user's list is looked up in rolesByUser with the user as key, so a user missing from the
		// map passes null to removePrivileges.
		for( final Role user : ( List<Role> )users)
		{
			user.removePrivileges( ( List )rolesByUser.get( user ) );
		}

		if( hasError() )
		{
			// With an error, the ScanCallback also gets the user in currentUser[0]; otherwise
			// onFailure gets the list.
			this.action.accept( users,currentUser[0],getError() );
		}
		else
		{
			this.onFailure.accept( users );
		}
	}
}
