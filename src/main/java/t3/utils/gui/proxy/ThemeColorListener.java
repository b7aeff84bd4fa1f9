package t3.utils.gui.proxy;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Display;

import app.utils.Platform2;
import app.utils.gui.ColorUtil;
import t3.utils.gui.theming.ThemeSettings;

/**
 * Handles a click on the color-theme entry: highlights it, clears the tree selection, and shows
 * the selected node's page.
 */
class ThemeColorListener extends MouseAdapter {
    final PreferencesDialog dialog;

    ThemeColorListener(final PreferencesDialog dialog) {
        this.dialog = dialog;
    }

    public void mouseDown(final MouseEvent paramMouseEvent) {
        // On Windows dark mode the system list-selection colors are used, and the app palette
        // everywhere else.
        if (Platform2.isWindows() && ThemeSettings.instance.isDarkTheme()) {
            dialog.colorTheme.setColors(
                    Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION),
                    Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
        } else {
            dialog.colorTheme.setColors(
                    ColorUtil.highlightBackground(),
                    ColorUtil.listBackground());
        }

        dialog.treeViewer.setSelection(null);
        // Records the node in navigation history before switching the visible page.
        dialog.navigator.push(dialog.selectedNode);
        dialog.pageHolder.topControl = dialog.selectedNode.getPage().getContent();
        dialog.pageArea.layout();
    }
}
