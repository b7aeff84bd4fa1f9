/*
 * With an error recorded in BaseTask, the error goes to the Consumer onSuccess; without one, the
 * Guava Function is applied to the stored user and its result is ignored.
 */
package t3.utils.usermgmt;

import com.google.common.base.Function;

import java.util.function.Consumer;

import t3.utils.role.Role;
import t3.utils.task.BaseTask;

final class UserMapTask extends BaseTask
{
	final Consumer onSuccess;
	final Function mapper;
	final Role user;
	final RoleUserManager operation;

	UserMapTask( final RoleUserManager operation,
		final Consumer onSuccess,final  Function mapper,
		final Role user )
	{
		super();
		this.operation = operation;
		this.onSuccess = onSuccess;
		this.mapper = mapper;
		this.user = user;
	}

	@Override
	public void run()
	{
		if( hasError() )
		{
			onSuccess.accept(getError() );
		}
		else
		{
			mapper.apply( user );
		}
	}
}
