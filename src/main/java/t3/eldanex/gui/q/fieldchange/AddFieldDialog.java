package t3.eldanex.gui.q.fieldchange;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldType;
import app.utils.gui.FilterChangeListener;
import app.utils.gui.FilterTextBox;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * Dialog that adds a field to a Reschema target: either a blank field of a chosen type or a field
 * whose values are copied from a field of the scanned source schema. Results are read through
 * getFieldName, getFieldType and getSourceField after OK.
 */
public class AddFieldDialog extends TrayDialog {

	private final DocumentField2 schema;
	private final List<String> existingNames;
	/**
	 * Both combos are filled from this list in order, so a combo index is also a position in it.
	 */
	private final List<FieldType> types = Arrays.asList(FieldType.getSelectableTypes());

	Text nameText;
	Button blankButton;
	Combo blankTypeCombo;
	Button sourceButton;
	Combo sourceTypeCombo;
	Tree tree;
	private TreeViewer viewer;
	private FilterTextBox filterBox;
	/**
	 * True while the filter box holds text; VisibleOnlyFilter then shows only matching fields.
	 */
	boolean filterActive;

	private String fieldName;
	private FieldType fieldType;
	private DocumentField sourceField;

	public AddFieldDialog(Shell parentShell, DocumentField2 schema, List<String> existingNames) {
		super(parentShell);
		this.schema = schema;
		this.existingNames = existingNames;
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Add field");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(GridLayoutBuilder.create().columns(2).equalWidthColumns(false).margins(16, 16, 15, 10).spacing(8, 10).build());

		new Label(container, SWT.NONE).setText("Field name:");
		nameText = new Text(container, SWT.BORDER);
		nameText.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
		// This listener can fire before the button bar exists; updateOkButton then returns early.
		nameText.addModifyListener(e -> updateOkButton());

		blankButton = new Button(container, SWT.RADIO);
		blankButton.setText("Blank field of type:");
		blankButton.setSelection(true);
		blankButton.addSelectionListener(new ToggleEnableListener(this));
		blankTypeCombo = new Combo(container, SWT.READ_ONLY);
		types.forEach(t -> blankTypeCombo.add(t.toString()));
		// If STRING is not selectable, indexOf gives -1 and the first type is picked instead.
		blankTypeCombo.select(Math.max(0, types.indexOf(FieldType.STRING)));
		blankTypeCombo.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());

