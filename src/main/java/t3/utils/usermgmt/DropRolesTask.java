/*
 * Drops each listed role with the MongoDB dropRole command, run against that role's own database,
 * and records progress in a list and an array that the caller also holds. Roles are handled in
 * list order. The first reply that MongoResult.isOk rejects throws an IllegalArgumentException
 * carrying the reply's JSON, so droppedRoles gains only the roles dropped before it, and
 * currentRole[0] names the role that failed.
 */
package t3.utils.usermgmt;

import com.mongodb.ReadPreference;
import com.mongodb.client.MongoDatabase;

import java.util.List;

import org.bson.Document;

import app.utils.connman.Connection3;
import t3.utils.mongo.MongoResult;
import t3.utils.role.RoleEntry;
import t3.utils.task.AbstractDbTask;

final class DropRolesTask extends AbstractDbTask
{
	final List roles;
	final Connection3 connections;
	final RoleEntry[] currentRole;
	final List droppedRoles;
	final RoleUserManager operation;

	DropRolesTask( final RoleUserManager operation,
		final List roles,final  Connection3 connections,
		final RoleEntry[] currentRole,final  List droppedRoles )
	{
		super();
		this.operation = operation;
		this.roles = roles;
		this.connections = connections;
		this.currentRole = currentRole;
		this.droppedRoles = droppedRoles;
	}

	@Override
	public void doExecute()
	{
		for( final RoleEntry role : ( List<RoleEntry> )roles)
		{
			final MongoDatabase database = connections.getDatabase2(
				role.getDatabase() );
			// remember the role being processed so a failure can be reported for it
			currentRole[0] = role;
			// The command runs on the primary, because dropping a role is a write.
			final Document result = database.runCommand( new Document( "dropRole",
				role.getName() ),
				ReadPreference.primary() );
			if( !MongoResult.isOk( result ) )
			{
				throw new IllegalArgumentException( result.toJson() );
			}
			droppedRoles.add( role );
		}

	}
}
