/*
 * Brings a JFace document up to date with new text by applying a line-level diff as a series of
 * replace edits, instead of replacing the whole content. updateDocument wraps the edits in one
 * undo group. applyDiff returns false, without editing, when either text is null, the size limits
 * are not met, or the diff has more than 500 deltas. splitLines keeps line terminators, so joining
 * a delta's revised lines reproduces the new text exactly.
 */
package app.utils.gui;

import difflib.Chunk;
import difflib.Delta;
import difflib.Delta.TYPE;
import difflib.DiffUtils;
import difflib.Patch;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.pmw.tinylog.Logger;

import t3.utils.editor2.ContentAssistHelper;

public class TextFormatter {
    /**
     * The finally block closes the undo group even when applyDiff returns early or throws
     * BadLocationException.
     */
    public boolean updateDocument(ContentAssistHelper editor, String recovered) throws BadLocationException {
        try {
            editor.beginUndoGroup();
            return applyDiff(editor.getDocument(), recovered);
        } finally {
            editor.endUndoGroup();
        }
    }

    public boolean applyDiff(IDocument document, String recovered) throws BadLocationException {
        long startAt = System.currentTimeMillis();
        String initial = document.get();
        if (null == initial || null == recovered) {
            return false;
        }

        // Check if diff is worth to be performed
        int min = Math.min(recovered.length(), initial.length());
        int max = Math.max(recovered.length(), initial.length());
        // The shorter text must have at least 100 characters and the longer one at most 2,000,000.
        // For example, an 80-character document returns false.
        if (min < 100 || max > 2000 * 1000) {
            return false;
        }

        // Calculate diff between current document and the updated document
        List<String> initialLines = splitLines(initial);
        List<String> recoveredLines = splitLines(recovered);

        // DiffUtils returns deltas in ascending position order, which the loop below depends on.
        Patch<String> patch = DiffUtils.diff(initialLines, recoveredLines);
        Logger.debug("document update: diff took " + (System.currentTimeMillis() - startAt) + "ms (" + patch.getDeltas().size() + " deltas)");

        if (patch.getDeltas().size() > 500) {
            return false; // Too many deltas: skip the incremental update
        }

        // Transform diff to document edits and apply them
        long startReplaceAt = System.currentTimeMillis();
        // Deltas are applied in order. Once earlier ones are applied, the lines before the current
        // delta already match the revised text, so the revised position is a valid line index in
        // the live document.
        for (Delta<String> delta : patch.getDeltas()) {
            Chunk<String> revised = delta.getRevised();
            Chunk<String> original = delta.getOriginal();
            int start = revised.getPosition();
            int offset = document.getLength();
            // A start equal to the line count means the edit is an append, so the offset falls
            // back to the document length.
            if (start < document.getNumberOfLines()) {
                offset = document.getLineOffset(start);
            }
            if (delta.getType() == TYPE.INSERT) {
                String text = String.join("", revised.getLines());
                document.replace(offset, 0, text);
            } else if (delta.getType() == TYPE.CHANGE) {
                int end = start + original.size();
                int endOffset = document.getLength();
                if (end < document.getNumberOfLines()) {
                    endOffset = document.getLineOffset(end);
                }
                String text = String.join("", revised.getLines());
                document.replace(offset, endOffset - offset, text);
            } else if (delta.getType() == TYPE.DELETE) {
                int end = start + original.size();
                int endOffset = document.getLength();
                if (end < document.getNumberOfLines()) {
                    endOffset = document.getLineOffset(end);
                }
                document.replace(offset, endOffset - offset, "");
            }
        }
        Logger.debug("document update: replacing took " + (System.currentTimeMillis() - startReplaceAt) + "ms");
        return true;
    }

    /**
     * Splits after each '\n' and keeps it, so "a\nb" gives ["a\n", "b"], "a\n" gives ["a\n"] and
     * "" gives an empty list. A '\r' stays inside its line.
     */
    private static List<String> splitLines(String text) {
        int from = 0;
        // The capacity guess assumes about 50 characters per line, with a floor of 10.
        int guessListCapacity = Math.max(10, text.length() / 50);
        List<String> lines = new ArrayList<String>(guessListCapacity);

        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '\n') {
                String line = text.substring(from, i + 1);
                lines.add(line);
                from = i + 1;
            }
        }
        if (from < text.length()) {
            String line = text.substring(from);
            lines.add(line);
        }

        return lines;
    }
}
