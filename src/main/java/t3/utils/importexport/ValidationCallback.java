/*
 * Receives the outcome of a JSON validation: a document count, a cancellation, or a failure.
 */
package t3.utils.importexport;

public interface ValidationCallback {
	void onResult( DocumentCounter docCount );
	void onCancelled();
	void onFailure(Throwable e);
}
