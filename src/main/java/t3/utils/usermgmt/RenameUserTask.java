package t3.utils.usermgmt;

import com.mongodb.client.MongoDatabase;

import app.utils.connman.Connection3;
import t3.utils.role.Role;
import t3.utils.task.AbstractDbTask;

/**
 * A user cannot be renamed on the server: the user under the old name is dropped and created again
 * under the new one.
 */
final class RenameUserTask extends AbstractDbTask
{
	final RoleUserManager operation;
	final Connection3 connection;
	final String databaseName;
	final Role user;
	final String oldName;

	RenameUserTask( final RoleUserManager operation,
		final Connection3 connection,final  String databaseName,
		final Role user,final  String oldName )
	{
		super();
		this.operation = operation;
		this.connection = connection;
		this.databaseName = databaseName;
		this.user = user;
		this.oldName = oldName;
	}

	@Override
	public void doExecute()
	{
		// Both commands go to the same database, the one the user belongs to.
		final MongoDatabase database = connection.getDatabase( databaseName );
		// Drop comes before create: when the old and new names are equal, creating first would
		// meet the existing user and fail.
		operation.runDropUser( database,oldName );
		operation.runCreateUser( database,user );
	}
}
