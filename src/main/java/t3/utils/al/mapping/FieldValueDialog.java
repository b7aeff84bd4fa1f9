package t3.utils.al.mapping;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.utils.document.DocumentField2;
import app.utils.mongoimport.CollectionNode;
import app.utils.mongoimport.Dataset;
import app.utils.mongoimport.ObjectNode;
import t3.utils.cursor.DocumentIterator;

/**
 * Documents of a SQL dataset reader: the rows of the root dataset's cursor are read in batches;
 * each batch gets its one-to-one relations and its nested values by keyed lookups and is turned
 * into one document per row, in row order. The position is the number of rows read.
 */
class FieldValueDialog implements DocumentIterator {

	/**
	 * Rows are fetched through the reader's resultSet, and the batch size comes from
	 * reader.batchSize.
	 */
	private final SqlDatasetReader reader;
	private final Dataset dataset;
	private final CollectionNode collection;
	private final ObjectNode root;
	private final BatchedIterator documents;
	private long position = 0;

	FieldValueDialog(SqlDatasetReader reader, Dataset dataset, CollectionNode collection, ObjectNode root) {
		this.reader = reader;
		this.dataset = dataset;
		this.collection = collection;
		this.root = root;
		// Batches are pulled from readBatch through the BatchedIterator, one batch at a time.
		this.documents = new BatchedIterator(this::readBatch);
	}

	/**
	 * The documents of the next rows of the cursor, or null once the cursor is exhausted.
	 */
	private List readBatch() {
		List contexts = new ArrayList();
		// Reads stop at batchSize rows or when the cursor runs out, so the last batch may be
		// shorter. With a batchSize of 0, no row is read and the result is null.
		while (contexts.size() < reader.batchSize && reader.resultSet.hasNext()) {
			contexts.add(RowContext.of(dataset.getName(), reader.resultSet.next()));
		}
		// An empty read means the cursor is exhausted, and null marks the end.
		if (contexts.isEmpty()) {
			return null;
		}
		// The count is raised before relations and merging run, so it includes a batch whose merge
		// then throws. For example, batches of 100 and 40 rows give 140.
		position += contexts.size();
		reader.attachRelations(contexts, collection.getCollection());
		try {
			Map merged = reader.mergeResults(contexts, root.getFieldEntries());
			List batch = new ArrayList();
			for (Object context : contexts) {
				// Documents are collected in the order of contexts, so the output keeps row order.
				// The merged map is keyed by the context objects themselves.
				batch.add(((DocumentNode) merged.get(context)).toWrappedDocument());
			}
			return batch;
		} catch (Exception e) {
			// Only failures in the merge and conversion steps are wrapped with the dataset name.
			// attachRelations sits outside the try, so its unchecked exceptions propagate
			// unwrapped.
			throw new IllegalStateException("Could not read the documents of " + dataset.getName(), e);
		}
	}

	@Override
	public boolean hasNext() {
		return documents.peek() != null;
	}

	@Override
	public DocumentField2 next() {
		return (DocumentField2) documents.next();
	}

	@Override
	public long getPosition() {
		return position;
	}
}
