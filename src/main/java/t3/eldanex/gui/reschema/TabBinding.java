package t3.eldanex.gui.reschema;

import org.eclipse.swt.custom.CTabItem;

/**
 * One row of the reschema overview: the unit's number, the unit and the tab it is open in (null
 * while the unit has no tab).
 */
class TabBinding {
    /**
     * Mutable, unlike the unit: the number can be reassigned while the binding and its unit stay.
     */
    private int index;
    private final MigrationUnit unit;
    /**
     * Stays null until setTabItem is called.
     */
    private CTabItem tabItem;

    TabBinding(int index, MigrationUnit unit) {
        this.index = index;
        this.unit = unit;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public MigrationUnit getUnit() {
        return unit;
    }

    public CTabItem getTabItem() {
        return tabItem;
    }

    public void setTabItem(CTabItem tabItem) {
        this.tabItem = tabItem;
    }
}
