/*
 * On mouse down, recolors the preferences dialog's preview panel for the current platform and
 * theme, clears the tree selection and makes the profile page the visible editor.
 */
package t3.utils.gui.proxy;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Display;

import app.utils.Platform2;
import app.utils.gui.ColorUtil;
import t3.utils.gui.theming.ThemeSettings;

class ThemeColorListener extends MouseAdapter {
    final PreferencesDialog dialog;

    ThemeColorListener(final PreferencesDialog dialog) {
        this.dialog = dialog;
    }

    public void mouseDown(final MouseEvent paramMouseEvent) {
        // Windows in dark theme uses the system list-selection colors; all other cases use
        // ColorUtil's highlight and list background colors.
        if (Platform2.isWindows() && ThemeSettings.instance.isDarkTheme()) {
            dialog.previewPanel.applyColors(
                    Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION),
                    Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
        } else {
            dialog.previewPanel.applyColors(
                    ColorUtil.highlightBackground(),
                    ColorUtil.listBackground());
        }

        // Clearing the tree selection means no tree node stays selected while the profile page is
        // shown.
        dialog.treeViewer.setSelection(null);
        // Shows the profile node in the breadcrumb before switching the visible page.
        dialog.editorHost.update(dialog.profileItem);
        // getContent builds the profile page on first use before it becomes the top control.
        dialog.editorStack.topControl = dialog.profileItem.getPage().getContent();
        // The new top control takes effect only once the container is laid out again.
        dialog.editorContainer.layout();
    }
}
