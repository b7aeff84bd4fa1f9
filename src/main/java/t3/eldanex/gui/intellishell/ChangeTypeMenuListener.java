package t3.eldanex.gui.intellishell;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IUndoManager;

//
// This powers both the welcome banner and the manatee.
//
class ChangeTypeMenuListener implements Runnable
{
    /**
     * Null until captureText runs on the first call; later runs stop as soon as the tab shows a
     * different document.
     */
    private IDocument trackedDoc;
    private String originalText;
    private final ConnectionTab tab;
    /**
     * Consumed one String frame per run; once it is exhausted, the captured text is restored and
     * no further run is scheduled.
     */
    private final Iterator iterator;
    private final int intervalFps;

    public ChangeTypeMenuListener(ConnectionTab tab, List blendArray, int intervalFps)
    {
        this.tab = tab;
        this.trackedDoc = null;
        this.iterator = blendArray.iterator();
        this.intervalFps = intervalFps;
    }

    @Override
    public void run()
    {
        // This schedules itself to run again after a timeout...
        if (tab.isDisposed()) {
            return;
        }
        IUndoManager undoManager;
        IDocument currentDoc = tab.getDocument();
        if (trackedDoc == null) {
            captureText();
        }
        if (trackedDoc != currentDoc) {
            return;
        }
        Object marker = tab.getLanguageId(0);
        if (!"welcome".equals(marker)) {
            return;
        }
        undoManager = tab.getViewer().getUndoManager();
        if (!iterator.hasNext()) {
            tab.replaceLineText(0, originalText);
            if (undoManager != null) {
                undoManager.reset();
            }
            return;
        }
        String text = (String) iterator.next();
        tab.replaceLineText(0, text);
        if (undoManager != null) {
            undoManager.reset();
        }
        // Delay per frame in milliseconds, for example 1000 / 25 fps = 40 ms.
        tab.getDisplay().timerExec((int) Math.round(1000.0 / intervalFps), this);
    }

    private void captureText()
    {
        trackedDoc = tab.getDocument();
        originalText = "";
        int start = tab.getIndentLevel(0);
        int end = tab.getTextLength(0);
        // If the range is rejected, the empty string set above stays as the text to restore.
        try {
            originalText = trackedDoc.get(start, end - start);
        }
        catch (BadLocationException ex) {
        }
    }
}
