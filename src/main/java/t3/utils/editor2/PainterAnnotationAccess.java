package t3.utils.editor2;

import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationAccess;

/**
 * Annotation access for the painter of the separator lines: each annotation is drawn by its type
 * on the single line it sits on.
 */
class PainterAnnotationAccess implements IAnnotationAccess {
	final ContentAssistHelper editor;

	PainterAnnotationAccess(ContentAssistHelper editor) {
		this.editor = editor;
	}

	@Override
	public Object getType(Annotation annotation) {
		// The painter chooses how to draw an annotation by this type.
		return annotation.getType();
	}

	@Override
	public boolean isMultiLine(Annotation annotation) {
		// Never multi-line, so every annotation is drawn on a single line.
		return false;
	}

	@Override
	public boolean isTemporary(Annotation annotation) {
		// Any annotation that is not persistent counts as temporary.
		return !annotation.isPersistent();
	}
}
