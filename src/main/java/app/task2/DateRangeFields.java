/*
 * Mutable holder that groups a start and an end SWT DateTime picker with a Label; it has only
 * plain getters and setters and does no validation or range checks.
 */
package app.task2;

import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;

public class DateRangeFields {
	DateTime startPicker;
	DateTime endPicker;
	Label label;

	public DateTime getStartPicker() {
		return startPicker;
	}

	public void setStartPicker(DateTime startPicker) {
		this.startPicker = startPicker;
	}

	public DateTime getEndPicker() {
		return endPicker;
	}

	public void setEndPicker(DateTime endPicker) {
		this.endPicker = endPicker;
	}

	public Label getLabel() {
		return label;
	}

	public void setLabel(Label label) {
		this.label = label;
	}
}
