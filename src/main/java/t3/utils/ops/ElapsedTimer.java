package t3.utils.ops;

import java.io.File;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.pmw.tinylog.Logger;

import app.utils.docsview.DocsViewEvent;
import app.utils.docsview.DocsViewTarget;
import app.utils.docsview.LogLevel;
import app.utils.docsview.StatusSink;
import app.utils.tasks.TaskRegistry;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

/**
 * A background operation shown in the operations view: a title, description steps, a status, a
 * progress count, a log, child operations and the files it produced. It measures the time it runs
 * and, while running, a timer ticks once a second so the view can show the elapsed time.
 */
public class ElapsedTimer implements DocsViewTarget {

	/**
	 * This is both the period of the ticks and the delay before the first one.
	 */
	private static final long TICK_MILLIS = 1000L;

	private final OperationController controller;
	final ElapsedTimer parent;
	private final UUID id = UUID.randomUUID();
	private final StyledString title;
	private final StatusSink statusSink;
	private final boolean cancellable;
	private final Set<ProgressStyle> styles;
	private final Function<String, Void> onSuccess;
	private final Consumer<Throwable> onFailure;
	private final Runnable onCancel;
	private final Object userData;

	/**
	 * These are CopyOnWriteArrayList so the view can iterate them while the running work adds to
	 * them.
	 */
	private final List<ElapsedTimer> subTasks = new CopyOnWriteArrayList<>();
	private final List<OperationStep> steps = new CopyOnWriteArrayList<>();
	private final List<Function<Boolean, Void>> finishedListeners = new CopyOnWriteArrayList<>();
	private final List<Consumer<Throwable>> failedListeners = new CopyOnWriteArrayList<>();
	private final List<DocsViewEvent> events = new CopyOnWriteArrayList<>();
	private final List<Path> logPaths = new CopyOnWriteArrayList<>();
	private final List<Object> outputs = new CopyOnWriteArrayList<>();
	private final Log log = new Log();

	private volatile OperationStatus status = OperationStatus.PENDING;
	private volatile long totalWork;
	private volatile long workDone;
	private volatile Instant startTime;
	private volatile Instant endTime;
	private volatile Throwable error;
	private volatile boolean fatalError;
	private volatile boolean succeeded;
	private volatile boolean prerequisite;
	private volatile boolean autoClose;
	private volatile String namePrefix = "";
	private volatile Path outputPath;
	private volatile Path dataPath;
	private volatile Object targetId;
	/**
	 * Only touched inside synchronized start, stop and stopTicker.
	 */
	private Timer ticker;

	ElapsedTimer(OperationController controller, ElapsedTimer parent, StyledString name, List<StyledString> description,
			StatusSink statusSink, boolean cancellable, Set<ProgressStyle> styles, long totalWork,
			Function<String, Void> onSuccess, Consumer<Throwable> onFailure, Runnable onCancel, Object userData) {
		this.controller = controller;
		this.parent = parent;
		this.title = name == null ? new StyledString("") : name;
		this.statusSink = statusSink;
		this.cancellable = cancellable;
		// EnumSet.copyOf throws on an empty plain collection, hence noneOf for null or empty; the
		// copy keeps later changes to the caller's set out.
		this.styles = styles == null || styles.isEmpty() ? EnumSet.noneOf(ProgressStyle.class) : EnumSet.copyOf(styles);
		this.totalWork = totalWork;
		this.onSuccess = onSuccess;
		this.onFailure = onFailure;
		this.onCancel = onCancel;
		this.userData = userData;
		if (description != null) {
			for (StyledString line : description) {
				steps.add(new OperationStep(this, line));
			}
		}
		// A child joins its parent when constructed, before it starts, so the parent counts it as
		// unfinished from then on.
		if (parent != null) {
			parent.subTasks.add(this);
		}
	}

	/* ------------------------------------------------------------------ identity */

	public UUID getId() {
		return id;
	}

	public ElapsedTimer getParent() {
		return parent;
	}

