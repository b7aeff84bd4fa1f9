/*
 * Column viewer activation strategy that rejects every activation event, so no click or key on the
 * owning tree viewer opens a cell editor.
 */
package app.utils.docsview;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;

class EditorActivationStrategy extends ColumnViewerEditorActivationStrategy {
	final DocumentTreeView owner;
	EditorActivationStrategy(DocumentTreeView owner, ColumnViewer viewer) {
		super(viewer);
		this.owner = owner;
	}
	@Override
	protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent e) {
		return false;
	}
}
