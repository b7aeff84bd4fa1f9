/*
 * Each time the editor's context menu opens, the stage's aggregation entries are added to it and
 * the builder's actions are refreshed.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

class MenuShownListener extends MenuAdapter {

    final Menu menu;
    final AggregationStageTab owner;
    
    MenuShownListener(AggregationStageTab owner, Menu menu) {
        this.owner = owner;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent me) {
        // A separator is added only when the menu already holds items, so the editor's own entries
        // come first and an empty menu does not start with a separator.
        if (menu.getItems().length > 0) {
            new MenuItem(menu, SWT.SEPARATOR);
        }
        AggregationStageTab.buildContextMenu(menu, owner.builder, owner.stage);

        owner.builder.refreshActions();
    }
}
