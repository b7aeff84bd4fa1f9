/*
 * Labels the schedule column of the task tree. The text comes from the task's schedule. When a
 * task has a schedule but the TASK_SCHEDULING feature is missing, the row gets TaskTreePanel's
 * warning icon and a tooltip naming the editions that enable scheduling.
 */
package app.task2;

import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import app.utils.Edition;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.TextUtils2;

class TaskLabelProvider extends ColumnLabelProvider
{
	@Override
	public String getText(Object element)
	{
		TaskSchedule schedule = ((Task) element).getSchedule();
		// Joins the schedule's describe and getDescription with a space and capitalizes the first
		// letter; a task without a schedule gives an empty string.
		return StringUtils
			.capitalize(schedule != null ? String.format("%s %s", schedule.describe(), schedule.getDescription()) : "");
	}

	@Override
	public Image getImage(Object element)
	{
		// Rows without a schedule never get the warning, whatever features are present.
		if (((Task) element).getSchedule() == null)
		{
			return null;
		}
		if (!AppInfo.hasFeature(AppFeature.TASK_SCHEDULING))
		{
			return TaskTreePanel.warningIcon;
		}
		return null;
	}

	@Override
	public String getToolTipText(Object element)
	{
		if (((Task) element).getSchedule() == null)
		{
			return null;
		}
		if (!AppInfo.hasFeature(AppFeature.TASK_SCHEDULING))
		{
			// joinAnd joins the display strings of every edition that enables the feature.
			return AppFeature.TASK_SCHEDULING.getFeature() + " is only available in " +
				TextUtils2.joinAnd(AppFeature.TASK_SCHEDULING.getEnablingEditions(),
				(Function<Edition, String>) Edition::getFullAppDisplayString) + ".\n\nThe task will no" +
				" longer run on the saved schedule. However, the task can" +
				" still be executed manually.";
		}
		return null;
	}
}
