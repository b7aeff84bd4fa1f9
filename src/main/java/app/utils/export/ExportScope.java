/*
 * Lists what an export can cover; isSingleCollection is true for exactly the last three scopes.
 */
package app.utils.export;

public enum ExportScope {
	SERVER(false),
	DATABASES(false),
	COLLECTIONS_FROM_DIFFERENT_DATABASES(false),
	MULTIPLE_COLLECTIONS_FROM_ONE_DATABASE(false),
	SINGLE_COLLECTION(true),
	CURRENT_QUERY_RESULT(true),
	SELECTED_DOCUMENTS(true);

	public final boolean isSingleCollection;

	ExportScope(boolean isSingleCollection) {
		this.isSingleCollection = isSingleCollection;
	}
}
