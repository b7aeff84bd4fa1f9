/*
 * Revokes roles from users, where each user has its own list of roles read from a map keyed by
 * user. For each entry it builds one revokeRolesFromUser command and runs it on the primary of
 * that user's database. A reply that MongoResult.isOk rejects throws an IllegalArgumentException
 * with the reply's JSON and stops the loop, so revokedUsers holds only the users revoked before
 * it.
 */
package t3.utils.usermgmt;

import com.mongodb.ReadPreference;
import com.mongodb.client.MongoDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bson.Document;

import app.utils.connman.Connection3;
import t3.utils.mongo.MongoResult;
import t3.utils.role.Role;
import t3.utils.role.RoleEntry;
import t3.utils.task.AbstractDbTask;

final class RevokeRolesFromUsersTask extends AbstractDbTask
{
	final Map rolesByUser;
	final Connection3 connections;
	final Role[] currentUser;
	final List revokedUsers;
	final RoleUserManager operation;

	RevokeRolesFromUsersTask( final RoleUserManager operation,
		final Map rolesByUser,final  Connection3 connections,
		final Role[] currentUser,final  List revokedUsers )
	{
		super();
		this.operation = operation;
		this.rolesByUser = rolesByUser;
		this.connections = connections;
		this.currentUser = currentUser;
		this.revokedUsers = revokedUsers;
	}

	@Override
	public void doExecute()
	{
		// Users are visited in the map's entry-set order, which depends on the Map implementation
		// the caller passes.
		for( final Map.Entry entry : ( Set<Map.Entry> )rolesByUser.entrySet() )
		{
			final Role user = ( Role )entry.getKey();
			final List roles = ( List )entry.getValue();
	
			final MongoDatabase database = connections.getDatabase2(
				user.getDatabase() );
			// remember the user being processed so a failure can be reported for it
			currentUser[0] = user;
			final Document command = new Document().append( "revokeRolesFromUser",
				user.getName() );
			// Each role entry becomes a {role, db} document; an empty list still sends the
			// command, with an empty roles array.
			final List roles2 = new ArrayList();
			for ( final RoleEntry role : ( List<RoleEntry> )roles)
			{
				roles2.add( new Document().append( "role", role.getName() ).append(
					"db",
					role.getDatabase() ) );
			}
			command.append( "roles",
				roles2 );
	
			final Document results = database.runCommand( command,
				ReadPreference.primary() );
			if( !MongoResult.isOk( results ) )
			{
				throw new IllegalArgumentException( results.toJson() );
			}
			revokedUsers.add( user );
		}
	}
}
