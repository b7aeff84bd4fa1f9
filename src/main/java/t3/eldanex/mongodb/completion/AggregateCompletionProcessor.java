/*
 * Completes the text typed into one aggregation stage by putting in front of it a script that
 * rebuilds the enabled stages before it. computeProposals reads the three suppliers on each call
 * and builds the prefix db.getSiblingDB(...).getCollection(...).aggregate([ followed by those
 * stages. It closes the user's text with "\n]);" and passes both to computeProposalsWithPrefix,
 * which shifts the offsets by the prefix length.
 */
package t3.eldanex.mongodb.completion;

import java.util.List;
import java.util.function.Supplier;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

import t3.eldanex.gui.aggregation.StageEntry;
import app.utils.schema.FieldIndex;
import app.utils.schema.PipelineFieldCompleter;

public class AggregateCompletionProcessor extends SessionCompletionProcessor {

	private final Supplier databaseSupplier;
	private final Supplier collectionSupplier;
	private final Supplier pipelineSupplier;	
	
	public AggregateCompletionProcessor(FieldIndex fieldIndex, Supplier databaseSupplier, Supplier collectionSupplier, Supplier pipelineSupplier) {
		super(fieldIndex, new PipelineFieldCompleter(pipelineSupplier, databaseSupplier, collectionSupplier));		
		this.databaseSupplier = databaseSupplier;
		this.collectionSupplier = collectionSupplier;
		this.pipelineSupplier = pipelineSupplier;
	}

	/**
	 * Only indices 0 to stage-1 are written, so with stage 2 the stages at 0 and 1 appear when
	 * enabled, and disabled ones are skipped. Each stage ends with a comma, so the text being
	 * completed can follow as the next array element.
	 */
	private static String buildAggregateScript(Pair<Integer, List<StageEntry>> pair, String database, String collection) {

		int stage = pair.getFirst();
		List<StageEntry> pipeline = pair.getSecond();
		
		StringBuilder sb = new StringBuilder(String.format("db.getSiblingDB(\"%s\").getCollection(\"%s\").aggregate([\n", database, collection));		
		
		for (int i = 0; i <= stage - 1; i++) {
			StageEntry entry = pipeline.get(i);
			if (entry.isEnabled())
				sb.append("{").append(entry.getOperator()).append(" : ").append(entry.getSpecification()).append("\n},");
		}
		
		return sb.toString();
	}

	@Override
	public ICompletionProposal[] computeProposals(String text, int offset, int currentpos) {
		return computeProposalsWithPrefix(buildAggregateScript((Pair)pipelineSupplier.get(), 
				(String)databaseSupplier.get(), 
				(String)collectionSupplier.get()), text + "\n]);", offset, currentpos, true);
	}
	
}
