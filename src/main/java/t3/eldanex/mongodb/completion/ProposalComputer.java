/*
 * Computes completion proposals synchronously with a SqlCompletionEngine that analyses only the
 * text from start onward. computeProposals passes the caret position relative to start and turns
 * the returned context into proposals, passing start as the offset. It then sorts them with the
 * inherited comparator and logs the elapsed time. A null context yields an empty array.
 */
package t3.eldanex.mongodb.completion;

import java.util.Comparator;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.pmw.tinylog.Logger;

import t3.utils.query.autocomplete.SqlCompletionEngine;
import app.utils.schema.CompletionContext;

public class ProposalComputer extends CompletionProposals {

    private final SqlCompletionEngine analyzer;

    public ProposalComputer(SqlCompletionEngine analyzer) {
        this.analyzer = analyzer;
    }

    public ICompletionProposal[] computeProposals(String text, int start, int end) {
        return computeProposals(text, start, end, true);
    }

    public ICompletionProposal[] computeProposals(String text, int start, int end, boolean includeFriendly) {
        long t = System.currentTimeMillis();
        List<ICompletionProposal> results = new ArrayList<>();

        // For example, start 5 and end 9 analyse text.substring(5) with the caret at 4.
        CompletionContext ctx = analyzer.complete(text.substring(start), end - start);
        if (ctx != null) {
            results.addAll(getProposals(ctx, start, 0, includeFriendly));
            results.sort((Comparator) proposalComparator());
        }
        Logger.info("computeCompletionProposals() took " + (System.currentTimeMillis() - t) + "ms");
        return results.toArray(new ICompletionProposal[results.size()]);
    }

}
