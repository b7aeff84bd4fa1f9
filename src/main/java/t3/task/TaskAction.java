package t3.task;

/**
 * A change that a control of the schedule dialog applies before the summary is refreshed.
 */
@FunctionalInterface
public interface TaskAction {

	/**
	 * Applies the change; the summary is refreshed after this returns.
	 */
	void apply();
}
