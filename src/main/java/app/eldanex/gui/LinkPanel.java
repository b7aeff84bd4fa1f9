/*
 * Composite that holds the tooltip's link row and keeps a reference to the tooltip that created
 * it.
 */
package app.eldanex.gui;

import org.eclipse.swt.widgets.Composite;

public class LinkPanel extends Composite {

    final Tooltip tooltip;

    public LinkPanel(Tooltip tooltip, Composite parent, int style) {
        super(parent, style);
        this.tooltip = tooltip;
    }
}
