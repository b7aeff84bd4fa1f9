/*
 * Creates, reveals and disposes the per-level table views that make up the documents view. Each
 * new table takes this factory's behaviour flags along with the owner's context, listeners and
 * focus settings. showIfMatching and showView hide or reveal tables by switching the GridData
 * exclude flag together with visibility, then lay out the owner again.
 */
package app.utils.docsview;

import org.eclipse.swt.layout.GridData;

import app.utils.FieldValueHandler;
import app.utils.docsview.tableview.DocsTableView;
import app.utils.docsview.tableview.DrillDownLevel;
import app.utils.docsview.tableview.TableNodeFactory;
import t3.utils.columns.ViewerEventHandler;
import t3.utils.widgets.LayoutDataBuilder;

class DocsCellFactory implements TableNodeFactory<DocsTableView> {
	final DocsView owner;
	final ViewHandler tableModel;
	final FieldValueHandler settings;
	final boolean selectable;
	final boolean multiSelect;
	final boolean hideEmpty;
	final boolean expandable;

	DocsCellFactory(DocsView owner, ViewHandler tableModel, FieldValueHandler settings, boolean selectable, boolean multiSelect, boolean hideEmpty, boolean expandable) {
		this.owner = owner;
		this.tableModel = tableModel;
		this.settings = settings;
		this.selectable = selectable;
		this.multiSelect = multiSelect;
		this.hideEmpty = hideEmpty;
		this.expandable = expandable;
	}

	@Override
	public DocsTableView createView(DrillDownLevel root) {
		// matchesOnly is passed as a supplier, so the table reads the owner's current value on
		// each call rather than the value at creation.
		DocsTableView view = new DocsTableView(
				owner,
				root,
				owner.globalContext,
				tableModel,
				settings,
				selectable,
				multiSelect,
				hideEmpty,
				owner.ignoreUpdates,
				owner.autoRefresh,
				expandable,
				() -> owner.matchesOnly
		);
		for(ViewerEventHandler l : owner.listeners) {
			view.addListener(l);
		}
		view.setFocusOnLoad(owner.searchable);
		view.setFocusListener(owner.focusListener);
		view.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
		return view;
	}
	
	@Override
	public boolean showIfMatching(DocsTableView control, DrillDownLevel root) {
		// A table is revealed only when row numbers are off and it accepts the new root as its
		// data source; otherwise false is returned and nothing changes.
		if (!owner.showRowNumbers && control.setDataSource(root)) {
			GridData gd = (GridData)control.getLayoutData();
			gd.exclude = false;
			control.setVisible(true);
			if (owner.searchable) {
				control.setFocus();
			}
			owner.layout();
			return true;
		}
		return false;
	}
	
	@Override
	public void disposeView(DocsTableView control) {
		control.dispose();
	}
	@Override
	public void showView(DocsTableView control) {
		// Every table is hidden and excluded from layout before the target is revealed, so hidden
		// tables take no space in the grid.
		for (DocsTableView t : owner.tableHolder.getNodes()) {
			((GridData)t.getLayoutData()).exclude = true; t.setVisible(false);
		}
		((GridData)control.getLayoutData()).exclude = false; control.setVisible(true);
		// Layout has to run after the exclude flags change, or the grid keeps the old sizes.
		owner.layout();
		if (owner.searchable) {
			control.setFocus();
		}
	}
}
