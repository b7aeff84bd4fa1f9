/*
 * Outcome of one create or update call in UsersTab. It holds the user and Done, or Failed together
 * with the thrown exception. For Done results the error field stays null.
 */
package t3.eldanex.gui.copyusers;

import t3.utils.role.Role;

class LoadResult {
	final Role user;
	final OperationStatus state;
	Throwable error;
	final UsersTab tab;
	
	public LoadResult(UsersTab tab, Role user) {
		this.tab = tab;
		this.user = user;
		this.state = OperationStatus.Done;
	}
	
	public LoadResult(UsersTab tab, Role user, Throwable e) {
		this.tab = tab;
		this.user = user;
		this.error = e;
		this.state = OperationStatus.Failed;
	}
	
	public OperationStatus getState() {
		return state;
	}
	
	public Role getUser() {
		return user;
	}
	
	public Throwable getError() {
		return error;
	}
}
