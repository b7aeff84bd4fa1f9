/*
 * Receives the task events that OperationController sends; implementors need not override the
 * empty default add.
 */
package t3.utils.ops;

public interface OperationListener {
	void onTaskAdded(ElapsedTimer task);

	void onTaskUpdated(ElapsedTimer task);

	void onTaskRemoved(ElapsedTimer task);

	default void add() {
	}
}
