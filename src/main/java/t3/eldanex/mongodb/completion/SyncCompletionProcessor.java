/*
 * Content assist processor that computes proposals on the calling thread through a
 * ProposalComputer. It has no cursor change, no cancel flag and no caret check. It reads the start
 * offset from offsetSupplier, or 0 by default, together with the whole widget text. Any exception
 * is logged and answered with an empty array.
 */
package t3.eldanex.mongodb.completion;

import java.util.function.Supplier;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.pmw.tinylog.Logger;

public class SyncCompletionProcessor extends ContentAssistProcessorBase {

    private final ProposalComputer computer;

    public SyncCompletionProcessor(ProposalComputer computer, boolean autoActivate) {
        this(computer, autoActivate, () -> 0);
    }

    public SyncCompletionProcessor(ProposalComputer computer, boolean autoActivate, Supplier offset) {
        super(autoActivate, offset);
        this.computer = computer;
    }

    @Override
    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {

        ICompletionProposal[] proposals = new ICompletionProposal[0];
        try {
            int startPos = (int) offsetSupplier.get();
            String text = viewer.getTextWidget().getText();
            proposals = computer.computeProposals(text, startPos, offset);
        } catch (Exception err) {
            Logger.error(err, "Failed to compute completion proposals");
        }
        return proposals;

    }
}
