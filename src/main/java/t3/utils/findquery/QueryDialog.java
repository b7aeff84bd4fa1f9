/*
 * Shows a borderless, resizable popup where the user filters a list by name, picks an entry in a
 * table and sees that entry's value in a JSON editor; all state is held in a QueryNotifier model.
 * The constructor refreshes the model and clears its value before building the widgets. Each UI
 * part then registers a listener on the model, so model changes flow back into the labels, the
 * table, the editor and the shell. The table and the search box share one key handling: arrow keys
 * move the table selection and push the selected entry into the model, and the plain-key shortcut
 * also closes the model with that value.
 */
package t3.utils.findquery;

import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.actions.ShortcutBinder;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import t3.utils.editor.LogLanguage;
import t3.utils.editor2.ContentAssistHelper;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.ResizableSashForm;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class QueryDialog {
	final QueryNotifier model;

	/**
	 * Made once from the first font passed to boldFont and then shared by every later popup,
	 * whatever font those calls pass.
	 */
	private static Optional<Font> cachedBoldFont = Optional.empty();

	/**
	 * Only the most recent dialog is kept: open closes the previous dialog's model before
	 * replacing it.
	 */
	private static QueryDialog instance;
	
	public static void open(Shell shell, QueryNotifier model){
		if ( instance != null){
		instance.model.close();
		instance = null;
		}
		instance = new QueryDialog( shell, model);
	}
	
	private QueryDialog ( Shell shell, QueryNotifier model) {
		this.model = model;

		model.refresh();
		model.setValue(  null);
		buildUi( shell);
	}
	
	private void buildUi(  Shell parent) {
		// The simple class name prefixes the keys for the saved bounds and sash weights, giving
		// QueryDialog_SizeLoc_ and QueryDialog_Sash_.
		String storageKey = QueryDialog.class.getSimpleName();
	
		Shell shell = new Shell( parent, SWT.NO_TRIM | SWT.RESIZE);
		// model callbacks run on the UI thread, and only while the popup is alive
		model.setDispatcher(  r->Display.getDefault().asyncExec(()->{
			if ( shell.isDisposed() ) return;
			
			((Runnable) r).run();
		}));
		shell.setSize( SwtUtils.scaleX(640), SwtUtils.scaleY(480));
		shell.setLayout(new FillLayout( SWT.VERTICAL));
		shell.setMinimumSize( SwtUtils.scaleX(400), SwtUtils.scaleY(200));
		Composite layout = new Composite( shell, SWT.BORDER);
		layout.setLayout( GridLayoutBuilder.create().columns(1).build());
		
		
		createToolbar( layout);
		Text searchText = createSearchText(layout);


		// The list panel is created before the editor, so it takes the first sash pane and the
		// editor takes the second.
		ResizableSashForm sash = new ResizableSashForm( layout, SWT.VERTICAL);
		fillBoth(sash);

		createListPanel( searchText, sash);
		createEditor(sash);

		// Taken before the saved bounds are restored; if restoring moves the popup off this
		// monitor, it is centered on its parent again.
		Monitor ownerMonitor = SwtUtils.getMonitorOf( shell);
		SwtUtils.centerOnParent(shell);
		
		SwtUtils.restoreShellBounds(shell, storageKey + "_SizeLoc_");
		SwtUtils.restoreSashWeights(shell, storageKey + "_Sash_", sash);
		
		if ( !SwtUtils.isOnMonitor(shell, ownerMonitor)){
			SwtUtils.centerOnParent(shell);
		}
		
		linkShells(  shell, parent);
		model.addListener(  new ShellCloseAction( this, shell));
		shell.open();
		
	
	}
	
	private Text createSearchText(Composite layout) {
		Text searchText = (Text) WidgetFactory2.textFactory.createWidget( layout);

		// A null model name shows as empty text, and selecting all of it lets the first keystroke
		// replace it.
		String text = Strings.nullToEmpty(  model.getName());
		searchText.setText( text );
		searchText.setSelection(0, text.length());
		searchText.forceFocus();
		searchText.addModifyListener( e->model.setName( searchText.getText()));
		fillHorizontal(searchText);
		return searchText;
	}

	private void createEditor(Composite editorComposite) {

		ContentAssistHelper editor = new ContentAssistHelper( editorComposite, SWT.BORDER, LogLanguage.JAVA_JSON	, 1);
		model.addListener( new CompletionDefinition(  this,editor));
		showValue( editor);
		
	
	}

	void showValue(ContentAssistHelper editor) {
		Object data = model.getValue();
		if ( data != null) editor.setText( model.valueText( data));
		else editor.setText( "");
	}

	private void createToolbar( Composite layout) {
		Composite toolbar = new Composite( layout,  0);
		// Three columns: the key label grabs space on the left, the no-match label grabs space on
		// the right, and the close toolbar keeps its natural size.
		toolbar.setLayout( GridLayoutBuilder.create().columns(3).equalWidthColumns(false).build());

		// The header shows a move cursor while the toolbar shows an arrow cursor; each cursor is
		// disposed together with the widget it was set on.
		Cursor moveCursor = new Cursor( toolbar.getDisplay(), SWT.CURSOR_SIZEALL);
		toolbar.setCursor(moveCursor);
		toolbar.addDisposeListener( (e)->moveCursor.dispose() );
		
		fillHorizontal(toolbar);
		
		Label lb = new Label(  toolbar, 0);
		lb.setText( model.getKey());
		lb.setLayoutData( LayoutDataBuilder.create().grab(true, false).alignment(SWT.LEFT, SWT.CENTER).build());
		
		Label noMatch = new Label(  toolbar, 0);
		noMatch.setText( "No matches found.");
		noMatch.setLayoutData( LayoutDataBuilder.create().grab(true, false).alignment(SWT.RIGHT, SWT.CENTER).build());
		
		
		ToolBar tb = (ToolBar) WidgetFactory2.toolBarFactory.createWidget( toolbar);
		tb.setLayoutData( LayoutDataBuilder.create().grab(false, false).alignment(SWT.RIGHT, SWT.CENTER).build());

		
		Cursor arrowCursor = new Cursor( toolbar.getDisplay(), SWT.CURSOR_ARROW );
		tb.setCursor(arrowCursor);
		tb.addDisposeListener( (e)->arrowCursor.dispose() );
		
		ToolItem item = new ToolItem(tb, SWT.PUSH );
		item.setImage( IconRegistry2.getIcon( GuiIcon.ClosePanel));
		item.addSelectionListener( new CloseAdapter(this));

		lb.setFont( boldFont( lb.getFont()));
		
		// Both the header composite and the key label get a drag handler bound to the popup shell.
		SwtUtils.attachDragHandler( toolbar, layout.getShell());
		SwtUtils.attachDragHandler( lb, layout.getShell());

		model.addListener( new VisibilityUpdater( this,noMatch));
		
	}


	private static Font boldFont( Font font) {
		if ( cachedBoldFont.isPresent()) return cachedBoldFont.get();
		
		cachedBoldFont = Optional.of( FontDescriptor.createFrom(font).setStyle( SWT.BOLD).createFont(Display.getDefault()));
		return cachedBoldFont.get();
	}

	private static void linkShells( Shell shell, Shell parent) {
		shell.addShellListener( new ShellCloseListener(shell, parent));
	}

	
	private static void fillHorizontal( Control control) {
		control.setLayoutData( LayoutDataBuilder.create().grab(true, false).alignment(SWT.FILL, SWT.CENTER).build());
	}
	
	private static void fillBoth( Control control) {
		control.setLayoutData( LayoutDataBuilder.create().grab(true, true).alignment(SWT.FILL, SWT.FILL).build());
	}

	

	private void createListPanel(Text searchText, Composite sash) {
		Composite listComposite = new Composite ( sash, 0);
		
		Table table = (Table) WidgetFactory2.tableFactory.createWidget(listComposite);
	

		TableColumn nameColumn = new TableColumn( table, SWT.NONE);
		
		TableColumnLayout layout2 = new TableColumnLayout();
        // One column with weight 1 that the user cannot resize, so TableColumnLayout stretches it
        // over the whole table width.
        layout2.setColumnData(nameColumn, new ColumnWeightData(1, false));
        
        listComposite.setLayout( layout2);

		table.addSelectionListener( new ParameterContext(this, table));
		table.addMouseListener( new SourceLabelProvider( this, table));
		table.setToolTipText("");
	
		
		// Each control gets its own shortcut table acting on the same table, so arrow keys typed
		// in the search box also move the list selection.
		table.addKeyListener( createKeyHandler(table));
		searchText.addKeyListener( createKeyHandler(table));
		model.addListener( new CollectionPanel( this, table));

		// Called after the listener just above is registered, so that listener receives this
		// initial name notification.
		model.notifyNameChanged();
	}

	/**
	 * A selected entry is pushed to the model; with no selection, an empty table sets the value to
	 * null, and a table with rows selects its first row and pushes that.
	 */
	void syncSelection(Table table) {
		Object data = selectedData(table);
		if ( data != null) {
			// The comparison is by identity, so an equal but distinct object is still pushed to
			// the model.
			if ( data != model.getValue()) model.setValue( data);
		}else {
			if ( table.getItemCount() == 0){
				model.setValue( null);
			}
			else {
				table.setSelection( 0);
				model.setValue( selectedData( table));
			}
		}
	}
	
	private static Object selectedData(Table table) {
		return Arrays.stream( table.getSelection()).map( e->e.getData()).findAny().orElse( null);
	}

	void fillTable(List items, Table table) {
		// Existing rows are rewritten in place, and new TableItems are made only past the existing
		// count; any surplus rows are then removed from the end. With 5 rows and 3 items, rows 0
		// to 2 are rewritten and rows 4 and 3 are removed.
		int existingItems = table.getItemCount();
		int i = 0;
		for (  ; i < items.size(); i++){
			TableItem item = null;
			if ( i < existingItems) {
				item = table.getItem(i);
			}
			else {
				item = new TableItem( table, 0);
			}
			
			Object source = items.get( i);
			// Carriage returns and line feeds are stripped so that a multi-line value fits on one
			// row.
			item.setText( 0, model.toText(source) .replaceAll("\r", "").replaceAll("\n", ""));
			item.setData( source);
		}
		
		for ( int j = table.getItemCount() - 1; j >= i; j--){
			table.remove( j);
		}
		
		// Selects the first row and syncs it into the model; with no items nothing is selected,
		// and syncSelection then sets the value to null.
		table.setSelection( 0);
		syncSelection(table);
	}

	private void selectNext(Table t) {
		// Wraps from the last row back to row 0; with no selection the index is -1, so row 0 is
		// chosen. With 4 rows, index 3 goes to 0.
		int i = t.getSelectionIndex();
		i++;
		if ( i >= t.getItemCount()) {
			i = 0;
		}
		t.setSelection(i);
	}

	private void selectPrevious(Table t) {
		// Wraps from row 0 to the last row; with no selection, -1 becomes -2, which also selects
		// the last row.
		int i = t.getSelectionIndex();
		i--;
		if ( i < 0) {
			i = t.getItemCount() - 1;
		}
		t.setSelection(i);
	}
	
	private KeyListener createKeyHandler(Table t) {
		ShortcutTable shortcuts = new ShortcutTable();
		shortcuts.forKey( SWT.ARROW_UP).runOnMatch( ()-> { selectPrevious(t); syncSelection( t);});
		shortcuts.forKey( SWT.ARROW_DOWN).runOnMatch( ()-> { selectNext(t); syncSelection( t);});
		// Syncing before closeWithValue makes the model close with the row that is currently
		// selected.
		shortcuts.newBuilder( ShortcutBinder.plainKeyMatcher()).runOnMatch( ()->{ syncSelection( t); model.closeWithValue();});
		return ShortcutListeners.keyListener( shortcuts);
	}


}
