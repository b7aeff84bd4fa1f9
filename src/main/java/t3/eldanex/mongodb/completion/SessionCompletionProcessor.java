/*
 * Adapts a CompletionProposalProvider session to the proposal processors, turning editor offsets
 * into positions within a script that may carry a prefix. The constructor hands the field index to
 * the session as its schema, and setSource, setConnection and refresh forward to the session as
 * well. release disposes the session once and sets the field to null; after that only refresh
 * checks for null.
 */
package t3.eldanex.mongodb.completion;

import java.util.Comparator;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.pmw.tinylog.Logger;

import t3.utils.connman.version.CompletionItem;
import app.utils.schema.CompletionContext;
import app.utils.schema.CompletionProposalProvider;
import app.utils.schema.FieldIndex;

public class SessionCompletionProcessor extends CompletionProposals {

    private CompletionProposalProvider session;

    public SessionCompletionProcessor(FieldIndex source, CompletionProposalProvider session) {
        this.session = session;
        session.setSchema(source);
    }

    public void release() {
        if (session != null) {
            session.dispose();
            session = null;
        }
    }

    public CompletionItem getConnection() {
        return session.getFilter();
    }

    public void setConnection(CompletionItem selectedConnection) {
        session.setFilter(selectedConnection);
    }

    public void setSource(FieldIndex source) {
        session.setSchema(source);
    }

    public FieldIndex getSource() {
        return session.getSchema();
    }

    public ICompletionProposal[] computeProposals(String text, int offset, int currentpos) {
        return computeProposals(text, offset, currentpos, true);
    }

    public ICompletionProposal[] computeProposals(String text, int offset, int currentpos, boolean includeFriendly) {
        return computeProposalsWithPrefix("", text, offset, currentpos, includeFriendly);
    }

    protected ICompletionProposal[] computeProposalsWithPrefix(String prefix, String text, int offset, int currentpos, boolean includeFriendly) {
        long t = System.currentTimeMillis();
        List<ICompletionProposal> results = new ArrayList<>();

        // The session sees the prefix plus the text from offset onward, with the caret moved by
        // the prefix length. For example, a 20-character prefix, offset 5 and currentpos 9 give
        // caret 24.
        CompletionContext ctx = session.getCompletionProposals(prefix + text.substring(offset), prefix.length() + currentpos - offset);
        if (ctx != null) {
            // getProposals receives the editor offset and the prefix length together with the
            // context.
            results.addAll(getProposals(ctx, offset, prefix.length(), includeFriendly));
            results.sort((Comparator) proposalComparator());
        }
        Logger.info("computeCompletionProposals() took " + (System.currentTimeMillis() - t) + "ms");
        return results.toArray(new ICompletionProposal[results.size()]);
    }

    public IContextInformation[] computeContextInfo(String text, int offset, int currentpos) {
        // Context information is not computed here, so callers always get an empty array.
        return new IContextInformation[0];
    }

    public void refresh() {
        if (this.session != null) {
            // Asks the session to drop pending requests before a new computation starts.
            session.cancelPending();
        }
    }

}
