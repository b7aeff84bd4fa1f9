package app.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.TextUtils2;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import app.utils.gui.ActionMenuItem;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import app.utils.settings.AppProperties;
import app.utils.settings.IdFormats;
import app.utils.state.StatefulObject;
import t3.utils.treeview.BaseNode;

/**
 * Tree node that builds the connection-tree context menu items; each add method appends at most
 * one item, so menu order is the order in which callers invoke them.
 */
public final class ConnectionTreeView
  extends BaseNode
  implements StatefulObject
{
  /**
   * Holds whatever was last copied from the tree; the paste items read their caption and enabled
   * state from it when the menu is built, so a stale selection shows up as a stale caption.
   */
  private ExplorerSelection                clipboard         = new ExplorerSelection();
  // Global toolbar setting; when "B", tools outside the current edition stay visible but disabled
  private final String                     edition           = AppProperties.getInstance().getString(IdFormats.Keys.GlobalToolbar);
  
  /**
   * Adds nothing when the users feature is unavailable.
   */
  private void addManageUsersItem( final Menu menu ) {

    if ( !AppInfo.isAvailable( AppFeature.USERS_TAB ) ) {
      return;
    }

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.PUSH );
    item.applyBlankImage();
    item.setText( "Manage &Users" );

    item.addSelectionListener( new ManageUsersListener( this ) );

  }

  /**
   * The flag decides the enabled state; the item is omitted entirely when bucket management is
   * unavailable.
   */
  private void addGridFsBucketItem( final Menu menu , final boolean flag ) {

    if ( !AppInfo.isAvailable( AppFeature.GRIDFS_BUCKET_MANAGEMENT ) ) {
      return;
    }

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.PUSH );
    item.applyBlankImage();
    item.setText( "Add GridFS &Bucket..." );
    item.setEnabled( flag );

    item.addSelectionListener( new OverviewListener( this ) );

  }

  /**
   * Caption comes from the caller; skipped when the aggregation editor is unavailable.
   */
  private void addAggregationStageItem( final Menu menu ,
                                        final String s ,
                                        final boolean flag ) {

    if ( !AppInfo.isAvailable( AppFeature.AGGREGATION_EDITOR ) ) {
      return;
    }

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.PUSH );
    item.setImage( IconRegistry2.getIcon( GuiIcon.ViewAdd ) );
    item.setText( s );
    item.setEnabled( flag );

    item.addSelectionListener( new TabSelectionListener( this ) );

  }

  /**
   * Caption is singular unless several nodes are selected; dropDisabled greys the item out but
   * keeps it in the menu.
   */
  private void addDropDatabaseItem( final Menu menu , 
                                    final OptionFlags flags ) {

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.PUSH );
    item.applyBlankImage();
    // With multipleSelected false the singular form "Database" is used.
    item.setText( "&Drop " + TextUtils2.selectForm( "Database", !flags.multipleSelected ) );
    item.setEnabled( !flags.dropDisabled );

    ShortcutBinder.setMenuAccelerator( item, ShortcutAction2.MAIN_MENU_DATABASE_DROP );

    item.addSelectionListener( new DropDatabaseListener( this ) );

  }

  /**
   * Generic item whose caption and enabled state both come from the caller.
   */
  private void addActionItem( final Menu menu ,
                              final String s ,
                              final boolean flag ) {

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.NONE );
    item.applyBlankImage();
    item.setText( s );
    item.setEnabled( flag );

    item.addSelectionListener( new ActionItemListener( this ) );

  }

  private void addTextItem( final Menu menu , 
                            final String s ) {

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.NONE );
    item.applyBlankImage();
    item.setText( s );

    item.addSelectionListener( new OwnerSelectionListener2( this ) );

  }

  private void addPasteCollectionsItem( final Menu menu) {

    if ( !AppInfo.isAvailable( AppFeature.COPY_CONNECTION_TREE_ITEMS ) ) {
      return;
    }

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.NONE );
    item.applyBlankImage();
    // The caption is built from the clipboard's text at menu-build time and is not refreshed while
    // the menu stays open.
    item.setText( "&Paste " + clipboard.toString() );

    ShortcutBinder.setMenuAccelerator( item, ShortcutAction2.MAIN_MENU_DATABASE_PASTE_COLLECTIONS );

    // Disabled while nothing has been copied, so the shortcut cannot paste an empty selection.
    item.setEnabled( !clipboard.isEmpty() );

    item.addSelectionListener( new ExecuteSelectionListener( this ) );

  }

  private void addPasteDatabasesItem( final Menu menu) {

    if ( !AppInfo.isAvailable( AppFeature.COPY_CONNECTION_TREE_ITEMS ) ) {
      return;
    }

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.NONE );
    item.applyBlankImage();
    // Singular "Database" only when exactly one entry sits in the clipboard; zero or several give
    // the plural form.
    item.setText( "&Paste " + TextUtils2.selectForm( "Database", clipboard.collectionsViewsBuckets.size() == 1 ) );

    ShortcutBinder.setMenuAccelerator( item, ShortcutAction2.MAIN_MENU_DATABASE_PASTE_DATABASES );

    item.addSelectionListener( new ReloadListener( this ) );

  }

  /**
   * Caption is singular unless several nodes are selected.
   */
  private void addCopyNameItem( final Menu menu , 
                                final OptionFlags flags ) {

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.NONE );
    item.applyBlankImage();
    item.setText( "Cop&y " + TextUtils2.selectForm( "Name", !flags.multipleSelected ) );

    ShortcutBinder.setMenuAccelerator( item, ShortcutAction2.CONNECTION_TREE_COPY_NAME );

    item.addSelectionListener( new SelectFinishListener( this ) );

  }

  private void addExportUriItem( final Menu menu ) {

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.NONE );
    item.applyBlankImage();
    item.setText( "Export URI..." );

    item.addSelectionListener( new WorkspaceActionListener( this ) );

  }

  /**
   * The supplied runnable is handed to the listener and runs when the item is chosen.
   */
  private void addRunnableItem( final Menu menu , 
                                final String s ,
                                final Runnable runnable ) {

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.NONE );
    item.applyBlankImage();
    item.setText( s );

    item.addSelectionListener( new RunnableSelectionAdapter( this, runnable ) );

  }

  /**
   * Returns null when SQL query is unavailable, so callers must check before using the result.
   */
  private ActionMenuItem addOpenSqlItem( final Menu menu ) {

    if ( !AppInfo.isAvailable( AppFeature.SQL_QUERY ) ) {
      return null;
    }

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.NONE );
    item.setText( "Open SQL" );
    item.setImage( IconRegistry2.getIcon( GuiIcon.SQLQuery ) );

    ShortcutBinder.setMenuAccelerator( item, ShortcutAction2.MAIN_MENU_FILE_OPEN_SQL );

    item.addSelectionListener( new ConnectionTreeSelectionListener( this ) );

    // Edition "B" shows tools the licence lacks as disabled with an upsell tooltip instead of
    // hiding them; isAvailable has already returned early if the feature is absent altogether.
    if (edition.equals( "B" ) && !AppInfo.hasFeature( AppFeature.SQL_QUERY ) ) {

      item.setEnabled( false );
      item.setToolTipText( "This tool is available from Acme Workbench " + AppFeature.SQL_QUERY.minimumEnablingEdition().displayString() );

    }

    return item;

  }

  /**
   * This method, addRefreshSelectedEntry and addRefreshSelectedNode all build the same caption and
   * shortcut but attach different listeners, so only one of them should go into a given menu.
   */
  private void addRefreshSelectedItem( final Menu menu ) {

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.NONE );
    item.setText( "Refres&h Selected Item" );
    item.applyBlankImage();

    ShortcutBinder.setMenuAccelerator( item, ShortcutAction2.CONNECTION_TREE_REFRESH_SELECTED_ITEM );

    item.addSelectionListener( new ActionSelectionListener2( this ) );

  }

  private void addRefreshSelectedEntry( final Menu menu) {

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.NONE );
    item.setText( "Refres&h Selected Item" );
    item.applyBlankImage();

    ShortcutBinder.setMenuAccelerator( item, ShortcutAction2.CONNECTION_TREE_REFRESH_SELECTED_ITEM );

    item.addSelectionListener( new MenuSelectionAdapter( this ) );

  }

  /**
   * Here flag means several items are selected: true gives the plural caption.
   */
  private void addCopyCollectionItem( final Menu menu , 
                                      final boolean flag ) {

    if ( !AppInfo.isAvailable( AppFeature.COPY_CONNECTION_TREE_ITEMS ) ) {
      return;
    }

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.NONE );
    item.applyBlankImage();
    item.setText( "&Copy " + TextUtils2.selectForm( "Collection", !flag ) );

    ShortcutBinder.setMenuAccelerator( item, ShortcutAction2.MAIN_MENU_COLLECTION_COPY );

    item.addSelectionListener( new ApplySelectionListener2( this ) );

  }

  private void addCollectionStatisticsItem( final Menu menu ) {

    if ( !AppInfo.isAvailable( AppFeature.COLLECTION_STATISTICS ) ) {
      return;
    }

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.PUSH );
    item.setText( "Collection S&tatistics" );
    item.applyBlankImage();

    item.addSelectionListener( new OwnerSelectionListener6( this ) );

  }

  /**
   * Caption is singular unless several nodes are selected.
   */
  private void addClearCollectionItem( final Menu menu ,
                                       final OptionFlags flags ) {

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.PUSH );
    item.setText( "C&lear " + TextUtils2.selectForm( "Collection", !flags.multipleSelected ) );
    item.applyBlankImage();

    ShortcutBinder.setMenuAccelerator( item, ShortcutAction2.MAIN_MENU_COLLECTION_CLEAR );

    item.addSelectionListener( new RefreshSelectionAdapter( this ) );

  }

  private void addDropCollectionItem( final Menu menu ,
                                      final OptionFlags flags ) {

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.PUSH );
    item.setText( "D&rop " + TextUtils2.selectForm( "Collection", !flags.multipleSelected ) );
    item.applyBlankImage();

    ShortcutBinder.setMenuAccelerator( item, ShortcutAction2.MAIN_MENU_COLLECTION_DROP );

    item.addSelectionListener( new DropCollectionListener( this ) );

  }

  private void addRenameCollectionItem( final Menu menu ) {

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.PUSH );
    item.setText( "Rena&me Collection..." );
    item.applyBlankImage();

    item.addSelectionListener( new AppWindowSelectionListener( this ) );

  }

  private void addOpenMapReduceItem( final Menu menu ) {

    if ( !AppInfo.isAvailable( AppFeature.MAP_REDUCE ) ) {
      return;
    }

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.PUSH );
    item.setText( "Open &Map-Reduce" );

    ShortcutBinder.setMenuAccelerator( item, ShortcutAction2.MAIN_MENU_COLLECTION_OPEN_MAP_REDUCE );

    item.setImage( IconRegistry2.getIcon( GuiIcon.MapReduceColor ) );

    item.addSelectionListener( new OwnerSelectionListener( this ) );

    // Same edition "B" rule as the other gated tools: visible, disabled and explained by a tooltip
    // when the licence lacks map-reduce.
    if (edition.equals( "B" ) && !AppInfo.hasFeature( AppFeature.MAP_REDUCE ) ) {

      item.setEnabled( false );
      item.setToolTipText( "This tool is available from Acme Workbench " + AppFeature.MAP_REDUCE.minimumEnablingEdition().displayString() );

    }

  }

  /**
   * Returns null when the aggregation editor is unavailable.
   */
  private ActionMenuItem addOpenAggregationEditorItem( final Menu menu ) {

    if ( !AppInfo.isAvailable( AppFeature.AGGREGATION_EDITOR ) ) {
      return null;
    }

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.NONE );
    item.setText( "Open &Aggregation Editor" );
    item.setImage( IconRegistry2.getIcon( GuiIcon.Aggregation ) );

    ShortcutBinder.setMenuAccelerator( item, ShortcutAction2.MAIN_MENU_COLLECTION_OPEN_AGGREGATION_EDITOR );

    item.addSelectionListener( new OpenAggregationEditorListener( this ) );

    // Same edition "B" rule; the item is still returned to the caller even when disabled here.
    if (edition.equals( "B" ) && !AppInfo.hasFeature( AppFeature.AGGREGATION_EDITOR ) ) {

      item.setEnabled( false );
      item.setToolTipText( "This tool is available from Acme Workbench " + AppFeature.AGGREGATION_EDITOR.minimumEnablingEdition().displayString() );

    }

    return item;

  }

  private void addOpenCollectionPageSizeItem( final Menu menu ) {

    if ( !AppInfo.isAvailable( AppFeature.COLLECTION_TAB ) ) {
      return;
    }

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.NONE );
    item.applyBlankImage();
    item.setText( "Open Collection With Custom &Page Size..." );

    item.addSelectionListener( new WorkspaceSelectionListener( this ) );

    // Same edition "B" rule, checked against the collection-tab feature that also gates the
    // page-size dialog.
    if (edition.equals( "B" ) && !AppInfo.hasFeature( AppFeature.COLLECTION_TAB ) ) {

      item.setEnabled( false );
      item.setToolTipText( "This tool is available from Acme Workbench " + AppFeature.COLLECTION_TAB.minimumEnablingEdition().displayString() );

    }

  }

  /**
   * Returns null when the collection tab is unavailable.
   */
  private ActionMenuItem addOpenCollectionTabItem( final Menu menu ) {

    if ( !AppInfo.isAvailable( AppFeature.COLLECTION_TAB ) ) {
      return null;
    }

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.NONE );
    item.setImage( IconRegistry2.getIcon( GuiIcon.Collection ) );
    item.setText( "&Open Collection Tab" );

    ShortcutBinder.setMenuAccelerator( item, ShortcutAction2.MAIN_MENU_COLLECTION_OPEN_COLLECTION_TAB );

    item.addSelectionListener( new OpenCollectionTabListener( this ) );

    // Same edition "B" rule; the caller receives the item in its disabled state.
    if ( edition.equals( "B" ) && !AppInfo.hasFeature( AppFeature.COLLECTION_TAB ) ) {

      item.setEnabled( false );
      item.setToolTipText( "This tool is available from Acme Workbench " + AppFeature.COLLECTION_TAB.minimumEnablingEdition().displayString() );

    }

    return item;

  }

  /**
   * Returns null when GridFS tabs are unavailable; this item has no edition "B" handling.
   */
  private ActionMenuItem addOpenGridFsViewItem( final Menu menu ) {

    if (!( AppInfo.isAvailable( AppFeature.GRIDFS_TAB ) ) ) {
      return null;
    }

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.NONE );
    item.setText( "&Open GridFS View" );
    item.applyBlankImage();

    item.addSelectionListener( new ToggleListener( this ) );

    return item;

  }

  private void addOpenViewPageSizeItem( final Menu menu ) {

    if ( !AppInfo.isAvailable( AppFeature.COLLECTION_TAB ) ) {
      return;
    }

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.NONE );
    item.applyBlankImage();
    item.setText( "Open &View With Custom Page Size..." );

    item.addSelectionListener( new TargetSelectionListener( this ) );

  }

  /**
   * Uses the same shortcut as the collection tab item, so the two should not be added to the same
   * menu.
   */
  private ActionMenuItem addOpenViewTabItem( final Menu menu ) {

    if ( !AppInfo.isAvailable( AppFeature.COLLECTION_TAB ) ) {
      return null;
    }

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.NONE );
    item.setImage( IconRegistry2.getIcon( GuiIcon.Collection ) );
    item.setText( "&Open View Tab" );

    // Shares MAIN_MENU_COLLECTION_OPEN_COLLECTION_TAB with the collection tab item.
    ShortcutBinder.setMenuAccelerator( item, ShortcutAction2.MAIN_MENU_COLLECTION_OPEN_COLLECTION_TAB );

    item.addSelectionListener( new SaveAllListener( this ) );

    return item;

  }

  private void addCopyViewItem( final Menu menu , 
                                final OptionFlags flags ) {

    if ( !AppInfo.isAvailable( AppFeature.COPY_CONNECTION_TREE_ITEMS ) ) {
      return;
    }

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.NONE );
    item.applyBlankImage();
    item.setText( "&Copy " + TextUtils2.selectForm( "View", !flags.multipleSelected ) );

    // Shares the collection copy shortcut, so copy-view and copy-collection items should not
    // appear in the same menu.
    ShortcutBinder.setMenuAccelerator( item, ShortcutAction2.MAIN_MENU_COLLECTION_COPY );

    item.addSelectionListener( new OwnerSelectionListener4( this ) );

  }

  private void addEditViewItem( final Menu menu ) {

    if ( !AppInfo.isAvailable( AppFeature.AGGREGATION_EDITOR ) ) {
      return;
    }

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.NONE );
    item.applyBlankImage();
    item.setText( "&Edit View" );

    item.addSelectionListener( new ViewControllerSelectionAdapter( this ) );

  }

  private void addRenameViewItem( final Menu menu ) {

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.PUSH );
    item.setText( "Rena&me View..." );
    item.applyBlankImage();

    item.addSelectionListener( new OpenSettingsListener( this ) );

  }

  private void addDropViewItem( final Menu menu , final OptionFlags flags ) {

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.PUSH );
    item.setText( "D&rop " + TextUtils2.selectForm( "View", !flags.multipleSelected ) );
    item.applyBlankImage();

    // Shares the collection drop shortcut with addDropCollectionItem.
    ShortcutBinder.setMenuAccelerator( item, ShortcutAction2.MAIN_MENU_COLLECTION_DROP );

    item.addSelectionListener( new OpenManagerSelectionListener( this ) );

  }

  private void addReschemaItem( final Menu menu ) {

    if ( !AppInfo.isAvailable( AppFeature.RESCHEMA ) ) {
      return;
    }

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.PUSH );
    item.setText( "Reschema..." );
    item.setImage( IconRegistry2.getIcon( GuiIcon.Reschema ) );

    item.addSelectionListener( new ReschemaActionListener( this ) );

    // Same edition "B" rule applied to reschema.
    if (edition.equals( "B" ) && !AppInfo.hasFeature( AppFeature.RESCHEMA ) ) {

      item.setEnabled( false );
      item.setToolTipText( "This tool is available from Acme Workbench " + AppFeature.RESCHEMA.minimumEnablingEdition().displayString() );

    }

  }

  /**
   * The noun s is pluralised unless several nodes are selected.
   */
  private void addMaskItem( final Menu menu , 
                            final OptionFlags flags, 
                            final String s ) {

    if ( !AppInfo.isAvailable( AppFeature.DATA_MASKING ) ) {
      return;
    }

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.NONE );
    // With a single selection the noun is used in its singular form.
    item.setText( "Mask " + TextUtils2.selectForm( s, !flags.multipleSelected ) );
    item.setImage( IconRegistry2.getIcon( GuiIcon.DataMasking ) );

    item.addSelectionListener( new DataMaskingListener( this ) );

    // Same edition "B" rule applied to data masking.
    if (edition.equals( "B" ) && !AppInfo.hasFeature( AppFeature.DATA_MASKING ) ) {

      item.setEnabled( false );
      item.setToolTipText( "This tool is available from Acme Workbench " + AppFeature.DATA_MASKING.minimumEnablingEdition().displayString() );

    }

  }

  private void addCopyBucketItem( final Menu menu , 
                                  final OptionFlags flags ) {
    
    if ( !AppInfo.isAvailable( AppFeature.COPY_CONNECTION_TREE_ITEMS ) ) {
      return;
    }

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.NONE );
    item.applyBlankImage();
    item.setText( "&Copy " + TextUtils2.selectForm( "Bucket", !flags.multipleSelected ) );

    ShortcutBinder.setMenuAccelerator( item, ShortcutAction2.MAIN_MENU_GRIDFS_COPY );

    item.addSelectionListener( new ResetSelectionListener( this ) );

  }

  /**
   * Omitted when bucket management is unavailable; caption is singular unless several nodes are
   * selected.
   */
  private void addDropBucketItem( final Menu menu ,
                                  final OptionFlags flags ) {

    if ( !AppInfo.isAvailable( AppFeature.GRIDFS_BUCKET_MANAGEMENT ) ) {
      return;
    }

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.PUSH );
    item.setText( "D&rop " + TextUtils2.selectForm( "Bucket", !flags.multipleSelected ) );
    item.applyBlankImage();

    ShortcutBinder.setMenuAccelerator( item, ShortcutAction2.MAIN_MENU_GRIDFS_DROP );

    item.addSelectionListener( new DropBucketListener( this ) );

  }

  /**
   * Returns the item so the caller can change it further, for example its enabled state.
   */
  private ActionMenuItem addSimpleItem( final Menu menu , 
                                        final String s ) {
    
    final ActionMenuItem item = new ActionMenuItem( menu, SWT.NONE );
    item.setText( s );
    item.applyBlankImage();

    item.addSelectionListener( new ToolbarSelectionListener2( this ) );

    return item;

  }

  private void addCollectionCopyItem( final Menu menu , 
                                      final OptionFlags flags ) {

    if ( !AppInfo.isAvailable( AppFeature.COPY_CONNECTION_TREE_ITEMS ) ) {
      return;
    }

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.NONE );
    item.applyBlankImage();
    item.setText( "&Copy " + TextUtils2.selectForm( "Collection", !flags.multipleSelected ) );

    ShortcutBinder.setMenuAccelerator( item, ShortcutAction2.MAIN_MENU_COLLECTION_COPY );

    item.addSelectionListener( new CopySelectedCollectionsListener( this ) );

  }

  private void addAnalyzeSchemaItem( final Menu menu ) {

    if ( !AppInfo.isAvailable( AppFeature.SCHEMA_EXPLORER ) ) {
      return;
    }

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.PUSH );
    item.setText( "&Analyze Schema..." );
    item.setImage( IconRegistry2.getIcon( GuiIcon.SchemaExplorer ) );

    item.addSelectionListener( new AnalyzeSchemaListener( this ) );

    // Same edition "B" rule applied to schema analysis.
    if (edition.equals( "B" ) && !AppInfo.hasFeature( AppFeature.SCHEMA_EXPLORER ) ) {

      item.setEnabled( false );
      item.setToolTipText( "This tool is available from Acme Workbench " + AppFeature.SCHEMA_EXPLORER.minimumEnablingEdition().displayString() );

    }

  }

  /**
   * Returns null when IntelliShell is unavailable; the caption comes from the caller.
   */
  private MenuItem addIntelliShellItem( final Menu menu , 
                                        final String caption ) {

    if ( !AppInfo.isAvailable( AppFeature.INTELLISHELL ) ) {
      return null;
    }

    final MenuItem item = new ActionMenuItem( menu, SWT.NONE );
    item.setText( caption );
    item.setImage( IconRegistry2.getIcon( GuiIcon.IntelliShell ) );

    ShortcutBinder.setMenuAccelerator( item, ShortcutAction2.MAIN_MENU_FILE_OPEN_INTELLISHELL );

    item.addSelectionListener( new ConnectionTreeSelectionListener2( this ) );

    return item;

  }

  private void addSearchValuesItem( final Menu menu ) {

    if ( !AppInfo.isAvailable( AppFeature.VALUE_SEARCH ) ) {
      return;
    }

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.PUSH );
    item.setImage( IconRegistry2.getIcon( GuiIcon.Search ) );
    item.setText( "Search in..." );

    ShortcutBinder.setMenuAccelerator( item, ShortcutAction2.MAIN_MENU_FILE_OPEN_VALUESEARCH );

    item.addSelectionListener( new SelectActionListener( this ) );

    // Same edition "B" rule applied to value search.
    if (edition.equals( "B" ) && !AppInfo.hasFeature( AppFeature.VALUE_SEARCH ) ) {

      item.setEnabled( false );
      item.setToolTipText( "This tool is available from Acme Workbench " + AppFeature.VALUE_SEARCH.minimumEnablingEdition().displayString() );

    }

  }

  private void addAddDatabaseItem( final Menu menu ) {

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.PUSH );
    item.setText( "&Add Database..." );
    item.applyBlankImage();

    item.addSelectionListener( new WindowActionListener2( this ) );

  }

  private void addRefreshSelectedNode( final Menu menu ) {

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.NONE );
    item.setText( "Refres&h Selected Item" );
    item.applyBlankImage();

    ShortcutBinder.setMenuAccelerator( item, ShortcutAction2.CONNECTION_TREE_REFRESH_SELECTED_ITEM );

    item.addSelectionListener( new ClearSelectionListener( this ) );

  }

  /**
   * The caption is always plural, whatever the selection size.
   */
  private void addCopyCollectionsItem( final Menu menu) {

    if ( !AppInfo.isAvailable( AppFeature.COPY_CONNECTION_TREE_ITEMS ) ) {
      return;
    }

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.NONE );
    item.applyBlankImage();
    item.setText( "&Copy Collections" );

    ShortcutBinder.setMenuAccelerator( item, ShortcutAction2.MAIN_MENU_COLLECTION_COPY );

    item.addSelectionListener( new CopyCollectionsListener( this ) );

  }

}
