/*
 * Wizard page that shows the source connection's tree and stores the picked database object as the
 * selected source in the shared ReschemaContext. The tree's selection callback writes that choice
 * and then asks the container to refresh its buttons, which calls isPageComplete again. The page
 * counts as complete only while it is the current page and a source is set, so leaving and
 * reselecting it keeps the earlier choice.
 */
package t3.eldanex.gui.reschema2;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.ConnectionTreePanel;
import t3.eldanex.gui.reschema.CollectionSource;
import app.utils.Platform2;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.treeview.DatabaseObjectNode;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class CollectionSelectionPage extends BaseWizardPage {
	/**
	 * The state of reschema.
	 */
	private final ReschemaContext reschemaState;
	// The collection tree.
	private ConnectionTreePanel collectionTree;

	/**
	 * @param context the state of reschema.
	 */
	public CollectionSelectionPage(ReschemaContext context) {
		super("collectionSelectionPage");

		setTitle("Select collection");
		setDescription("Choose a new collection from the connection tree");
		this.reschemaState = context;
	}

	@Override
	public void addContent(Composite parent) {
		getShell().setLayout(GridLayoutBuilder.create().marginSize(0, 0).build());
		parent.setLayout(GridLayoutBuilder.create().marginSize(0, 0).build());
		createHeader(parent, getTitle(), getDescription());

		Composite group = new Composite(parent, SWT.NONE);
		group.setLayout(GridLayoutBuilder.create().margins(15, 15, 0, 6).spacing(-1, 15).build());
		group.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true)
				.size(Platform2.isLinux() ? 650 : 600, 300).build());

		// The tree is built from the context's source connection, and SWT.SINGLE limits selection
		// to one node, so onSelectionChanged normally sees at most one element.
		collectionTree = new ConnectionTreePanel(group, false, SWT.SINGLE, selection -> onSelectionChanged((IStructuredSelection) selection), reschemaState.getSourceConnection());
	}

	/**
	 * Called when the selection of the collection tree changes.
	 */
	private void onSelectionChanged(IStructuredSelection collectionSelection) {
		CollectionSource selectedCollection;
		// Only the last element decides the outcome: a non-DatabaseObjectNode node clears the selected
		// source, and an empty selection leaves the previous choice unchanged.
		for (Object x : collectionSelection.toList()) {
			if (x instanceof DatabaseObjectNode) {
				DatabaseObjectNode node = (DatabaseObjectNode) x;
				// The source is keyed by connection id, database name and node name; for example a
				// node "orders" under database "shop" gives the connection's id with "shop" and
				// "orders".
				selectedCollection = new CollectionSource(node.getConnection().getId(),
						node.getDatabase().getName(), node.getName());
				reschemaState.setSelectedSource(selectedCollection);

			} else {
				reschemaState.setSelectedSource((CollectionSource) null);
			}
		}
		// Buttons are re-queried after every change because isPageComplete depends on the selected
		// source.
		getWizard().getContainer().updateButtons();
	}

	@Override
	public void refresh() {
		collectionTree.close();
	}

	@Override
	public boolean isPageComplete() {
		// isCurrentPage keeps this page from reporting itself complete while another page is
		// shown, even after a source has been chosen.
		return reschemaState.getSelectedSource() != null && isCurrentPage() && super.isPageComplete();
	}

	@Override
	public void dispose() {
		super.dispose();
		collectionTree.dispose();
	}
}
