package t3.utils.gui.licensing;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.icons.GuiIcon;

/**
 * The action button of a license status panel: its label, icon, and what it does when pressed,
 * given the panel.
 */
class DataViewPanel {
    final String description;
    /** May be null. */
    final GuiIcon icon;
    final Consumer<Composite> l;

    DataViewPanel(String description, GuiIcon icon, Consumer<Composite> l) {
        this.description = description;
        this.icon = icon;
        this.l = l;
    }
}
