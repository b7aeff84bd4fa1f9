/*
 * Result panel holding two document views, one filled from array results and one from collection
 * results, and showing whichever matches the latest result. Both views are built in the
 * constructor with the same connection manager, default collection view and export setting. Only
 * the array view gets layout data and the tab item. Each show method copies the connection, the
 * shell output's duration and its database and collection names into its view before loading the
 * documents and calling showControl. The edit-allowed flag is static, so a change through one
 * instance becomes the starting value for views built later by any instance.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.AppWindow;
import app.utils.docsview.DocumentsView;
import app.utils.docsview.QueryKind;
import app.utils.docsview.StaticDocumentsView;
import app.utils.settings.AppProperties;
import t3.utils.uuid.BsonUtils;
import app.utils.shell.ShellOutput;
import t3.utils.query.result.ArrayResult;
import t3.utils.query.result.CollectionResult;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.dock.tabs.TabItem2;

public class DocumentResultTab extends CloseableControl
{
    private final DocumentsView documents;
    private final StaticDocumentsView staticDocs;

    /**
     * Shared by all instances: read whenever a view is created and written by applyEditAllowed.
     */
    static boolean editAllowed = true;
    private final boolean exportEnabled;
    private final TabItem2 tabItem;

    DocumentResultTab(Composite parent, AppWindow appWindow, boolean exportEnabled, TabItem2 tabItem)
    {
        super(parent, 0);
        this.exportEnabled = exportEnabled;
        this.tabItem = tabItem;
        // exportEnabled and tabItem are assigned first because both factory methods read them.
        documents = createDocumentsView(this, appWindow);
        staticDocs = createStaticView(this, appWindow);
    }

    void applyEditAllowed(boolean edit)
    {
        // A disposed or null view is skipped, but the static flag below is still updated for views
        // created later.
        if (!SwtUtils.isWidgetDisposedOrNull(documents)) {
            documents.setEditAllowed(edit);
        }
        if (!SwtUtils.isWidgetDisposedOrNull(staticDocs)) {
            staticDocs.setEditAllowed(edit);
        }
        editAllowed = edit;
    }

    void showArrayResult(ArrayResult result)
    {
        ShellOutput shellOutput = result.getShellOutput();

        documents.setConnection(result.getConnection());
        // Without shell output the view keeps its earlier refresh interval and names. Query info
        // takes precedence and sets both database and collection; otherwise only the database
        // comes from the shell status.
        if (shellOutput != null) {
            documents.setRefreshInterval(shellOutput.getDuration());
            if (shellOutput.getQueryInfo() != null) {
                documents.setDbName(shellOutput.getQueryInfo().getDatabase());
                documents.setCollectionName(shellOutput.getQueryInfo().getCollection());
            }
            else if (shellOutput.getShellStatus() != null) {
                documents.setDbName(shellOutput.getShellStatus().getDb());
            }
        }
        documents.setDocuments(result.getArrayField());
        showControl(documents);
    }

    void showCollectionResult(CollectionResult result)
    {
        ShellOutput shellOutput = result.getShellOutput();

        // Same steps as showArrayResult, except that the static view receives a document list
        // instead of an array field.
        staticDocs.setConnection(result.getConnection());
        if (shellOutput != null) {
            staticDocs.setRefreshInterval(shellOutput.getDuration());
            if (shellOutput.getQueryInfo() != null) {
                staticDocs.setDbName(shellOutput.getQueryInfo().getDatabase());
                staticDocs.setCollectionName(shellOutput.getQueryInfo().getCollection());
            }
            else if (shellOutput.getShellStatus() != null) {
                staticDocs.setDbName(shellOutput.getShellStatus().getDb());
            }
        }
        staticDocs.setDocumentList(result.getDocuments());
        showControl(staticDocs);
    }

    private DocumentsView createDocumentsView(Composite parent, AppWindow appWindow)
    {
        // The view is built with this panel as its owner and the given parent as its container;
        // the constructor passes itself for both.
        DocumentsView view = new DocsViewWrapper(this, parent, QueryKind.INTELLISHELL,
                appWindow.getConnectionManager(), AppProperties.getInstance().getDefaultCollectionView(),
                new BsonUtils(), appWindow);
        view.setLayoutData(LayoutDataBuilder.create().indent(4, 4).grab(true, true).build());
        view.setExportEnabled(exportEnabled);
        view.setTitle("IntelliShell output");
        view.setEditAllowed(editAllowed);
        view.setTabItem(tabItem);
        return view;
    }

    private StaticDocumentsView createStaticView(Composite parent, AppWindow appWindow)
    {
        // Unlike the array view, this one takes the initial document count from the app properties
        // and gets no layout data or tab item.
        StaticDocumentsView view = new ScriptDocsView(this, parent, QueryKind.INTELLISHELL,
                appWindow.getConnectionManager(), AppProperties.getInstance().getDefaultCollectionView(),
                AppProperties.getInstance().getInitNumDocsInDocsView(), appWindow);
        view.setExportEnabled(exportEnabled);
        view.setTitle("IntelliShell Output");
        view.setEditAllowed(editAllowed);
        return view;
    }
}
