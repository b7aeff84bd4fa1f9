/*
 * Maps each ImportNode's TriState metadata to a JFace check box: FALSE is unchecked, MIDDLE is
 * checked and grayed, and any other value is checked without gray.
 */
package app.utils.export.jsonimport;

import org.eclipse.jface.viewers.ICheckStateProvider;

import app.utils.TriState;

class NodeCheckStateProvider implements ICheckStateProvider {
	final ImportTreePanel owner;
	NodeCheckStateProvider(ImportTreePanel panel) {
		owner = panel;
	}

	@Override
	public boolean isChecked(Object element) {
		return !((ImportNode) element).getMetadata().equals(TriState.FALSE);
	}

	@Override
	public boolean isGrayed(Object element) {
		return ((ImportNode) element).getMetadata().equals(TriState.MIDDLE);
	}
}
