package app.utils.docsview;

/**
 * A background task that produces documents for a documents view, such as a cursor reading a
 * page of results.
 */
public interface DocsViewTask extends RunnableTask {

	/**
	 * Asks the task to stop; it may stop midway.
	 */
	void stop();

	/**
	 * @return the position the task has read up to
	 */
	long getPosition();

	/**
	 * @return the count of documents the task has returned so far
	 */
	long getDocsReturned();
}
