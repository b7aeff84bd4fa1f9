/*
 * Completes the filter argument of a find call on one collection. computeProposals wraps the
 * user's text as db.getCollection("name").find( ... ), so the completer sees a whole call while
 * the prefix length keeps offsets aligned. Instances come only from create, which builds the
 * filter from a query clause.
 */
package t3.eldanex.mongodb.completion;

import java.util.Arrays;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

import app.utils.schema.MongoCompletionSource;
import app.utils.schema.QueryClause;
import app.utils.schema.QueryCompletionFilter;

public class FindQueryCompletionProcessor extends SessionCompletionProcessor {

	private final String collectionName;

	private FindQueryCompletionProcessor(MongoCompletionSource source, QueryCompletionFilter qfilter) {
		super(source, qfilter);
		this.collectionName = source.getCollection();
	}

	public static FindQueryCompletionProcessor create(MongoCompletionSource source,
			QueryClause clause) {
		return new FindQueryCompletionProcessor(source, QueryCompletionFilter.of(clause));
	}

	@Override
	public ICompletionProposal[] computeProposals(String text, int offset, int currentpos) {
		return Arrays.stream(computeProposalsWithPrefix("db.getCollection(\"" + collectionName + "\").find(",
				text + ")", offset, currentpos, true)).toArray(ICompletionProposal[]::new);
	}

}
