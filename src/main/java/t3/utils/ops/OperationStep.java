/*
 * A labeled step owned by one task; the label is volatile, so a write from one thread is visible
 * to another reading getLabel or getText, which both return it.
 */
package t3.utils.ops;

import org.eclipse.jface.viewers.StyledString;

public class OperationStep {
	private final ElapsedTimer task;
	volatile StyledString label;

	OperationStep(ElapsedTimer task, StyledString label) {
		this.task = task;
		this.label = label;
	}

	public ElapsedTimer getTask() {
		return task;
	}

	public StyledString getLabel() {
		return label;
	}

	public StyledString getText() {
		return label;
	}
}