		sourceButton = new Button(container, SWT.RADIO);
		sourceButton.setText("Copy values of source field, as type:");
		sourceTypeCombo = new Combo(container, SWT.READ_ONLY);
		types.forEach(t -> sourceTypeCombo.add(t.toString()));
		sourceTypeCombo.select(Math.max(0, types.indexOf(FieldType.STRING)));
		sourceTypeCombo.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());

		filterBox = new FilterTextBox(container, "Click here to filter fields", SWT.SEARCH | SWT.ICON_SEARCH);
		filterBox.setToolTipText("Filter source fields by name.");
		filterBox.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).build());
		// The filter runs again on every change to the box text.
		filterBox.addChangeListener((FilterChangeListener) () -> applyFilter(filterBox.getTextControl().getText()));
		sourceButton.addSelectionListener(new CheckboxToggleListener(this, filterBox));

		tree = new Tree(container, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		tree.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).span(2, 1).size(-1, 250).build());
		viewer = new TreeViewer(tree);
		viewer.setContentProvider(new SchemaContentProvider());
		viewer.setLabelProvider(new DocumentNameLabelProvider(this));
		viewer.addFilter(new VisibleOnlyFilter(this));
		// The input is the array of top-level fields; getElements returns it as is.
		viewer.setInput(((List<DocumentField>) schema.getChildren()).toArray(new DocumentField[0]));
		viewer.addSelectionChangedListener(e -> {
			DocumentField selected = (DocumentField) viewer.getStructuredSelection().getFirstElement();
			// A selected source field presets the copy type to its own type when that type is
			// selectable; otherwise the combo keeps its choice.
			if (selected != null && types.contains(selected.getType())) {
				sourceTypeCombo.select(types.indexOf(selected.getType()));
			}
			// Selecting or clearing a source field can change whether OK is allowed.
			updateOkButton();
		});

		// The source controls follow the radio buttons, which start on "blank".
		filterBox.setEnabled(false);
		tree.setEnabled(false);
		sourceTypeCombo.setEnabled(false);
		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// The OK button exists only once the button bar is built, so the first real check runs
		// here.
		updateOkButton();
	}

	/**
	 * Hides every field whose name and descendants' names do not contain the text.
	 */
	private void applyFilter(String text) {
		// An empty text turns the filter off, and then markMatches unhides every field.
		filterActive = !text.isEmpty();
		for (DocumentField field : (List<DocumentField>) schema.getChildren()) {
			markMatches(field, text);
		}
		viewer.refresh();
		// Expanding everything shows the matches that sit deep in the tree.
		if (filterActive) {
			viewer.expandAll();
		}
	}

	private boolean markMatches(DocumentField field, String text) {
		// A field matches when its own name contains the text or any descendant matches. For
		// example, with "id" a parent "user" stays visible because its child "userId" matches. An
		// empty text matches every field.
		boolean match = field.getName().contains(text);
		for (DocumentField child : field.getChildren()) {
			// Uses |= rather than a short-circuit test so every child is visited and marked.
			match |= markMatches(child, text);
		}
		// Every field is written, so fields hidden by an earlier filter are shown again once they
		// match.
		field.setHidden(filterActive && !match);
		return match;
	}

	/**
	 * OK needs a new, valid field name and, when copying, a selected source field.
	 */
	void updateOkButton() {
		Button ok = getButton(IDialogConstants.OK_ID);
		if (ok == null || nameText == null || nameText.isDisposed()) {
			return;
		}
		// Checked after trimming; the existing-names test is an exact, case-sensitive match.
		String name = nameText.getText().trim();
		// Names such as "a.b" or "$x" are refused, as is any name already in the target.
		boolean valid = !name.isEmpty() && !name.contains(".") && !name.startsWith("$")
				&& !existingNames.contains(name);
		if (sourceButton.getSelection()) {
			// In copy mode a source field must also be selected.
			valid &= viewer.getStructuredSelection().getFirstElement() != null;
		}
		ok.setEnabled(valid);
	}

	@Override
	protected void okPressed() {
		// Trimmed the same way as in updateOkButton, so the stored name is the one that was
		// checked.
		fieldName = nameText.getText().trim();
		if (sourceButton.getSelection()) {
			sourceField = (DocumentField) viewer.getStructuredSelection().getFirstElement();
			// The combo index maps back into types because the combo was filled from it in order.
			fieldType = types.get(sourceTypeCombo.getSelectionIndex());
		} else {
			// A null source field marks a blank field for getSourceField.
			sourceField = null;
			fieldType = types.get(blankTypeCombo.getSelectionIndex());
		}
		super.okPressed();
	}

	@Override
	public boolean close() {
		// The filter marks fields of the shared schema; they are shown again for its other users.
		if (filterActive) {
			filterActive = false;
			for (DocumentField field : (List<DocumentField>) schema.getChildren()) {
				markMatches(field, "");
			}
		}
		return super.close();
	}

	public String getFieldName() {
		return fieldName;
	}

	public FieldType getFieldType() {
		return fieldType;
	}

	/**
	 * The field to copy values from, or null for a blank field.
	 */
	public DocumentField getSourceField() {
		return sourceField;
	}

	private static final class SchemaContentProvider implements ITreeContentProvider {

		@Override
		public Object[] getElements(Object inputElement) {
			// The input is already the array of top-level fields.
			return (Object[]) inputElement;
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
	}
}
