/*
 * Routes one role entry to one of two callbacks, chosen by the error state that BaseTask keeps.
 */
package t3.utils.usermgmt;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import t3.utils.role.RoleEntry;
import t3.utils.task.BaseTask;

final class GrantRoleTask extends BaseTask
{
	final BiConsumer onSuccess;
	final RoleEntry grant;
	final Consumer onFailure;
	final RoleUserManager operation;

	GrantRoleTask( final RoleUserManager operation,
		final BiConsumer onSuccess,final  RoleEntry grant,
		final Consumer onFailure )
	{
		super();
		this.operation = operation;
		this.onSuccess = onSuccess;
		this.grant = grant;
		this.onFailure = onFailure;
	}

	@Override
	public void run()
	{
		// With an error, the BiConsumer named onSuccess gets the grant and the error; without one,
		// the Consumer named onFailure gets only the grant.
		if( hasError() )
		{
			onSuccess.accept(grant,getError() );
		}
		else
		{
			onFailure.accept( grant );
		}
	}
}
