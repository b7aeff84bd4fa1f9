/*
 * Starts saved tasks on their schedules from a background thread that wakes once a minute. start
 * launches the loop. Each pass handles every whole minute since the last handled one on the SWT
 * display thread through syncExec, and stop releases a semaphore to end the wait. In each pass,
 * only the latest minute starts due tasks; due tasks in earlier, missed minutes are logged and
 * recorded as failed operations. scheduleTasks is the interactive path: it checks features,
 * licenses and validation errors, shows a ScheduleDialog and saves each task with its own copy of
 * the chosen schedule.
 */
package app.task2;

import java.time.Duration;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.task.ui.ScheduleDialog;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.NamedThread;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.ops.ProgressStyle;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.time.TimeUtils;

public class TaskScheduler
{
    /**
     * The shared instance; the constructor is private.
     */
    public static TaskScheduler INSTANCE = new TaskScheduler();
    private NamedThread thread;
    /**
     * Starts with zero permits, so tryAcquire waits out its timeout until stop adds a permit.
     */
    private Semaphore stopSignal = new Semaphore(0);

    private TaskScheduler()
    {
    }

    public void start()
    {
        // Each call creates and starts a new thread and replaces the field.
        this.thread = new NamedThread(this::run, "TaskScheduler");
        thread.start();
    }

