/*
 * Toggles whether earlier map-reduce result tabs are kept and updates the toolbar icon to match.
 * It persists the choice to the application properties and saves the tab's own state.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.FocusArea;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import app.utils.settings.AppProperties;

class RetainTabsListener extends SelectionAdapter {
    final MapReduceTab tab;

    RetainTabsListener(MapReduceTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        tab.focusArea = FocusArea.TOP_LEVEL_TAB;
        tab.retainResults = !tab.retainResults;
        // The toggled icon marks retention as on.
        tab.retainTabsItem.setImage(IconRegistry2.getIcon(tab.retainResults? GuiIcon.RetainTabsToggled : GuiIcon.RetainTabs));
        AppProperties.getInstance().setRetainPrevMapReduceResultTabs(tab.retainResults);
        // The property is set before saveProperties so the new value is the one written.
        AppProperties.getInstance().saveProperties();
        tab.saveOwnState();
    }
}
