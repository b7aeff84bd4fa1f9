/*
 * Persisted task that compares a set of collection pairs between source and target connections.
 * canExecute and canSchedule ask the user to confirm first, with a stronger warning above 20
 * comparisons. executeComparisons starts a progress entry and prepares each referenced connection
 * once. It then opens the prepared connections through the local registry and hands both opened
 * lists, with the comparison set, to the shared compare task on the UI thread. toMap and the map
 * constructor round-trip the task as base fields plus a version number and the nested comparison
 * set.
 */
package app.task2;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Shell;

import t3.compare.ui.BaseCompareTask;
import t3.compare.ui.ComparisonSet;
import app.eldanex.gui.AppWindow;
import app.eldanex.gui.OpenTabManager;
import app.model.Displayable;
import app.task.ui.ConfirmDialogs;
import app.task.ui.JobMode;
import app.task.ui.TaskType;
import app.utils.AppInfo;
import app.utils.connman.Connection3;
import app.utils.connman.Connection4;
import app.utils.connman.ConnectionManager2;
import t3.utils.importexport.AuthenticationException;
import t3.utils.export.importunit.ComparisonSetUnit;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.ops.ElapsedTimer;
import t3.utils.ops.ProgressStyle;
import app.utils.state.AppState;
import t3.utils.widgets.SwtUtils;
import t3.utils.dock.tabs.ExecutionContext;

public final class ComparisonTask extends Task {

	/**
	 * Format version written by toMap; the map constructor rejects any other value.
	 */
	private static final int CURRENT_VERSION = 1;
	private static final String TASK_TYPE_NAME = "DCSTask";

	private final ComparisonSetUnit comparisonSet;

	public ComparisonTask(String name, ComparisonSetUnit comparisonSet) {
		super(name);
		this.comparisonSet = comparisonSet;
	}

	protected ComparisonTask(Map data) {
		super(data);
		// A map without VERSION fails here when the null is unboxed, with a NullPointerException.
		int version = (Integer) data.get("VERSION");
		if (version != CURRENT_VERSION) {
			throw new IllegalArgumentException("Version " + version + " is not supported.");
		}
		// Reads back the nested map stored under "comparisonSet", the same key toMap writes.
		comparisonSet = (ComparisonSetUnit) ExportUnit.create("DCSUnit", (Map) data.get("comparisonSet"));
	}

	@Override
	public Task copyTask() {
		// Builds a new task with the same name around the unit's copy() result.
		return new ComparisonTask(getName(), (ComparisonSetUnit) comparisonSet.copy());
	}

	@Override
	public TaskType getTaskType() {
		return TaskType.DCS;
	}

	public ComparisonSet getComparison() {
		return comparisonSet.getComparisonSet();
	}

	@Override
	public List getReferencedIds() {

		// Source ids come first, then target ids; a null list on either side is skipped, and an id
		// used on both sides appears twice.
		List pairs = new ArrayList<>();
		if (comparisonSet.getSourceConnectionIds() != null)
			pairs.addAll(comparisonSet.getSourceConnectionIds());
		if (comparisonSet.getTargetConnectionIds() != null)
			pairs.addAll(comparisonSet.getTargetConnectionIds());
		return pairs;
	}

	@Override
	public void run(ExecutionContext context) {
		// When the license check fails, nothing happens and no tab opens.
		if (canUseCurrentLicense()) {
			OpenTabManager.getInstance().openDataCompare(context, this);
		}
	}

	@Override
	public boolean canExecute(Shell parentShell) {
		final int comparisonCount = comparisonSet.getComparisonSet().getComparisons().size();
		// Above 20 pairs, this warning replaces confirmDataCompare and returns true only for
		// button 0; for example, 21 pairs show the warning, while 20 go straight to the normal
		// confirmation.
		if (comparisonCount > 20) {
			return MessageDialogs.showRememberedMessage(parentShell, "High number of comparisons",
					"You're about to compare " + comparisonCount +
							" collection pairs at once. That many comparisons could cause " + AppInfo.getName() +
							" to run out of memory if the collections are very large and/or your computer has a limited amount of RAM.\n\n" +
							"Do you want to proceed anyway?", 3, "ComparisonTab_many_comparisons_at_once_warning",
					new String[]{"Yes, run comparisons", IDialogConstants.CANCEL_LABEL}, 0, 1) == 0;
		}
		return ConfirmDialogs.confirmDataCompare(parentShell, comparisonSet.getComparisonSet().getComparisons().size(), JobMode.JOB_EXECUTION);
	}

	@Override
	public boolean canSchedule(Shell parentShell) {
		final int comparisonCount = comparisonSet.getComparisonSet().getComparisons().size();
		// Same threshold as canExecute, but with its own remember key and scheduling wording.
		if (comparisonCount > 20) {
			return MessageDialogs.showRememberedMessage(parentShell, "High number of comparisons",
					"When executed, this task will compare " + comparisonCount +
							" collection pairs at once. That many comparisons could cause " + AppInfo.getName() +
							" to run out of memory if the collections are very large and/or your computer has a limited amount of RAM.\n\n" +
							"Do you want to proceed anyway?", 3, "dcs_job_scheduling_many_units",
					new String[]{"Yes, schedule comparisons", IDialogConstants.CANCEL_LABEL}, 0, 1) == 0;
		}
		return ConfirmDialogs.confirmDataCompare(parentShell, comparisonSet.getComparisonSet().getComparisons().size(), JobMode.JOB_SCHEDULING);
	}

	@Override
	public void execute(boolean interactive) {
		// Interactive or scheduled runs always show their results in the main window's tab area.
		ExecutionContext context = AppWindow.getInstance().getTabArea();
		executeComparisons(context, interactive);
	}

