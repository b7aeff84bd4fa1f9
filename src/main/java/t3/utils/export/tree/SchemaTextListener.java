/*
 * Mirrors the schema text box into options.schemaName on every modification. It reads
 * panel.options at that moment, so it follows any object set by setOptions.
 */
package t3.utils.export.tree;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class SchemaTextListener implements ModifyListener {
    @Override
    public void modifyText(ModifyEvent e) {
        panel.options.schemaName = panel.schemaText.getText();
    }

    NameFieldHolder panel;

    SchemaTextListener(NameFieldHolder panel) {
        this.panel = panel;
    }
}
