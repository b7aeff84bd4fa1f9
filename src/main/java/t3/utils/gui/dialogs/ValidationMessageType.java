/*
 * Defines two levels of validation message. Each has an icon, looked up in IconRegistry, and a
 * flag for whether OK stays enabled: an ERROR disables OK and a WARNING leaves it enabled.
 */
package t3.utils.gui.dialogs;

import org.eclipse.swt.graphics.Image;

import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry;

public enum ValidationMessageType {

    ERROR(GuiIcon.Error, false),
    WARNING(GuiIcon.Warning, true);

    private final Image icon;
    private final boolean okEnabled;

    ValidationMessageType(GuiIcon icon, boolean okEnabled) {
        // The icon is looked up once, in the constructor, when the enum class first loads, so
        // IconRegistry must work by then.
        this.icon = IconRegistry.getIcon(icon);
        this.okEnabled = okEnabled;
    }

    public Image getMessageIcon() {
        return this.icon;
    }

    public boolean isOkEnabled() {
        return okEnabled;
    }
}
