package app.task.ui;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;

/**
 * The "Schedule ends" controls of a recurrence panel: "Never" or "On" a date (and, for the
 * interval panel, a time).
 */
class EndConditionControls {
	/**
	 * These are set one by one through the setters. updateControls needs onButton and datePicker;
	 * timePicker and onLabel may stay null.
	 */
	private Button neverButton;
	private Button onButton;
	private DateTime datePicker;
	private DateTime timePicker;
	private Label onLabel;

	Button getNeverButton() {
		return neverButton;
	}

	void setNeverButton(Button neverButton) {
		this.neverButton = neverButton;
	}

	Button getOnButton() {
		return onButton;
	}

	void setOnButton(Button onButton) {
		this.onButton = onButton;
	}

	DateTime getDatePicker() {
		return datePicker;
	}

	void setDatePicker(DateTime datePicker) {
		this.datePicker = datePicker;
	}

	/** Null unless the panel has an end time. */
	DateTime getTimePicker() {
		return timePicker;
	}

	void setTimePicker(DateTime timePicker) {
		this.timePicker = timePicker;
	}

	void setOnLabel(Label onLabel) {
		this.onLabel = onLabel;
	}

	/**
	 * The end date (and time) can be edited only while "On" is selected.
	 */
	void updateControls() {
		// Only "On" is read; "Never" is taken as selected whenever "On" is not.
		boolean on = onButton.getSelection();
		datePicker.setEnabled(on);
		if (timePicker != null) {
			timePicker.setEnabled(on);
		}
		if (onLabel != null) {
			onLabel.setEnabled(on);
		}
	}
}
