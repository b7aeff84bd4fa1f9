package t3.eldanex.gui.aihelper2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection adapter that opens the AI helper panel's settings each time its widget is selected.
 */
class ToolbarSelectionListener extends SelectionAdapter {
    final AiHelperPanel panel;

    ToolbarSelectionListener(AiHelperPanel panel1) {
        panel = panel1;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        panel.openSettings();
    }
}