	public StyledString getTitle() {
		// A new StyledString on each call, so the prefix is never appended into the title itself.
		StyledString text = new StyledString(namePrefix);
		text.append(title);
		return text;
	}

	public Object getUserData() {
		return userData;
	}

	public StatusSink getStatusSink() {
		return statusSink;
	}

	public Object getTargetId() {
		return targetId;
	}

	public void setTargetId(Object targetId) {
		this.targetId = targetId;
	}

	public void setNamePrefix(String prefix) {
		this.namePrefix = prefix == null ? "" : prefix;
	}

	public Set<ProgressStyle> getStyles() {
		return Collections.unmodifiableSet(styles);
	}

	public boolean hasStyle(ProgressStyle style) {
		return styles.contains(style);
	}

	public boolean isCancellable() {
		return cancellable;
	}

	/** A parent that shows its progress as finished children fails when a child is cancelled. */
	public boolean failsOnCancel() {
		return styles.contains(ProgressStyle.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN);
	}

	/** Cancelling the last running child of such a parent cancels the parent too. */
	public boolean propagatesCancel() {
		// This is true for the last unfinished child, and also for an only child.
		return parent != null && parent.isCancellable()
				&& parent.getSubTasks().stream().noneMatch(t -> t != this && !t.isFinished());
	}

	public List<ElapsedTimer> getSubTasks() {
		return new ArrayList<>(subTasks);
	}

	public boolean isAutoClose() {
		return autoClose;
	}

	public void setAutoClose(boolean autoClose) {
		this.autoClose = autoClose;
	}

	public void markPrerequisite() {
		this.prerequisite = true;
	}

	public boolean isPrerequisite() {
		return prerequisite;
	}

	/* ------------------------------------------------------------------ lifecycle */

	public OperationStatus getStatus() {
		return status;
	}

	public boolean isFinished() {
		return status == OperationStatus.DONE || status == OperationStatus.ERROR;
	}

	public boolean isRunning() {
		return status == OperationStatus.RUNNING;
	}

	/**
	 * Marks the operation running and starts the elapsed-time ticks. Parents start with their
	 * first child.
	 */
	public synchronized ElapsedTimer start() {
		// Only PENDING or WAITING start; later calls do nothing, so a parent started by its first
		// child is not restarted by the others.
		if (status == OperationStatus.PENDING || status == OperationStatus.WAITING) {
			status = OperationStatus.RUNNING;
			startTime = Instant.now();
			// A daemon timer, so a ticker still running does not keep the JVM alive.
			ticker = new Timer("Operation ticker: " + title.getString(), true);
			ticker.schedule(new PollingTask(this, ticker), TICK_MILLIS, TICK_MILLIS);
			if (parent != null) {
				// Starting a child starts every ancestor that has not started yet.
				parent.start();
			}
			notifyUpdated();
		}
		return this;
	}

	/** Called by the polling timer while the operation runs. */
	void tick() {
		notifyUpdated();
	}

	/** Stops the ticks and cancels the work attached through events. */
	public synchronized void stop() {
		if (ticker != null) {
			ticker.cancel();
			ticker = null;
		}
		// Only an unfinished operation cancels its events and runs onCancel; stop never changes
		// the status itself.
		if (!isFinished()) {
			for (DocsViewEvent event : events) {
				TaskRegistry.cancel2(event);
			}
			if (onCancel != null) {
				try {
					onCancel.run();
				} catch (Exception e) {
					// A failing cancel handler is logged rather than thrown, so stop always
					// returns normally.
					Logger.error(e);
				}
			}
		}
	}

