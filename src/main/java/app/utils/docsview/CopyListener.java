package app.utils.docsview;

/**
 * Receives the outcome of a collection or view copy started from a documents view.
 */
public interface CopyListener extends DocsViewTarget {

	/**
	 * Called when the copy fails, with the cause to show under the given title.
	 */
	void showCopyError(String title, Throwable error);

	/**
	 * @param name the name of what was copied
	 */
	void showCopyResult(String title, String name);
}
