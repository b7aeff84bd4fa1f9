package app.utils.mongoimport;

import com.google.gson.JsonObject;

import org.pmw.tinylog.Logger;

import app.veltavio.SqlException;

/**
 * Turns one collection of a lineage model into an import target: the collection is read from the
 * SQL table of the same name on the reader's connection, with the default mapping (one field per
 * column). The target database is the collection's bucket. A table that cannot be read leaves
 * the document without fields; the import's validation then reports the unit for remapping.
 */
class SchemaConverter {
	private final LineageJsonReader reader;

	SchemaConverter(LineageJsonReader reader) {
		this.reader = reader;
	}

	/**
	 * Returns null for a collection without a name, after recording the error on the reader.
	 */
	ImportTarget convert(JsonObject collection) {
		final String name = LineageJsonReader.getString(collection, "collectionName");
		// Only an empty name is rejected, because the name is used as the table name below.
		if (name.isEmpty()) {
			reader.errors.add("A collection of the model has no name");
			return null;
		}
		// Only the table name is given; catalog and schema are left null.
		final NodeTree tree = new NodeTree(new FullTableDataset(null, null, name));
		try {
			new NodeTreeBuilder(new DatasetCache(reader.config)).populateRoot(tree);
		} catch (SqlException e) {
			Logger.warn(e, "No table read for the collection {}", name);
		}
		return new ImportTarget(reader.getBucketName(collection), name, tree);
	}
}
