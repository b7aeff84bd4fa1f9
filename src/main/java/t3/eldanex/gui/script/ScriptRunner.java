/*
 * Runs a ScriptJob's units against their source databases in the background and writes each unit's
 * shell output to a file. runScript first claims the job through Dialogs. It then builds a
 * cancelable parent task whose success and error callbacks hand the job back and close shells and
 * connections. It creates one ShellSession and one connection provider per distinct source id. A
 * NamedThread walks the units in order under child tasks, and buildErrorMessage turns parse errors
 * into the text a unit fails with.
 */
package t3.eldanex.gui.script;

import com.google.common.base.Joiner;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.intellishell.ShellSession;
import t3.eldanex.gui.scriptjob.model.JobUnit;
import t3.eldanex.gui.scriptjob.model.ScriptJob;
import app.task2.TaskManager;
import app.utils.connman.Connection3;
import app.utils.connman.Connection4;
import app.utils.connman.ConnectionManager;
import app.utils.connman.ProgressBarPanel;
import t3.utils.connman.cache.CachedConnectionProvider;
import t3.utils.connman.cache.ConnectionProviders;
import t3.utils.ops.ElapsedTimer;
import t3.utils.ops.OperationController;
import t3.utils.ops.ProgressStyle;
import app.utils.docsview.LogLevel;
import app.utils.export.FileContentSource;
import t3.utils.export.sinks.ExportTarget;
import t3.utils.export.sinks.FileExport;
import app.utils.TextUtils;
import t3.utils.editor2.ScriptError;
import app.utils.NamedThread;
import t3.utils.importexport.Dialogs;
import t3.utils.mongo.query.ParsedShellInput;
import t3.utils.mongo.query.ScriptStatement;
import t3.utils.mongo.format.code.CodeFormatter;

public class ScriptRunner {

	private final OperationController executor;
	/**
	 * Must supply a Composite: the constructor casts it to parent the progress bar, and it is also
	 * passed to the failure dialog.
	 */
	private final Supplier parentSupplier;
	/**
	 * A single panel shared by every shell this runner starts; it is reset after each unit so one
	 * unit's progress never carries into the next.
	 */
	private final ProgressBarPanel progressBar;

