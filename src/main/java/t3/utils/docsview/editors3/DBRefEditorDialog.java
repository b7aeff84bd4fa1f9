/*
 * Builds and validates a database reference from three inputs: a collection name, an id whose type
 * is chosen in a combo, and an optional database name. setValue stores the starting DBRef, and
 * createDialogArea reads it to prefill the fields and preselect the id type. updateValueEditor
 * then places a type-specific value editor inside valueHolder. okPressed checks that the
 * collection name and id are set and builds a new DBRef, which getDbRef and getEditedValue return.
 * An enabled capture controller adds the same history checkbox as the other editors, and open
 * clears its override before each showing.
 */
package t3.utils.docsview.editors3;

import com.google.common.base.Strings;
import com.mongodb.DBRef;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.FieldValueHandler;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.docsview.editors.AbstractDocumentDialog;
import t3.utils.docsview.editors.CellEditorFactory;
import t3.utils.docsview.fieldeditor.BaseFieldComposite;
import app.capture.CaptureFlags;
import app.utils.document.FieldType;
import t3.utils.uuid.BsonUtils;

public class DBRefEditorDialog extends AbstractDocumentDialog {
    final CaptureFlags controller;
    /**
     * Supported types from the settings. Combo items are added in this order, so a combo index is
     * also an index into this array.
     */
    FieldType[] fieldTypes;
    Text refNameText;
    Combo typeCombo;
    Composite valueHolder;
    /**
     * Editor for the id value, replaced each time updateValueEditor runs. It is null when no type
     * is selected or the factory returns no editor.
     */
    BaseFieldComposite valueEditor;
    Text databaseText;
    /**
     * Holds the starting value from setValue, and after a successful OK the newly built reference.
     */
    DBRef dbRef;
    /**
     * Finds the field type of the current id; used to preselect the combo and to decide whether
     * the old id can be reused.
     */
    private final BsonUtils typeResolver = new BsonUtils();

