package app.compare;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.compare.ui.DocumentPair;
import t3.compare.ui.docs.FetchedDocPair;
import app.compare.treeview.DiffItem;
import t3.utils.bson.codec.DocumentComparator;
import app.utils.connman.Connection3;

/**
 * Class to retrieve selected records for the compare view
 */
public class DocPairRetriever
{
	/**
	 * Volatile so an interrupt from another thread is seen by the batch loop.
	 */
	protected volatile boolean interrupted = false;
	protected final List configs;

	private final Connection3 sourceConnection, targetConnection;
	private final FieldMatcher ignoredFields;
	private final ComparisonConfig config;

	private Iterator pairIterator;

	public DocPairRetriever(List configs, Connection3 sourceConnection,
		Connection3 targetConnection, FieldMatcher ignoredFields,
		ComparisonConfig config)
	{
		this.configs = configs;
		this.sourceConnection = sourceConnection;
		this.targetConnection = targetConnection;
		this.ignoredFields = ignoredFields;
		this.config = config;
		// Starts over the whole list; retrieveBatch replaces it with a sub-range.
		pairIterator = configs.iterator();
	}



	protected DocumentPair nextResult()
	{
		return retrievePair();
	}

	public void interrupt()
	{
		interrupted = true;
	}

	/**
	 * Check if there are more requested records to retrieve
	 */
	public boolean hasMore()
	{
		return pairIterator.hasNext();
	}

	/**
	 * Retrieve a single pair
	 */
	public DocumentPair retrievePair()
	{
		// Throws NoSuchElementException when called with nothing left; check hasMore first.
		final DiffItem diffItem = (DiffItem) pairIterator.next();
		final DocPairFetcher fetcher = new DocPairFetcher(config);
		final FetchedDocPair fetchedPair = fetcher.
			fetchPair(diffItem, sourceConnection, targetConnection);
		// Ids are rechecked against the diff item so a pair fetched for different ids is never
		// shown.
		if(differs(diffItem.getSourceValue(), fetchedPair.getSourceId())
				|| differs(diffItem.getTargetValue(), fetchedPair.getTargetId()))
		{
			// Invalid case, the fetched docs don't match the ids in the diff item.
			return null;
		}
		else
		{
			return fetcher.processPair(fetchedPair, diffItem, ignoredFields);
		}
	}

	private boolean differs(Object idA, Object idB)
	{
		// Byte arrays and documents need their own comparison
		if(idA instanceof byte[] && idB instanceof byte[])
		{
			return !Arrays.equals((byte [])idA, (byte [])idB);
		}
		else if(idA instanceof Document && idB instanceof Document)
		{
			return !DocumentComparator.compareDocuments((Document)idA, (Document)idB, config);
		}
		else
		{
			return !Objects.equals(idA, idB);
		}
	}

	/**
	 * Retrieve an entire batch from this class at a time.
	 */
	public List retrieveBatch(int startPos, int batchSize)
	{
		final List result = new ArrayList<>();
		// Clamped to the list size, e.g. start 2000, batch 1000, size 2500 gives 2000..2500.
		final int targetPos = Math.min(startPos + batchSize, configs.size());
		// startPos past the list size throws from subList.
		pairIterator = configs.subList(startPos, targetPos).iterator();
		while(pairIterator.hasNext())
		{
			if(interrupted)
			{
				Logger.debug("DocPairRetriever interrupted");
				// Returns the pairs fetched so far; null entries are possible for mismatched ids.
				break;
			}
			result.add(nextResult());
		}
		Logger.debug("DocPairRetriever finished");
		return result;
	}

	/**
	 * Get number of items to retrieve
	 */
	public long size()
	{
		return configs.size();
	}
}
