package app.utils.connman;

/**
 * An action run when an operation is cancelled.
 */
@FunctionalInterface
public interface CancelAction extends Runnable {

	void doAction();

	@Override
	default void run() {
		doAction();
	}
}
