package t3.utils.ops;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.jface.viewers.StyledString;

import app.utils.docsview.StatusSink;

/**
 * Collects the settings of a new operation of an {@link OperationController}; build() registers
 * it, start() registers and starts it.
 */
public class TaskBuilder {
	final OperationController controller;
	ElapsedTimer parent;
	StyledString name = new StyledString("");
	final List<StyledString> description = new ArrayList<>();
	StatusSink statusSink;
	boolean cancellable;
	/**
	 * ElapsedTimer takes its own copy, so later changes here do not reach a built operation.
	 */
	final Set<ProgressStyle> styles = EnumSet.noneOf(ProgressStyle.class);
	long totalWork;
	Function<String, Void> onSuccess;
	Consumer<Throwable> onFailure;
	Runnable onCancel;
	Object userData;
	/**
	 * autoClose and namePrefix are applied in build() after construction, not passed to the
	 * constructor.
	 */
	private boolean autoClose;
	private String namePrefix;

	TaskBuilder(OperationController controller) {
		this.controller = controller;
	}

	public ElapsedTimer build() {
		ElapsedTimer task = controller.buildTask(this);
		task.setAutoClose(autoClose);
		// A null prefix leaves the operation's empty default in place.
		if (namePrefix != null) task.setNamePrefix(namePrefix);
		return task;
	}

	public ElapsedTimer start() {
		// This returns the same operation that build() made, now running.
		return build().start();
	}

	/* name */

	public TaskBuilder named(String name) {
		return withTitle(new StyledString(name == null ? "" : name));
	}

	public TaskBuilder withTitle(StyledString name) {
		this.name = name == null ? new StyledString("") : name;
		return this;
	}

	public TaskBuilder withNamePrefix(String prefix) {
		this.namePrefix = prefix;
		return this;
	}

	/* description lines */

	public TaskBuilder withDescription(String text) {
		description.add(new StyledString(text == null ? "" : text));
		return this;
	}

	/**
	 * This appends to any lines added before; nothing is replaced.
	 */
	public TaskBuilder setDescription(StyledString... lines) {
		description.addAll(Arrays.asList(lines));
		return this;
	}

	/**
	 * Each line goes through withDescription, so null lines become empty; a null array throws.
	 */
	public TaskBuilder withLabels(String... lines) {
		for (String line : lines) {
			withDescription(line);
		}
		return this;
	}

	/* parent */

	public TaskBuilder child(ElapsedTimer parent) {
		// The parent gains the child only when it is built, not when this is called.
		this.parent = parent;
		return this;
	}

	/* handlers */

	public TaskBuilder onSuccess(Function<String, Void> handler) {
		this.onSuccess = handler;
		return this;
	}

	public TaskBuilder onError(Consumer<Throwable> handler) {
		this.onFailure = handler;
		return this;
	}

	public TaskBuilder onCancel(Runnable handler) {
		this.onCancel = handler;
		return this;
	}

	/* styles */

	public TaskBuilder withStyle(ProgressStyle... styles) {
		// This adds to the styles chosen before; none can be removed.
		this.styles.addAll(Arrays.asList(styles));
		return this;
	}

	/* flags and data */

	public TaskBuilder cancelable(boolean cancellable) {
		this.cancellable = cancellable;
		return this;
	}

	public TaskBuilder setAutoClose(boolean autoClose) {
		this.autoClose = autoClose;
		return this;
	}

	public TaskBuilder totalWork(long totalWork) {
		this.totalWork = totalWork;
		return this;
	}

	public TaskBuilder statusSink(StatusSink sink) {
		this.statusSink = sink;
		return this;
	}

	public TaskBuilder userData(Object data) {
		this.userData = data;
		return this;
	}
}
