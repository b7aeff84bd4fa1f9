/*
 * Asks for a new name for a document field and for the scope of the rename. openForField stores
 * the field's context and opens the dialog. createDialogArea then builds the name input, a scope
 * combo whose entries depend on that context, and, when the capture flags allow it, a history
 * checkbox. Dots are blocked while typing and checked again in okPressed. setOptions must be
 * called before the dialog opens, because createDialogArea reads options.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.capture.CaptureFlags;
import app.utils.CollectionStats;
import app.utils.FieldValueHandler;
import app.utils.docsview.SearchScope;
import app.utils.document.FieldType;
import app.utils.document.ObjectField;
import app.utils.gui.TextCutHelper;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class RenameFieldDialog
	extends FieldDialogBase
{
	public RenameFieldDialog(Shell parentShell, FieldValueHandler valueHandler)
	{
		super(parentShell, valueHandler);
	}

	/**
	 * allowMore adds the query-result scope. topLevel picks the wording of the current-document
	 * entry and adds the whole-collection entry. Both are stored before open() because
	 * createDialogArea reads them.
	 */
	public int openForField(ObjectField field, String featureName, Object value, FieldType fieldType, boolean allowMore, boolean topLevel)
	{
		this.parentPath = field.getParentPath();
		// The name shown is featureName as passed in, not a name read from the field. Only the
		// parent path comes from the field.
		this.fieldName = featureName;
		this.fieldType = fieldType;
		this.value = value;
		notInArray = topLevel;
		hasQueryResults = allowMore;
		return open();
	}

	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText("Rename Field");
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite area = (Composite)super.createDialogArea(parent);

		createFieldNameInput(area);
		// Selects the range from 0 to the name's length, so when the input holds the name it is
		// all highlighted and typing replaces it.
		fieldNameText.setSelection(0, fieldName.length());
		fieldNameText.addVerifyListener(new NoDotVerifyListener(this));
		TextCutHelper.installCutShortcut(fieldNameText);
		fieldNameText.setFocus();

		// Each scope entry holds a combo label in first, a description in second and the
		// SearchScope in third.
		CollectionStats stats = new CollectionStats();
		stats.first = "Current document only";
		// For example, topLevel true and allowMore true give three entries: current document,
		// query results, whole collection. topLevel false and allowMore false give only the
		// current-document entry with the array wording.
		if (notInArray)
			stats.second = "Select this option if you want to rename this field only in the selected document.";
		else
			stats.second = "This field is part of an array element.\n It can only be renamed in this document.";
		stats.third = SearchScope.CURRENT_DOCUMENT;
		scopeOptions.add(stats);
		if (hasQueryResults)
		{
			stats = new CollectionStats();
			stats.first = "Documents matching query criteria";
			stats.second = "Select this option if you want to rename this field\nin all documents matching your current query criteria.";
			stats.third = SearchScope.RESULT_SET;
			scopeOptions.add(stats);
		}
		if (notInArray)
		{
			stats = new CollectionStats();
			stats.first = "All documents in collection";
			stats.second = "Select this option if you want to rename this field in all documents in the collection.";
			stats.third = SearchScope.ALL_DOCUMENTS;
			scopeOptions.add(stats);
		}

		createScopeInput(area);
		scopeLabel.setText("Rename this field in:");
		// Index 0 is the current-document entry, the first one added above.
		scopeCombo.select(0);

		// If setOptions was not called before open, options is null here and this call throws.
		if (options.getEnabled())
		{
			// This composite is created on parent, not on area as the name and scope inputs are.
			Composite optionsComposite = new Composite(parent, SWT.NONE);
			optionsComposite.setLayout(GridLayoutBuilder.create().columns(1).equalWidthColumns(false).
				spacing(10, 10).marginSize(10, 10).build());

			Button optionsButton = new Button(optionsComposite, SWT.CHECK);
			optionsButton.setLayoutData(LayoutDataBuilder.create().
				alignment(GridData.FILL, GridData.FILL).grab(true, false).build());
			optionsButton.setText("Add documents updated through this operation to Collection History.");
			// Same rule as in RemoveElementDialog: the box can be changed only when read-only,
			// verbose and sorted are all set, so an editable box starts checked.
			optionsButton.setEnabled(options.getReadOnly() && options.getVerbose() && options.getSorted());
			optionsButton.setSelection(options.getSorted());
			optionsButton.addSelectionListener(new ToggleSelectionAdapter(this, optionsButton));

			Text warning = new Text(optionsComposite, SWT.WRAP);
			warning.setLayoutData(LayoutDataBuilder.create().
				alignment(GridData.FILL, GridData.FILL).grab(true, false).build());
			warning.setEditable(false);
			warning.setBackground(parent.getBackground());
			warning.setText("This may increase the time necessary to complete this operation.");
			warning.setEnabled(options.getReadOnly() && options.getVerbose() && options.getSorted());

		}

		return area;
	}

	public void setOptions(CaptureFlags options)
	{
		this.options = options;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		createButton(parent, IDialogConstants.OK_ID, "Rename", true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void okPressed()
	{
		String newName = fieldNameText.getText();
		// The dot check runs again on OK. For example, "a.b" shows an error and keeps the dialog
		// open with focus on the name, while "ab" closes through super.okPressed.
		if (newName.indexOf('.') >= 0)
		{
			MessageDialogs.showError(getShell(), "Rename Field", "A field name cannot contain a '.'");
			fieldNameText.setFocus();
		}
		else
			super.okPressed();
	}

	/**
	 * Both flags stay false until openForField sets them.
	 */
	private boolean notInArray = false;
	private boolean hasQueryResults = false;
	CaptureFlags options;
}
