package app.utils.docsview;

/**
 * What a selection of documents, fields and array elements consists of, as counted by
 * MongoDocumentEditor.collectSelection.
 */
public class SelectionCounts {
	/** Documents selected as a whole. */
	public int documentCount;
	/** Fields and array elements selected in documents that are not selected as a whole. */
	public int fieldCount;
	/** Documents that hold the selected fields and elements. */
	public int partialDocumentCount;
}
