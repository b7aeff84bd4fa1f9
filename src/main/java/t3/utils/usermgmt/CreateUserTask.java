package t3.utils.usermgmt;

import app.utils.connman.Connection3;
import t3.utils.role.Role;
import t3.utils.task.AbstractDbTask;

/**
 * Creates one user in the given database.
 */
final class CreateUserTask extends AbstractDbTask
{
	final RoleUserManager operation;
	final Connection3 connection;
	final String databaseName;
	final Role user;

	CreateUserTask( final RoleUserManager operation,
		final Connection3 connection,final  String databaseName,
		final Role user )
	{
		super();
		this.operation = operation;
		this.connection = connection;
		this.databaseName = databaseName;
		this.user = user;
	}

	@Override
	public void doExecute()
	{
		// Unlike CreateRoleTask, exceptions from createUser pass through unwrapped.
		operation.createUser( connection,databaseName,user );
	}
}
