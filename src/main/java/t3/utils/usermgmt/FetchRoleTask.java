package t3.utils.usermgmt;

import java.util.ArrayList;

import app.utils.connman.Connection3;
import t3.utils.role.RoleEntry;
import t3.utils.task.AbstractDbTask;

/**
 * Reads one role, found by name and database, into the shared list; the list stays empty when the
 * role does not exist.
 */
final class FetchRoleTask extends AbstractDbTask
{
	final RoleUserManager operation;
	final boolean showPrivileges;
	final Connection3 connection;
	final RoleEntry role;
	final ArrayList<RoleEntry> roles;

	FetchRoleTask( final RoleUserManager operation,
		final boolean showPrivileges,final  Connection3 connection,
		final RoleEntry role,final  ArrayList<RoleEntry> roles )
	{
		super();
		this.operation = operation;
		this.showPrivileges = showPrivileges;
		this.connection = connection;
		this.role = role;
		this.roles = roles;
	}

	@Override
	public void doExecute()
	{
		final ArrayList<RoleEntry> all = new ArrayList<>();
		// Every role of the wanted role's database is read into a private list first, so the
		// shared list receives only matches.
		operation.collectRoles( connection,role.getDatabase(),true,showPrivileges,all );
		for( final RoleEntry candidate : all )
		{
			// Every match is added, so the shared list can hold more than one entry. Entries
			// already in it are kept.
			if( candidate.matches( role ) )
			{
				roles.add( candidate );
			}
		}
	}
}
