/*
 * Keeps the owner dialog's dependent widgets in step with its source check button. Each selection
 * enables or disables the filter text box, the field tree and the source type combo together, then
 * asks the owner to recompute the OK button.
 */
package t3.eldanex.gui.q.fieldchange;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;

import app.utils.Platform2;
import app.utils.gui.FilterTextBox;
import app.utils.gui.ImageCache;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;

class CheckboxToggleListener extends SelectionAdapter {
    final FilterTextBox target;
    final AddFieldDialog owner;

    CheckboxToggleListener(AddFieldDialog owner, FilterTextBox target) {
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        boolean enabled = owner.sourceButton.getSelection();
        this.target.setEnabled(enabled);
        owner.tree.setEnabled(enabled);
        // Tint the disabled tree background on themed Windows
        if (Platform2.isWindows() && ThemeSettings.instance.isThemeApplied()) {
            // On themed Windows a disabled tree gets a 100 x 100 tile in the theme's secondary
            // background colour, and enabling passes null to clear it.
            Image toAssign = enabled ? null : ImageCache.createColorTile(Theme.aliasColor("secondary-background"), 100, 100);
            owner.tree.setBackgroundImage(toAssign);
        }
        owner.sourceTypeCombo.setEnabled(enabled);
        owner.updateOkButton();
    }
}
