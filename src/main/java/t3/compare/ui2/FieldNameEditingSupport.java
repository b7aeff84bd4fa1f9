/*
 * Lets a table cell pick a rule's field name from a combo box of a document's sorted field names,
 * while still accepting typed text. loadFieldNames fills the name array, getCellEditor wraps that
 * array in a new combo editor and keeps it, getValue turns the rule's name into a combo index, and
 * setValue writes the combo's text back into the rule.
 */
package t3.compare.ui2;

import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;

import app.compare.FieldMatchRule;
import t3.utils.datefilter.StringEscaper;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;

public class FieldNameEditingSupport extends EditingSupport {
    private final TableViewer tableViewer;
    private ComboBoxCellEditor comboEditor;
    private String[] fieldNames = new String[0];
    /**
     * Number of names read from the document; getValue appends an extra name at this index, so the
     * value marks where the loaded names end.
     */
    private int fieldCount = 0;

    public FieldNameEditingSupport(TableViewer tableViewer) {
        super(tableViewer);
        this.tableViewer = tableViewer;
    }

    public void loadFieldNames(DocumentField2 document) {
        if (document == null) {
            return;
        }

        List fields0 = document.listFields(false);
        fieldCount = fields0.size();
        fieldNames = new String[fieldCount];

        for (int i = 0; i < fieldCount; i += 1) {
            DocumentField field0 = (DocumentField) fields0.get(i);
            fieldNames[i] = field0.getName();
        }

        // Sorting puts the drop-down in alphabetical order, and the indices returned by getValue
        // refer to this sorted order.
        Arrays.sort(fieldNames);
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        // SWT.DROP_DOWN without SWT.READ_ONLY lets the user type a name that is not in the list.
        this.comboEditor = new ComboBoxCellEditor(tableViewer.getTable(), fieldNames, SWT.DROP_DOWN);
        return this.comboEditor;
    }

    @Override
    protected boolean canEdit(Object element) {
        return element instanceof FieldMatchRule;
    }

    @Override
    protected void setValue(Object element, Object value) {
        if (!(element instanceof FieldMatchRule)) {
            return;
        }

        try {
            // The combo's text is read instead of the value argument, so a typed name that matches
            // no list entry is still kept.
            String text0 = ((CCombo) comboEditor.getControl()).getText();
            FieldMatchRule rule0 = (FieldMatchRule) element;
            rule0.fieldName = text0;

            tableViewer.update(element, null);
        } catch (Exception e) {}
    }

    @Override
    protected Object getValue(Object element) {
        if (!(element instanceof FieldMatchRule)) {
            return -1;
        }

        FieldMatchRule rule0 = (FieldMatchRule) element;
        String value0 = rule0.fieldName;

        if (value0 == null) {
            return -1;
        }

        // Example: with names {a, b, c} and fieldName b, the loop returns 1 and the combo shows b.
        for (int i = 0; i < fieldNames.length; i += 1) {
            if (fieldNames[i].equals(value0)) {
                return i;
            }
        }

        if (!Strings.isNullOrEmpty(value0)) {
            // A name not among the loaded fields is appended as an extra combo entry
            try {
                final CCombo control = (CCombo) comboEditor.getControl();
                fieldNames = Arrays.copyOf(fieldNames, fieldCount + 1);
                fieldNames[fieldCount] = StringEscaper.TextEscaper.escape(value0);

                control.setItems(fieldNames);
                return fieldCount;
            } catch (Exception e) {

            }
        }

        return -1;
    }
}
