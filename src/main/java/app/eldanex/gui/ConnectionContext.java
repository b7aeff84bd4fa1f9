package app.eldanex.gui;

import app.task2.Task;
import t3.utils.dock.tabs.TabContainer;
import t3.utils.dock.tabs.TabItem2;

/**
 * What a task tab factory of the OpenTabManager gets to build the tab's content: the new tab item,
 * the folder it lies in and the task to show.
 */
class ConnectionContext {
	final OpenTabManager manager;
	final TabItem2 tabItem;
	final TabContainer parent;
	final Task task;

	/**
	 * A plain holder: all fields are final and set once, with no checks, so any may be null.
	 */
	ConnectionContext(OpenTabManager manager, TabItem2 tabItem, TabContainer parent, Task task) {
		this.manager = manager;
		this.tabItem = tabItem;
		this.parent = parent;
		this.task = task;
	}
}
