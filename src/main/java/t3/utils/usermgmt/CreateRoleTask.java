package t3.utils.usermgmt;

import app.utils.connman.Connection3;
import t3.utils.role.RoleEntry;
import t3.utils.task.AbstractDbTask;

/**
 * Creates one role in its own database.
 */
final class CreateRoleTask extends AbstractDbTask
{
	final RoleUserManager operation;
	final Connection3 connection;
	final RoleEntry role;

	CreateRoleTask( final RoleUserManager operation,
		final Connection3 connection,final  RoleEntry role )
	{
		super();
		this.operation = operation;
		this.connection = connection;
		this.role = role;
	}

	@Override
	public void doExecute()
	{
		try
		{
			operation.createRole( connection,role );
		}
		catch( final RuntimeException e )
		{
			// Runtime exceptions are rethrown unchanged, so the next catch wraps only checked
			// exceptions, keeping their cause.
			throw e;
		}
		catch( final Exception e )
		{
			throw new IllegalArgumentException( e.getMessage(),e );
		}
	}
}
