package t3.utils.findquery;

import java.util.List;

/**
 * Listener of a QueryModel. QueryNotifier sends each event through its dispatcher; every callback
 * does nothing unless overridden.
 */
public interface BodyContext {

	/**
	 * The model found new results for its current name.
	 */
	default void onResultsChanged(List results) {
	}

	/**
	 * The model's name, which is the search text, changed.
	 */
	default void onNameChanged() {
	}

	/**
	 * The model's value, the selected result, changed.
	 */
	default void onValueChanged() {
	}

	/**
	 * The model was closed with a value chosen; onClose follows.
	 */
	default void onClosedWithValue(Object value) {
	}

	default void onClose() {
	}
}