	/**
	 * Finishes successfully. The success handler receives the message, the finished listeners
	 * true; a parent whose children are all finished completes as well.
	 */
	public void complete(String message, String description) {
		// Only the state changes under the lock; handlers, listeners and the parent are called
		// after it is released.
		synchronized (this) {
			// A second complete or fail is ignored, so handlers and listeners run at most once per
			// operation.
			if (isFinished()) return;
			// An operation finished without being started gets an elapsed time near zero rather
			// than none.
			if (startTime == null) startTime = Instant.now();
			endTime = Instant.now();
			status = OperationStatus.DONE;
			succeeded = true;
			// With a known total the progress shows as full, e.g. 7 / 10 becomes 10 / 10.
			if (totalWork > 0) workDone = totalWork;
			if (description != null && !description.isEmpty()
					&& !styles.contains(ProgressStyle.NO_DONE_MESSAGE_IN_DESCRIPTION)) {
				setStatus(description);
			}
			if (message != null && !message.isEmpty()) {
				log.add(message, LogLevel.NORMAL);
			}
		}
		stopTicker();
		if (onSuccess != null) {
			try {
				onSuccess.apply(message);
			} catch (Exception e) {
				Logger.error(e);
			}
		}
		finishedListeners.forEach(l -> {
			try {
				l.apply(Boolean.TRUE);
			} catch (Exception e) {
				Logger.error(e);
			}
		});
		notifyUpdated();
		if (parent != null) parent.childFinished();
	}

	public void complete() {
		complete("", "Done");
	}

	/**
	 * false only clears the flag; the status stays as it was and no failure is reported.
	 */
	public void setSucceeded(boolean succeeded) {
		if (succeeded) {
			complete();
		} else {
			this.succeeded = false;
		}
	}

	public boolean isSucceeded() {
		return succeeded;
	}

	/**
	 * Finishes with an error. The failure handler and the failed listeners receive the error; a
	 * fatal error also marks the parent's result as fatal.
	 */
	public void fail(String message, Throwable t, boolean fatal) {
		synchronized (this) {
			if (isFinished()) return;
			if (startTime == null) startTime = Instant.now();
			endTime = Instant.now();
			status = OperationStatus.ERROR;
			error = t;
			fatalError = fatal;
			// The message and the error text are joined without a separator, e.g. "2 of 5 failed:
			// " followed by the cause's message.
			String text = (message == null ? "" : message) + (t == null || t.getMessage() == null ? "" : t.getMessage());
			if (!text.isEmpty()) {
				setStatus(text);
				log.add(text, LogLevel.ERROR);
			}
		}
		stopTicker();
		if (onFailure != null) {
			try {
				onFailure.accept(t);
			} catch (Exception e) {
				Logger.error(e);
			}
		}
		failedListeners.forEach(l -> {
			try {
				l.accept(t);
			} catch (Exception e) {
				Logger.error(e);
			}
		});
		notifyUpdated();
		if (parent != null) {
			// This is set before childFinished, so a parent failing from it passes the fatal flag
			// up in turn.
			if (fatal) parent.fatalError = true;
			parent.childFinished();
		}
	}

	public void fail(String message, Throwable t) {
		fail(message, t, false);
	}

	public void setFailed(String message, Throwable t) {
		fail(message, t, false);
	}

	/**
	 * A cancellation ends as ERROR, like any failure.
	 */
	public void setCancelled(String message, Throwable t) {
		fail(message, t, false);
	}

	public Throwable getError() {
		return error;
	}

	public boolean isFatalError() {
		return fatalError;
	}

	public void onFinished(Function<Boolean, Void> listener) {
		finishedListeners.add(listener);
	}

	public void onFailed(Consumer<Throwable> listener) {
		failedListeners.add(listener);
	}

	/** A parent finishes when its last running child does, failing if any child failed. */
	private void childFinished() {
		if (isFinished()) return;
		// Such a parent's progress is its count of finished children, so every finished child
		// refreshes it.
		if (styles.contains(ProgressStyle.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)) {
			notifyUpdated();
		}
		List<ElapsedTimer> children = getSubTasks();
		// A parent without children never finishes here, and a single unfinished child keeps it
		// open.
		if (children.isEmpty() || !children.stream().allMatch(ElapsedTimer::isFinished)) return;
		List<ElapsedTimer> failed = children.stream().filter(c -> c.getStatus() == OperationStatus.ERROR).toList();
		if (failed.isEmpty()) {
			complete("", "Done");
		} else {
			// Only the first failed child's error becomes the cause; the others are only counted.
			Throwable cause = failed.get(0).getError();
			fail(failed.size() + " of " + children.size() + " failed: ", cause, fatalError);
		}
	}

