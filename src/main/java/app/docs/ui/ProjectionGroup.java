package app.docs.ui;

import org.eclipse.jface.viewers.StructuredSelection;

import app.chart.data.DataNode;
import app.chart.data.FieldNode;
import app.ui.panel.ExplorerController;

/**
 * Keeps the schema tree of an export view in step with the graph panel beside it: nodes opened or
 * closed in the graph are expanded or collapsed in the tree, and a field picked in the graph is
 * selected in the tree.
 */
class ProjectionGroup implements ExplorerController {
	final ExportView view;

	ProjectionGroup(ExportView view) {
		this.view = view;
	}

	@Override
	public void onNodeClosed(final DataNode child) {
		// Only this node collapses; its children keep their own expanded state in the tree.
		view.treeViewer.setExpandedState(child, false);
	}

	@Override
	public void onSchemaChanged(final FieldNode field, final ValueFilter valueFilter) {
		// Passing true scrolls the tree so the field is visible; the value filter is not used
		// here.
		view.treeViewer.setSelection(new StructuredSelection(field), true);
	}

	@Override
	public void onNodeOpened(final DataNode child) {
		view.treeViewer.setExpandedState(child, true);
	}

	@Override
	public void onRefresh() {
		// Rereads the whole tree from its content provider.
		view.treeViewer.refresh();
	}
}
