/*
 * Read-only view that shows the elements of one array field by wrapping the array in a
 * single-document cursor and passing it to the inherited tree, table and JSON display. The
 * constructor builds the top bar, a ViewSwitcher for the results, the footer and, except in tree
 * mode, a header pane, then selects the requested mode and binds listeners. setDocuments is the
 * entry point for data: it names and wraps the array, keeps the wrapper, and calls showResult,
 * which also expands a lone root and moves focus once. The context menu offers copy actions and,
 * when enabled, an export that runs through a wizard in onChange.
 */
package app.utils.docsview;

import com.google.common.base.Strings;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import app.utils.CursorResult;
import app.utils.FieldValueHandler;
import app.utils.document.ArrayField;
import app.utils.document.DocumentField;
import app.utils.document.DocumentKind;
import app.utils.document.FieldType;
import t3.utils.export.gui.wizard.SingleSourceWizard;
import t3.utils.export.source.ExportFeatureFactory;
import t3.utils.export.source.ExportFeatures;
import t3.utils.export.source2.ArrayNode;
import t3.utils.findquery.ToolContext;
import app.utils.gui.ActionMenuItem;
import t3.utils.gui.wizard.DialogHelper;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry;
import app.utils.settings.AppProperties;
import t3.utils.ad.enums.ViewMode;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import app.utils.state.AppState;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * A documents view showing the elements of a single array field.
 * Editing actions are disabled in this view.
 */
public class DocumentsView extends DocumentViewBase implements DocsChangeListener
{
    /**
     * Control that takes keyboard focus after the next showResult. It is cleared there, so each
     * setFocusControl call affects one display only.
     */
    protected Control focusControl = null;
    protected String title;

    // we need to hold onto the document model in order to support export
    private DocumentKind documentModel = null;

    /**
     * When true, the context menu gets a separator and an Export Documents entry; false by
     * default.
     */
    private boolean exportEnabled = false;
    /**
     * Push button added to the pager toolbar in createNavigationItems; it is disabled when
     * created.
     */
    private ToolItem lastPageItem;

    public void setExportEnabled( boolean exportEnabled )
    {
        this.exportEnabled = exportEnabled;
    }

    public void setTitle( String title )
    {
        this.title = title;
    }

    private static final String VIEW_NAME = "StaticArrayView";

    protected DocumentsView( Composite parent, QueryKind queryKind, ToolContext toolContext, ViewMode viewType, FieldValueHandler handler )
    {
        // Passes 0 as the results widget argument to the base view. The operation controller is
        // taken from the tool context before any child widgets are built.
        super( parent, 0, toolContext, handler );
        this.operationController = toolContext.getOperationController();
        // create the SWT components and wire the call-back interfaces
        setLayout( GridLayoutBuilder.withoutSpacing().build() );

        createTopBar( this );

        // This view is passed both as the parent composite and as a listener argument. The
        // switcher is created before the view-type listener is bound and before the view type is
        // selected, since both steps follow.
        resultsView = new ViewSwitcher( this, queryKind, this, handler );
        resultsView.setLayoutData( LayoutDataBuilder.create().alignment( 4, 4 ).grab( true, true ).build() );
        // The initial JSON format is read from the saved application properties, so it matches the
        // format last saved by the JSON format menu listeners.
        resultsView.initWithFormat( false, true, false, viewType, AppProperties.getInstance().getJsonExportFormat() );
        resultsView.setFocusListener( ownerFocusListener );
        bindViewTypeListener( this );

        createFooter( this );

        // Only table and JSON modes get a header pane at construction; tree mode gets none.
        if ( viewType != ViewMode.TREE_VIEW )
            createHeaderPane( this );

        // Selecting the view type and binding the result listeners come last, once every pane
        // exists.
        selectViewType(viewType);
        bindResultsListeners();
    }

    @Override
    protected void createNavigationItems()
    {
        // Keeps the base navigation items and appends a spacer and a last-page button to the same
        // pager toolbar. The spacer is added to pagerSeparators together with the others.
        super.createNavigationItems();
        pagerSeparators.add( SwtUtils.createSpacerToolItem( pagerToolBar, 4 ) );

        this.lastPageItem = new ToolItem( pagerToolBar, SWT.PUSH );
        lastPageItem.setImage( IconRegistry.getIcon( GuiIcon.LastPage ) );
        lastPageItem.setToolTipText( "Skip to last page" );
        lastPageItem.addSelectionListener( new LastPageSelectionListener( this ) );
        lastPageItem.setEnabled( false );
    }