	public ScriptRunner(OperationController executor, Supplier parent) {
		this.executor = executor;
		this.parentSupplier = parent;
		this.progressBar = new ProgressBarPanel((Composite) parentSupplier.get());
		this.progressBar.reset();
	}
	public void runScript(ScriptJob job, boolean rerun) {

		// A false result from tryStart is treated as the job already running; a fresh run stops
		// here with a dialog before any task exists.
		boolean jobRunning = Dialogs.getInstance().tryStart(job.getJobId());
		if (!rerun && !jobRunning) {
			Dialogs.getInstance().showFailureDialog(
					"IntelliShell Script",
					"One or more units of this IntelliShell scripts are already running.",
					parentSupplier
			);
			return;
		}
		Map<UUID, CachedConnectionProvider> connections = new HashMap<UUID, CachedConnectionProvider>();
		Map<UUID, ShellSession> shells = new HashMap<UUID, ShellSession>();

		List<UUID> runningIds = new ArrayList<UUID>();
		// closes every shell and releases the connections listed in ids
		Consumer<List<UUID>> finish = (List<UUID> ids) -> {
			synchronized (ids) {
				// Shell closing ignores ids, but a connection is released only when its source-id
				// key is in ids, so an empty list releases none.
				for ( Map.Entry<UUID, ShellSession> entry : shells.entrySet()) {
					if (null != entry.getValue()) {
						entry.getValue().close();
					}
				}
				for ( Map.Entry<UUID, CachedConnectionProvider> entry : connections.entrySet()) {
					if (CollectionUtils.isNotEmpty(ids) && ids.contains(entry.getKey()) && null != entry.getValue()) {
						entry.getValue().release();
					}
				}
			}
		};

		// Both callbacks register the job id and run finish, so cleanup happens whether the task
		// succeeds or fails.
		ElapsedTimer task = executor.createTaskBuilder()
				.onSuccess((Function<String, Void>) o->{
					Dialogs.getInstance().register(job.getJobId());
					finish.accept(runningIds);
					return null;
				})
				.onError((Consumer<Throwable>) t -> {
					Dialogs.getInstance().register(job.getJobId());
					finish.accept(runningIds);
				})
				.named(String.format("IntelliShell Script Task - %s", TaskManager.getInstance().getTaskPath(job.getJobId())))
				.withStyle(ProgressStyle.INDETERMINATE_PROGRESS)
				.cancelable(true)
				.withDescription("IntelliShell Script " + TextUtils.formatCount(job.getUnits().size(), "unit"))
				.start();

		// A refused rerun is reported inside the task just created rather than in a dialog.
		if (rerun && !jobRunning) {
			Dialogs.getInstance().logFailure(
					"IntelliShell Script",
					"One or more units of this intelliShell scripts are already running.",
					task
			);
			return;
		}

		task.log(String.format("IntelliShell Script task executing %d units", job.getUnits().size()), LogLevel.NORMAL);

		// Units that share a source id share one shell and one provider; shells are only created
		// here and are started lazily inside the thread.
		for (JobUnit unit : (List<JobUnit>) job.getUnits()) {
			if (null == shells.get(unit.getSourceId())) {
				Connection4 selectedConn = (Connection4) ConnectionManager.getInstance().findConnection(unit.getSourceId());
				if (selectedConn == null) {
					Logger.error("Could not resolve source connection for executing IntelliShell script: " + unit.getSourceId());
				}
				CachedConnectionProvider cachedConnection = ConnectionProviders.createProvider(selectedConn);
				Connection3 connection = null;
				ShellSession shell = new ShellSession();
				connections.put(unit.getSourceId(), cachedConnection);
				shells.put(unit.getSourceId(), shell);
			}

		}
		// Units run one after another on this single thread, in the order getUnits returns them.
		NamedThread thread = new NamedThread(() -> {
			for (JobUnit unit : (List<JobUnit>) job.getUnits()) {
				String script = unit.getScript();

				// The title names the database when the descriptor has a primary name and the
				// server otherwise, e.g. unit 3 on database sales gives "Unit#: 3 DB: sales".
				ElapsedTimer unitSubTask = executor.createTaskBuilder()
						.child(task)
						.withTitle(null != unit.getPathDescriptor().getPrimaryName() ?
								new StyledString("Unit#: ").append(unit.getUnitNumber().toString()).append(" DB: ").append(unit.getPathDescriptor().getPrimaryName()) :
								new StyledString("Unit#: ").append(unit.getUnitNumber().toString()).append(" Server: ").append(unit.getPathDescriptor().getSubtitle())
						)
						.onError((Consumer<Throwable>) t -> {
							// Acts only on a cancellation whose message is exactly "Cancelled" for
							// a source already in runningIds; it closes that shell and releases
							// its connection under the same lock finish uses, then drops the id so
							// finish will not release it a second time.
							if (null != unit.getSourceId() && t instanceof Exception && "Cancelled".equals(t.getMessage()) && runningIds.contains(unit.getSourceId())) {
								List<UUID> ids = new ArrayList<UUID>();
								ids.add(unit.getSourceId());
								synchronized (runningIds) {
									for (UUID id : ids) {
										ShellSession cancelledShell = shells.get(id);
										if (null != cancelledShell) {
											cancelledShell.close();
										}
										CachedConnectionProvider cancelledConnection = connections.get(id);
										if (null != cancelledConnection) {
											cancelledConnection.release();
										}
									}
								}
								runningIds.remove(unit.getSourceId());
							}
						})
						.withStyle(ProgressStyle.NO_DONE_MESSAGE_IN_DESCRIPTION, ProgressStyle.ADD_PROGRESS_AT_END)
						.start();

				try {
						unitSubTask.log("IntelliShell Script execution in progress ...", LogLevel.NORMAL);
						ParsedShellInput input = ParsedShellInput.parse(script, false);
						ScriptStatement query = null;
						// Parse errors fail the unit before any shell or file is touched; the
						// exception message is the text from buildErrorMessage.
						if (null != input && CollectionUtils.isNotEmpty(input.getErrors())) {
							throw new Exception(buildErrorMessage(input.getErrors()));
						}

						if (null == unit.getTarget() || !unit.getTarget().isValid()) {
							throw new Exception("IntelliShell Script target file is not valid");
						}
						// The output path comes from the target's file container, which is why the
						// target must be checked for validity first.
						Path outputFile = unit.exportTo(((FileContentSource) unit.getTarget().getContainer()).getPath());
						StringBuilder sb = new StringBuilder();
						// Each statement body is formatted and separated by a newline, so the
						// whole script goes to the shell as one command and yields one response.
						for (ScriptStatement command : input.getStatements()) {
							sb.append(CodeFormatter.formatBodyBraced(command.getBody(), true));
							sb.append('\n');
						}

						String commands = sb.toString();

						if (null != shells.get(unit.getSourceId())) {

							ShellSession shell = shells.get(unit.getSourceId());
							// The shell is started only on the first unit for its source; the
							// connection id is recorded in runningIds so cancellation and finish
							// can find it.
							if (!shell.isReady()) {
								Connection3 connection = connections.get(unit.getSourceId()).getConnection();
								if (null != connection && !runningIds.contains(connection.getId())) {
									runningIds.add(connection.getId());
								}
								shell.start(connection);
								shell.runWith(progressBar);
							}

							// the unit's database, selected as "use" does; its answer is not the unit's output
							String database = unit.getPathDescriptor().getPrimaryName();
							if (null != database) {
								shell.runCommand("use " + database);
							}

							// If the shell is not running, the unit fails without output.
							if (shell.isRunning()) {
								// The whole response is written to the output file in one append,
								// and the file is attached to the subtask only after the write is
								// closed.
								String response = shells.get(unit.getSourceId()).runCommand(commands);
								ExportTarget exportTarget = new FileExport(outputFile);
								exportTarget.open();
								exportTarget.append(response);
								exportTarget.close();
								unitSubTask.log("IntelliShell Script execution completed", LogLevel.NOLOG);
								unitSubTask.setSucceeded(true);
								unitSubTask.addOutput(outputFile.toFile());
							} else {
								unitSubTask.fail("Failed with error : ", new Exception("IntelliShell shell is not running for the unit : " + unit.describe()), true);
							}
						} else {
							unitSubTask.fail("Failed with error : ", new Exception("Unable to fetch connection for the unit : " + unit.describe()), true);
						}
				} catch (Exception e) {
					// Exceptions are caught per unit, so one failing unit does not stop later
					// units from running.
					unitSubTask.log("Failed : " + e.getMessage(), LogLevel.NOLOG);
					unitSubTask.fail("Failed with error : ", e, true);
				} finally {
					progressBar.reset();
				}
			}

			task.log(String.format("IntelliShell Script task execution", job.getUnits().size()), LogLevel.NORMAL);
			// Reached after every unit has been tried, whether or not any of them failed.
			task.complete();
		}, "IntelliShellScriptService::executeIntelliShellScript"
		);
		thread.start();
	}

	/**
	 * Line offsets are turned into 1-based line numbers, while column offsets are kept as they
	 * are. More than ten errors are cut to the first ten plus "...", so twelve errors yield eleven
	 * lines and the plural form.
	 */
	public String buildErrorMessage(List<ScriptError> errors) {
		if (CollectionUtils.isEmpty(errors))
			return "";
		List<String> messages = errors.stream()
				.map(spt -> "Error at line " + (spt.getLineOffset() + 1) + ", position " + spt.getColumnOffset() + ": "
						+ spt.getText())
				.collect(Collectors.toList());
		if (messages.size() > 10) {
			List<String> toBeReturned = new ArrayList<>(messages.subList(0, 10));
			toBeReturned.add("...");
			messages.clear();
			messages.addAll(toBeReturned);

		}
		if (CollectionUtils.isNotEmpty(messages)) {
			return "The script cannot be run as it contains the following " + TextUtils.pluralize("error", messages.size()) + ":\n\n"
					+ Joiner.on('\n').join(messages);

		}
		return "The script cannot be run as it contains errors.";

	}
}
