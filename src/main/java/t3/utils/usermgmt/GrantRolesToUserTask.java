/*
 * Grants the same list of roles to every listed user, with one grantRolesToUser command per user,
 * run on the primary of the database recorded on that user. Users are processed in list order. A
 * reply that MongoResult.isOk rejects throws an IllegalArgumentException with the reply's JSON and
 * ends the loop, so grantedUsers gains only the users granted before it.
 */
package t3.utils.usermgmt;

import com.mongodb.ReadPreference;
import com.mongodb.client.MongoDatabase;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import app.utils.connman.Connection3;
import t3.utils.mongo.MongoResult;
import t3.utils.role.Role;
import t3.utils.role.RoleEntry;
import t3.utils.task.AbstractDbTask;

final class GrantRolesToUserTask extends AbstractDbTask
{
	final List users;
	final Connection3 connections;
	final Role[] currentUser;
	final List roles;
	final ArrayList grantedUsers;
	final RoleUserManager operation;

	GrantRolesToUserTask( final RoleUserManager operation,
		final List users,final  Connection3 connections,
		final Role[] currentUser,final  List roles,
		final ArrayList grantedUsers )
	{
		super();
		this.operation = operation;
		this.users = users;
		this.connections = connections;
		this.currentUser = currentUser;
		this.roles = roles;
		this.grantedUsers = grantedUsers;
	}

	@Override
	public void doExecute()
	{
		for( final Role user : ( List<Role> )users)
		{
			final MongoDatabase database = connections.getDatabase2(
				user.getDatabase() );
			// remember the user being processed so a failure can be reported for it
			currentUser[0] = user;
			final Document command = new Document().append( "grantRolesToUser",
				user.getName() );
			// The role documents are rebuilt for every user from this.roles, and each becomes
			// {role: name, db: database}; a role entry named read in database sales is sent as
			// role read, db sales.
			final List roles2 = new ArrayList();
			for ( final RoleEntry role : ( List<RoleEntry> )this.roles)
			{
				roles2.add( new Document().append( "role",
					role.getName() ).append( "db",role.getDatabase() ) );
			}
			command.append( "roles",roles2 );
	
			final Document results = database.runCommand( command,
				ReadPreference.primary() );
			if( !MongoResult.isOk( results ) )
			{
				throw new IllegalArgumentException( results.toJson() );
			}
			grantedUsers.add( user );
		}
	}
}