    /**
     * Shows the given array as the view's content. A null array becomes an empty ArrayField named
     * Values. A non-null array whose name is null or empty is renamed to Values in place, so the
     * caller's object changes.
     */
    public void setDocuments( ArrayField docs )
    {
        if ( docs != null )
        {
            if ( Strings.isNullOrEmpty( docs.getName() ) )
                docs.setName( "Values" );

        }

        this.documentModel = new DocumentKind( docs != null ? docs : new ArrayField( "Values" ) );

        // A fresh CursorResult holds the wrapper as its only root document. This is the
        // single-result case that showResult expands in the tree.
        CursorResult documentsCursor = new CursorResult();
        documentsCursor.getRoot().addDocument( this.documentModel );
        showResult( documentsCursor, false );

        // When every element is an object, table auto-sizing is turned off. The check is skipped
        // for a null array.
        if ( docs != null && docs.allElementsObject() )
        {
            resultsView.getTableView().setTheme( AutoSizeMode.OFF );
        }
    }

    /**
     * Builds the context menu from the column flags. The single-value copy group takes precedence
     * over the multi-value group, and single-document copy takes precedence over multi-document
     * copy, so each pair adds at most one group. Each item hands its action to a listener that
     * holds this view and gets its shortcut from ShortcutBinder.
     */
    @Override
    protected void populateContextMenu( Menu contextMenu, ColumnFlags columnFlags )
    {
        if ( columnFlags.hasCopyValue() )
        {
            MenuItem copyValAsTextItem = new ActionMenuItem( contextMenu, SWT.PUSH );
            copyValAsTextItem.setText( "Copy Value As Text" );
            ShortcutBinder.setMenuAccelerator( copyValAsTextItem, ShortcutAction2.MAIN_MENU_EDIT_COPY_VALUE_AS_TEXT );
            copyValAsTextItem.setImage( copyImage );
            copyValAsTextItem.addSelectionListener( new DisplayModeSelectionListener( this ) );

            MenuItem copyValItem = new ActionMenuItem( contextMenu, SWT.PUSH );
            copyValItem.setText( "Copy Value" );
            ShortcutBinder.setMenuAccelerator( copyValItem, ShortcutAction2.MAIN_MENU_EDIT_COPY_VALUE );
            copyValItem.setImage( copyImage );
            copyValItem.addSelectionListener( new ValueSelectionListener( this ) );

            MenuItem copyFieldItem = new ActionMenuItem( contextMenu, SWT.PUSH );
            copyFieldItem.setText( "Copy Field" );
            ShortcutBinder.setMenuAccelerator( copyFieldItem, ShortcutAction2.MAIN_MENU_EDIT_COPY_FIELD );
            copyFieldItem.setImage( copyImage );
            copyFieldItem.addSelectionListener( new CopyFieldMenuListener( this ) );

            MenuItem copyValueFpItem = new ActionMenuItem( contextMenu, SWT.PUSH );
            copyValueFpItem.setText( "Copy Field Path" );
            ShortcutBinder.setMenuAccelerator( copyValueFpItem, ShortcutAction2.MAIN_MENU_EDIT_COPY_PATH );
            copyValueFpItem.setImage( copyImage );
            copyValueFpItem.addSelectionListener( new FieldPathSelectionAdapter( this ) );

            new ActionMenuItem( contextMenu, SWT.SEPARATOR );
        }
        else if ( columnFlags.hasCopyMultipleValues() )
        {
            MenuItem copyAsTextItem = new ActionMenuItem( contextMenu, SWT.PUSH );
            copyAsTextItem.setText( "Copy Selected Items" );
            ShortcutBinder.setMenuAccelerator( copyAsTextItem, ShortcutAction2.MAIN_MENU_EDIT_COPY_VALUE_AS_TEXT );
            copyAsTextItem.setImage( copyImage );
            copyAsTextItem.addSelectionListener( new FieldSelectionListener( this ) );

            new ActionMenuItem( contextMenu, SWT.SEPARATOR );
        }

        if ( columnFlags.hasCopyDoc() )
        {
            MenuItem copyDocumentItem = new ActionMenuItem( contextMenu, SWT.PUSH );
            copyDocumentItem.setText( "Copy Document" );
            ShortcutBinder.setMenuAccelerator( copyDocumentItem, ShortcutAction2.MAIN_MENU_EDIT_COPY_DOCUMENT );
            copyDocumentItem.setImage( blankImage );
            copyDocumentItem.addSelectionListener( new TargetCloseListener( this ) );
        }
        else if ( columnFlags.hasCopyMultipleDocs() )
        {
            MenuItem copySelectedItem = new ActionMenuItem( contextMenu, SWT.PUSH );
            copySelectedItem.setText( "Copy Selected Documents" );
            ShortcutBinder.setMenuAccelerator( copySelectedItem, ShortcutAction2.MAIN_MENU_EDIT_COPY_DOCUMENT );
            copySelectedItem.setImage( blankImage );
            copySelectedItem.addSelectionListener( new TreeSelectionAdapter( this ) );
        }

        // The text-copy entry appears only while the JSON pane is shown. It is enabled only if the
        // JSON viewer has a text selection at the moment the menu is built.
        if ( resultsView.isJsonShown() )
        {
            MenuItem copyItem = new ActionMenuItem( contextMenu, SWT.PUSH );
            copyItem.setText( "&Copy Text Selection" );
            ShortcutBinder.setMenuAccelerator( copyItem, ShortcutAction2.CODE_EDITORS_COPY );
            copyItem.setImage( copyImage );
            copyItem.addSelectionListener( new ValueCopySelectionListener( this ) );
            copyItem.setEnabled( resultsView.getJsonView().getViewer().hasSelection() );
        }

        // The export entry comes last, behind a separator, and only after setExportEnabled(true).
        if ( exportEnabled )
        {
            new MenuItem( contextMenu, SWT.SEPARATOR );

            MenuItem exportMenuItem = new ActionMenuItem( contextMenu, SWT.PUSH );
            exportMenuItem.setText( "Export Documents" );
            exportMenuItem.setImage( copyImage );
            exportMenuItem.addSelectionListener( new ArrayExportSelectionListener( this ) );
        }
    }

