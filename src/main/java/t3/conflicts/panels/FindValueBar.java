package t3.conflicts.panels;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import app.utils.docsview.QueryKind;
import app.utils.docsview.StaticDocumentsView;
import app.utils.export.ExportScope;
import t3.utils.findquery.ToolContext;
import t3.utils.ad.enums.ViewMode;

/**
 * Special version of the {@link StaticDocumentsView} class whose
 * tool item reads "Find value".
 *
 */
class FindValueBar extends StaticDocumentsView {

  /**
   * Creates the view.
   *
   * @param owner The panel owning this view.
   * @param parent The parent container of this view.
   * @param kind The query kind.
   * @param target The tool context to use for this view.
   * @param viewMode The view mode.
   * @param rowCount The initial number of rows to display.
   */
  FindValueBar(final ActionPreviewPanel owner, final Composite parent, final QueryKind kind, final ToolContext target,
      final ViewMode viewMode, final int rowCount) {

    // The owner is assigned after super returns, so it is still null during the superclass
    // constructor.
    super(parent,kind, target, viewMode, rowCount);
    this.owner = owner;

  }


  @Override
  public void onExport(final ExportScope listener) {
    // Export refreshes the main window's tree and does not use the listener.
    AppWindow.getInstance().refreshTree();
  }

  /**
   * @see StaticDocumentsView#createToolItem(ToolBar)
   */
  @Override
  public ToolItem createToolItem(final ToolBar toolBar) {
    final ToolItem item = super.createToolItem(toolBar);
    // The superclass creates the item; only its label is changed here.
    item.setText("Find value");
    return item;
  }

  final ActionPreviewPanel owner;
}
