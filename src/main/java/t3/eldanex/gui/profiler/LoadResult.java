package t3.eldanex.gui.profiler;

import app.utils.connman.Connection3;

/**
 * Transient holder class for profiler run results.
 *
 */
public class LoadResult {
	private Throwable error;

	private Connection3 connection;
	private ProfilingResult request;

	/**
	 * Constructor<br>
	 * 
	 * @param error
	 */
	public LoadResult(Throwable error) {
		this.error = error;
	}

	/**
	 * Constructor<br>
	 * 
	 * @param connection
	 * @param request
	 */
	public LoadResult(Connection3 connection, ProfilingResult request) {
		this.connection = connection;
		this.request = request;
	}

	/**
	 * @return the connection
	 */
	public Connection3 getConnection() {
		return connection;
	}

	/**
	 * @return the error
	 */
	public Throwable getError() {
		return error;
	}

	/**
	 * @return the request
	 */
	public ProfilingResult getRequest() {
		return request;
	}

	/**
	 * Checks if has error
	 * 
	 * @return
	 */
	public boolean hasError() {
		return error != null;
	}
}