    private void run()
    {
        Logger.debug("task scheduler starts");
        // Starts one minute back, so the first pass handles the current minute.
        Instant lastTick = Instant.now().truncatedTo(ChronoUnit.MINUTES).minus(1, ChronoUnit.MINUTES);
        try
        {
            // A zero timeout makes the first check return at once, so the first pass runs without
            // waiting.
            long timeout = 0;
            while (!stopSignal.tryAcquire(timeout, TimeUnit.SECONDS))
            {
                Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);
                Instant nowMinute = now.truncatedTo(ChronoUnit.MINUTES);
				// The clock moved back past the last handled minute; waiting a full minute keeps
				// lastTick until the clock catches up again.
				if (nowMinute.isBefore(lastTick))
				{
					timeout = 60;
                    continue;
				}
				// every minute since the last tick is processed, only the latest one executes tasks
				long diffInMinutes = Duration.between(lastTick, nowMinute).toMinutes();
				// For example, lastTick 10:00 and nowMinute 10:03 give ticks 10:01, 10:02 and
				// 10:03, and only 10:03 can start tasks. When nowMinute equals lastTick, the loop
				// does nothing.
				for (int i = 0; i < diffInMinutes; i++)
				{
					Instant tick = lastTick.plus(i + 1, ChronoUnit.MINUTES);
					boolean isLatestTick = i + 1 == diffInMinutes;
					try
					{
						// syncExec blocks this thread until executeDueTasks has finished on the
						// display thread.
						AppWindow.getShell().getDisplay().syncExec(
							() -> executeDueTasks(tick, isLatestTick));
					}
					catch (SWTException e)
					{
						if (e.code == SWT.ERROR_WIDGET_DISPOSED ||
							e.code == SWT.ERROR_DEVICE_DISPOSED)
						{
							// The underlying display has been disposed, so the scheduler stops.
							throw new InterruptedException(e.getMessage());
						}
						throw e;
					}
				}
                // Marks this minute as handled. For example, now at 10:03:20 gives a 40 second
                // wait, which ends at 10:04:00.
                lastTick = nowMinute;
                // Wait until the next minute boundary: subtract the elapsed seconds from 60.
                timeout = 60 - Duration.between(nowMinute, now).getSeconds();
            }
        }
        catch (InterruptedException e)
        {
        }
        // Reached after stop, after the display is disposed, or when the thread is interrupted.
        Logger.debug("task scheduler stops");
    }

    public void stop()
    {
        // The released permit lets the pending or next tryAcquire succeed, which ends the loop.
        stopSignal.release();
    }

	private void executeDueTasks(Instant tick, boolean isLatestTick)
	{
		// Without scheduling, no tick starts or reports any task.
		if (!AppInfo.hasFeature(AppFeature.TASK_SCHEDULING))
		{
			return;
		}
		for (Task task : TaskManager.getInstance().getTasks())
		{
			TaskSchedule schedule = task.getSchedule();
			// A task is due when its schedule matches the tick and canRun is true; which branch
			// runs depends on isLatestTick.
			if (schedule != null && schedule.matchesInstant(tick) && task.canRun() && isLatestTick)
			{
				Logger.info(
					"executing task {} at tick {} UTC matching schedule \"{}\"",
					task.getName(),
					TimeUtils.formatUtc(tick),
					schedule);
				try
				{
					// asyncExec queues the run on the display, so the loop goes on without waiting
					// for the task.
					AppWindow.getShell().getDisplay().asyncExec(() -> task.execute(true));
				}
				catch (SWTException e)
				{
					if (e.code == SWT.ERROR_DEVICE_DISPOSED)
					{
						// The underlying display has been disposed.
						break;
					}
					throw e;
				}
				// Telemetry is logged once the run is queued, not after it finishes.
				TelemetryLogger.INSTANCE.logTaskExecuted(task.getTaskType(), true);
			}
			else if (schedule != null && schedule.matchesInstant(tick) && task.canRun() && !isLatestTick)
			{
				Logger.info(
					"Skipped task execution {} at tick {} UTC matching schedule \"{}\"",
					task.getName(),
					TimeUtils.formatUtc(tick),
					schedule);

				// Shows the skipped time in the schedule's own time zone.
				ZonedDateTime time = TimeUtils.atZone(tick, schedule.getZoneAbbreviation());

				// Records the skipped run as an operation that fails at once.
				AppWindow.getInstance().getOperationController().createTaskBuilder()
					.named("Skipped execution")
					.withStyle(ProgressStyle.NO_DONE_MESSAGE_IN_DESCRIPTION)
					.withDescription(String.format("The task (%s) execution at %s is skipped", task.getName(), time))
					.build()
					.fail(String.format("The task (%s) execution at %s is skipped", task.getName(), time),
							new Exception("Taskdesk unable to execute the task at " + time));
			}
		}
	}

	public void scheduleTask(Task task, Shell shell)
	{
		scheduleTasks(Collections.singletonList(task), shell);
	}

	public void scheduleTasks(List tasks, Shell shell)
	{
		// checkFeature takes the shell; without the feature, the method returns before any task is
		// checked.
		if (!AppInfo.checkFeature(shell, AppFeature.TASK_SCHEDULING))
		{
			return;
		}

		if (tasks.isEmpty())
		{
			return;
		}

		// Any task that fails the license check or the PYLO feature check stops the whole batch
		// before the dialog opens.
		for (Task task : (List<Task>) tasks)
		{
			if (!task.canUseCurrentLicense())
			{
				return;
			}
			if (task.requiresFeature() && !AppInfo.checkFeature(shell, AppFeature.PYLO))
			{
				return;
			}
		}

		List<String> tasksTypeDescription = new ArrayList<>();
		for (Task task : (List<Task>) tasks)
		{
			// The first task with validation errors shows them joined by blank lines and aborts
			// the batch.
			List<String> scheduleErrors = task.getValidationErrors();
			if (scheduleErrors != null && !scheduleErrors.isEmpty())
			{
				MessageDialogs.showError(
					shell,
					String.format("Task '%s' cannot be scheduled", task.getName()),
					String.join("\n\n", scheduleErrors));
				return;
			}

			tasksTypeDescription.add(task.getTaskType().getDescription());
		}

		if (!tasksTypeDescription.isEmpty())
		{
			TelemetryLogger.INSTANCE.logTaskSchedulerOpened(tasksTypeDescription);
		}

		// When all tasks share one schedule, the dialog starts from it; that schedule is null when
		// none is set. Several different schedules give a blank dialog.
		List<TaskSchedule> taskSchedules = ((List<Task>) tasks).stream()
			.map(Task::getSchedule)
			.distinct()
			.toList();

		ScheduleDialog dialog = new ScheduleDialog(shell, taskSchedules.size() == 1 ? taskSchedules.get(0) : null);
		if (dialog.open() == Dialog.OK)
		{
			TaskSchedule schedule = dialog.getSchedule();
			for (Task task : (List<Task>) tasks)
			{
				// A task without a schedule must first pass canSchedule. A refusal stops the loop,
				// and tasks earlier in the list stay saved.
				if (task.getSchedule() == null && !task.canSchedule(shell))
				{
					return;
				}
				// Each task gets its own copy, so later edits to one schedule do not reach the
				// others.
				task.setSchedule(schedule.copy());
				try
				{
					TaskManager.getInstance().saveTask(task);
					task.showLimitNotice(shell);
				}
				catch (Exception e)
				{
					// A failed save is shown, and the loop goes on with the next task.
					MessageDialogs.showError(shell, "Failed to save task", "The task was not saved.", e);
				}
			}

			if (!tasksTypeDescription.isEmpty())
			{
				TelemetryLogger.INSTANCE.logTaskScheduled(tasksTypeDescription, schedule.getSettings());
			}
		}
	}
}
