/*
 * Callback told whether the engine's startup or shutdown succeeded.
 */
package t3.utils.typescript;

public interface StartupListener {
	void startupFinished(boolean success);
}
