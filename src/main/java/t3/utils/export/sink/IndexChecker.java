/*
 * Checks index copies before pasting. checkIndexConflicts reports names that already exist at the
 * destination, and checkPartialIndexSupport reports partial-filter indexes when the destination
 * server is older than 3.2. Each method sends one message to the consumer on failure and returns
 * false; otherwise it returns true.
 */
package t3.utils.export.sink;

import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.bson.Document;

import t3.utils.connman.version.ServerVersion;
import app.utils.document.DocumentField2;
import t3.utils.treeview.CollectionRef;
import t3.utils.treeview.IndexRef;
import t3.utils.uuid.DocumentConverter;

public class IndexChecker {

	private final String partialFilterKey = "partialFilterExpression";

	private final ServerVersion serverVersionThreshold = ServerVersion.of(3, 2);

	/**
	 * Matches by exact name. For example, indexes a and b against destination b and c send "You
	 * are trying to paste an index which already exists:\n[b]"; two conflicts a and b would list
	 * "[a]\n[b]".
	 */
	public boolean checkIndexConflicts(List<IndexRef> indexes, List<String> destIndexes, Consumer cli) {
		boolean isValid = true;
		List<IndexRef> conflictingIndices = indexes.stream().filter(
				index -> destIndexes.stream().anyMatch(dest -> dest.equals(index.getIndexName()))).collect(Collectors.toList());
		if (!conflictingIndices.isEmpty()) {
			String message = conflictingIndices.stream().map(index -> index.getIndexName()).collect(Collectors.joining("]\n[", "[" , "]"));
			cli.accept(
					String.format("You are trying to paste %s which already %s:\n%s",
							conflictingIndices.size() == 1 ? "an index" : "indices",
							conflictingIndices.size() == 1 ? "exists" : "exist",
									message
					)
			);
			isValid = false;
		}
		return isValid;
	}

	/**
	 * The version comes from the destination's connection. On older servers only the presence of
	 * the partial-filter key matters, and a missing name prints as an empty string.
	 */
	public boolean checkPartialIndexSupport(Document index, CollectionRef dest, Consumer cli) {
		boolean isValid = true;
		ServerVersion copyfromServerVersion = dest.getConnection().getServerVersion();
		// partial indexes need a server of at least the threshold version
		if (copyfromServerVersion.isBefore(serverVersionThreshold)) {
			DocumentField2 indexObj = DocumentConverter.toFieldTree(index);
			if (indexObj.findValue(partialFilterKey).isPresent()) {
				cli.accept(
						String.format("Partial index [%s] is not supported in current mongodb version [%s]",
								indexObj.findValue("name").orElse(""),
								copyfromServerVersion.toFullString()
						)
				);
				isValid = false;
			}
		}
		return isValid;
	}

}