    public DBRefEditorDialog(Shell parentShell, FieldValueHandler settings, CaptureFlags controller) {
        super(parentShell, settings);
        this.controller = controller;
        fieldTypes = this.settings.getSupportedTypes();
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Editor: Database Reference (DBRef)");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // Defaults for a new reference: empty names and ObjectId as the id type. These fields read
        // dbRef, so setValue must be called before open.
        String refName = "";
        String db = "";
        FieldType idType = FieldType.OBJECT_ID;

        if (null != dbRef) {
            refName = dbRef.getCollectionName();
            if (dbRef.getDatabaseName() != null) {
                db = dbRef.getDatabaseName();
            }
            FieldType currentType = typeResolver.typeOf(dbRef.getId());
            // An id whose type resolves to NULL keeps the ObjectId default.
            if (FieldType.NULL != currentType) {
                idType = currentType;
            }
        }

        Composite composite = (Composite) super.createDialogArea(parent);
        composite.setLayoutData(LayoutDataBuilder.create()
                                                 .alignment(SWT.FILL, SWT.FILL)
                                                 .hint(500, -1)
                                                 .grab(true, true)
                                                 .build());
        composite.setLayout(GridLayoutBuilder.create()
                                             .columns(2)
                                             .equalWidthColumns(false)
                                             .spacing(10, 10)
                                             .marginSize(10, 10)
                                             .build());

        // Return without Ctrl does not close the dialog
        composite.addTraverseListener(e -> {
            if (SWT.TRAVERSE_RETURN == e.detail) {
                // Only Return with Ctrl keeps doit set, so that combination still reaches the
                // dialog's default OK button.
                if ((SWT.CTRL & e.stateMask) == 0) {
                    e.doit = false;
                }
            }
        });

        // Required label
        Label lblNewLabel = new Label(composite, SWT.NONE);
        Font boldFont;
        // The bold font is built from the label's first font data. Because it is a new OS
        // resource, it is disposed with the shell. If the label has no font data, the label's own
        // font is reused and is not disposed here.
        FontData[] fontDataArr = lblNewLabel.getFont().getFontData();
        if (fontDataArr.length > 0) {
            String prevFontName = fontDataArr[0].getName();
            int prevFontHeight = fontDataArr[0].getHeight();
            boldFont = new Font(
                getShell().getDisplay(), prevFontName, prevFontHeight, SWT.BOLD);

            // Disposal is tied to the shell rather than to this label, because the same font is
            // used again for the optional-field label further down.
            getShell().addDisposeListener(e -> {
                if (null != boldFont && !boldFont.isDisposed()) {
                    boldFont.dispose();
                }
            });
        } else {
            boldFont = lblNewLabel.getFont();
        }

        lblNewLabel.setFont(boldFont);
        lblNewLabel.setText("Required fields");

        lblNewLabel.setLayoutData(LayoutDataBuilder.create()
                                                   .alignment(SWT.FILL, SWT.FILL)
                                                   .span(2, 1)
                                                   .grab(true, false)
                                                   .build());

        // First row
        Label lblNewLabel_9 = new Label(composite, SWT.NONE);
        lblNewLabel_9.setLayoutData(LayoutDataBuilder.create()
                                                     .alignment(SWT.LEFT, SWT.CENTER)
                                                     .span(2, 1)
                                                     .grab(false, false)
                                                     .build());
        lblNewLabel_9.setText("Name of the collection ($ref):");

        refNameText = (Text) WidgetFactory2.textFactory.createWidget(composite);
        refNameText.setLayoutData(LayoutDataBuilder.create()
                                                   .alignment(SWT.FILL, SWT.CENTER)
                                                   .span(2, 1)
                                                   .grab(true, true)
                                                   .build());
        refNameText.setText(refName);

        // Second row
        Label lblNewLabel_10 = new Label(composite, SWT.NONE);
        lblNewLabel_10.setLayoutData(LayoutDataBuilder.create()
                                                      .alignment(SWT.LEFT, SWT.CENTER)
                                                      .span(2, 1)
                                                      .grab(false, false)
                                                      .build());
        lblNewLabel_10.setText("The Id field in the referenced document ($id):");

        // Third row
        Label lblNewLabel_11 = new Label(composite, SWT.NONE);
        lblNewLabel_11.setLayoutData(LayoutDataBuilder.create()
                                                      .alignment(SWT.LEFT, SWT.CENTER)
                                                      .span(1, 1)
                                                      .grab(false, false)
                                                      .build());
        lblNewLabel_11.setText("Type:");

        typeCombo = (Combo) WidgetFactory2.comboFactory.createWidget(composite);
        typeCombo.setLayoutData(LayoutDataBuilder.create()
                                                 .alignment(SWT.FILL, SWT.CENTER)
                                                 .span(1, 1)
                                                 .grab(true, false)
                                                 .build());

        // Fill the combobox and select the current id type
        for (FieldType type : fieldTypes) {
            typeCombo.add(type.toString());
            // Selects the item just added when it matches the id type. If idType is not among the
            // supported types, nothing is selected and updateValueEditor builds no editor.
            if (type.equals(idType)) {
                typeCombo.select(typeCombo.getItemCount() - 1);
            }
        }
        typeCombo.addSelectionListener(new DefaultButtonListener(this));

        // Fourth row
        Label lblNewLabel_12 = new Label(composite, SWT.NONE);
        lblNewLabel_12.setLayoutData(LayoutDataBuilder.create()
                                                      .alignment(SWT.LEFT, SWT.CENTER)
                                                      .span(1, 1)
                                                      .grab(false, false)
                                                      .build());
        lblNewLabel_12.setText("Value:");

        valueHolder = new Composite(composite, SWT.NONE);
        valueHolder.setLayoutData(LayoutDataBuilder.create()
                                                   .alignment(SWT.FILL, SWT.FILL)
                                                   .hint(-1, 40)
                                                   .grab(true, true)
                                                   .build());
        valueHolder.setLayout(GridLayoutBuilder.create()
                                               .columns(1)
                                               .equalWidthColumns(false)
                                               .marginSize(0, 0)
                                               .build());
        // Runs only after typeCombo and valueHolder exist, because it reads the combo selection
        // and builds into the holder.
        updateValueEditor();

        SwtUtils.createSeparator(composite, new Point(2, 1));

        // Optional label
        Label lblNewLabel_5 = new Label(composite, SWT.NONE);
        lblNewLabel_5.setFont(boldFont);
        lblNewLabel_5.setText("Optional field");
        lblNewLabel_5.setLayoutData(LayoutDataBuilder.create()
                                                     .alignment(SWT.FILL, SWT.FILL)
                                                     .span(2, 1)
                                                     .grab(true, false)
                                                     .build());

        Label lblNewLabel_8 = new Label(composite, SWT.NONE);
        lblNewLabel_8.setLayoutData(LayoutDataBuilder.create()
                                                     .alignment(SWT.LEFT, SWT.CENTER)
                                                     .span(2, 1)
                                                     .grab(false, false)
                                                     .build());
        lblNewLabel_8.setText("Name of the database ($db):");

        databaseText = (Text) WidgetFactory2.textFactory.createWidget(composite);
        databaseText.setLayoutData(LayoutDataBuilder.create()
                                                    .alignment(SWT.FILL, SWT.CENTER)
                                                    .span(2, 1)
                                                    .grab(true, true)
                                                    .build());
        databaseText.setText(db);

        // The history option is added to parent, so it appears below the reference fields.
        if (controller.getEnabled()) {
            Composite composite1 = new Composite(parent, SWT.NONE);
            composite1.setLayout(GridLayoutBuilder.create()
                                                  .columns(1)
                                                  .equalWidthColumns(false)
                                                  .spacing(10, 10)
                                                  .marginSize(10, 10)
                                                  .build());
            Button collectionHistoryToggle = new Button(composite1, SWT.CHECK);
            collectionHistoryToggle.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL)
                                                                           .grab(true, false)
                                                                           .build());
            collectionHistoryToggle.setText("Add documents updated through this operation to Collection History.");
            // Enabled only when the read-only, verbose and sorted flags all hold; the initial tick
            // follows the sorted flag alone.
            collectionHistoryToggle.setEnabled(controller.getReadOnly()
                                              && controller.getVerbose()
                                              && controller.getSorted());
            collectionHistoryToggle.setSelection(controller.getSorted());
            collectionHistoryToggle.addSelectionListener(new DBRefHistoryListener(this, collectionHistoryToggle));

