/*
 * Adds a field and its value under a document's path, building on FieldDialogBase. openForDocument
 * sets the parent path, a default name of new_field and the STRING type, then opens the dialog.
 * The dialog area stacks the parent, field name, type, value and scope rows, and the scope combo
 * lists only the targets the caller allowed. A verify listener keeps dots out of the name, and a
 * validator turns the value editor's error state into a coloured background and a disabled OK
 * button. okPressed rejects duplicate or dotted names before the base class reads the inputs and
 * closes.
 */
package t3.utils.docsview.dialogs;

import com.google.common.base.Strings;


import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import app.utils.CollectionStats;
import app.utils.FieldValueHandler;
import app.utils.actions.ShortcutBinder;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import app.utils.docsview.SearchScope;
import app.utils.document.FieldType;
import app.utils.document.ObjectField;
import app.utils.gui.ColorUtil;
import app.utils.gui.TextCutHelper;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.SwtUtils;

public class AddFieldDialog extends FieldDialogBase {

    /**
     * Target Document for operation.
     */
    protected ObjectField document = null;

    /**
     * Flag indicating whether the user can select target documents other than the current one.
     */
    protected boolean allowAllDocuments = false;

    /**
     * Flag indicating whether we should allow user to apply field to current result set (query output).
     */
    protected boolean allowResultSet = false;

    public AddFieldDialog(Shell shell, FieldValueHandler sqo) {
        super(shell, sqo);
    }

    /**
     * Sets the state that the dialog area and okPressed read, then opens the dialog and returns
     * the open() result. okPressed dereferences document, so this is the entry point to use rather
     * than a plain open.
     */
    public int openForDocument(ObjectField document, boolean allowResultSet, boolean allowAllDocuments) {
        this.document = document;
        this.parentPath = document.getPath();
        this.fieldName = "new_field";
        this.fieldType = FieldType.STRING;
        this.allowAllDocuments = allowAllDocuments;
        this.allowResultSet = allowResultSet;
        return super.open();
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Add Field/Value");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);
        createFieldNameInput(container);
        fieldNameText.addVerifyListener(new FieldNameDotFilter(this));

        ShortcutTable sct = new ShortcutTable();
        // A key accepted by plainKeyMatcher in the name box moves focus to the value editor. This
        // happens only while that editor exists and is not disposed, because rebuildValueEditor
        // replaces it whenever the type changes.
        sct.newBuilder(ShortcutBinder.plainKeyMatcher())
                .when(() -> !SwtUtils.isWidgetDisposedOrNull(valueEditor))
                .then(() -> valueEditor.setFocus());

        fieldNameText.addKeyListener(ShortcutListeners.keyListener(sct));

        TextCutHelper.installCutShortcut(fieldNameText);
        fieldNameText.setFocus();
        createTypeInput(container);
        createValueInput(container);

        // Decide whether we can select a target document for this field operation (current, or any)

        {
            // The current-document option is always added first, so index 0 of the scope combo
            // always means the current document, which okPressed relies on. Only its help text
            // depends on allowAllDocuments.
            CollectionStats option = new CollectionStats();
            option.first = "Current document only";
            if (allowAllDocuments) {
                option.second = "Select this option if you want to add this field only to the selected document.";
            } else {
                option.second = "This field is part of an array element.\n It can only be added to this document.";
            }
            option.third = SearchScope.CURRENT_DOCUMENT;
            scopeOptions.add(option);
        }

        // Options are appended in combo order. For example, with allowResultSet false and
        // allowAllDocuments true the list is current document then all documents, and index 1 maps
        // to ALL_DOCUMENTS.
        if (allowResultSet) {
            CollectionStats option = new CollectionStats();
            option.first = "Documents matching query criteria";
            option.second = "Select this option if you want to add the field to all documents that:\n\n1) do not already contain that field, and\n2) contain a suitable parent field of type Object\n3) match the current query criteria";
            option.third = SearchScope.RESULT_SET;
            scopeOptions.add(option);
        }

        if (allowAllDocuments) {
            CollectionStats option = new CollectionStats();
            option.first = "All documents in collection";
            option.second = "Select this option if you want to add the field to all documents that:\n\n1) do not already contain that field, and\n2) contain a suitable parent field of type Object";
            option.third = SearchScope.ALL_DOCUMENTS;
            scopeOptions.add(option);
        }

        // Must run after scopeOptions is filled, because createScopeInput adds one combo item for
        // each option present at that moment.
        createScopeInput(container);
        scopeLabel.setText("Add this field to:");
        scopeCombo.select(0);
        return container;
    }

    @Override
    protected void populateFields() {
        super.populateFields();
        // Selects the whole prefilled name, for example all nine characters of new_field, so the
        // first keystroke replaces it.
        String fieldValue = fieldNameText.getText();
        if (fieldValue.length() > 0) {
            fieldNameText.setSelection(0, fieldValue.length());
        }
    }

    @Override
    protected java.lang.Runnable getEditorValidator() {
        // Checks the editor's current value each time it runs. A non-empty error message paints
        // the text with the no-match background and disables OK; otherwise the saved primary
        // background is restored and OK is re-enabled.
        return () -> {
            if (!Strings.isNullOrEmpty(valueEditor.currentValue().getErrorMessage())) {
                valueEditor.getText().setBackground(ColorUtil.searchNoMatchBackground());
                getButton(Dialog.OK).setEnabled(false);
            } else {
                valueEditor.getText().setBackground(primaryBackground);
                getButton(Dialog.OK).setEnabled(true);
            }
        };
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID,
                "Add Field/Value", true);
        createButton(parent, IDialogConstants.CANCEL_ID,
                IDialogConstants.CANCEL_LABEL, false);
    }

    /**
     * Override the okPressed() method so we can check the existence of the new field and reject names containing a '.'
     */
    @Override
    protected void okPressed() {
        // The duplicate-name check applies only to the current-document scope; the other scopes
        // skip it.
        if (scopeCombo.getSelectionIndex() == 0) {
            // editing at the document level, check if the field is already present

            if (document.hasChild(fieldNameText.getText())) {
                MessageDialogs.showError(getShell(), "Add Field", "A field '" + fieldNameText.getText() + "' already exists!");
                fieldNameText.setFocus();
                return;
            }
        }

        // Both rejections return before super.okPressed, so the dialog stays open and none of the
        // inputs have been read yet.
        if (fieldNameText.getText().indexOf('.') >= 0) {
            MessageDialogs.showError(getShell(), "Add Field", "A field name cannot contain a '.'");
            fieldNameText.setFocus();
            return;
        }

        super.okPressed();
    }

}
