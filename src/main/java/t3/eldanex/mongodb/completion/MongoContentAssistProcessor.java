/*
 * Runs session-based completion through AppLauncher.runOffloaded while the editor shows a wait
 * cursor, and drops results that come back for a caret that has moved. computeCompletionProposals
 * first cancels pending session work, then captures the widget text and the start offset and hands
 * the computation over together with the cancel flag. It returns the proposals only if the widget
 * is still focused at the same caret offset. The session processor can be replaced at runtime
 * through setProposalProcessor.
 */
package t3.eldanex.mongodb.completion;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import eldanex.mongodb.app.AppLauncher;
import t3.utils.widgets.SwtUtils;

public class MongoContentAssistProcessor extends ContentAssistProcessorBase {

    private SessionCompletionProcessor proposalProcessor;

    /**
     * cancel replaces this flag instead of resetting it, so a computation holding the old flag
     * stays cancelled while later ones get a clear flag.
     */
    AtomicBoolean cancelled = new AtomicBoolean(false);

    public MongoContentAssistProcessor(SessionCompletionProcessor computer, boolean enableAutoActivate) {
        // With the start offset fixed at 0, completion works on the whole widget text.
        this(computer, enableAutoActivate, () -> 0);
    }

    public MongoContentAssistProcessor(SessionCompletionProcessor computer, boolean enableAutoActivate, Supplier offset) {
        super(enableAutoActivate, offset);
        this.proposalProcessor = computer;
    }

    // Flags the running computation as cancelled and arms a fresh flag for the next one
    public void cancel() {
        cancelled.set(true);
        cancelled = new AtomicBoolean(false);
    }

    public void refresh() {
        if (proposalProcessor != null) {
            proposalProcessor.refresh();
        }
    }

    private void setBusyCursor(Composite parent) {
        if (SwtUtils.isWidgetDisposedOrNull(parent))
            return;
        // Every open shell is set back to the arrow cursor first, so only the editing widget shows
        // the wait cursor.
        for (Shell s : Display.getDefault().getShells())
            s.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW));
        parent.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_WAIT));
    }

    private void resetCursor(Composite parent) {
        if (SwtUtils.isWidgetDisposedOrNull(parent))
            return;
        // Sets the text I-beam cursor, not whatever cursor was there before the busy state.
        parent.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_IBEAM));
    }

    @Override
    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {

        refresh();
        setBusyCursor(viewer.getTextWidget());

        final AtomicReference<ICompletionProposal[]> result = new AtomicReference<>(new ICompletionProposal[0]);

        // The start offset and text are captured before the work is handed off, so the task reads
        // these fixed values and never the live widget.
        int startPos = (int) offsetSupplier.get();
        String str = viewer.getTextWidget().getText();

        // The lambda cannot assign a local, so the result comes back through an AtomicReference.
        // It starts as an empty array, so a run that does not finish or that fails yields no
        // proposals.
        AppLauncher.runOffloaded(() -> {
            ICompletionProposal[] proposals = new ICompletionProposal[0];
            try {
                proposals = proposalProcessor.computeProposals(str, startPos, offset);
            } catch (Exception err) {
                // An exception is logged and becomes an empty result instead of reaching the
                // content assistant.
                Logger.error(err, "Failed to compute completion proposals");
            }
            result.set(proposals);
        }, cancelled, 10);

        resetCursor(viewer.getTextWidget());

        // Returns an empty array if the widget is disposed or unfocused, or if the caret has moved
        // while the work ran. For example, a request made at offset 12 is dropped when the caret
        // is now at 13.
        return !SwtUtils.isWidgetDisposedOrNull(viewer.getTextWidget()) && viewer.getTextWidget().isFocusControl()
                && viewer.getTextWidget().getCaretOffset() == offset ? result.get() : new ICompletionProposal[0];

    }

    @Override
    public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
        IContextInformation[] proposals = new IContextInformation[0];
        try {
            int startPos = (int) offsetSupplier.get();
            String str = viewer.getTextWidget().getText();
            // Runs directly on the calling thread with no busy cursor. The session processor's own
            // implementation returns an empty array.
            proposals = proposalProcessor.computeContextInfo(str, startPos, offset);
        } catch (Exception err) {
            Logger.error(err, "Failed to compute context informations");
        }
        return proposals;
    }

    public void setProposalProcessor(SessionCompletionProcessor proposalProcessor) {
        this.proposalProcessor = proposalProcessor;
    }

}
