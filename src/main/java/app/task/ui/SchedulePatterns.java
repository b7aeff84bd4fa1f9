package app.task.ui;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Reads and writes the day toggles of the schedule panels (their "PatternKey" data) as the
 * comma separated day expressions of a recurring schedule, and the "HH:mm" form of time pickers.
 */
final class SchedulePatterns {

	private SchedulePatterns() {
	}

	/** The keys of the selected toggles, e.g. "1,3,5". */
	static String selectedKeys(List items) {
		// This cast is unchecked: every item must be a ToolItem with String "PatternKey" data.
		// Nothing selected gives an empty string.
		return ((List<ToolItem>) items).stream()
				.filter(ToolItem::getSelection)
				.map(item -> (String) item.getData("PatternKey"))
				.collect(Collectors.joining(","));
	}

	/** Selects exactly the toggles whose key is in the expression ("*" selects all). */
	static void select(List items, String expression) {
		// A null expression matches no key, so every toggle is cleared.
		List<String> keys = expression == null ? List.of() : Arrays.asList(expression.split(","));
		for (ToolItem item : (List<ToolItem>) items) {
			item.setSelection("*".equals(expression) || keys.contains((String) item.getData("PatternKey")));
		}
	}

	static String toTimeText(DateTime picker) {
		// The result is zero padded, so 8:05 gives "08:05".
		return String.format("%02d:%02d", picker.getHours(), picker.getMinutes());
	}

	static void setTime(DateTime picker, String hhmm) {
		// Null or shorter text leaves the picker unchanged; otherwise the seconds are reset to 0.
		if (hhmm != null && hhmm.length() >= 5) {
			picker.setTime(Integer.parseInt(hhmm.substring(0, 2)), Integer.parseInt(hhmm.substring(3, 5)), 0);
		}
	}
}
