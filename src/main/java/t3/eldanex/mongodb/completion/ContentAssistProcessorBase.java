/*
 * Gives the default behaviour for the editor's content assist processors: no completion proposals,
 * no context information, no error message and no validator. Subclasses override the compute
 * methods and read offsetSupplier to find where the text to complete starts. The auto-activation
 * flag can be changed after construction. When it is off, both trigger-character getters return an
 * empty array, so typing never opens assist on its own.
 */
package t3.eldanex.mongodb.completion;

import java.util.function.Supplier;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

public class ContentAssistProcessorBase implements IContentAssistProcessor {

    /**
     * While auto-activation is on, each of dot, underscore, dollar, hash and the ASCII letters
     * triggers completion automatically.
     */
    private static final char[] activationChars = "._$#abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    /**
     * This array is empty even with auto-activation on, so context information never pops up by
     * typing.
     */
    private static final char[] contextActivationChars = new char[0];

    private static final char[] noChars = new char[0];

    private boolean autoActivate;

    protected final Supplier offsetSupplier;

    public ContentAssistProcessorBase(boolean enableAutoActivate, Supplier offset) {
        this.autoActivate = enableAutoActivate;
        offsetSupplier = offset;
    }

    public boolean getAutoActivate() {
        return autoActivate;
    }

    public void setAutoActivate(boolean b) {
        this.autoActivate = b;
    }

    @Override
    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
        return new ICompletionProposal[0];
    }

    @Override
    public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
        return new IContextInformation[0];
    }

    @Override
    public char[] getCompletionProposalAutoActivationCharacters() {
        return getAutoActivate() ? activationChars : noChars;
    }

    @Override
    public char[] getContextInformationAutoActivationCharacters() {
        return getAutoActivate() ? contextActivationChars : noChars;
    }

    @Override
    public String getErrorMessage() {
        return null;
    }

    @Override
    public IContextInformationValidator getContextInformationValidator() {
        return null;
    }

}
