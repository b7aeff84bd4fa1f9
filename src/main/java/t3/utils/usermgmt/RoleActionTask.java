/*
 * Reports the result of a batch role operation. With an error, the ScanCallback receives the role
 * list, the role held in currentRole[0] and the error; otherwise the Consumer onFailure receives
 * the role list.
 */
package t3.utils.usermgmt;

import java.util.List;
import java.util.function.Consumer;

import app.utils.ScanCallback;
import t3.utils.role.RoleEntry;
import t3.utils.task.BaseTask;

final class RoleActionTask extends BaseTask
{
	final ScanCallback action;
	final List roles;
	final RoleEntry[] currentRole;
	final Consumer onFailure;
	final RoleUserManager operation;

	RoleActionTask( final RoleUserManager operation,
		final ScanCallback action,final  List roles,
		final RoleEntry[] currentRole,final  Consumer onFailure )
	{
		super();
		this.operation = operation;
		this.action = action;
		this.roles = roles;
		this.currentRole = currentRole;
		this.onFailure = onFailure;
	}

	@Override
	public void run()
	{
		if( hasError() )
		{
			this.action.accept( roles,currentRole[0],getError() );
		}
		else
		{
			this.onFailure.accept( roles );
		}
	}
}
