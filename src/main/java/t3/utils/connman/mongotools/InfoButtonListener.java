/*
 * Handles the info button shown next to an unavailable bundled option. On click it builds a popup
 * under the composite's shell, anchored near the given tool bar, explaining that the option needs
 * a build with bundled mongo tools, then shows and focuses it.
 */
package t3.utils.connman.mongotools;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;

import app.utils.AppInfo;
import app.utils.gui.FormLayouts;

class InfoButtonListener extends SelectionAdapter {
    final Composite composite;
    final ToolBar toolBar;
    final ToolPathChooser panel;

    InfoButtonListener(ToolPathChooser panel, Composite composite, ToolBar toolBar) {
        this.panel = panel;
        this.composite = composite;
        this.toolBar = toolBar;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Shell shell = FormLayouts.createPopupNearControl(
            composite.getShell(),
            "This option is only available in versions of " + AppInfo.getName() +
                " with bundled mongo tools.", 200, 200, toolBar);
        shell.setVisible(true);
        shell.setFocus();
    }
}
