package t3.utils.usermgmt;

import com.mongodb.ReadPreference;

import org.bson.Document;

import app.utils.connman.Connection3;
import t3.utils.role.RoleEntry;
import t3.utils.mongo.MongoResult;
import t3.utils.task.AbstractDbTask;
import t3.utils.uuid.DocumentConverter;

/**
 * Sends updateRole for one role to its own database. A reply that is not ok throws
 * IllegalArgumentException carrying the reply JSON.
 */
final class UpdateRoleTask extends AbstractDbTask
{
	final RoleUserManager operation;
	final Connection3 connection;
	final RoleEntry role;

	UpdateRoleTask( final RoleUserManager operation,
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
		// The command goes to the role's own database, since updateRole acts on roles of the
		// database it runs on.
		final Document command = DocumentConverter.toDocument( operation.toUpdateRoleCommand( role ) );
		// updateRole is a write, so it is sent to the primary.
		final Document result = connection.getDatabase( role.getDatabase() ).runCommand( command,
			ReadPreference.primary() );
		// The reply is checked as well, so a reply that is not ok ends the task with an exception
		// carrying it.
		if( !MongoResult.isOk( result ) )
		{
			throw new IllegalArgumentException( result.toJson() );
		}
	}
}
