/*
 * Live collection view for map-reduce output that has no toolbar and reports results-tab focus to
 * its map-reduce tab after each refresh. Its context menu keeps the caller's edit, step-into,
 * copy, paste, refresh, find and JSON choices but turns off export, binary field and import.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

import app.utils.AppFeature;
import app.utils.connman.Connection3;
import app.utils.gui.FocusArea;
import t3.utils.ad.enums.ViewMode;
import app.utils.docsview.ColumnFlags;
import app.utils.docsview.LiveCollectionView;
import app.utils.docsview.QueryKind;
import t3.utils.findquery.ToolContext;

/**
 * Live collection view for the results of a map-reduce job. 
 */
class ResultsSampleTab extends LiveCollectionView {

  /**
   * Owning map-reduce tab.
   */
  final MapReduceTab owner;  

  
  ResultsSampleTab(MapReduceTab owner, Composite parent, QueryKind qKind, ToolContext toolCtx, Connection3 connection3, ViewMode viewMode, AppFeature feature) {
    super(parent, qKind, toolCtx, connection3, viewMode, feature);
    this.owner = owner;
  }
  
  @Override
  protected void createToolBar() {
    // Intentionally empty: no toolbar in this view
  }
  
  @Override
  protected void populateContextMenu(Menu menu, ColumnFlags flags) {
    
    // Starts from a new flag set built with true and copies each caller choice over it, so a flag
    // not copied or cleared below keeps the constructor's value.
    ColumnFlags flags1 = new ColumnFlags(true);
    flags1.setEditValue(flags.hasEditValue());
    flags1.setStepInto(flags.hasStepInto());
    flags1.setCopyDoc(flags.hasCopyDoc());
    flags1.setPasteDocument(flags.hasPasteDocument());
    flags1.setRefresh(flags.hasRefresh());
    flags1.setFind(flags.hasFind());
    flags1.setViewJson(flags.hasViewJson());
    flags1.setCopyValue(flags.hasCopyValue());
    
    // No file actions in this view
    flags1.setExportDocs(false);
    flags1.setBinaryField(false);
    flags1.setImport(false);
    
    super.populateContextMenu(menu, flags1);
  }
  
  @Override
  public void refreshNow() {
    super.refreshNow();
    // Set after the inherited refresh has run, so the results tab is recorded as the focus area
    // only once reloading is done.
    owner.focusArea = FocusArea.RESULTS_TAB;
  }
}
