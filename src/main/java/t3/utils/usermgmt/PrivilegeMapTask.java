/*
 * Reacts to BaseTask's error state: it passes the error to a Consumer or, when there is no error,
 * applies a Guava Function to the stored role list.
 */
package t3.utils.usermgmt;

import com.google.common.base.Function;

import java.util.function.Consumer;

import t3.utils.role.RoleList;
import t3.utils.task.BaseTask;

final class PrivilegeMapTask extends BaseTask
{
	final Consumer onSuccess;
	final Function mapper;
	final RoleList privilege;
	final RoleUserManager operation;

	PrivilegeMapTask( final RoleUserManager operation,
		final Consumer onSuccess,final  Function mapper,
		final RoleList privilege )
	{
		super();
		this.operation = operation;
		this.onSuccess = onSuccess;
		this.mapper = mapper;
		this.privilege = privilege;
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
			// The mapper's return value is discarded, so any effect must come from the Function
			// itself.
			mapper.apply( privilege );
		}
	}
}
