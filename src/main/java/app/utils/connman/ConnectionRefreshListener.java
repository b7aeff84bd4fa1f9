package app.utils.connman;

/**
 * Told on the UI thread when a connect or refresh has ended.
 */
@FunctionalInterface
public interface ConnectionRefreshListener {

	/**
	 * @param previous the connection the task started from, or null
	 * @param resolved the connection to use from now on; null if connecting failed
	 */
	void connectionRefreshed(Connection3 previous, Connection3 resolved);
}
