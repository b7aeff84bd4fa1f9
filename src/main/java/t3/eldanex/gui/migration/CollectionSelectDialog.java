package t3.eldanex.gui.migration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.utils.NamedThread;
import app.utils.connman.Connection3;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Lets the user tick collections of a connection, grouped by database. The names are read in the
 * background; "Refresh" reads them again from the server. An initial collection can be ticked
 * and revealed. While editable, a filter box narrows the list by collection name.
 */
public class CollectionSelectDialog extends BaseDialog2 {

	private final Connection3 connection;
	private final NameValuePair initialSelection;
	/**
	 * Read only in createDialogArea, so changing it once the dialog area exists has no effect.
	 */
	private boolean editable = true;
	/** Database name to its collection names, in server order. */
	private Map<String, List<String>> collections = Collections.emptyMap();
	private CheckboxTreeViewer viewer;
	/**
	 * Kept trimmed and lower-cased; empty means no filtering.
	 */
	private String filter = "";
	/**
	 * Filled only in okPressed, so it stays empty after a cancel.
	 */
	private final List<NameValuePair> selectedItems = new ArrayList<>();

	public CollectionSelectDialog(Shell parentShell, Connection3 connection) {
		// Nothing is pre-ticked.
		this(parentShell, connection, null);
	}

	public CollectionSelectDialog(Shell parentShell, Connection3 connection, NameValuePair initialSelection) {
		super(parentShell);
		this.connection = connection;
		this.initialSelection = initialSelection;
		setTitle("Select collections");
	}

