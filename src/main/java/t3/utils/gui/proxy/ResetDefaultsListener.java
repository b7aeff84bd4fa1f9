/*
 * Asks for confirmation, then resets all stored settings and every page in the preferences tree to
 * its defaults. The pages are walked level by level from each root.
 */
package t3.utils.gui.proxy;

import java.util.ArrayDeque;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

import app.utils.settings.AppProperties;
import t3.utils.settings.SettingsStore;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.preferences.SettingsNode;
import t3.utils.widgets.GridLayoutBuilder;

class ResetDefaultsListener extends SelectionAdapter {

    final PreferencesDialog dialog;

    ResetDefaultsListener(final PreferencesDialog paramDialog) {
        dialog = paramDialog;
    }

    public void widgetSelected(final SelectionEvent paramEvent) {
        // showMessage returns the index of the pressed button in the array passed in, so 0 means
        // "OK".
        final int confirmed = MessageDialogs.showMessage(Display.getCurrent().getActiveShell(), "Reset all to default", (Composite parent) -> {
            final var box = new Composite(parent, SWT.NONE);
            box.setLayout(GridLayoutBuilder.withPlatformSpacing().build());

            final var label = new Label(box, SWT.WRAP);
            label.setText("This action will reset all preferences to their default values. Continue?");

            return box;
        }, 4, new String[]{"OK", "Cancel"}, 0);

        if (confirmed == 0) {
            // The stored settings are reset before any page's resetToDefaults runs.
            SettingsStore.resetAll(AppProperties.getInstance());

            var rootNodes = (Set<SettingsNode>) dialog.settingsModel.getNodes();
            for (final SettingsNode rootNode : rootNodes) {
                // The deque is used as a queue: pop takes from the head and addAll appends to the
                // tail, so descendants are visited breadth-first. For a root A with children B and
                // C, where B has D, the order is B, C, D, then A.
                var children = new ArrayDeque<SettingsNode>(rootNode.getChildren());
                while (!children.isEmpty()) {
                    var child = children.pop();
                    children.addAll(child.getChildren());
                    child.getPage().resetToDefaults();
                }

                /* Reset tree root */
                rootNode.getPage().resetToDefaults();
            }
        }
    }
}
