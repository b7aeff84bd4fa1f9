package t3.eldanex.gui.reschema2;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.utils.NamedThread;
import app.utils.connman.Connection3;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.gui.FilterChangeListener;
import app.utils.gui.FilterTextBox;
import t3.eldanex.gui.reschema.CollectionSource;
import t3.eldanex.gui.reschema.ScanMode;
import t3.utils.cursor.DocumentIterator;
import t3.utils.cursor.ScanResult;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.schema.SchemaScanner;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Page that fills the lookup spec of a merge: the collection to merge (from the source's
 * database), the local field of the source, the foreign field of the merged collection and the
 * name of the new field. The foreign fields come from a quick scan of the chosen collection.
 */
class MergePageBase extends BaseWizardPage {
	/** Number of documents scanned to list the fields of the collection to merge. */
	private static final int FOREIGN_SCAN_SIZE = 200;

	private final ReschemaContext reschemaState;

	/** True while the local field filter holds text; ReschemaTreeFilter then hides non-matches. */
	boolean treeFilterEnabled;
	/** True while the foreign field filter holds text; ReschemaViewerFilter then hides non-matches. */
	boolean viewerFilterEnabled;

	private Combo collectionCombo;
	private TreeViewer localViewer;
	private TreeViewer foreignViewer;
	private Text asText;
	private DocumentField2 foreignSchema;

	MergePageBase(ReschemaContext context) {
		super("mergeSourcePage");
		setTitle("Merge collection");
		setDescription("Choose the collection to merge and the fields that join the two collections");
		this.reschemaState = context;
	}