	/**
	 * Whether the filter box is shown; set before the dialog opens.
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(GridLayoutBuilder.create().columns(2).equalWidthColumns(false).build());
		container.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).size(420, 380).build());

		if (editable) {
			Text filterText = new Text(container, SWT.BORDER | SWT.SEARCH | SWT.ICON_SEARCH);
			filterText.setMessage("Filter collections");
			filterText.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
			filterText.addModifyListener(e -> {
				// viewer is assigned further down, but it exists by the time the user can type.
				filter = filterText.getText().trim().toLowerCase();
				viewer.refresh();
				// Expanding shows matches inside collapsed databases. Clearing the filter keeps
				// the current expansion.
				if (!filter.isEmpty()) {
					viewer.expandAll();
				}
			});
		}
		Button refreshButton = new Button(container, SWT.PUSH);
		refreshButton.setText("Refresh");
		// Without the filter box the button takes both grid columns, so the row stays filled.
		refreshButton.setLayoutData(LayoutDataBuilder.create().span(editable ? 1 : 2, 1).alignment(SWT.END, SWT.CENTER).build());
		refreshButton.addSelectionListener(new TreeRefreshListener(this));

		viewer = new CheckboxTreeViewer(container, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		viewer.getTree().setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).span(2, 1).build());
		// Top-level rows are database names (String). Their children are NameValuePair(database,
		// collection).
		viewer.setContentProvider(new ITreeContentProvider() {
			@Override
			public Object[] getElements(Object input) {
				return collections.keySet().toArray();
			}

			@Override
			public Object[] getChildren(Object element) {
				if (element instanceof String) {
					return collections.getOrDefault(element, Collections.emptyList()).stream()
							.map(c -> new NameValuePair((String) element, c)).toArray();
				}
				return new Object[0];
			}

			@Override
			public Object getParent(Object element) {
				// A pair's parent is its database name, the matching top-level row.
				return element instanceof NameValuePair ? ((NameValuePair) element).getName() : null;
			}

			@Override
			public boolean hasChildren(Object element) {
				// Databases without collections get no expand arrow.
				return element instanceof String && !collections.getOrDefault(element, Collections.emptyList()).isEmpty();
			}
		});
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return element instanceof NameValuePair ? ((NameValuePair) element).getValue() : String.valueOf(element);
			}

			@Override
			public Image getImage(Object element) {
				return IconRegistry2.getIcon(element instanceof NameValuePair ? GuiIcon.Collection : GuiIcon.Database);
			}
		});
		// A database stays visible while any of its collections matches. For example, filter "log"
		// keeps database "app" when it holds "auditlog", so matching collections are never hidden
		// under a filtered-out parent.
		viewer.addFilter(new ViewerFilter() {
			@Override
			public boolean select(Viewer v, Object parentElement, Object element) {
				if (filter.isEmpty()) {
					return true;
				}
				if (element instanceof NameValuePair) {
					return ((NameValuePair) element).getValue().toLowerCase().contains(filter);
				}
				return collections.getOrDefault(element, Collections.emptyList()).stream()
						.anyMatch(c -> c.toLowerCase().contains(filter));
			}
		});
		// Ticking a database ticks all its collections.
		viewer.addCheckStateListener(e -> {
			if (e.getElement() instanceof String) {
				viewer.setSubtreeChecked(e.getElement(), e.getChecked());
			}
			// Runs after every tick change, so OK follows the ticks.
			updateOkButton();
		});
		// Starts empty; refresh fills the tree once the names arrive.
		viewer.setInput(collections);
		refresh();
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// The OK button exists only after the button bar is built, so it is set here too.
		updateOkButton();
	}

	/**
	 * Reads the database and collection names from the server in the background and shows them.
	 */
	public void refresh() {
		new NamedThread(() -> {
			// Built off the UI thread and handed over whole. The map on show is replaced, never
			// changed in place.
			Map<String, List<String>> result = new LinkedHashMap<>();
			try {
				for (Object database : connection.refreshDatabaseNames(true)) {
					// Each database waits for its own list in turn; a null list counts as none.
					List<String> names = connection.getCollectionNamesFuture((String) database, false, false).get();
					result.put((String) database, names == null ? Collections.emptyList() : new ArrayList<>(names));
				}
			} catch (Exception e) {
				Logger.warn(e, "Could not list the collections of " + connection.getName());
			}
			SwtUtils.asyncExecOnDisplay(() -> {
				// The dialog may have been closed while the names were being read.
				if (SwtUtils.isWidgetDisposedOrNull(viewer.getControl())) {
					return;
				}
				collections = result;
				viewer.setInput(collections);
				// Every refresh ticks the initial selection again, even if the user unticked it.
				if (initialSelection != null) {
					viewer.reveal(initialSelection);
					viewer.setChecked(initialSelection, true);
				}
				updateOkButton();
			});
		}, "CollectionSelectDialog::refresh").start();
	}

	private void updateOkButton() {
		Button ok = getButton(OK);
		if (ok != null && !ok.isDisposed()) {
			// OK needs at least one collection; a ticked database without collections does not
			// count.
			ok.setEnabled(viewer != null && checkedCollections().size() > 0);
		}
	}

	/**
	 * A ticked database stands for all its collections, also those whose items were never shown.
	 */
	private List<NameValuePair> checkedCollections() {
		// The set drops duplicates when a database and some of its collections are both ticked,
		// and it keeps the tick order.
		Set<NameValuePair> checked = new LinkedHashSet<>();
		for (Object element : viewer.getCheckedElements()) {
			if (element instanceof NameValuePair) {
				checked.add((NameValuePair) element);
			} else if (!viewer.getGrayed(element)) {
				for (String collection : collections.getOrDefault(element, Collections.emptyList())) {
					checked.add(new NameValuePair((String) element, collection));
				}
			}
		}
		return new ArrayList<>(checked);
	}

	@Override
	protected void okPressed() {
		// Taken while the viewer is still there; getSelectedItems reads this copy afterwards.
		selectedItems.clear();
		selectedItems.addAll(checkedCollections());
		super.okPressed();
	}

	/**
	 * The ticked collections as (database, collection) pairs, once the dialog was confirmed.
	 */
	public List<NameValuePair> getSelectedItems() {
		// The list itself, not a copy; it is empty unless OK was pressed.
		return selectedItems;
	}
}
