/*
 * Wraps two CompletionProposal objects so that one list entry can insert either of them. The
 * primary is inserted by default, and the alternative when Ctrl or Alt is held while the entry is
 * applied. The entry shows its own styled label but reports the primary's display string, image,
 * info and context information. It remembers which proposal it applied, so getSelection places the
 * caret as that proposal would.
 */
package t3.eldanex.mongodb.completion;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension2;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension4;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension6;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class AlternativeCompletionProposal implements ICompletionProposal, ICompletionProposalExtension2, ICompletionProposalExtension4, ICompletionProposalExtension6 {

    private final int replacementOffset;

    private final int replacementLength;

    private final StyledString styledDisplayString;

    private final CompletionProposal primaryProposal;

    private final CompletionProposal alternativeProposal;

    /**
     * Stays null until the viewer-based apply runs. After that, getSelection follows the proposal
     * actually inserted instead of always the primary.
     */
    private CompletionProposal appliedProposal = null;

    AlternativeCompletionProposal(StyledString styledDisplayString, int replacementOffset, int replacementLength,
            CompletionProposal primaryProposal, CompletionProposal alternativeProposal) {
        this.replacementOffset = replacementOffset;
        this.replacementLength = replacementLength;
        this.primaryProposal = primaryProposal;
        this.alternativeProposal = alternativeProposal;
        this.styledDisplayString = styledDisplayString;
    }

    public int getReplacementOffset() {
        return replacementOffset;
    }

    public int getReplacementLength() {
        return replacementLength;
    }

    @Override
    public void apply(IDocument document) {
        // The plain document apply has no modifier state, so it always inserts the primary form
        // and leaves appliedProposal unchanged.
        primaryProposal.apply(document);
    }

    @Override
    public Point getSelection(IDocument document) {
        if (appliedProposal != null)
            return appliedProposal.getSelection(document);
        return primaryProposal.getSelection(document);
    }

    @Override
    public String getAdditionalProposalInfo() {
        return primaryProposal.getAdditionalProposalInfo();
    }

    @Override
    public String getDisplayString() {
        return primaryProposal.getDisplayString();
    }

    @Override
    public Image getImage() {
        return primaryProposal.getImage();
    }

    @Override
    public IContextInformation getContextInformation() {
        return primaryProposal.getContextInformation();
    }

    @Override
    public boolean isAutoInsertable() {
        // Allows the assistant to insert this entry directly when it is the only proposal.
        return true;
    }

    @Override
    public StyledString getStyledDisplayString() {
        return styledDisplayString;
    }

    @Override
    public void apply(ITextViewer viewer, char trigger, int stateMask, int offset) {

        // Ctrl or Alt held: insert the alternative form
        if ((stateMask & (SWT.CTRL | SWT.ALT)) > 0) {
            // Bitwise test on the modifier mask: a stateMask carrying SWT.CTRL gives a nonzero
            // result, and a plain Enter with stateMask 0 takes the primary branch. Either way the
            // chosen proposal is recorded for getSelection.
            appliedProposal = alternativeProposal;
            alternativeProposal.apply(viewer.getDocument());
        } else {
            appliedProposal = primaryProposal;
            primaryProposal.apply(viewer.getDocument());
        }
    }

    @Override
    public void selected(ITextViewer viewer, boolean smartToggle) {
    }

    @Override
    public void unselected(ITextViewer viewer) {
    }

    @Override
    public boolean validate(IDocument document, int offset, DocumentEvent event) {
        // Returning false makes the popup drop this entry once the document changes while it is
        // shown.
        return false;
    }

}
