/*
 * Ties the schema text box to its checkbox. Ticking enables the box and stores its current text as
 * the schema name; unticking disables it and stores null.
 */
package t3.utils.export.tree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SchemaToggleListener extends SelectionAdapter {
    @Override
    public void widgetSelected(SelectionEvent e) {
            panel.schemaText.setEnabled(panel.schemaCheckbox.getSelection());
            if (panel.schemaText.getEnabled()) {
                panel.options.schemaName = panel.schemaText.getText();
            }
            else {
                // The typed text stays in the disabled box, so ticking again stores the same name
                // back.
                panel.options.schemaName = null;
            }
        }

    NameFieldHolder panel;

    SchemaToggleListener(NameFieldHolder panel) {
        this.panel = panel;
    }
}
