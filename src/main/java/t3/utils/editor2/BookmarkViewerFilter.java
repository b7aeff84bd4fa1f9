/*
 * Tells the annotation ruler how to label, layer and draw two kinds of annotation: hover
 * annotations, drawn from their own image and layer, and folding (projection) annotations, drawn
 * as a collapsed or expanded arrow. Any other annotation gets no label, layer 0 and no drawing.
 * Type checks compare types only by equality, with no supertypes.
 */
package t3.utils.editor2;

import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationAccess;
import org.eclipse.jface.text.source.IAnnotationAccessExtension;
import org.eclipse.jface.text.source.ImageUtilities;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;

import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

class BookmarkViewerFilter implements IAnnotationAccess, IAnnotationAccessExtension {

	@Override	
	public Object getType(Annotation annotation) {
		return annotation.getType();
	}

	@Override
	public boolean isMultiLine(Annotation annotation) {
		// Reports every annotation as spanning multiple lines, whatever its kind.
		return true;
	}

	@Override
	public boolean isTemporary(Annotation annotation) {
		return !annotation.isPersistent();
	}

	@Override
	public String getTypeLabel(Annotation annotation) {
        if (annotation instanceof HoverAnnotation){
            return "Errors";
        }
		if (annotation instanceof ProjectionAnnotation)
			return "Folding";
		return null;
	}

	@Override
	public int getLayer(Annotation annotation) {
        if (annotation instanceof HoverAnnotation){
            return ((HoverAnnotation)annotation).getLayer();
        }
		if (annotation instanceof ProjectionAnnotation)
			return ((ProjectionAnnotation)annotation).getLayer();
		return 0;
	}

	@Override
	public void paint(Annotation annotation, GC gc, Canvas canvas, Rectangle bounds) {
        if (annotation instanceof HoverAnnotation){
            // Hover icons sit centred at the bottom of the ruler cell, while the folding arrows
            // below sit centred at the top.
            ImageUtilities.drawImage(((HoverAnnotation)annotation).getImage(), gc, canvas, bounds, SWT.CENTER, SWT.BOTTOM);
            return;
        }
		if (annotation instanceof ProjectionAnnotation) {
			if (((ProjectionAnnotation) annotation).isCollapsed())
				ImageUtilities.drawImage(IconRegistry2.getIcon(GuiIcon.CodeFoldingCollapsedArrow), gc, canvas, bounds, SWT.CENTER, SWT.TOP);
			else
				ImageUtilities.drawImage(IconRegistry2.getIcon(GuiIcon.CodeFoldingExpandedArrow), gc, canvas, bounds, SWT.CENTER, SWT.TOP);
		}
	}

	@Override
	public boolean isPaintable(Annotation annotation) {
        // Only a hover annotation that holds an image reports as paintable; all others, folding
        // ones included, return false.
        if (annotation instanceof HoverAnnotation){
            return ((HoverAnnotation)annotation).getImage() != null;
        }
		return false;
	}

	@Override
	public boolean isSubtype(Object annotationType, Object potentialSupertype) {
		// Types are related only when equal, which matches the empty supertype list below.
		return annotationType.equals(potentialSupertype);
	}

	@Override
	public Object[] getSupertypes(Object annotationType) {

		return new Object[0];
	}

}
