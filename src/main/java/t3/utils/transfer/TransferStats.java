package t3.utils.transfer;

/**
 * This class contains various statistics about a data transfer between a source and a sink. 
 * It contains stats like :
 *  - number of written documents
 *  - number of skipped documents
 *  - number of failed documents
 *  - an optional message
 */
public class TransferStats {

	/**
	 * Defaults to empty. MigrationTask stores the sink warning here only after a successful
	 * transfer.
	 */
	private String message = "";
	/**
	 * The number of documents written to the sink.
	 */
	private int written = 0;

	/**
	 * The number of documents skipped during the transfer.
	 */
	private int skipped = 0;

	/**
	 * The number of documents that failed to transfer from source to sink.
	 */
	private int failed = 0;

	public int getFailed() {
		return failed;
	}

	public int getWritten() {
		return written;
	}

	/**
	 * The counters are plain ints with no synchronization. Each add simply accumulates, e.g.
	 * addWritten(1) three times gives 3.
	 */
	public void addWritten(int n) {
		written += n;
	}

	public int getSkipped() {
		return skipped;
	}

	public void addFailed(int n) {
		failed += n;
	}

	public void addSkipped(int n) {
		skipped += n;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
