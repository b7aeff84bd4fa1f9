/*
 * Shows the documents of a selected-documents export source in an embedded static documents view
 * inside the export options area. buildUi creates the view, makes it fill the pane and loads the
 * source's documents into it. onFocus passes the hosting tab item on to the view once it exists.
 * getItemCount supplies a platform-dependent height that the enclosing tab uses for its options
 * area.
 */
package t3.utils.export.csvoptions;

import java.util.UUID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.AppWindow;
import app.utils.Platform2;
import app.utils.ScriptType;
import app.utils.docsview.QueryKind;
import app.utils.docsview.StaticDocumentsView;
import t3.utils.export.source2.SelectedDocumentsSource;
import t3.utils.export.task.ExportItem;
import app.utils.settings.AppProperties;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.dock.tabs.TabItem2;

public class DocsViewPreviewPane extends ExportSourceComposite {

    /**
     * Stays null until buildUi has run, which is why onFocus checks it before use.
     */
    private StaticDocumentsView docsView;

    public DocsViewPreviewPane(Composite parent, int style, ExportItem exportUnit, Runnable onReset) {
        super(parent, style, exportUnit, onReset);
    }

    @Override
    protected void buildUi() {
        this.docsView = new StaticDocumentsView(this, QueryKind.EXPORT, AppWindow.getInstance().getConnectionManager(), AppProperties.getInstance().getDefaultCollectionView(), AppProperties.getInstance().getInitNumDocsInDocsView());
        this.docsView.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
        // Assumes the unit's source is a SelectedDocumentsSource; the tab creates this pane only for that
        // source type.
        this.docsView.setDocuments(((SelectedDocumentsSource)source.getSource()).getDocuments());
    }

    @Override
    public void update() {

    }

    @Override
    public int getItemCount() {
        // The enclosing tab uses this as the pixel height hint of its options group, so it is a
        // height rather than a count: 330 on Linux and 280 on other platforms.
        return Platform2.isLinux() ? 330 : 280;
    }

    @Override
    public void refresh() {
    }

    @Override
    public void loadQuery(UUID query, String content) {

    }

    @Override
    public ScriptType getCollection() {
        return null;
    }

    public void onFocus(TabItem2 z) {
        // A focus change can arrive before buildUi has created the view, and in that case it is
        // ignored.
        if(this.docsView != null) {
            this.docsView.setTabItem(z);
        }
    }
}
