package app.utils.connman;

/**
 * The loading of one database's collection list: each fetch gets an increasing request id, and only
 * the answer to the newest request is accepted, so an older fetch that finishes late can't overwrite
 * a newer result.
 */
class LoadState {
	private long lastRequest = 0;

	/**
	 * Starts a new request; answers of all earlier ones are ignored from now on.
	 */
	synchronized long startRequest() {
		return ++lastRequest;
	}

	/**
	 * Whether the result of the given request is to be applied: it is the newest request.
	 */
	synchronized boolean complete(long requestId, Object result) {
		return requestId == lastRequest;
	}

	/**
	 * Whether the failure of the given request is to be applied: it is the newest request.
	 */
	synchronized boolean fail(long requestId, Throwable error) {
		return requestId == lastRequest;
	}
}
