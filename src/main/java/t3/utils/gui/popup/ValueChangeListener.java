package t3.utils.gui.popup;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

/**
 * Updates the height of the owning region stack whenever the observed value changes.
 */
class ValueChangeListener implements ChangeListener {

	final RegionStack owner;

	ValueChangeListener(RegionStack region) {
		owner = region;
	}

	/**
	 * Any change triggers a height update. The old and new values are not used.
	 */
	public void onValueChanged(ObservableValue observable, Number oldValue, Number newValue) {
		owner.updateHeight();
	}

	// redirect generic to typed handler
	@Override
	public void changed(ObservableValue value, Object oldValue, Object newValue) {
		// Values that are not Numbers fail this cast.
		onValueChanged(value, (Number) oldValue, (Number) newValue);
	}
}
