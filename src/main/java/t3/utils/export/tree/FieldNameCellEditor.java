/*
 * A plain single-line TextCellEditor that also keeps a final reference to the FieldSelectionPanel
 * passed in at construction.
 */
package t3.utils.export.tree;

import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

public class FieldNameCellEditor extends TextCellEditor {
    public FieldNameCellEditor(FieldSelectionPanel controller, Composite parent) {
        super(parent);
        this.controller = controller;
    }

    final FieldSelectionPanel controller;
}
