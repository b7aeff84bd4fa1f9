package app.task.ui;

import app.task2.TaskSchedule;

/**
 * Gives access to a root TaskSchedule and lets the task name be set.
 */
abstract class TaskNodeAccessor{
	
	abstract TaskSchedule getTaskNode();
	abstract void setTaskNode(TaskSchedule root);
	abstract void setTaskName(String name);
}
