/*
 * Finds an already open view tab for a given connection, database and collection, and opens new
 * collection tabs in the active tab folder. findMatchingView walks the tabs from ExecutionContext
 * in order and returns the first match as a pair of tab item and view. matchView does the type
 * check on each tab's content, and isSameCollection compares connection id, database name and
 * collection name.
 */
package t3.eldanex.gui.collections;

import java.util.List;
import java.util.Objects;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.CollectionQueryTab;
import app.eldanex.gui.CollectionTab;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.connman.Connection3;
import t3.utils.treeview.CollectionRef;
import t3.utils.dock.tabs.BaseComposite;
import t3.utils.dock.tabs.ExecutionContext;
import t3.utils.dock.tabs.TabContainer;
import t3.utils.dock.tabs.TabItem2;

public class ViewFactory
{
    public static Pair findMatchingView(Shell shell, Class viewClass, CollectionRef collection) {

        if(shell.isDisposed())
            return null;

        if(collection.getConnection().getInfo().getId() == null)
            return null;

        List<TabItem2> tabs = ExecutionContext.getTabs();

        for(TabItem2 tab : tabs) {

            CollectionQueryTab queryTab = matchView(tab, viewClass, collection);;

            if(queryTab != null)
                return new Pair(tab, queryTab);
        }

        return null;
    }

    private static CollectionQueryTab matchView(TabItem2 tab, Class viewClass, CollectionRef collection) {

        BaseComposite result = tab.getContent();

        // viewClass must be CollectionQueryTab or a subtype, because any content that passes this
        // check is then cast to CollectionQueryTab.
        if(viewClass.isInstance(result)) {

            CollectionQueryTab dataPanel = (CollectionQueryTab)result;

            if(dataPanel.getConnection() == null)
                return null;

            if(isSameCollection(collection, dataPanel))
                return dataPanel;
        }

        return null;
    }

    private static boolean isSameCollection(CollectionRef collection, CollectionQueryTab dataPanel) {
        // Objects.equals keeps null ids and names comparable: two nulls match, while a null
        // against a non-null value never does.
        return Objects.equals(dataPanel.getConnection().getInfo().getId(), collection.getConnection().getId()) &&
                  Objects.equals(collection.getDatabaseName(), dataPanel.getDatabaseName()) &&
                  Objects.equals(collection.getCollectionName(), dataPanel.getCollectionName());
    }

    public static CollectionTab openCollectionTab(ExecutionContext context, String databaseName, String collectionName, Connection3 connection) {

        Shell shell = AppWindow.getShell();
        final CollectionTab tab;

        // When the collection tab feature check fails, this returns null without creating any tab.
        if(!AppInfo.checkFeature(shell, AppFeature.COLLECTION_TAB))
            return null;

        final TabContainer container = context.getActiveFolder();
        // The tab item is created first because CollectionTab.create receives it, and the tab is
        // selected only after its content exists.
        final TabItem2 tabItem = context.createTab(container);

        tabItem.setShowClose(true);

        tab = CollectionTab.create(container, AppWindow.getInstance(), connection, tabItem, databaseName, collectionName);

        context.selectTab(tabItem);

        return tab;
    }
}
