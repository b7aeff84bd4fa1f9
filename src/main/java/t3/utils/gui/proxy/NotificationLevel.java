package t3.utils.gui.proxy;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.theming.Theme;

/**
 * Styles of a {@link NoticeComposite}: the colors of its box and text, and its icon. The colors
 * come from the theme, with a light default for each.
 */
public enum NotificationLevel {
    /**
     * Theme keys are the prefix plus "-border", "-background" or "-text", e.g. notice-info-border.
     */
    INFO("notice-info", new RGB(170, 200, 235), new RGB(234, 243, 252), GuiIcon.Info),
    WARNING("notice-warning", new RGB(235, 200, 120), new RGB(253, 246, 227), GuiIcon.Warning),
    ERROR("notice-error", new RGB(230, 150, 150), new RGB(252, 234, 234), GuiIcon.Error);

    /** Color of the box's border. */
    public final Color foregroundColor;

    /** Fill of the box, also behind its children. */
    public final Color backgroundColor;

    public final Color textColor;

    public final GuiIcon icon;

    /**
     * The fields are final, so each constant keeps the colors resolved once, when the enum is
     * initialized.
     */
    NotificationLevel(String key, RGB border, RGB fill, GuiIcon icon) {
        this.foregroundColor = Theme.resolveColor(key + "-border", border);
        this.backgroundColor = Theme.resolveColor(key + "-background", fill);
        // All three levels share the same default text color; only the theme key differs, e.g.
        // notice-error-text.
        this.textColor = Theme.resolveColor(key + "-text", new RGB(33, 33, 33));
        this.icon = icon;
    }

    public Color getForegroundColor() {
        return foregroundColor;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public Color getTextColor() {
        return textColor;
    }

    public GuiIcon getIcon() {
        return icon;
    }
}
