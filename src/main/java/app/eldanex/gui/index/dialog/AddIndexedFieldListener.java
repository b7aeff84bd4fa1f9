package app.eldanex.gui.index.dialog;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.index.IndexManagerTab;
import app.eldanex.gui.index.util.IndexType;

/**
 * Adds the field named in the combo with the index type chosen beside it, then rebuilds the field
 * combo so the added name is no longer offered. A blank name does nothing.
 */
class AddIndexedFieldListener extends SelectionAdapter
{
    final IndexDialogModel editor;
    final IndexedFieldsPanel panel;

    AddIndexedFieldListener(IndexedFieldsPanel panel, IndexDialogModel editor)
    {
        this.panel = panel;
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        String name = panel.fieldCombo.getText();
        if (StringUtils.isBlank(name))
        {
            return;
        }
        // The wildcard entry is offered under a label; the key itself is "$**".
        if (IndexManagerTab.ALL_FIELDS_KEY.equals(name))
        {
            name = "$**";
        }

        // An unrecognised description gives null, and the add is then dropped with the combo
        // unchanged.
        IndexType indexType = IndexType.fromDescription(panel.indexTypeCombo.getText());
        if (indexType == null)
        {
            return;
        }

        // Only the name is trimmed here. The blank check above already rejects names made only of
        // whitespace.
        panel.addField(name.trim(), indexType);
        panel.updateFieldCombo();
    }
}
