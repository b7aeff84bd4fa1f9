/*
 * Supplies hover text for the editor, both for the vertical ruler (by line) and for the text area
 * (by region). Each lookup walks the viewer's annotation model. HoverAnnotation messages that
 * touch the hovered span are listed as "- text" lines joined with newlines. A collapsed
 * ProjectionAnnotation under the cursor yields the hidden source itself, which collapsedText reads
 * while every folded region is briefly expanded. For the text area, getHoverRegion picks the span
 * the hover is anchored to, and getHoverInfo(ITextViewer, IRegion) then reports on that span.
 */
package t3.utils.editor2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.pmw.tinylog.Logger;

import t3.utils.widgets.SwtUtils;

public class AnnotationHoverProvider implements ITextHover, IAnnotationHover {
    /**
     * The viewer whose annotation model the text-hover methods read; the ruler hover uses the
     * viewer passed to it instead.
     */
    private final ISourceViewer viewer;

    public AnnotationHoverProvider(ISourceViewer viewer) {
        this.viewer = viewer;
    }
    
    /**
     * Returns the document text covered by a folded region, or null if any step fails, including a
     * viewer that is not a ProjectionViewer. Redraw is off for the whole expand-read-collapse
     * cycle so the folds never visibly open, and the finally block turns it back on even after an
     * error.
     */
    private String collapsedText(ProjectionAnnotation annotation) {
        String text = null;

        try {
        	viewer.getTextWidget().setRedraw(false);
	        final ProjectionAnnotationModel model = ((ProjectionViewer) viewer).getProjectionAnnotationModel();
	        // Expand everything to get these widget offsets, then re-collapse it.
	        final List collapsed = new ArrayList();
	        // Only annotations that were collapsed are recorded, so the re-collapse below restores
	        // the previous fold state instead of folding everything.
	        model.getAnnotationIterator().forEachRemaining((a) -> {
	            if (((ProjectionAnnotation) a).isCollapsed()) {
	               collapsed.add((ProjectionAnnotation) a);
	               model.expand((ProjectionAnnotation) a);
	            }
	        });
	        final Position p = model.getPosition(annotation);

        
        	final String widgetText = viewer.getTextWidget().getText();
        	// The end is clamped to the widget text length; e.g. position 40 with length 30 on a
        	// 60-character widget reads characters 40 to 59.
        	text = widgetText.substring(p.getOffset(), Math.min(widgetText.length(), p.getOffset() + p.getLength()));
        
        	collapsed.forEach((Consumer<Annotation>) model::collapse);
        } catch (Exception e) {
        	Logger.error(e, "Could not get the tooltip text for the collapsed code section.");
		} finally {
			viewer.getTextWidget().setRedraw(true);
		}
        
        return text;
    }
    
	/**
	 * Ruler hover for one document line. A negative line gives null; otherwise the result is never
	 * null, and an empty string means there is nothing to show. A BadLocationException from the
	 * line lookup is logged and yields an empty string, since it is thrown before any message is
	 * gathered.
	 */
	@Override
	public String getHoverInfo(ISourceViewer viewer, int line) {
	    if (line < 0) {
	        return null;
	    }
	    
	    final List messages = new LinkedList<>();
	    Iterator iter = viewer.getAnnotationModel().getAnnotationIterator();
	    
	    try {
	        final IRegion lineRegion = viewer.getDocument().getLineInformation(line);
	        final int offset = lineRegion.getOffset();
	        final int length = lineRegion.getLength();
	        
    	    Position p;
    	    
    	    while(iter.hasNext()) {
    	        Annotation annot = ((Annotation) iter.next());
                if (annot instanceof HoverAnnotation) {
                    p = ((HoverAnnotation) annot).getPosition();
                    
                    // The whole line extent is tested, so an annotation spanning several lines is
                    // reported on each of them; e.g. line region 10..14 and an annotation at 12
                    // with length 8 overlap.
                    if (p.overlapsWith(offset, length)) {
                        messages.add("- " + annot.getText());
                    }
                } else if (annot instanceof ProjectionAnnotation) {
                    final ProjectionAnnotation a = (ProjectionAnnotation) annot;
                    p = viewer.getAnnotationModel().getPosition(a);
                    
                    // The fold preview is added only while no message has been gathered, so the
                    // outcome depends on iteration order: hover annotations met after it are still
                    // appended. Only the line's start offset is tested against the fold.
                    if (a.isCollapsed() && p.includes(offset) && messages.isEmpty()) {
                        // collapsedText works on the text widget, so it is run through
                        // SwtUtils.syncExecOnDisplay.
                        SwtUtils.syncExecOnDisplay(() -> messages.add(collapsedText(a)));
                    }

                }
    	    }
        } catch (BadLocationException e) {
            Logger.error(e);
        }
	    
	    return String.join("\n", messages);
	}
	
