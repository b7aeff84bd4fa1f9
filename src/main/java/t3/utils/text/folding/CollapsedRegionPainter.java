/*
 * Draws the marker for a folded region: a boxed "..." just past the end of the line where the
 * collapsed annotation starts, in the editor's punctuation color. It serves as an
 * AnnotationPainter drawing strategy and draws nothing for annotations that are not collapsed
 * ProjectionAnnotations.
 */
package t3.utils.text.folding;

import com.google.common.base.Strings;

import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationPainter.IDrawingStrategy;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.StyledTextContent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

import app.utils.gui.ColorUtil;
import t3.utils.gui.color.EditorTokenType;
import t3.utils.settings.EditorTextSettings;

public class CollapsedRegionPainter implements IDrawingStrategy {
    
    @Override
    public void draw(Annotation annotation, GC gc, StyledText text, int offset, int length, Color color) {        
        if (annotation instanceof ProjectionAnnotation) {
            if (((ProjectionAnnotation) annotation).isCollapsed()) {
                if (gc != null) {
                    final StyledTextContent content = text.getContent();
                    // The marker goes after the text of the fold's first line. nullToEmpty treats
                    // a missing line as empty, so endOfLine falls back to the line start.
                    int lineNum = content.getLineAtOffset(offset);
                    int endOfLine = content.getOffsetAtLine(lineNum) + Strings.nullToEmpty(content.getLine(lineNum)).length();
                    final Point point = text.getLocationAtOffset(endOfLine);
                    final Color oldForeground = gc.getForeground();
                    final Color foregroundAsColor = ColorUtil.getColor(EditorTextSettings.getInstance().getEditorColorDefinitions().getColor(EditorTokenType.PUNCTUATION).getRGB());
                    gc.setForeground(foregroundAsColor);
                    final String string = "...";
                    // Half the average character width, truncated; e.g. a width of 7 gives a gap
                    // of 3 pixels.
                    int paddingSpaces = (int) gc.getFontMetrics().getAverageCharacterWidth() / 2;
                    int x = point.x + paddingSpaces;
					gc.drawString(string, x, point.y-1);
                    // The box starts one pixel left of the text and is two pixels shorter than the
                    // line.
                    gc.drawRectangle(x-1, point.y+1, gc.stringExtent(string).x, text.getLineHeight(endOfLine)-2); // Draw a border around "..."
                    gc.setForeground(oldForeground);
                } else {
                    // A null GC is AnnotationPainter's clearing pass, so the range is redrawn to
                    // remove what was painted.
                    text.redrawRange(offset, length, true);
                }
            }
        }
    }
}
