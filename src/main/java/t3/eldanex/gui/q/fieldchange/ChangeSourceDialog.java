package t3.eldanex.gui.q.fieldchange;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;

import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.gui.FilterChangeListener;
import app.utils.gui.FilterTextBox;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * Dialog that picks the source field a Reschema target field takes its values from. The field at
 * the current source path starts selected; the choice is read through getSelectedField after OK.
 */
public class ChangeSourceDialog extends TrayDialog {

	/**
	 * Shown in the prompt label and used to preselect a field; null means nothing is preselected.
	 */
	private final String currentPath;
	private final DocumentField2 schema;
	private TreeViewer viewer;
	/**
	 * True while the filter box holds text; DocumentVisibilityFilter then shows only matching
	 * fields.
	 */
	boolean filterActive;
	/**
	 * Stays null until OK is pressed, so Cancel or closing the window leaves getSelectedField
	 * returning null.
	 */
	private DocumentField selectedField;

	public ChangeSourceDialog(Shell parentShell, String currentPath, DocumentField2 schema) {
		super(parentShell);
		this.currentPath = currentPath;
		this.schema = schema;
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Change source field");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(GridLayoutBuilder.create().columns(1).margins(16, 16, 15, 10).spacing(8, 10).build());

		Label label = new Label(container, SWT.WRAP);
		label.setText("Select the source field of " + currentPath + ":");
		label.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());

		FilterTextBox filterBox = new FilterTextBox(container, "Click here to filter fields", SWT.SEARCH | SWT.ICON_SEARCH);
		filterBox.setToolTipText("Filter source fields by name.");
		filterBox.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
		filterBox.addChangeListener((FilterChangeListener) () -> applyFilter(filterBox.getTextControl().getText()));

		Tree tree = new Tree(container, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		tree.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).size(-1, 300).build());
		viewer = new TreeViewer(tree);
		viewer.setContentProvider(new CollectionTreeContentProvider(this));
		viewer.setLabelProvider(new CollectionNameLabelProvider(this));
		viewer.addFilter(new DocumentVisibilityFilter(this));
		// The input is a new array of the top-level fields; nested fields are reached through the
		// content provider.
		viewer.setInput(((List<DocumentField>) schema.getChildren()).toArray(new DocumentField[0]));
		viewer.addSelectionChangedListener(e -> updateOkButton());
		viewer.addDoubleClickListener(e -> {
			// A double-click on empty space selects nothing and does not close the dialog.
			if (viewer.getStructuredSelection().getFirstElement() != null) {
				okPressed();
			}
		});

		// Depth-first, so if two fields share the path, the first one in tree order is selected.
		DocumentField current = currentPath == null ? null : findByPath((List<DocumentField>) schema.getChildren(), currentPath);
		if (current != null) {
			// This fires the selection listener before the OK button exists, which is why
			// updateOkButton checks for null.
			viewer.setSelection(new StructuredSelection(current), true);
		}
		return container;
	}

	private DocumentField findByPath(List<DocumentField> fields, String path) {
		for (DocumentField field : fields) {
			if (path.equals(field.getPath())) {
				return field;
			}
			DocumentField found = findByPath(field.getChildren(), path);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// The buttons are created after the dialog area, so the preselected field's state is
		// applied to OK here.
		updateOkButton();
	}

	private void updateOkButton() {
		Button ok = getButton(IDialogConstants.OK_ID);
		if (ok != null && viewer != null) {
			ok.setEnabled(viewer.getStructuredSelection().getFirstElement() != null);
		}
	}

	/**
	 * Hides every field whose name and descendants' names do not contain the text.
	 */
	private void applyFilter(String text) {
		// Set before markMatches, which reads it; empty text clears the flag and unhides every
		// field.
		filterActive = !text.isEmpty();
		for (DocumentField field : (List<DocumentField>) schema.getChildren()) {
			markMatches(field, text);
		}
		viewer.refresh();
		if (filterActive) {
			// Expanding everything makes matches nested under collapsed parents visible.
			viewer.expandAll();
		}
	}

	private boolean markMatches(DocumentField field, String text) {
		// Case-sensitive; empty text matches every name.
		boolean match = field.getName().contains(text);
		for (DocumentField child : field.getChildren()) {
			// The call is always made, so every descendant gets its hidden flag even after a match
			// is found.
			match |= markMatches(child, text);
		}
		field.setHidden(filterActive && !match);
		return match;
	}

	@Override
	protected void okPressed() {
		// Read before super.okPressed closes the dialog and disposes the viewer.
		selectedField = (DocumentField) viewer.getStructuredSelection().getFirstElement();
		super.okPressed();
	}

	@Override
	public boolean close() {
		// The filter marks fields of the shared schema; they are shown again for its other users.
		if (filterActive) {
			// Cleared first, so markMatches unhides every field.
			filterActive = false;
			for (DocumentField field : (List<DocumentField>) schema.getChildren()) {
				markMatches(field, "");
			}
		}
		return super.close();
	}

	public DocumentField getSelectedField() {
		return selectedField;
	}
}
