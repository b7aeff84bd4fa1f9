package t3.eldanex.gui.aihelper2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection adapter that opens the AI help composite's settings each time its widget is selected.
 */
class PanelSelectionListener extends SelectionAdapter {
    final AiHelpComposite panel;

    PanelSelectionListener(AiHelpComposite panel1) {
        panel = panel1;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        panel.openSettings();
    }
}
