/*
 * Line-number ruler column that colors the numbers of the caret line and of lines covered by error
 * annotations. The caret line is pushed in through setCurrentLine. The error lines are recomputed
 * from the parent ruler's annotation model on every redraw, just before painting. paintLine then
 * picks one of three configurable colors for each line.
 */
package t3.utils.editor2;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.LineNumberRulerColumn;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;

public class ErrorLineRuler extends LineNumberRulerColumn {
    private int currentLine = 0;
    
    /**
     * Starts empty so paintLine works before the first redraw; updateErrorLines replaces it
     * wholesale rather than modifying it.
     */
    private Set errorLines = Collections.emptySet();

    private Color currentLineColor = null;
    private Color errorLineColor = null;
    private Color currentErrorLineColor;
    
    /**
     * Skips the repaint when the line is unchanged, so calling this on every caret move costs
     * nothing while the caret stays on one line.
     */
    public void setCurrentLine(int line) {
        if (line == currentLine) {
            return;
        }
        currentLine = line;
        postRedraw();
    }
    
    public int getCurrentLine() {
        return currentLine;
    }
    
    /**
     * Error lines are refreshed first so the repaint reflects the current annotations.
     */
    @Override
    public void redraw() {
        updateErrorLines();
        
        super.redraw();
    }
    
    public void update() {
        postRedraw();
    }

    /**
     * Width in digits: the smallest count d whose maximum 10^d - 1 holds the line count, plus one
     * spare. E.g. 0 or 9 lines give 2, 99 give 3, and 100 give 4. A missing ruler, viewer or
     * document counts as 0 lines.
     */
    @Override
    protected int computeNumberOfDigits() {
        CompositeRuler parentRuler = getParentRuler();
        IDocument document = parentRuler != null && parentRuler.getTextViewer() != null
                ? parentRuler.getTextViewer().getDocument()
                : null;
        int lines = document == null ? 0 : document.getNumberOfLines();
        int digits = 1;
        while(lines > Math.pow(10.0, digits) - 1)
            digits++;
        
        return digits + 1;
    }
    
    /**
     * Collects every line touched by a non-deleted annotation of type "editor_error_annotation".
     * It keeps the previous set when the ruler, model or document is missing.
     */
    private void updateErrorLines() {
        CompositeRuler parentRuler = getParentRuler();
        
        if (parentRuler == null) {
            return;
        }
        
        IAnnotationModel model = parentRuler.getModel();
        IDocument doc = parentRuler.getTextViewer().getDocument();
        
        if (model == null || doc == null) {
            return;
        }
        
        Set errorLines = new HashSet<>();
        model.getAnnotationIterator().forEachRemaining((annotation) -> {
            if (annotation.isMarkedDeleted())
                return;
            
            if ("editor_error_annotation".equals(annotation.getType())) {
                Position position;
                
                try {
                    position = model.getPosition((annotation));
                    int startLine = doc.getLineOfOffset(position.offset);
                    // The last covered character is offset+length-1; e.g. offset 10 with length 15
                    // spans characters 10..24. For a zero-length annotation that is the character
                    // before it, so one at the start of a line adds no line, and one at offset 0
                    // throws and is skipped.
                    int endLine = doc.getLineOfOffset(position.offset + position.length - 1);
                    
                    for (int line = startLine; line <= endLine; line++)
                        errorLines.add(line);
                } catch (BadLocationException ex) {
                }
            }
        });
        
        // The whole set is replaced, so lines whose errors have gone drop out.
        this.errorLines = errorLines;
    }
    
    public void setCurrentLineColor(Color color) {
        this.currentLineColor = color;
    }
    
    public void setErrorLineColor(Color color) {
        this.errorLineColor = color;
    }
    
    public void setCurrentErrorLineColor(Color errorColor) {
        this.currentErrorLineColor = errorColor;
    }
    
    /**
     * Error coloring wins over caret coloring. An error line uses currentErrorLineColor when it is
     * also the caret line and that color is set, and errorLineColor otherwise; a caret line
     * without errors uses currentLineColor. A null chosen color leaves the GC foreground as it is,
     * so an error line with no errorLineColor is drawn plainly even on the caret line.
     */
    @Override
    protected void paintLine(int line, int x, int y, GC gc, Display display) {
        Color color = null;
        
        if (line == currentLine) {
            color = currentLineColor;
        }
        
        if (errorLines.contains(line)) {
            color = errorLineColor;
            
            if (line == currentLine && currentErrorLineColor != null) {
                color = currentErrorLineColor;
            }
        }
        
        Color previousForeground = null;
        
        if (color != null) {
            previousForeground = gc.getForeground();
            gc.setForeground(color);
        }
        
        super.paintLine(line, x, y, gc, display);
        
        if (color != null) {
            // Restoring the previous foreground keeps later lines in the default color.
            gc.setForeground(previousForeground);
        }
    }
}
