/*
 * Loads the source and target documents named by a diff item and turns them into a displayable
 * document pair. fetchPair queries each side by _id within that collection's filter query.
 * processPair then diffs both field trees with DocumentDiffer under the shared ComparisonConfig
 * or, when only one side exists, builds a placeholder for the missing side, and it sets the diff
 * item's state to match. Call fetchPair first, because processPair works on the FetchedDocPair it
 * returns.
 */
package app.compare;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.diff.DocumentDiffer;
import app.compare.ui.DocumentPair;
import t3.compare.ui.docs.FetchedDocPair;
import app.compare.treeview.DiffItem;
import t3.utils.uuid.BsonUtils;
import t3.utils.uuid.DocumentConverter;
import t3.utils.extjson.ExtendedJsonParser;
import app.utils.connman.Connection3;
import t3.utils.datefilter.ParseException2;
import app.utils.document.DiffState;
import app.utils.document.DocumentField2;

/**
 * Fetch and process pairs of docs for the compare view
 */
public class DocPairFetcher
{
	private final BsonUtils valueConverter = new BsonUtils();
	private final ComparisonConfig config;

	public DocPairFetcher(ComparisonConfig config)
	{
		this.config = config;
	}

	public FetchedDocPair fetchPair(DiffItem diffItem, Connection3 sourceConn,
		Connection3 targetConn)
	{
		final Document sourceDoc = fetchDocument(diffItem.getSourceValue(),
			diffItem.getSourceSide(), sourceConn);
		final Document targetDoc = fetchDocument(diffItem.getTargetValue(),
			diffItem.getTargetSide(), targetConn);
		return new FetchedDocPair(sourceDoc, targetDoc);
	}

	public DocumentPair processPair(FetchedDocPair fetchedPair, DiffItem diffItem,
		FieldMatcher fieldsToSkip)
	{
		// If the fetched pair is neither both, source-only nor target-only, null is returned and
		// the diff item keeps its state.
		DocumentPair pair = null;
		if(fetchedPair.isPair())
		{
			pair = diffPair(diffItem.getSourceValue(), diffItem.getTargetValue(),
				fetchedPair, fieldsToSkip);

			// A missing source tree marks the item as differing; otherwise the item is identical
			// only when the source root's state after diffing is IDENTICAL.
			if(pair.getSourceDoc() == null)
			{
				diffItem.setDiffType(DiffState.DIFFERING);
			}
			else if(pair.getSourceDoc().getState() == DiffState.IDENTICAL)
			{
				diffItem.setDiffType(DiffState.IDENTICAL);
			}
			else
			{
				diffItem.setDiffType(DiffState.DIFFERING);
			}
		}
		else if(fetchedPair.isSourceOnly())
		{
			pair = buildOneSided(diffItem.getSourceValue(), fetchedPair.getSource(),
				DiffState.SOURCE_ONLY_SOURCE_SIDE, DiffState.SOURCE_ONLY_TARGET_SIDE, "No target document matched");
			diffItem.setDiffType(DiffState.SOURCE_ONLY);
		}
		else if(fetchedPair.isTargetOnly())
		{
			pair = buildOneSided(diffItem.getTargetValue(), fetchedPair.getTarget(),
				DiffState.TARGET_ONLY_TARGET_SIDE, DiffState.TARGET_ONLY_SOURCE_SIDE, "No source document matched");
			diffItem.setDiffType(DiffState.TARGET_ONLY);
		}
		if(pair != null)
		{
			// Both steps run only on a built pair, after the diff states are known.
			pair.markOneSidedNodes();
			pair.assignSides();
		}
		return pair;
	}

	private DocumentPair diffPair(Object sourceId, Object targetId,
		FetchedDocPair fetchedPair, FieldMatcher fieldsToSkip)
	{
		final DocumentField2 source = describeDocument(sourceId, fetchedPair.getSource());
		final DocumentField2 target = describeDocument(targetId, fetchedPair.getTarget());
		source.setCounterpart(target);
		target.setCounterpart(source);
		// A differ is built per pair from the shared config, and the fields to skip that were
		// passed in are applied during the comparison.
		final DocumentDiffer differ = new DocumentDiffer(config);
		differ.compareWithRules(source, target, fieldsToSkip);
		return new DocumentPair(source, target);
	}

	public Document fetchDocument(Object id, CollectionConfig config, Connection3 conn)
	{
		Document idQuery = null;
		try
		{
			// The collection's filter query is parsed as extended JSON, and _id is set on it
			// afterwards. The lookup therefore finds the id only among documents the filter
			// admits, and any _id already in the filter is overwritten. A parse failure returns
			// null, just as a missing document does.
			idQuery = DocumentConverter.toDocument((new ExtendedJsonParser()).parseSimple(config.getFilterQuery(), false));
		}
		catch(ParseException2 ex)
		{
			Logger.warn(ex, "Unable to parse filter query '"
							+ config.getFilterQuery());
			return null;
		}
		idQuery.put("_id", id);
		Document result;

		try
		{
			// Database errors are logged and treated as no document, so callers see the same null
			// as for an absent one.
			result = conn.getDatabase(config.getDatabaseName())
				.getCollection(config.getCollectionName()).find(idQuery).first();
		}
		catch(Exception e)
		{
			Logger.warn(e, "Unable to read document from db:\n"
							+ config.getFilterQuery());
			result = null;
		}
		// Result is null if no such document exists
		return result;
	}

	private DocumentField2 describeDocument(Object id, Document doc)
	{
		DocumentField2 outputDoc;
		// A null document becomes a placeholder node labelled with the id; id 42, for example,
		// gives "'42' not present".
		if(doc == null)
		{
			// No document found for this id
			outputDoc = new DocumentField2("'" + id + "' not present", "_id");
		}
		else
		{
			outputDoc = DocumentConverter.toFieldTree(doc);
			outputDoc.setIdValue(valueConverter.toDocumentValue(id));
		}
		return outputDoc;
	}

	/**
	 * Builds a document pair from a doc which is present on one side only. The present
	 * doc keeps its own side and a placeholder holding the details string goes on the other.
	 * @return the constructed pair
	 */
	private DocumentPair buildOneSided(Object id, Document doc, DiffState stateWhenSourceInSource,
		DiffState stateWhenSourceInTarget, String detailsString)
	{
		final DocumentField2 source = describeDocument(id, doc);
		source.setState(stateWhenSourceInSource);
		final DocumentField2 target = new DocumentField2(detailsString, "_id");
		target.setState(stateWhenSourceInTarget);
		source.setCounterpart(target);
		target.setCounterpart(source);
		// The state given for the present side decides the order: SOURCE_ONLY_SOURCE_SIDE keeps
		// the real document as source, and any other state puts the placeholder first, so the real
		// document sits on the target side.
		if(DiffState.SOURCE_ONLY_SOURCE_SIDE.equals(stateWhenSourceInSource))
		{
			return new DocumentPair(source, target);
		}
		else
		{
			return new DocumentPair(target, source);
		}
	}
}
