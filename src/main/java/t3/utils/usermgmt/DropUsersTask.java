/*
 * Drops each listed user from one named database by passing the user's name to the manager's
 * runDropUser; every user shares the single MongoDatabase looked up before the loop. Each user is
 * added to droppedUsers only after its call returns. If runDropUser throws, the loop stops, so
 * that list gains only the users dropped earlier, while currentUser[0] names the user in progress.
 */
package t3.utils.usermgmt;

import com.mongodb.client.MongoDatabase;

import java.util.List;

import app.utils.connman.Connection3;
import t3.utils.role.Role;
import t3.utils.task.AbstractDbTask;

final class DropUsersTask extends AbstractDbTask
{
	final Connection3 connections;
	final String databaseName;
	final List users;
	final Role[] currentUser;
	final List droppedUsers;
	final RoleUserManager operation;

	DropUsersTask( final RoleUserManager operation,
		final Connection3 connections,final  String databaseName,
		final List users,final  Role[] currentUser,
		final List droppedUsers )
	{
		super();
		this.operation = operation;
		this.connections = connections;
		this.databaseName = databaseName;
		this.users = users;
		this.currentUser = currentUser;
		this.droppedUsers = droppedUsers;
	}

	@Override
	public void doExecute()
	{
		final MongoDatabase database = connections.getDatabase2(databaseName);
		for( final Role user : ( List<Role> )users)
		{
			// remember the user being processed so a failure can be reported for it
			currentUser[0] = user;
			operation.runDropUser( database,user.getName() );
			droppedUsers.add( user );
		}
	}
}
