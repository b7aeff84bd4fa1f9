/*
 * Base composite for a tab page: on construction it fills its parent folder's space and creates
 * its own CTabItem showing itself, titled by getTabTitle. close disposes that item.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;

import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.TabFolder2;
import t3.utils.dock.tabs.BaseComposite;

public abstract class AbstractTab extends BaseComposite {
    protected CTabItem tabItem;

    public AbstractTab(TabFolder2 tabFolder) {
        super(tabFolder, SWT.NONE);
        setLayout(GridLayoutBuilder.withoutSpacing().build());
        setLayoutData(LayoutDataBuilder.create().grab(true,true).build());

        tabItem = SwtUtils.createTabItem(tabFolder, SWT.NONE);
        tabItem.setShowClose(false);
        tabItem.setControl(this);
        // getTabTitle runs inside this constructor, before subclass fields are initialized, so
        // overrides must not depend on instance state.
        tabItem.setText(getTabTitle());
    }

    public void onActivated(boolean selected) {
    }
    public void close() {
        tabItem.dispose();
    }

    public abstract String getTabTitle();

    @Override
    public void onRestored() {
    }
}
