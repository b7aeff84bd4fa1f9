/*
 * Documents view that sends two of its hooks to other objects. The related-controls panel is
 * filled with the given result tab's header, and every export refreshes the app window's tree.
 * Both objects are stored in fields before the base constructor runs.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.AppWindow;
import app.utils.FieldValueHandler;
import app.utils.docsview.DocumentsView;
import app.utils.docsview.QueryKind;
import app.utils.export.ExportScope;
import t3.utils.findquery.ToolContext;
import t3.utils.ad.enums.ViewMode;

class DocsViewWrapper extends DocumentsView {
    final AppWindow parentView;
    final DocumentResultTab bookmarkView;

    DocsViewWrapper(DocumentResultTab bookmarkView,
                    Composite parent,
                    QueryKind qk,
                    ToolContext tc,
                    ViewMode idFormats,
                    FieldValueHandler fieldValueHandler,
                    AppWindow parentView) {
        // set before the super constructor, which may already create the related controls
        this.bookmarkView = bookmarkView;
        this.parentView = parentView;
        super(parent, qk, tc, idFormats, fieldValueHandler);
    }

    @Override
    public void onExport(ExportScope exportTypes) {
        // The export scope is ignored, so each export does the same thing: it refreshes the tree.
        this.parentView.refreshTree();
    }

    @Override
    protected void createRelatedControls(Composite relatedPanel) {
        this.bookmarkView.buildHeader(relatedPanel);
    }
}
