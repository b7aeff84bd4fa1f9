package t3.eldanex.gui.profiler;

import t3.eldanex.gui.profiler.model.ProfilerFilter;

/**
 * Holds either a result payload or an error.
 *
 */
class TaskOutcome {
	byte kind;
	ProfilerFilter payload;
	private Throwable error;

	/**
	 * Constructor for results
	 * 
	 * @param kind
	 * @param payload
	 */
	public TaskOutcome(byte kind, ProfilerFilter payload) {
		this.kind = kind;
		this.payload = payload;
	}

	/**
	 * Constructor for errors
	 * 
	 * @param cause
	 */
	public TaskOutcome(Throwable cause) {
		this.error = cause;
	}

	/**
	 * @return true if this holds an error
	 */
	public boolean hasError() {
		return error != null;
	}

	/**
	 * @return the error
	 */
	public Throwable getError() {
		return error;
	}

}
