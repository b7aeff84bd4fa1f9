package app.task.ui;

import app.task2.TaskSchedule;

/**
 * One recurrence panel of the schedule dialog: builds the schedule from its controls, shows a
 * schedule in them, and shows the schedule summary.
 */
abstract class TaskNodeAccessor{
	
	abstract TaskSchedule getSchedule();
	abstract void apply(TaskSchedule root);
	abstract void setSummary(String name);
}
