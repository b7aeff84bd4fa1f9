/*
 * Holds the toolbar's icon size and label visibility as shared static state, derives the row
 * height from them, and saves each accepted change through the application properties. The two
 * setters refuse any change that would hide both icons and text.
 */
package app.eldanex.gui;

import app.utils.settings.AppProperties;

public class IconSettings {

    static IconSize iconMode = IconSize.LARGE_ICONS;
    static boolean textVisible = true;

    private static final int TEXT_ROW_OFFSET = 37;
    private static final int ICON_ROW_OFFSET = 17;

    static int getRowHeight() {
        // For example, if the icon mode's size is 24 and text is shown, the row height is 24 + 37
        // = 61.
        return iconMode.getSize() + (textVisible ? TEXT_ROW_OFFSET : ICON_ROW_OFFSET);
    }

    public static boolean isTextVisible() {
        return textVisible;
    }

    public static boolean isIconsHidden() {
        return iconMode == IconSize.NO_ICONS;
    }

    static boolean isTextHidden() {
        return !textVisible;
    }

    /**
     * When the new mode would hide icons while text is hidden the change is ignored.
     */
    static void setIconMode(IconSize mode) {
        if (mode == IconSize.NO_ICONS && isTextHidden()) {
            return;
        }
        iconMode = mode;
        AppProperties.getInstance().setToolbarIconsSize(mode.getSize());
        AppProperties.getInstance().saveProperties();
    }

    static void setTextVisible(boolean state) {
        if (!state && isIconsHidden()) {
            return;
        }
        textVisible = state;
        AppProperties.getInstance().setToolbarShowLabels(state);
        AppProperties.getInstance().saveProperties();
    }
}