	/**
	 * Unlike stop, this only ends the ticks and cancels no events.
	 */
	private synchronized void stopTicker() {
		if (ticker != null) {
			ticker.cancel();
			ticker = null;
		}
	}

	private void notifyUpdated() {
		if (controller != null) controller.notifyUpdated(this);
	}

	/* ------------------------------------------------------------------ events */

	/** Ties the work registered under the event to this operation, so stopping it cancels the work. */
	public void attach(DocsViewEvent event) {
		// Nulls and duplicates are dropped, so each event is cancelled once by stop.
		if (event != null && !events.contains(event)) events.add(event);
	}

	public void setEvent(DocsViewEvent event) {
		// This replaces every attached event; with a null, none remain.
		events.clear();
		attach(event);
	}

	/* ------------------------------------------------------------------ status sink (imports, exports, copies) */

	@Override
	public void finishOperation() {
		complete();
	}

	@Override
	public void reportError(String message, Throwable err) {
		fail(message, err);
	}

	@Override
	public DocsViewEvent getActiveOperation() {
		// The first attached event stands for the active one.
		return events.isEmpty() ? null : events.get(0);
	}

	@Override
	public void setActiveOperation(DocsViewEvent evt) {
		setEvent(evt);
	}

	@Override
	public void log(String msg, String duration, Throwable t) {
		String text = duration == null || duration.isEmpty() ? msg : msg + " (" + duration + ")";
		log(text, t != null ? LogLevel.ERROR : LogLevel.NORMAL);
	}

	@Override
	public void showMessage(String title, String message) {
		showNotification(title, message);
	}

	/** True while the operation runs for the given event. */
	public boolean isActive(DocsViewEvent event) {
		// With a null event, this is true only for an unfinished operation with no event attached.
		return !isFinished() && (event == null ? events.isEmpty() : events.contains(event));
	}

	/* ------------------------------------------------------------------ progress */

	public void setProgress(long done, long total) {
		this.workDone = done;
		this.totalWork = total;
		// A report on a PENDING operation starts it, so the first progress begins the elapsed
		// time; WAITING does not start here.
		if (status == OperationStatus.PENDING) start();
		notifyUpdated();
	}

	/** Progress reported as the work done so far and the total, as every status sink gets it. */
	@Override
	public void updateProgress(long done, long total) {
		setProgress(done, total);
	}

	public long getWorkDone() {
		return workDone;
	}

	public long getTotalWork() {
		return totalWork;
	}

	/** Percentage of the work done, or -1 while the total is unknown. */
	public int getPercentage() {
		if (totalWork <= 0) return -1;
		// The result is truncated, e.g. 3 of 8 gives 300 / 8 = 37; more done than the total still
		// gives 100.
		return (int) Math.min(100L, (workDone * 100L) / totalWork);
	}

	public Duration getElapsed() {
		Instant begin = startTime;
		if (begin == null) return Duration.ZERO;
		// While no end is set, the elapsed time keeps growing.
		Instant end = endTime == null ? Instant.now() : endTime;
		return Duration.between(begin, end);
	}

	/**
	 * Sets the elapsed time shown for the operation (in milliseconds), for work that was timed
	 * elsewhere, such as an item of a tool process: the start is moved back from the end.
	 */
	public synchronized void setElapsed(long millis) {
		Instant end = endTime == null ? Instant.now() : endTime;
		// With no end yet, the start is put millis before now and the shown time grows on from
		// there.
		startTime = end.minusMillis(millis);
		notifyUpdated();
	}

	/** Progress in the form the styles ask for, e.g. "45%", "3 / 10" or "3 / 10 (30%) 00:12". */
	public String getProgressSummary() {
		// Without a total only the elapsed time is shown, e.g. "00:01:05".
		if (styles.contains(ProgressStyle.INDETERMINATE_PROGRESS) || totalWork <= 0) {
			return formatElapsed();
		}
		if (styles.contains(ProgressStyle.SHOW_PROGRESS_PERCENTAGE_ONLY)) {
			return getPercentage() + "%";
		}
		return workDone + " / " + totalWork + " (" + getPercentage() + "%) " + formatElapsed();
	}