	@Override
	protected void addContent(Composite parent) {
		getShell().setLayout(GridLayoutBuilder.create().marginSize(0, 0).build());
		parent.setLayout(GridLayoutBuilder.create().marginSize(0, 0).build());
		createHeader(parent, getTitle(), getDescription());

		Composite group = new Composite(parent, SWT.NONE);
		group.setLayout(GridLayoutBuilder.create().columns(2).equalWidthColumns(true).margins(15, 15, 0, 6).spacing(15, 8).build());
		group.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).size(600, 400).build());

		Composite top = new Composite(group, SWT.NONE);
		top.setLayout(GridLayoutBuilder.create().columns(2).equalWidthColumns(false).marginSize(0, 0).build());
		top.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).build());

		new Label(top, SWT.NONE).setText("Collection to merge:");
		collectionCombo = new Combo(top, SWT.READ_ONLY);
		collectionCombo.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
		// May preselect the lookup's from. No selection listener is attached yet; the end of
		// addContent acts on that choice.
		fillCollections();
		collectionCombo.addListener(SWT.Selection, e -> onCollectionSelected());

		new Label(top, SWT.NONE).setText("New field name:");
		asText = new Text(top, SWT.BORDER);
		asText.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
		asText.addModifyListener(e -> {
			// Blank text stores null, which keeps the page incomplete; otherwise the trimmed name
			// is stored.
			reschemaState.getLookupSpec().setAs(asText.getText().trim().isEmpty() ? null : asText.getText().trim());
			updateButtons();
		});

		new Label(group, SWT.NONE).setText("Local field (" + reschemaState.getCollectionName() + "):");
		new Label(group, SWT.NONE).setText("Foreign field:");

		FilterTextBox localFilter = new FilterTextBox(group, "Click here to filter fields", SWT.SEARCH | SWT.ICON_SEARCH);
		localFilter.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
		FilterTextBox foreignFilter = new FilterTextBox(group, "Click here to filter fields", SWT.SEARCH | SWT.ICON_SEARCH);
		foreignFilter.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());

		localViewer = createFieldTree(group);
		localViewer.setLabelProvider(new NameLabelProvider(this));
		localViewer.addFilter(new ReschemaTreeFilter(this));
		// Without a source schema the local tree stays empty and no local field can be chosen.
		if (reschemaState.getSourceCollection() != null) {
			localViewer.setInput(reschemaState.getSourceCollection());
		}
		localViewer.addSelectionChangedListener(e -> {
			DocumentField field = (DocumentField) localViewer.getStructuredSelection().getFirstElement();
			// Clearing the selection clears the local field, so the page becomes incomplete again.
			reschemaState.getLookupSpec().setLocalField(field == null ? null : field.getPath());
			updateButtons();
		});

		foreignViewer = createFieldTree(group);
		foreignViewer.setLabelProvider(new CollectionNameLabelProvider(this));
		foreignViewer.addFilter(new ReschemaViewerFilter(this));
		foreignViewer.addSelectionChangedListener(e -> {
			DocumentField field = (DocumentField) foreignViewer.getStructuredSelection().getFirstElement();
			reschemaState.getLookupSpec().setForeignField(field == null ? null : field.getPath());
			updateButtons();
		});

		localFilter.addChangeListener((FilterChangeListener) () -> {
			// Sets hidden flags on the shared source schema; dispose shows those fields again.
			treeFilterEnabled = applyFilter(reschemaState.getSourceCollection(), localFilter.getTextControl().getText());
			localViewer.refresh();
			if (treeFilterEnabled) {
				localViewer.expandAll();
			}
		});
		foreignFilter.addChangeListener((FilterChangeListener) () -> {
			// foreignSchema is null until the scan finishes, but the flag still follows the text.
			viewerFilterEnabled = applyFilter(foreignSchema, foreignFilter.getTextControl().getText());
			foreignViewer.refresh();
			if (viewerFilterEnabled) {
				foreignViewer.expandAll();
			}
		});

		// A preselected collection is scanned only here, once asText and foreignViewer exist for
		// onCollectionSelected to use.
		if (collectionCombo.getSelectionIndex() >= 0) {
			onCollectionSelected();
		}
	}

	private TreeViewer createFieldTree(Composite parent) {
		TreeViewer viewer = new TreeViewer(parent, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		viewer.getTree().setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).size(-1, 220).build());
		viewer.setContentProvider(new ITreeContentProvider() {
			@Override
			public Object[] getElements(Object input) {
				return ((DocumentField) input).getChildren().toArray();
			}

			@Override
			public Object[] getChildren(Object parentElement) {
				return ((DocumentField) parentElement).getChildren().toArray();
			}

			@Override
			public Object getParent(Object element) {
				return ((DocumentField) element).getParent();
			}

			@Override
			public boolean hasChildren(Object element) {
				return ((DocumentField) element).hasChildren();
			}
		});
		return viewer;
	}

	/**
	 * Lists the other collections of the source database; the lookup's "from" (the target the
	 * wizard was opened with) is preselected.
	 */
	private void fillCollections() {
		Connection3 connection = reschemaState.getSourceConnection();
		if (connection == null) {
			return;
		}
		List names = connection.getCollectionNames(reschemaState.getDatabase(), false);
		// A null list is treated as no collections.
		if (names == null) {
			names = new ArrayList();
		}
		for (Object name : names) {
			// The source collection itself is never offered, so a collection cannot be merged with
			// itself.
			if (!name.equals(reschemaState.getCollectionName())) {
				collectionCombo.add((String) name);
			}
		}
		String from = reschemaState.getLookupSpec().getFrom();
		if (from != null && collectionCombo.indexOf(from) >= 0) {
			collectionCombo.select(collectionCombo.indexOf(from));
		}
	}

	private void onCollectionSelected() {
		final String collection = collectionCombo.getText();
		reschemaState.getLookupSpec().setFrom(collection);
		// The old foreign field belongs to the previous collection. It is cleared, and the page
		// stays incomplete until a new one is picked.
		reschemaState.getLookupSpec().setForeignField(null);
		// Only a blank name is filled with the collection name; a name already typed is kept.
		if (asText.getText().trim().isEmpty()) {
			asText.setText(collection);
		}
		// The old tree is cleared at once, so no field of the previous collection can be picked
		// while the scan runs.
		foreignSchema = null;
		foreignViewer.setInput(null);
		updateButtons();
		scanForeignCollection(collection);
	}

	/**
	 * Scans the first documents of the chosen collection in the background and shows the merged
	 * schema in the foreign field tree, unless another collection was chosen meanwhile.
	 */
	private void scanForeignCollection(final String collection) {
		final Connection3 connection = reschemaState.getSourceConnection();
		final CollectionSource source = new CollectionSource(connection.getId(), reschemaState.getDatabase(), collection);
		new NamedThread(() -> {
			DocumentField2 schema = new DocumentField2();
			// Only the first FOREIGN_SCAN_SIZE (200) documents are read, so fields that appear
			// only in later documents are not listed.
			ScanResult scan = source.fetchLimited(connection, ScanMode.FIRST, FOREIGN_SCAN_SIZE);
			try {
				scan.openSilently();
				DocumentIterator documents = scan.iterator();
				while (documents.hasNext()) {
					SchemaScanner.mergeInto(schema, documents.next(), false);
				}
			} catch (Exception e) {
				Logger.warn(e, "Could not scan the fields of " + collection);
			} finally {
				try {
					scan.close();
				} catch (Exception e) {
					Logger.debug(e);
				}
			}
			SwtUtils.asyncExecOnDisplay(() -> {
				// The result is dropped if the page is gone or another collection was chosen;
				// otherwise a slow scan could overwrite the current tree.
				if (SwtUtils.isWidgetDisposedOrNull(foreignViewer.getControl()) || !collection.equals(collectionCombo.getText())) {
					return;
				}
				foreignSchema = schema;
				foreignViewer.setInput(schema);
			});
		}, "ReschemaTab::mergeFields").start();
	}

	/**
	 * Hides the fields of the schema whose names, and whose descendants' names, do not contain
	 * the text.
	 *
	 * @return whether a filter is active.
	 */
	private static boolean applyFilter(DocumentField schema, String text) {
		if (schema == null) {
			// Without a schema nothing is marked, but the result still reports whether text is
			// present.
			return !text.isEmpty();
		}
		for (DocumentField field : schema.getChildren()) {
			markMatches(field, text);
		}
		return !text.isEmpty();
	}

	private static boolean markMatches(DocumentField field, String text) {
		// Case-sensitive substring match; an empty text matches every name.
		boolean match = field.getName().contains(text);
		for (DocumentField child : field.getChildren()) {
			// Written with |= so every child is still visited and marked after an earlier match;
			// || would skip them.
			match |= markMatches(child, text);
		}
		// Empty text unhides every field, which is how dispose resets the schema.
		field.setHidden(!text.isEmpty() && !match);
		return match;
	}

	private void updateButtons() {
		// While the controls are being built the container may show no page yet, and the update is
		// skipped.
		if (getContainer() != null && getContainer().getCurrentPage() != null) {
			getContainer().updateButtons();
		}
	}

	@Override
	public boolean isPageComplete() {
		LookupSpec lookup = reschemaState.getLookupSpec();
		// Complete only when from, both fields and the new name are all set; an empty from also
		// counts as missing.
		return lookup != null && lookup.getFrom() != null && !lookup.getFrom().isEmpty() && lookup.getLocalField() != null
				&& lookup.getForeignField() != null && lookup.getAs() != null;
	}

	@Override
	public void dispose() {
		// The filter marks fields of the shared source schema; they are shown again for its other
		// users.
		if (treeFilterEnabled) {
			applyFilter(reschemaState.getSourceCollection(), "");
		}
		super.dispose();
	}
}
