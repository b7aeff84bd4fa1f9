package t3.utils.usermgmt;

import java.util.ArrayList;

import app.utils.connman.Connection3;
import t3.utils.role.RoleEntry;
import t3.utils.task.AbstractDbTask;

/**
 * Reads the roles of one database into the shared list; the finisher hands them on.
 */
final class FetchRolesTask extends AbstractDbTask
{
	final RoleUserManager operation;
	final Connection3 connection;
	final String dbName;
	final boolean showBuiltInRoles;
	final boolean showPrivileges;
	/**
	 * Shared with the caller, not copied: collectRoles adds the roles it reads to this same list.
	 */
	final ArrayList<RoleEntry> roles;

	FetchRolesTask( final RoleUserManager operation,
		final Connection3 connection,final  String dbName,
		final boolean showBuiltInRoles,final  boolean showPrivileges,
		final ArrayList<RoleEntry> roles )
	{
		super();
		this.operation = operation;
		this.connection = connection;
		this.dbName = dbName;
		this.showBuiltInRoles = showBuiltInRoles;
		this.showPrivileges = showPrivileges;
		this.roles = roles;
	}

	/**
	 * The flags go to collectRoles unchanged; the task itself keeps no result.
	 */
	@Override
	public void doExecute()
	{
		operation.collectRoles( connection,dbName,showBuiltInRoles,showPrivileges,roles );
	}
}
