/*
 * Either hands BaseTask's error to the Consumer field onSuccess or, when there is no error,
 * applies the Guava Function to the stored results list.
 */
package t3.utils.usermgmt;

import com.google.common.base.Function;

import java.util.ArrayList;
import java.util.function.Consumer;

import t3.utils.task.BaseTask;

final class ResultMapTask extends BaseTask
{
	final Consumer onSuccess;
	final Function mapper;
	final ArrayList results;
	final RoleUserManager operation;

	ResultMapTask( final RoleUserManager operation,
		final Consumer onSuccess,final  Function mapper,
		final ArrayList results )
	{
		super();
		this.operation = operation;
		this.onSuccess = onSuccess;
		this.mapper = mapper;
		this.results = results;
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
			// The returned value is dropped; only the Function's side effects count.
			mapper.apply( results );
		}
	}
}