            Text warningText = new Text(composite1, SWT.WRAP);
            warningText.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL)
                                                               .grab(true, false)
                                                               .build());
            warningText.setEditable(false);
            warningText.setBackground(parent.getBackground());
            warningText.setText("This may increase the time necessary to complete this operation.");
            warningText.setEnabled(controller.getReadOnly()
                                  && controller.getVerbose()
                                  && controller.getSorted());
        }

        return composite;
    }

    @Override
    public int open() {
        // Clears any override left from an earlier use before the dialog is shown.
        if (controller != null) {
            controller.clearOverride();
        }
        return super.open();
    }

    /**
     * Disposes any previous value editor, then builds one for the selected type. Example: for a
     * DBRef whose id is an ObjectId, choosing ObjectId brings that id back, while choosing another
     * type starts from settings.createValue for that type.
     */
    final void updateValueEditor() {
        if (null != valueEditor) {
            valueEditor.dispose();
            valueEditor = null;
        }
        int selectIdx = typeCombo.getSelectionIndex();
        // With no selection, valueEditor stays null, which okPressed reports as an unset $id.
        if (selectIdx < 0) {
            return;
        }
        FieldType type = fieldTypes[selectIdx];
        valueEditor = CellEditorFactory.createFieldEditor(type, valueHolder);

        if (null != valueEditor) {
            valueEditor.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER)
                                                               .hint(-1, 40)
                                                               .grab(true, true)
                                                               .build());

            // Without a starting reference, each type begins with the settings' default value for
            // that type.
            if (null != dbRef) {
                FieldType currentType = typeResolver.typeOf(dbRef.getId());
                // If this is our current value, we are generous and make it available
                if (type.equals(currentType)) {
                    valueEditor.setValue(dbRef.getId());
                } else {
                    valueEditor.setValue(settings.createValue(type));
                }
            } else {
                valueEditor.setValue(settings.createValue(type));
            }
        }
        // A full relayout is needed because the editor is swapped after the shell has been laid
        // out.
        getShell().layout(true, true);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // create OK and Cancel buttons
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID,
                IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    public void setValue(Object value) {
        // The cast means only a DBRef or null is accepted here.
        dbRef = (DBRef) value;
    }

    @Override
    protected void okPressed() {
        String refName = refNameText.getText();
        // A null or empty collection name is rejected; focus moves to that field and the dialog
        // stays open.
        if (Strings.isNullOrEmpty(refName)) {
            MessageDialogs.showError(getShell(), "Error", "The $ref field was not set.");
            refNameText.setFocus();
            return;
        }

        String db = databaseText.getText();
        // A missing value editor and a null value both count as an unset $id.
        if (null == valueEditor || null == valueEditor.currentValue().getValue()) {
            MessageDialogs.showError(getShell(), "Error", "The $id field was not set.");
            return;
        }

        Object value = valueEditor.currentValue().getValue();
        // Example: with db "" the result is new DBRef("users", id); with db "shop" it is new
        // DBRef("shop", "users", id). The database text is not trimmed, so a single space counts
        // as a name.
        dbRef = Strings.nullToEmpty(db).isEmpty() ? new DBRef(refName, value) : new DBRef(db, refName, value);
        super.okPressed();
    }

    /**
     * Returns the starting value until OK succeeds, and the built reference after that.
     */
    public DBRef getDbRef() {
        return dbRef;
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected void initializeBounds() {
        super.initializeBounds();
        // The first computed size becomes the minimum, so the dialog can only grow.
        getShell().setMinimumSize(getShell().getSize());
    }

    @Override
    public Object getEditedValue() {
    	return getDbRef();
    }

}