    public void setFocusControl( Control focusControl )
    {
        this.focusControl = focusControl;
    }


    /**
     * Clears the previous results and any active operation before delegating to the base class.
     * The cursor's filter is set to null first, so the base display receives it without a filter.
     */
    @Override
    public void showResult( CursorResult documentsCursor, boolean showToolbar )
    {
        clearResults();
        setActiveOperation( (DocsViewEvent) null );

        documentsCursor.setFilter( null );
        super.showResult( documentsCursor, showToolbar );

        // With exactly one result document, such as the wrapper built in setDocuments, the tree
        // expands that document so the array's elements show at once.
        if ( documentsCursor != null && documentsCursor.getResultDocuments().size() == 1 )
        {
            resultsView.getTreeView().getViewer().setExpandedState( documentsCursor.getResultDocuments().getFirstDocument(), true );
        }

        // Focus moves only to a control that is not disposed. The field is then reset, so later
        // calls leave focus where it is.
        if ( focusControl != null && ! focusControl.isDisposed() )
        {
            focusControl.setFocus();
            focusControl = null;
        }
    }

    /**
     * Runs the export wizard for the array. The export features for the current cursor get an
     * ArrayNode built from documentModel's element template together with this view's connection
     * id, database name and collection name. setDocuments must have run first, or documentModel is
     * null here. The export starts only when the dialog returns 0.
     */
    @Override
    public void onChange()
    {
        final ExportFeatures exportFeatures = ExportFeatureFactory.forCurrentCursor();
        exportFeatures.resultsView = new ArrayNode( documentModel.getElementTemplate(), getConnectionId(), dbName, collectionName );

        final SingleSourceWizard wizard = new SingleSourceWizard( exportFeatures );

        final DialogHelper dialog = new DialogHelper( getShell(), wizard );
        if ( dialog.open() == 0 )
        {
            AppWindow.getInstance().startExport(
                wizard.getSelectedSources(), wizard.getExportFormat(),
                "T3WizardDialog" );
        }
    }

    /**
     * This and the following callbacks have empty bodies, so update, delete, reload,
     * field-editing, renaming, filtering and similar requests routed to this view have no effect.
     */
    @Override
    public void openUpdateDialog( boolean allowEdit )
    {
    }

    @Override
    public void openDeleteDialog( boolean allowDelete )
    {
    }

    @Override
    public void onFieldChanged( DocumentField documentField, List list, int position, String rawKey, FieldType keyType, Object fieldValue, SearchScope scope )
    {
    }

    @Override
    public void showDocumentMessage( DocumentField dv, String text )
    {
    }

    @Override
    public void onReloadDocument()
    {

    }

    @Override
    public void onStart()
    {
    }

    @Override
    public void onReset()
    {
    }

    @Override
    public void onExpand()
    {
    }

    @Override
    public void onAddField()
    {
    }

    @Override
    public void onDeselectAll()
    {
    }

    @Override
    public void onRemoveField()
    {
    }

    @Override
    public void onRemoveDocument()
    {
    }

    @Override
    public void onRename()
    {
    }

    @Override
    public void onFilter()
    {
    }

    @Override
    public void onRefreshTree()
    {
    }

    @Override
    public void onEditField()
    {
    }

    @Override
    public void onAddElement()
    {
    }

    @Override
    public void onAddFieldDialog()
    {
    }

    @Override
    public void onOpen()
    {
    }

    /**
     * Declared final, so subclasses cannot override it. The saved state is always a
     * StaticArrayViewInfo built from this view.
     */
    @Override
    public final AppState captureState()
    {
        return new StaticArrayViewInfo( this );
    }

}