	public void executeComparisons(ExecutionContext executionContext, boolean interactive) {
		// Returns before any progress entry is created.
		if (!canRun())
			return;

		BaseCompareTask compareTask = AppWindow.getInstance().getCompareTask();
		Shell parentShell = AppWindow.getShell();

		// Taken in the system zone and used only in the progress name prefix, formatted as ISO
		// local date-time.
		ZonedDateTime taskRunTime = ZonedDateTime.ofInstant(Instant.now(), ZoneId.systemDefault());
		AppWindow.getInstance().getTaskBar().restoreOperations();

		String fullTaskPathString = TaskManager.getInstance().getTaskFullPath(this, true);
		// A blank or null path still gives a readable progress name.
		if (StringUtils.isBlank(fullTaskPathString)) {
			fullTaskPathString = "Unsaved Task";
		}
		ElapsedTimer statistics = AppWindow.getInstance().getOperationController().createTaskBuilder()
				.named(String.format("Data Compare & Sync - %s", fullTaskPathString))
				.withStyle(ProgressStyle.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
				.withNamePrefix(getName() + "@" + taskRunTime.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME) + " ")
				.start();

		// One cache is shared by both loops, so a connection used on both sides is prepared once.
		// For example, source [A, B] and target [A] prepare A and B, and connB reuses A's prepared
		// object.
		Map cachedConnections = new HashMap<>();
		List connA = new ArrayList<>();
		for (UUID connectionId : (List<UUID>) comparisonSet.getSourceConnectionIds()) {
			if (cachedConnections.containsKey(connectionId)) {
				connA.add((Connection4) cachedConnections.get(connectionId));
			} else {
				Connection4 stored = ConnectionManager2.getInstance().findConnection2(connectionId);
				Connection4 flow = ConnectionManager2.getInstance().prepareConnectionFlag(stored, parentShell, interactive);
				// A null result fails the whole progress entry with an AuthenticationException and
				// stops before any comparison is queued.
				if (flow == null) {
					statistics.fail("Failed to execute comparison", new AuthenticationException("Authentication failed"));
					return;
				}
				cachedConnections.put(connectionId, flow);
				connA.add(flow);
			}
		}
		List connB = new ArrayList<>();
		for (UUID connectionId : (List<UUID>) comparisonSet.getTargetConnectionIds()) {
			if (cachedConnections.containsKey(connectionId)) {
				connB.add((Connection4) cachedConnections.get(connectionId));
			} else {
				Connection4 stored = ConnectionManager2.getInstance().findConnection2(connectionId);
				Connection4 flow = ConnectionManager2.getInstance().prepareConnectionFlag(stored, parentShell, interactive);
				if (flow == null) {
					statistics.fail("Failed to execute comparison", new AuthenticationException("Authentication failed"));
					return;
				}
				cachedConnections.put(connectionId, flow);
				connB.add(flow);
			}
		}

		// fetchResult keeps source and target order but skips connections that fail to open, so a
		// registry can end up shorter than its connection list.
		ArrayList registryA = new ArrayList<>();
		ArrayList registryB = new ArrayList<>();
		for (Connection4 flow : (List<Connection4>) connA) {
			fetchResult(parentShell, flow, (Consumer<Connection3>) registryA::add);
		}
		for (Connection4 flow : (List<Connection4>) connB) {
			fetchResult(parentShell, flow, (Consumer<Connection3>) registryB::add);
		}

		// Shown even when fetchResult has reported failures for some connections.
		statistics.showNotification("Data compare & sync", "Comparisons are now running");

		// The launch is queued on the display thread; Instant.now() inside the lambda is taken
		// when it runs, not when it is queued.
		SwtUtils.asyncExecIfAlive(parentShell, () -> {
			compareTask.startCompareWithOptions(
					registryA,
					registryB,
					comparisonSet.getComparisonSet(),
					executionContext,
					false,
					getName(),
					Instant.now());
		});
	}

	/**
	 * Opens one prepared connection through the local registry and passes it to the consumer. Any
	 * exception is caught and shown as an error dialog on the display thread, so the caller's loop
	 * goes on with the next connection.
	 */
	private void fetchResult(Shell parentShell, Connection4 flow, Consumer consumer) {
		try {
			Connection3 result = ConnectionManager2.getInstance().getLocalRegistry().getConnection(flow);
			consumer.accept(result);
		} catch (Exception e) {
			SwtUtils.asyncExecIfAlive(parentShell.getDisplay(), () -> {
						MessageDialogs.showError(parentShell,
								"Failed to Connect", "Failed to Connect to one of the involved connections", e);
					}
			);
		}
	}

	@Override
	protected Map toMap() {
		// VERSION and comparisonSet are added on top of the base fields and are exactly the keys
		// the map constructor reads.
		Map map = super.toMap();
		map.put("VERSION", CURRENT_VERSION);
		map.put("comparisonSet", comparisonSet.toMap());
		return map;
	}

	public ComparisonTask getParentTask() {
		// Uses the base Task copy rather than copyTask; the cast requires that copy to be a
		// ComparisonTask.
		return (ComparisonTask) super.copy();
	}

	@Override
	public String getDescription() {
		// In SWT text "&&" displays as a single ampersand, because a lone "&" marks a mnemonic.
		return "Data Compare && Sync\n\n" + comparisonSet.getDescription();
	}

	@Override
	public AppState captureState() {
		return new ComparisonTaskState(this);
	}

	/**
	 * Delegates to getParentTask, so copy and getParentTask give the same result.
	 */
	@Override
	public Task copy() {
		return getParentTask();
	}

	@Override
	public Displayable getTypeInfo() {
		return getTaskType();
	}

}