	/**
	 * Text hover for the region returned by getHoverRegion. It reads this.viewer rather than the
	 * viewer argument.
	 */
	@Override
    public String getHoverInfo(ITextViewer viewer, IRegion range) {
        final List messages = new LinkedList<>();
        Iterator annotIter = this.viewer.getAnnotationModel().getAnnotationIterator();
        Position p;
        
        final int offset = range.getOffset();
        final int length = range.getLength();
        
        while (annotIter.hasNext()) {
            final Annotation annot = ((Annotation) annotIter.next());
            if (annot instanceof HoverAnnotation) {
                p = ((HoverAnnotation) annot).getPosition();
                if (p.getLength() == 0) {
                    // A zero-length marker is widened to the single character before it; e.g.
                    // offset 7 becomes 6..6, and offset 0 becomes 0..0.
                    p = new Position(Math.max(0, p.getOffset() - 1), 1); // Compensate for one-character wide tokens ("(", etc)
                }
                
                if (p.overlapsWith(offset, length)) {
                    messages.add("- " + annot.getText());
                }
            } else if (annot instanceof ProjectionAnnotation) {
                final ProjectionAnnotation projectionAnnotation = (ProjectionAnnotation) annot;
                p = this.viewer.getAnnotationModel().getPosition(projectionAnnotation);
                
                if (projectionAnnotation.isCollapsed() && p.includes(offset) && messages.isEmpty()) {
                    SwtUtils.syncExecOnDisplay(() -> messages.add(collapsedText(projectionAnnotation)));
                }
            }
        }
        
        return String.join("\n", messages);
    }

    /**
     * Chooses the span the text hover attaches to. Among hover annotations containing offset, the
     * shortest wins, and ties keep the first one found; e.g. (10,8) and (12,3) both contain 13,
     * giving (12,3). A collapsed fold containing offset replaces the choice whatever its size, but
     * a shorter hover annotation met later still takes over. Null means no hover.
     */
    @Override
    public IRegion getHoverRegion(ITextViewer viewer, int offset) {
        Iterator annotIter = this.viewer.getAnnotationModel().getAnnotationIterator();
        Position p;
        Position preferredRegion = null;
        
        while (annotIter.hasNext()) {
            final Annotation annot = ((Annotation) annotIter.next());
            if (annot instanceof HoverAnnotation) {
                p = ((HoverAnnotation) annot).getPosition();
                if (p.getLength() == 0) {
                    // Same widening as in getHoverInfo, so both methods agree on which annotations
                    // are hit; without it a zero-length position would never satisfy includes.
                    p = new Position(Math.max(0, p.getOffset() - 1), 1); // Compensate for one-character wide tokens ("(", etc)
                }
                
                if (!p.includes(offset))
                    continue;

                if (preferredRegion == null || preferredRegion.length > p.length) {
                    preferredRegion = p;
                }
            } else if (annot instanceof ProjectionAnnotation) {
                final ProjectionAnnotation projectionAnnotation = (ProjectionAnnotation) annot;
                p = this.viewer.getAnnotationModel().getPosition(projectionAnnotation);
                
                if (projectionAnnotation.isCollapsed() && p.includes(offset)) {
                    preferredRegion = p;
                }
            }
        }
        
        if (preferredRegion == null) {
            return null;
        }
        
        return new Region(preferredRegion.offset, preferredRegion.length);
    }
}
