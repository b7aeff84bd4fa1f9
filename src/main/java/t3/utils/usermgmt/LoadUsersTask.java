package t3.utils.usermgmt;

import app.utils.connman.Connection3;
import t3.utils.role.RoleList;
import t3.utils.task.AbstractDbTask;

/**
 * Reads the users of one database into the shared list; the finisher hands them on.
 */
final class LoadUsersTask extends AbstractDbTask
{
	final RoleUserManager operation;
	final Connection3 connection;
	final String dbName;
	/**
	 * Shared with the caller; loadUsers fills this same list, which the finisher reads once the
	 * task is done.
	 */
	final RoleList users;

	LoadUsersTask( final RoleUserManager operation,
		final Connection3 connection,final  String dbName,
		final RoleList users )
	{
		super();
		this.operation = operation;
		this.connection = connection;
		this.dbName = dbName;
		this.users = users;
	}

	@Override
	public void doExecute()
	{
		operation.loadUsers( connection,dbName,users );
	}
}