	/** Finished children out of all children, e.g. "2 / 5". */
	public String getChildrenSummary() {
		List<ElapsedTimer> children = getSubTasks();
		long done = children.stream().filter(ElapsedTimer::isFinished).count();
		return done + " / " + children.size();
	}

	private String formatElapsed() {
		long s = getElapsed().getSeconds();
		// Hours do not wrap at 24, e.g. 3725 s gives "01:02:05".
		return String.format("%02d:%02d:%02d", s / 3600, (s % 3600) / 60, s % 60);
	}

	/** The title carries the progress (PROGRESS_IN_TITLE). */
	public boolean hasSummary() {
		return styles.contains(ProgressStyle.PROGRESS_IN_TITLE) && !isFinished();
	}

	/** The current step carries the progress (ADD_PROGRESS_AT_END). */
	public boolean hasStepSummary() {
		return styles.contains(ProgressStyle.ADD_PROGRESS_AT_END) && !isFinished()
				&& !styles.contains(ProgressStyle.NO_PROGRESS_MESSAGE_IN_DESCRIPTION);
	}

	/* ------------------------------------------------------------------ steps */

	public List<OperationStep> getSteps() {
		return new ArrayList<>(steps);
	}

	/** The step that shows the progress while running: the last one. */
	public OperationStep getCurrentStep() {
		// Null once finished, so a finished operation shows no progress on a step.
		return isFinished() ? null : getLastStep();
	}

	public OperationStep getLastStep() {
		return steps.isEmpty() ? null : steps.get(steps.size() - 1);
	}

	/** Replaces the text of the last step, or adds the first step. */
	public void setStatus(String text) {
		setStatus(new StyledString(text == null ? "" : text));
	}

	public void setStatus(StyledString text) {
		// The last step is overwritten rather than a new one added, so repeated status reports
		// keep a single line.
		OperationStep last = getLastStep();
		if (last == null) {
			steps.add(new OperationStep(this, text));
		} else {
			last.label = text;
		}
		notifyUpdated();
	}

	public void addStep(StyledString text) {
		steps.add(new OperationStep(this, text));
		notifyUpdated();
	}

	/* ------------------------------------------------------------------ files */

	/** The file or folder the operation wrote, for "open in file explorer". */
	public Path getLocation() {
		// Without an output path, the first log file is used.
		return outputPath != null ? outputPath : getLogPath();
	}

	/** Forgets the log and the outputs of the operation. */
	public void clear() {
		// Steps, children and log paths are kept.
		log.entries.clear();
		outputs.clear();
		notifyUpdated();
	}

	public Path getOutputPath() {
		return outputPath;
	}

	public void setPath(Path path) {
		this.outputPath = path;
	}

	public Path getDataPath() {
		return dataPath;
	}

	public void setDataPath(Path path) {
		this.dataPath = path;
		// The data path becomes the output path only when none was set.
		if (outputPath == null) outputPath = path;
	}

	public Path getLogPath() {
		return logPaths.isEmpty() ? null : logPaths.get(0);
	}

	public void setLogFile(Path path) {
		logPaths.clear();
		if (path != null) logPaths.add(path);
	}

	public void addLogPath(Path path) {
		if (path != null) logPaths.add(path);
	}

	public List<Path> getLogPaths() {
		return new ArrayList<>(logPaths);
	}

	public void addOutput(File file) {
		outputs.add(file);
		// The first output file becomes the location unless a path was already set.
		if (outputPath == null && file != null) outputPath = file.toPath();
		log.add("Output written to " + file, LogLevel.NORMAL);
	}

	public void addOutput(String text, LogLevel level) {
		outputs.add(text);
		log.add(text, level);
	}

	public List<Object> getOutputs() {
		return new ArrayList<>(outputs);
	}

	/* ------------------------------------------------------------------ log */

	public void log(String message, LogLevel level) {
		log.add(message, level);
		// The controller is not notified here; the entry shows at the next update or tick.
		if (statusSink != null) statusSink.log(message, level);
	}

