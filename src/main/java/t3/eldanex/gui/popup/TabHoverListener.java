/*
 * Hover handler for sidebar tabs: an unselected tab gets a hover background on enter, and on exit
 * the tab's normal background is restored through updateBackground.
 */
package t3.eldanex.gui.popup;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;

import app.utils.gui.ColorUtil;
import t3.utils.gui.theming.Theme;

class TabHoverListener extends MouseTrackAdapter {

    TabHoverListener(SidebarTab sidebarTab) {
        this.tab = sidebarTab;
    }

    final SidebarTab tab;

    @Override
    public void mouseEnter(MouseEvent e) {
        if (!tab.selected && !(boolean) tab.selectedSupplier.get()) {
            // Falls back to light grey when the theme has no hover colour.
            tab.setBackground(Theme.resolveColorFrom("tab-non-selection-hover-background", ColorUtil.rgb(247, 247, 247)));
        }
    }

    @Override
    public void mouseExit(MouseEvent e) {
        tab.updateBackground();
    }

}
