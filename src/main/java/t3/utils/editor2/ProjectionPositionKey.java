package t3.utils.editor2;

import org.eclipse.jface.text.source.projection.ProjectionAnnotation;

/**
 * A folding region of the editor's text; created expanded.
 */
class ProjectionPositionKey extends ProjectionAnnotation {
	final ContentAssistHelper editor;

	/**
	 * The no-argument ProjectionAnnotation constructor leaves the region expanded.
	 */
	ProjectionPositionKey(ContentAssistHelper editor) {
		this.editor = editor;
	}
}