	public Log getLog() {
		return log;
	}

	public boolean hasWarnings() {
		// This covers all descendants recursively.
		return log.getEntries().stream().anyMatch(e -> e.getLevel() == LogLevel.WARNING)
				|| subTasks.stream().anyMatch(ElapsedTimer::hasWarnings);
	}

	public boolean hasErrors() {
		// A child in ERROR counts even when it logged no error entry.
		return log.getEntries().stream().anyMatch(e -> e.getLevel() == LogLevel.ERROR)
				|| subTasks.stream().anyMatch(t -> t.getStatus() == OperationStatus.ERROR || t.hasErrors());
	}

	/** The log of this operation and its children at or above the given level, one entry a line. */
	public String formatLog(LogLevel minLevel) {
		StringBuilder sb = new StringBuilder();
		formatLog(minLevel, sb, "");
		return sb.toString();
	}

	private void formatLog(LogLevel minLevel, StringBuilder sb, String indent) {
		sb.append(indent).append(getTitle().getString()).append(" - ").append(status).append('\n');
		for (OperationStep step : steps) {
			sb.append(indent).append("  ").append(step.getLabel().getString()).append('\n');
		}
		for (LogEntry e : log.getEntries()) {
			// Entries are compared by severity, so minLevel and every level above it are included.
			if (e.getLevel().severity >= minLevel.severity) {
				sb.append(indent).append("  ").append(e.toString()).append('\n');
			}
		}
		for (ElapsedTimer child : subTasks) {
			child.formatLog(minLevel, sb, indent + "  ");
		}
	}

	/** Shows a message through the status sink, or logs it when there is none. */
	public void showNotification(String title, String message) {
		if (statusSink != null) {
			statusSink.showMessage(title, message);
		} else {
			// Without a sink the message goes to the log, and the view is refreshed so it appears.
			log.add(title + ": " + message, LogLevel.NORMAL);
			notifyUpdated();
		}
	}

	/** The image for the current status. */
	public Image getIcon() {
		switch (status) {
			case DONE:
				// A success with warnings or errors anywhere below it gets a different icon from a
				// clean success.
				return IconRegistry2.getIcon(hasWarnings() || hasErrors() ? GuiIcon.BackgroundErrorOnOK : GuiIcon.Success);
			case ERROR:
				return IconRegistry2.getIcon(GuiIcon.BackgroundError);
			case RUNNING:
				return IconRegistry2.getIcon(hasErrors() ? GuiIcon.BackgroundRunningOnError : GuiIcon.BackgroundRunning);
			default:
				return IconRegistry2.getIcon(hasErrors() ? GuiIcon.BackgroundHourglassOnError : GuiIcon.BackgroundHourglass);
		}
	}

	@Override
	public String toString() {
		return getTitle().getString() + " [" + status + "]";
	}

	/** The entries an operation logged. */
	public static class Log {
		private final List<LogEntry> entries = new CopyOnWriteArrayList<>();

		void add(String message, LogLevel level) {
			// A null level is stored as NOLOG, so formatLog and the icon checks never see a null
			// level.
			entries.add(new LogEntry(message, level == null ? LogLevel.NOLOG : level));
		}

		public boolean isEmpty() {
			return entries.isEmpty();
		}

		public List<LogEntry> getEntries() {
			return new ArrayList<>(entries);
		}
	}

	public static class LogEntry {
		/**
		 * The time the entry was added.
		 */
		private final LocalDateTime time = LocalDateTime.now();
		private final String message;
		private final LogLevel level;

		LogEntry(String message, LogLevel level) {
			this.message = message;
			this.level = level;
		}

		public String getMessage() {
			return message;
		}

		public LogLevel getLevel() {
			return level;
		}

		public LocalDateTime getTime() {
			return time;
		}

		@Override
		public String toString() {
			// Only the time of day is shown; the date is left out.
			return time.format(DateTimeFormatter.ofPattern("HH:mm:ss")) + " " + message;
		}
	}

}
