/*
 * Shows a ContainerNode document as a three-column SWT tree (key, value, type) with a search bar
 * above it. setDocument loads the saved view state for that document (sort order, expanded paths)
 * from a static settings model shared by every instance, sets the viewer input and restores
 * expansion. Later expansion and sort changes are saved back through the same model. Key presses
 * reach the search bar first and then a ShortcutTable, whose bindings are gated by ColumnFlags
 * that getActionContext builds from the current selection. search collects matching fields, and
 * updateSearchMatches sets match and highlight state on them and their ancestors so the label
 * providers can show it.
 */
package app.utils.docsview;

import com.google.common.collect.Iterables;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

import app.capture.CaptureFlags;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.CollectionHelper;
import app.utils.FieldValueHandler;
import app.utils.Platform2;
import t3.utils.docsview.editors.DocsEditingSupport;
import t3.utils.docsview.editors.NameCellEditor;
import app.utils.document.ArrayField;
import app.utils.document.BaseField;
import app.utils.document.ContainerNode;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldType;
import t3.utils.uuid.BsonUtils;
import app.utils.gui.ColumnEditorActivation;
import app.utils.gui.FilterPanel;
import t3.utils.columns.ViewerEventHandler;
import app.utils.gui.ViewActions;
import app.utils.settings.AppProperties;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutTable;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

@SuppressWarnings("all")
public class DocumentTreeView extends Composite implements FieldValueSource, ReadOnlyAware, ViewActions {

  /**
   * Static, so every view shares one store; entries are saved and loaded by the pair of the
   * settings value and the document.
   */
  private static final SettingsTreeModel settingsModel = new SettingsTreeModel();

  /**
   * Null until the first setDocument. While it is null, expansion and sort changes are neither
   * saved nor applied by applySortOrder.
   */
  private DocsTreeViewState viewState;

  /**
   * Set through setKeyOrder. It is the second choice in getSortOrder and is copied into every view
   * state that loadViewState returns.
   */
  private KeyOrder keyOrder;

  /**
   * Taken from KeyOrder.getGlobal() once, at construction. It is the last fallback in getSortOrder
   * when neither the view state nor keyOrder gives an order.
   */
  private final KeyOrder before;
  
  /**
   * Key listener that dispatches shortcuts through the table. It is kept in a field so
   * removeKeyAndTraverseListeners can detach it.
   */
  private final KeyListener ordering;
  
  /**
   * Traverse listener kept in a field for the same reason. It cancels traversal for any key
   * combination that has a shortcut binding in the current context.
   */
  private final TraverseListener max;

  protected final ViewHandler docActions;

  protected ContainerNode document = null;

  protected FieldValueHandler docContext;

  protected Tree tree;

  protected TreeViewer viewer;

  protected TreeViewerColumn keyColumn;

  protected TreeViewerColumn valueColumn;

  protected TreeViewerColumn typeColumn;

  protected DocsTreeContentProvider contentProvider;

  protected Menu contextMenu;

  private final Font italicFont;

  private final Font boldFont;

  private final Font boldItalicFont;

  private final Font secondaryItalicFont;

  /**
   * Null means no search has run since the last setDocument. updateSearchMatches then does
   * nothing, and hasStaleSearch reports the results as stale.
   */
  private List searchResults;

  public FilterPanel searchBar;

  /**
   * Looked up only on Windows. It stays null on other platforms or when the lookup fails, so any
   * caller must check for null first.
   */
  Method setInputStateMethod = null;

  boolean expandable = true;
  /**
   * Cleared by owners whose documents must not be edited; in-place editing is then refused.
   */
  private boolean editMode = true;

  private final ShortcutTable shortcutTable;

  /**
   * Read from the application properties at construction. A change made through setKeyStyled takes
   * effect only when updateLabelProviders runs, for example from refreshView.
   */
  private boolean keyStyled;

  private boolean valueStyled;

  /**
   * Holds the expanded paths of the current document. Each change copies its map into viewState,
   * and setDocument replaces the map from the loaded state.
   */
  private final ExpansionState expansionTracker = new ExpansionState();

  /**
   * Passed to settingsModel as part of the key when view state is loaded and saved.
   */
  private final QueryKind settings;

  /**
   * The order of steps matters here. The tree must exist before the fonts, which are copied from
   * its font. The viewer must exist before the columns and label providers. shortcutTable must be
   * built before the max listener, which reads it.
   */
  public DocumentTreeView(Composite c, QueryKind set, ViewHandler m, FieldValueHandler context, boolean editable, boolean virtual,
      boolean filterable) {
    super(c, SWT.NONE);
    this.settings = set;
    this.before = KeyOrder.getGlobal();
    this.docActions = m;
    this.docContext = context;
    this.setLayout(GridLayoutBuilder.withPlatformSpacing().verticalSpacing(0).build());

    // Created before the tree composite, so the grid layout places the search bar above the tree.
    searchBar = new FilterPanel(this, SWT.NONE, this);
    searchBar.setMargins(5, 5, 5, 5);

    this.keyStyled = AppProperties.getInstance().isShowTypeIconsTreeView();
    this.valueStyled = AppProperties.getInstance().getTreeViewColorDefinitions().isColorsEnabled();

    // This grid layout is replaced by the TreeColumnLayout set further down, which sizes the three
    // columns.
    Composite treeComposite = new Composite(this, SWT.NONE);
    treeComposite.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
    treeComposite.setLayoutData(LayoutDataBuilder.create().fill(true, true).build());

    // filterable and virtual together choose one of four widget factories: virtual or plain, each
    // with or without filtering.
    if (filterable) {
      if (virtual) {
        this.tree = (Tree) WidgetFactory2.virtualTree.createWidget(treeComposite);
      } else
        this.tree = (Tree) WidgetFactory2.treeWidgetFactory.createWidget(treeComposite);
    } else if (virtual) {
      this.tree = (Tree) WidgetFactory2.virtualPlainTree.createWidget(treeComposite);
    } else {
      this.tree = (Tree) WidgetFactory2.plainTree.createWidget(treeComposite);
    }

    if (Platform2.isWindows()) {
      this.tree.setLinesVisible(false);
    }

    TreeColumn treeColumn0 = new TreeColumn(tree, SWT.NONE);
    treeColumn0.setText("Key");
    TreeColumn treeColumn1 = new TreeColumn(tree, SWT.NONE);
    treeColumn1.setText("Value");
    TreeColumn treeColumn2 = new TreeColumn(tree, SWT.NONE);
    treeColumn2.setText("Type");

    // Weights of 20, 20 and 10 out of 50 give the key and value columns 40% of the width each and
    // the type column 20%.
    TreeColumnLayout treeColumnLayout = new TreeColumnLayout();
    treeColumnLayout.setColumnData(treeColumn0, new ColumnWeightData(20));
    treeColumnLayout.setColumnData(treeColumn1, new ColumnWeightData(20));
    treeColumnLayout.setColumnData(treeColumn2, new ColumnWeightData(10));
    treeComposite.setLayout(treeColumnLayout);

    // getFontData returns new FontData objects on each call, so each style loop changes only its
    // own copy and the tree's font stays as it is.
    FontData[] fontdata0 = tree.getFont().getFontData();
    for (FontData fd : fontdata0)
      fd.setStyle(SWT.BOLD);
    this.boldFont = createFont(fontdata0);

    FontData[] fontdata1 = tree.getFont().getFontData();
    for (FontData fd : fontdata1)
      fd.setStyle(SWT.BOLD | SWT.ITALIC);
    this.boldItalicFont = createFont(fontdata1);

    FontData[] fontdata2 = tree.getFont().getFontData();
    for (FontData fd : fontdata2)
      fd.setStyle(SWT.ITALIC);
    this.italicFont = createFont(fontdata2);
    // Built from the same italic data as italicFont, so the two fonts start out identical.
    this.secondaryItalicFont = createFont(fontdata2);

    if (Platform2.isWindows()) {

      try {
        // Looks up the non-public Widget.setInputState by reflection and makes it accessible. On
        // failure the error is logged and the field is reset to null.
        setInputStateMethod = Widget.class.getDeclaredMethod("setInputState", Event.class, int.class);
        setInputStateMethod.setAccessible(true);
      } catch (NoSuchMethodException | IllegalArgumentException ex) {
        setInputStateMethod = null;
        Logger.error(ex,
            "Failed to access setInputState on a Widget for future use when expanding all tree items on windows");
      }
    }

    this.viewer = new DocumentTreeViewer(this, this.tree, docActions);
    this.keyColumn = new TreeViewerColumn(this.viewer, treeColumn0);
    this.valueColumn = new TreeViewerColumn(this.viewer, treeColumn1);
    this.typeColumn = new TreeViewerColumn(this.viewer, treeColumn2);

    this.contentProvider = new DocsTreeContentProvider();

    // With hash lookup on, JFace maps elements to tree items through their equals and hashCode, so
    // document fields must keep these stable while they are shown.
    viewer.setUseHashlookup(true);
    viewer.setContentProvider(contentProvider);
    ColumnViewerToolTipSupport.enableFor(viewer);
    updateLabelProviders();

    // Drags carry text for copy or move. The payload is the selected nodes, with each
    // DocumentField2 replaced by its id field.
    int operations = DND.DROP_COPY | DND.DROP_MOVE;
    Transfer[] transferTypes = new Transfer[] { TextTransfer.getInstance() };
    viewer.addDragSupport(operations, transferTypes,
        new TreeDragListener(this, () -> getSelectedValues().stream().map(r -> {
          if (r instanceof DocumentField2)
            return ((DocumentField2) r).getIdField();
          else
            return r;
        }).collect(Collectors.toList()), docActions));

    viewer.addDoubleClickListener(new DocsDoubleClickListener(this));

    this.contextMenu = new Menu(this.tree);
    tree.setMenu(this.contextMenu);
    tree.addListener(SWT.MeasureItem, e -> {

    });
    // On Mac and Linux a paint listener draws highlights on erase, and starting a drag gives the
    // tree focus.
    if (Platform2.isMac() || Platform2.isLinux()) {
      tree.addListener(SWT.EraseItem, new HighlightPaintListener(this));
      tree.addDragDetectListener(arg0 -> tree.setFocus());
    }

    viewer.addTreeListener(new TreeExpansionRefresher(this));

    // The search bar gets the first chance at each key press. If it handles the key, the event is
    // marked as consumed.
    tree.addKeyListener(KeyListener.keyPressedAdapter(event -> {
      if (!event.doit)
        return;

      if (searchBar.handlesKeyPress(event.keyCode, event.stateMask))
        event.doit = false;

    }));

    // The search bar also gets traversal keys first. The max listener registered below returns at
    // once when doit is already false.
    tree.addTraverseListener(event -> {
      if (!event.doit)
        return;

      if (searchBar.handlesTraverse(event.keyCode, event.stateMask))
        event.doit = false;
    });

    shortcutTable = createShortcutTable();

    this.ordering = KeyListener.keyPressedAdapter(this::handleKeyPressed);
    // Cancelling traversal keeps keys such as Tab or Escape from moving focus when they are bound
    // to a shortcut, so they reach the key listener instead.
    this.max = event -> {
      if (!event.doit)
        return;

      if (shortcutTable.hasBinding(event.keyCode, event.stateMask, getActionContext()))
        event.doit = false;
    };

    tree.addKeyListener(this.ordering);
    tree.addTraverseListener(this.max);

    tree.addSelectionListener(new SelectionChangedNotifier(this, docActions));

    ColumnViewerEditorActivationStrategy activationSupport;
    // Editable views get editors on the key and value columns that start with F2. Otherwise no
    // editing support is set and a different activation strategy is used.
    if (editable) {
      this.keyColumn.setEditingSupport(new NameCellEditor(this));
      this.valueColumn.setEditingSupport(new DocsEditingSupport(this, docContext));
      activationSupport = new ColumnEditorActivation(viewer, SWT.F2);
    } else {
      activationSupport = new EditorActivationStrategy(this, viewer);
    }
    TreeViewerEditor.create(this.viewer, null, activationSupport, 40);
  }

  public void addSelectionListener(ISelectionChangedListener selectionListener) {
    viewer.addSelectionChangedListener(selectionListener);
  }

  /**
   * Records the field as expanded and, once a view state exists, saves the whole expansion map
   * again on every call.
   */
  public void markExpanded(DocumentField field) {
    this.expansionTracker.recordExpansion(field);
    if (this.viewState != null) {
      this.viewState.setExpandedPaths(this.expansionTracker.getExpansionMap());
      settingsModel.save(this.settings, document, this.viewState);
    }
  }

  /**
   * Like markExpanded, but it can also record a collapse. Every call again saves the full map when
   * a view state exists.
   */
  public void setItemExpanded(DocumentField field, boolean value) {
    this.expansionTracker.updateExpansion(field, value);
    if (this.viewState != null) {
      this.viewState.setExpandedPaths(this.expansionTracker.getExpansionMap());
      settingsModel.save(this.settings, document, this.viewState);
    }
  }

  /**
   * The finally block turns redraw back on even when the runnable throws, so the tree is never
   * left frozen.
   */
  final void runWithoutRedraw(Runnable runnable) {
    tree.setRedraw(false);
    try {
      runnable.run();
    } finally {
      tree.setRedraw(true);
    }
  }

  /**
   * Routes updateSearchMatches(true) through SwtUtils.runIfNotPending, keyed on this view, rather
   * than running it directly.
   */
  final void updateSearchHighlights() {
    SwtUtils.runIfNotPending(this, () -> updateSearchMatches(true));
  }

  /**
   * Each font is disposed together with this composite through a dispose listener, so callers must
   * not dispose it themselves.
   */
  private Font createFont(FontData[] fontdata) {
    Font font = new Font(this.getDisplay(), fontdata);
    this.addDisposeListener(e -> font.dispose());
    return font;
  }

  /**
   * Builds new label providers so that changed styling flags take effect, then refreshes every
   * label.
   */
  public void refreshView() {
    updateLabelProviders();
    this.viewer.refresh(true);
  }

  private void updateLabelProviders() {
    this.keyColumn.setLabelProvider(createKeyLabelProvider(docContext, isKeyStyled()));
    this.valueColumn.setLabelProvider(createValueLabelProvider(docContext, isValueStyled()));
    this.typeColumn.setLabelProvider(createTypeLabelProvider(docContext));
  }

  /**
   * Read-only when edit mode is off or when the action handler reports read-only; either one is
   * enough.
   */
  @Override
  public boolean isReadOnly() {
    return !editMode || docActions.isReadOnly();
  }

  public void setEditMode(boolean editMode) {
    this.editMode = editMode;
  }

  protected CellLabelProvider createKeyLabelProvider(FieldValueHandler docContext, boolean styled) {
    return new DocsLabelProvider(this.italicFont, this.boldFont, this.secondaryItalicFont, styled, docContext);
  }

  protected CellLabelProvider createValueLabelProvider(FieldValueHandler docContext, boolean styled) {
    return new DelegatingStyledCellLabelProvider(new StyledColumnLabelProvider(styled, docContext));
  }
  
  protected CellLabelProvider createTypeLabelProvider(FieldValueHandler docContext) {
    return new ObjectLabelProvider(docContext);
  }

  public void handleKeyPressed(KeyEvent e) {
    handleShortcut(e, getActionContext());
  }

  /**
   * Returns true and consumes the event only when the table dispatched an action for the key under
   * the given flags.
   */
  public boolean handleShortcut(KeyEvent e, ColumnFlags gv) {
    boolean rc = shortcutTable.dispatch(e.keyCode, e.stateMask, gv);
    if (rc)
      e.doit = false;
    return rc;
  }

  /** Types a shortcut condition on the ColumnFlags that handleShortcut passes to the table. */
  private static Predicate<ColumnFlags> flags(Predicate<ColumnFlags> condition) {
    return condition;
  }

  /**
   * Each binding runs a docActions method or a local method. Bindings with a condition run only
   * when the ColumnFlags from getActionContext satisfy it. The three copy bindings accept a value
   * or field context, while plain copy value needs hasCopyValue.
   */
  private ShortcutTable createShortcutTable() {
    ShortcutTable st = new ShortcutTable();
    st.forBinding(ShortcutAction2.MAIN_MENU_VIEW_ENABLE_TREE_VIEW).execute(docActions::canUndo);
    st.forBinding(ShortcutAction2.MAIN_MENU_VIEW_ENABLE_TABLE_VIEW).execute(docActions::canRedo);
    st.forBinding(ShortcutAction2.MAIN_MENU_VIEW_ENABLE_JSON_VIEW).execute(docActions::canPaste);
    st.forBinding(ShortcutAction2.MAIN_MENU_VIEW_REFRESH_DOCUMENT).withCondition(flags(ColumnFlags::hasRefreshDoc))
        .execute(docActions::onReloadDocument);
    st.forBinding(ShortcutAction2.MAIN_MENU_VIEW_REFRESH_VIEW).execute(docActions::refresh);
    st.forBinding(ShortcutAction2.MAIN_MENU_DOCUMENT_ADD_FIELD)
        .withCondition(flags(gv -> gv.hasAddKey() || gv.hasAddElement())).execute(docActions::onAddField);
    st.forBinding(ShortcutAction2.MAIN_MENU_DOCUMENT_RENAME_FIELD).withCondition(flags(ColumnFlags::hasRenameKey))
        .execute(docActions::onDeselectAll);
    st.forBinding(ShortcutAction2.MAIN_MENU_DOCUMENT_EDIT_VALUE).withCondition(flags(ColumnFlags::hasEditValue))
        .execute(docActions::onFilter);
    st.forBinding(ShortcutAction2.MAIN_MENU_COLLECTION_INSERT_DOCUMENT).withCondition(flags(ColumnFlags::hasAddDoc))
        .execute(docActions::onReset);
    st.forBinding(ShortcutAction2.MAIN_MENU_EDIT_COPY_PATH)
        .withCondition(flags(gv -> gv.hasCopyValue() || gv.hasCopyField())).execute(() -> docActions.onAdd(ValueDisplayMode.FIELD_PATH));
    st.forBinding(ShortcutAction2.MAIN_MENU_EDIT_COPY_FIELD)
        .withCondition(flags(gv -> gv.hasCopyValue() || gv.hasCopyField())).execute(() -> docActions.onAdd(ValueDisplayMode.FIELD));
    st.forBinding(ShortcutAction2.MAIN_MENU_EDIT_COPY_VALUE_AS_TEXT)
        .withCondition(flags(gv -> gv.hasCopyValue() || gv.hasCopyField())).execute(() -> docActions.onAdd(ValueDisplayMode.VALUE_AS_TEXT));
    st.forBinding(ShortcutAction2.MAIN_MENU_EDIT_COPY_VALUE).withCondition(flags(ColumnFlags::hasCopyValue))
        .execute(() -> docActions.onAdd(ValueDisplayMode.VALUE));
    st.forBinding(ShortcutAction2.MAIN_MENU_EDIT_COPY_DOCUMENT)
        .withCondition(flags(gv -> gv.hasCopyDoc() || gv.hasCopyMultipleDocs())).execute(docActions::onMove);
    st.forBinding(ShortcutAction2.MAIN_MENU_DOCUMENT_REMOVE_DOCUMENT).withCondition(flags(ColumnFlags::hasDeleteDoc))
        .execute(docActions::onExpand);
    st.forBinding(ShortcutAction2.MAIN_MENU_DOCUMENT_REMOVE_FIELD).withCondition(flags(ColumnFlags::hasRemoveField))
        .execute(docActions::onRemoveField);
    st.forBinding(ShortcutAction2.MAIN_MENU_DOCUMENT_REMOVE_FIELD).withCondition(flags(ColumnFlags::hasRemoveElement))
        .execute(docActions::onRemoveField);
    st.forBinding(ShortcutAction2.MAIN_MENU_DOCUMENT_REMOVE_MULTIPLE_DOCUMENTS)
        .withCondition(flags(ColumnFlags::hasRemoveMultiple)).execute(docActions::onRemoveDocument);
    st.forBinding(ShortcutAction2.MAIN_MENU_DOCUMENT_EDIT_DOCUMENT).withCondition(flags(ColumnFlags::hasEditJson))
        .execute(docActions::onRefreshTree);
    st.forBinding(ShortcutAction2.MAIN_MENU_DOCUMENT_VIEW_DOCUMENT).withCondition(flags(ColumnFlags::hasViewJson))
        .execute(docActions::onLoad);
    st.forBinding(ShortcutAction2.MAIN_MENU_EDIT_PASTE_DOCUMENTS).withCondition(flags(ColumnFlags::hasPasteDocument))
        .execute(docActions::onRename);

    // Select-all, expand, collapse and first/last row navigation have no condition and run in any
    // context.
    st.forBinding(ShortcutAction2.GENERAL_SELECT_ALL).execute(this::selectAll2);
    st.forBinding(ShortcutAction2.MAIN_MENU_COLLECTION_UPDATE_DIALOG).withCondition(flags(ColumnFlags::hasUpdateRemoveDialog))
        .execute(() -> docActions.openUpdateDialog(false));
    st.forBinding(ShortcutAction2.MAIN_MENU_COLLECTION_REMOVE_DIALOG).withCondition(flags(ColumnFlags::hasUpdateRemoveDialog))
        .execute(() -> docActions.openDeleteDialog(false));

    st.forBinding(ShortcutAction2.RESULT_VIEWS_FOLLOW_REFERENCE).withCondition(flags(ColumnFlags::hasFollowId))
        .execute(docActions::onDispose);
    st.forBinding(ShortcutAction2.GENERAL_EXPAND).execute(() -> expandSelected(false));
    st.forBinding(ShortcutAction2.GENERAL_EXPAND_RECURSIVELY).execute(() -> expandSelected(true));
    st.forBinding(ShortcutAction2.GENERAL_COLLAPSE).execute(() -> collapseSelected(false));
    st.forBinding(ShortcutAction2.GENERAL_COLLAPSE_RECURSIVELY).execute(() -> collapseSelected(true));
    st.forBinding(ShortcutAction2.RESULT_VIEWS_NAVIGATE_TO_FIRST_ROW).execute(this::selectFirstItem);
    st.forBinding(ShortcutAction2.RESULT_VIEWS_NAVIGATE_TO_LAST_ROW).execute(this::selectLastItem);
    return st;
  }

  /**
   * Builds the flags from the selection. A disposed tree gives default flags. Several selected
   * items enable only actions on multiple documents. A single selected field enables copy, rename,
   * edit and delete, adds key or array context when the tree has items, and then adds the flags
   * tied to its parent and type.
   */
  ColumnFlags getActionContext() {

    ColumnFlags gv = new ColumnFlags(this);

    if (tree.isDisposed())
      return gv;
    TreeItem[] items = tree.getSelection();
    if (items == null)
      return gv;

    gv.setExportDocs(tree.getItemCount() > 0);
    gv.setUpdateRemoveDialog(true);

    if (items.length > 1) {
      gv.setMultiSelection(true);
      gv.setCopyMultipleDocs(true);
      gv.setRemoveMultiple(true);
    } else {
      DocumentField t = this.getSelectedItem();
      gv.setMultiSelection(false);
      if (t != null) {
        gv.setCopyValue(true);
        gv.setCopyField(true);
        gv.setRenameKey(true);
        gv.setEditValue(true);
        gv.setDeleteDoc(true);
        gv.setCopyDoc(true);
        gv.setDocumentActions(true);
      }

      if (tree.getItemCount() > 0) {
        if (t instanceof ArrayField) {
          gv.setArrayContext(true);
        } else if (t != null) {
          gv.setAddKey(true);
        }
      }

      if (t != null) {
        DocumentField p = t.getParent();
        // A field whose name equals the default type name, unless it is a DocumentField2 with a
        // parent, returns here. It gets none of the flags below and none of the expand or collapse
        // flags from the loop.
        if (!(t instanceof DocumentField2 && p != null) && t.getName().equals(docContext.getDefaultTypeName())) {
          return gv;
        }

        if (t.isArrayItem()) {
          // True only when the parent exists and is an ArrayField. Only then can an element be
          // added next to an array item.
          if (!(p == null) && !(!(p instanceof ArrayField))) {
            gv.setAddElement(true);
          }
        } else {
          if (p != null) {
            gv.setCanMoveDown(true);
          }
        }
        // Remove field is offered only for fields that are not DocumentField2. Follow-reference is
        // offered only for OBJECT_ID and DBREF values.
        gv.setRemoveField(!(t instanceof DocumentField2));
        gv.setFollowId(t.getFieldType() == FieldType.OBJECT_ID || t.getFieldType() == FieldType.DBREF);
        gv.setBinaryField(t.getFieldType() == FieldType.BINARY);
      }
    }
    // Expand flags come only from items holding a BaseField. An expanded item enables collapse and
    // a collapsed item enables expand, so a mixed selection enables both.
    for (TreeItem i : items) {
      // Stops early once object items, expanded and collapsed items have all been seen, since further items
      // can't change those flags.
      if (gv.hasExpandRecursive() && gv.hasCollapse() && gv.hasExpand())
        break;
      if (i.getData() instanceof BaseField) {
        gv.setExpandRecursive(true);
        if (i.getExpanded())
          gv.setCollapse(true);
        else
          gv.setExpand(true);
      }
    }

    return gv;
  }

  /**
   * With any other selection, each selected item is expanded one level or all levels. A recursive
   * expand is recorded through setItemExpanded(true) and a single level through markExpanded,
   * which saves the state each time.
   */
  public void expandSelected(boolean all) {
    runWithoutRedraw(() -> {
      TreeItem[] items = tree.getSelection();
      // a single expanded item moves the selection to its first child
      if (items.length == 1 && items[0].getExpanded() && items[0].getItemCount() > 0) {
        TreeItem ti2 = items[0].getItem(0);
        if (ti2 != null) {
          viewer.setSelection(StructuredSelection.EMPTY);
          tree.setSelection(ti2);
        }
      } else {
        for (TreeItem item : tree.getSelection()) {
          viewer.expandToLevel(item.getData(), all ? TreeViewer.ALL_LEVELS : 1);
          if (all)
            setItemExpanded((DocumentField) item.getData(), true);
          else
            markExpanded((DocumentField) item.getData());
        }
        if (searchBar.hasFindText()) {
          updateSearchHighlights();
        }
      }
    });

  }

  /**
   * With any other selection, each item is collapsed and recorded as not expanded. Items already
   * disposed are skipped, because SWT throws when getData is called on a disposed widget.
   */
  public void collapseSelected(boolean all) {
    runWithoutRedraw(() -> {
      TreeItem[] items = tree.getSelection();
      // a single collapsed item moves the selection to its parent
      if (items.length == 1 && !(items[0].getExpanded())) {
        viewer.setSelection(StructuredSelection.EMPTY);
        TreeItem ti2 = items[0].getParentItem();
        if (ti2 != null) {
          tree.setSelection(ti2);
        }
      } else {
        for (TreeItem item : items) {
          if (item.isDisposed()) {
            continue;
          }
          viewer.collapseToLevel(item.getData(), all ? TreeViewer.ALL_LEVELS : 1);
          setItemExpanded((DocumentField) item.getData(), false);
        }
      }
      // Runs for both branches, so moving the selection to the parent also schedules a highlight
      // update when find text is present.
      if (searchBar.hasFindText()) {
        updateSearchHighlights();
      }
    });

  }

  /**
   * Looks only at top-level items. An empty tree leaves the selection unchanged.
   */
  public void selectFirstItem() {
    TreeItem ti = Iterables.getFirst(Arrays.asList(tree.getItems()), null);
    if (ti == null)
      return;
    selectItem((DocumentField) ti.getData());
  }

  public void selectLastItem() {
    TreeItem tr = Iterables.getLast(Arrays.asList(tree.getItems()), null);
    if (tr == null)
      return;
    selectItem((DocumentField) tr.getData());
  }

  public Tree getTree() {
    return tree;
  }

  public TreeViewer getViewer() {
    return viewer;
  }

  public void addTreeFocusListener(FocusListener focusListener) {
    tree.addFocusListener(focusListener);
  }

  public Menu getContextMenu() {
    return contextMenu;
  }

  public void addMenuListener(MenuListener menuListener) {
    contextMenu.addMenuListener(menuListener);
  }

  /**
   * Forwards the context menu's show/hide events and the tree's focus events to the handler.
   */
  public void addListener(ViewerEventHandler handler) {
    contextMenu.addMenuListener(new MenuListener() {
      @Override
      public void menuShown(MenuEvent e) {
        handler.menuShown(contextMenu);
      }

      @Override
      public void menuHidden(MenuEvent e) {
        handler.menuHidden(contextMenu);
      }
    });
    tree.addFocusListener(handler);
  }

  public void removeMenuListener(MenuListener menuListener) {
    contextMenu.removeMenuListener(menuListener);
  }

  @Override
  public void setKeyOrder(KeyOrder o) {
    this.keyOrder = o;
  }

  /**
   * Accepts only Natural, Alphabetical or null and throws for any other order. With a null
   * argument, getSortOrder falls back to keyOrder or the global default. Without a view state the
   * call does nothing.
   */
  @Override
  public void applySortOrder(KeyOrder o) {
    if (o != null && o != KeyOrder.Natural && o != KeyOrder.Alphabetical)
      throw new IllegalStateException("Key order " + o + " can't be applied to tree view");

    if (viewState != null) {
      viewState.setSortOrder(o);
      settingsModel.save(settings, document, viewState);
      applyOrderToTree(getSortOrder());
    }
  }

  /**
   * Alphabetical switches the content provider to a flat view. The input is cleared and set again
   * so the tree is rebuilt with that setting.
   */
  private void applyOrderToTree(KeyOrder sortOrder) {
    contentProvider.setFlatView(sortOrder == KeyOrder.Alphabetical);
    viewer.setInput(null);
    viewer.setInput(document);
  }

  /**
   * Priority is stored view state order, then keyOrder, then the global order captured at
   * construction. For example, a state holding Alphabetical wins even when keyOrder is Natural.
   */
  @Override
  public KeyOrder getSortOrder() {
    if (viewState != null && viewState.getSortOrder() != null)
      return viewState.getSortOrder();
    if (keyOrder != null)
      return keyOrder;
    return before;
  }

  /**
   * True whenever no sort order is stored in the view state, even when setKeyOrder has supplied
   * one.
   */
  @Override
  public boolean isOrderDefault() {
    if (viewState != null && viewState.getSortOrder() != null)
      return false;
    return true;
  }

  public void setFilter(Predicate<DocumentField> filter) {
    contentProvider.setFilter(filter);
  }

  /**
   * The view state is reloaded when none exists yet or when the new document's identity differs
   * from the current one. Setting the same document again keeps the state.
   */
  @Override
  public void setDocument(ContainerNode d) {
    if (viewState == null || (document != null && document.getIdentity() != d.getIdentity())) {
      viewState = loadViewState(d);
    }
    this.document = d;
    // applyOrderToTree already sets the document as input. The lines below set it again, wrapped
    // in a one-element list when isWrapped() is true, so the container itself shows as a tree
    // item.
    applyOrderToTree(getSortOrder());
    if (d.isWrapped()) {
      List r = new ArrayList();
      r.add(d);
      this.viewer.setInput(r);
    } else {
      this.viewer.setInput(d);
    }
    if (AppProperties.getInstance().isAutoExpandFirstDoc() && !d.isEmpty())
      this.viewer.setExpandedState(d.getFirstDocument(), true);
    // Old match state is cleared while the old results are still known, and only then are the
    // results dropped. Reversing the order would leave stale highlights on fields that are still
    // shared.
    updateSearchMatches(false);
    searchResults = null;
    if (searchBar.isActive()) {
      searchBar.toggle(true, false);
      reset();
    }
    if (viewState != null) {

      // Expansion is restored last, after the input is set, because only then do the items to
      // expand exist.
      expansionTracker.setExpansionMap(viewState.getExpandedPaths());
      runWithoutRedraw(() -> {
        expansionTracker.restoreExpansion(viewer, d);
      });
    }
  }

  /**
   * update redraws only the labels of this field, while refreshItem below also reads its children
   * again.
   */
  public void updateItem(DocumentField field) {
    this.viewer.update(field, null);
    reset();
  }

  public void refreshItem(DocumentField field) {
    this.viewer.refresh(field, true);
    reset();
  }

  /**
   * Refreshes the whole document and then selects and reveals the item, so an item added by the
   * refresh can be selected.
   */
  public void refreshAndSelect(DocumentField2 item) {
    this.viewer.refresh(this.document, true);
    if (item != null) {
      StructuredSelection sel = new StructuredSelection(item);
      this.viewer.setSelection(sel, true);
    }
    reset();
  }

  /**
   * Selects every top-level document and then tells the action handler.
   */
  public void selectAll2() {
    StructuredSelection sel = new StructuredSelection(this.document.getDocuments());
    this.viewer.setSelection(sel, true);
    docActions.onOpen();
  }

  public void selectItem(DocumentField field) {
    StructuredSelection sel = new StructuredSelection(field);
    this.viewer.setSelection(sel, true);
    docActions.onOpen();
  }

  /**
   * Walks path by child name starting from field and stops at the first missing name, selecting
   * the deepest prefix found. For example, with path [a, b] where field has child a but a has no
   * child b, the selection is [field, a].
   */
  public void selectPath(DocumentField field, List path) {
    if (path == null) {
      selectItem(field);
      return;
    }

    DocumentField ref = field;
    List<DocumentField> list = new ArrayList<DocumentField>();
    list.add(ref);

    for (DocumentField field2 : (List<DocumentField>) path) {
      ref = ref.getChild(field2.getName());
      if (ref == null)
        break;
      list.add(ref);
    }

    TreeSelection treeSelection = new TreeSelection(new TreePath(list.toArray()));
    this.viewer.setSelection(treeSelection, true);
  }

  /**
   * When the current selection lies inside the document being replaced, its path relative to that
   * document is rebuilt under docField. After the refresh, that path is selected and expanded;
   * otherwise only docField is expanded.
   */
  public void replaceField(DocumentField2 field, DocumentField2 docField) {
    DocumentField refField = getSelectedItem();
    TreePath tp = null;
    TreeSelection treeSelection;
    if (refField != null && refField.getOwnerField() == field) {
      List selectedPath = refField.getOwnerPath();
      DocumentField ref = docField;
      List list = new ArrayList();
      list.add(ref);
      
      for (DocumentField field2 : (List<DocumentField>) selectedPath) {
        ref = ref.getChild(field2.getName());
        if (ref == null)
          break;
        list.add(ref);
      }

      tp = new TreePath(list.toArray());
    }

    this.viewer.setExpandedState(field, false);
    refreshAndSelect(docField);
    if (tp != null) {
      treeSelection = new TreeSelection(tp);
      this.viewer.setSelection(treeSelection, true);
      this.viewer.setExpandedState(tp, true);
    } else {
      this.viewer.setExpandedState(docField, true);
    }
  }

  /**
   * Considers only the first selected item. Returns null for an empty selection or for data that
   * is not a DocumentField.
   */
  public DocumentField getSelectedItem() {
    TreeItem[] items = tree.getSelection();
    if (items == null || items.length < 1)
      return null;

    if (!(items[0].getData() instanceof DocumentField))
      return null;
    return (DocumentField) items[0].getData();
  }

  /**
   * Returns the distinct owner documents of the selected fields in selection order. Selecting two
   * fields of the same document gives one entry.
   */
  public List getSelectedKeys() {
    LinkedHashSet dnums = new LinkedHashSet();
    ArrayList keys = new ArrayList();

    TreeItem[] items = tree.getSelection();
    if (items == null)
      return keys;

    for (int i = 0; i < items.length; i++) {
      if (items[i].getData() instanceof DocumentField) {
        DocumentField2 key = ((DocumentField) items[i].getData()).getOwnerField();
        if (key != null && !dnums.contains(key))
          dnums.add(key);
      }
    }

    for (DocumentField2 key : (LinkedHashSet<DocumentField2>) dnums) {
      keys.add(key);
    }

    return keys;
  }

  /**
   * Items whose data is not a DocumentField are left out, so the list can be shorter than
   * getSelectionCount().
   */
  public List getSelectedNodes() {
    ArrayList keys = new ArrayList();

    TreeItem[] items = tree.getSelection();
    if (items == null)
      return keys;

    for (int i = 0; i < items.length; i++) {
      if (items[i].getData() instanceof DocumentField) {
        keys.add((DocumentField) items[i].getData());
      }
    }

    return keys;
  }

  public int getSelectionCount() {
    return tree.getSelectionCount();
  }

  public boolean isAvailable() {
    return !SwtUtils.isWidgetDisposedOrNull(this) && !SwtUtils.isWidgetDisposedOrNull(tree);
  }

  public void updateValue(DocumentField field, FieldType fieldType, Object newValue, CaptureFlags document) {
    this.docActions.onValueChanged(field, fieldType, newValue, document);
  }

  public void renameField(DocumentField field, String newName) {
    this.docActions.showDocumentMessage(field, newName);
  }

  public ContainerNode getDocument() {
    return document;
  }

  public TreeViewerColumn getKeyColumn() {
    return keyColumn;
  }

  public TreeViewerColumn getValueColumn() {
    return valueColumn;
  }

  public TreeViewerColumn getTypeColumn() {
    return typeColumn;
  }

  /**
   * Removes only the shortcut listeners. The search bar's key and traverse listeners added in the
   * constructor stay attached.
   */
  public void removeKeyAndTraverseListeners() {
    getTree().removeKeyListener(ordering);
    getTree().removeTraverseListener(max);

  }

  public boolean isExpandable() {
    return expandable;
  }

  public void setExpandable(boolean b) {
    this.expandable = b;
  }

  public List getSelectedValues() {
    return getSelectedNodes();
  }

  public void reloadDocument() {
    this.setDocument(document);
  }

  public void setTreeDragDetect(boolean b) {
    this.tree.setDragDetect(b);
  }

  /**
   * Marks only items present in the tree at any depth, collected from tree.getItems() and their
   * children. Every node on the walk that isn't visible has its match state cleared.
   */
  public void updateSearchMatches(boolean include) {
    if (searchResults == null) {
      return;
    }

    // Only items the tree has already created count as visible. Fields whose items don't exist yet
    // are cleared below.
    Set visibleItems = collectItems(tree.getItems(), new ArrayList<TreeItem>()).stream().map(TreeItem::getData)
        .filter(DocumentField.class::isInstance).map(DocumentField.class::cast).collect(Collectors.toSet());

    List toUpdate = new ArrayList(searchResults.size());

    String v = searchBar.getFindText();
    boolean caseSensitive = searchBar.isMatchCase();

    runWithoutRedraw(() -> {
      for (DocumentField field : (List<DocumentField>) searchResults) {
        DocumentField current = field;
        // Only the first visible node on the walk receives include as its match flag; visible
        // ancestors get false but still receive the find text. When the match's own item is not
        // visible, its nearest visible ancestor gets the flag instead.
        boolean n = include;
        // walk up from the match to the root; only the match itself gets the matched flag
        while (current != null) {
          boolean original = current.isMatched();
          String originalSearchText = current.getSearchText();
          if (!visibleItems.contains(current)) {
            current.setMatched(false);
            current.setHighlighted(false);
            current.setSearchText("");
          } else {
            current.setMatched(n);
            current.setHighlighted(caseSensitive);
            current.setSearchText(v);
            if (n) {
              n = false;
            }
            boolean newOne = current.isMatched();
            String renewSearchText = current.getSearchText();
            // Only nodes whose match flag or search text changed are collected, and all of them
            // are updated in one viewer call.
            if (original != newOne || !originalSearchText.equals(renewSearchText)) {
              toUpdate.add(current);
            }
          }

          current = current.getParent();
        }
      }
      if (toUpdate.isEmpty())
        return;
      this.viewer.update(toUpdate.toArray(new DocumentField[0]), null);
    });

  }

  /**
   * Collects items depth-first in pre-order, so each parent comes before its children.
   */
  private static List<TreeItem> collectItems(TreeItem[] items, List<TreeItem> out) {
    for (TreeItem item : items) {
      out.add(item);
      collectItems(item.getItems(), out);
    }
    return out;
  }

  public boolean isKeyStyled() {
    return keyStyled;
  }

  public boolean isValueStyled() {
    return valueStyled;
  }

  public void setKeyStyled(boolean styled) {
    keyStyled = styled;
  }

  public void setValueStyled(boolean styled) {
    valueStyled = styled;
  }

  @Override
  public void setState(boolean filterPanelVisible, boolean focus) {
    // Does nothing unless the tree-view search feature is enabled.
    if (!AppInfo.hasFeature(AppFeature.TREE_VIEW_SEARCH))
      return;
    searchBar.toggle(filterPanelVisible, focus);
    searchBar.focusAndSelect();
  }

  /**
   * Lowercases the term when the search ignores case and tests each field that getFields() returns
   * for each top-level document. Old marks are cleared before the results are swapped, then the
   * new ones are marked. For example, three matching fields return 3.
   */
  @Override
  public int search(String term, boolean caseSensitive, boolean matchWholeWord) {
    String term2;
    if (caseSensitive)
      term2 = term;
    else
      term2 = term.toLowerCase();
    List roots = this.getDocument().getDocuments();
    List<DocumentField> results = new ArrayList<DocumentField>();
    for (DocumentField2 field : (List<DocumentField2>) roots) {
      for (DocumentField matchCandidate : (List<DocumentField>) field.getFields()) {
        if (matchCandidate.matches(term2, caseSensitive))
          results.add(matchCandidate);
      }
    }
    updateSearchMatches(false);
    searchResults = results;
    updateSearchMatches(true);
    return searchResults.size();
  }

  @Override
  public void reset() {
    // Updates the search bar layout, if find text is present, through SwtUtils.runIfNotPending
    // keyed on the search bar.
    SwtUtils.runIfNotPending(searchBar, () -> {
      if (searchBar.hasFindText()) {
        searchBar.updateLayout();
      }
    });
  }

  /**
   * Selects result n only while every result still matches the current find text. n must lie
   * between 0 and the count that search returned, minus one, or List.get throws.
   */
  @Override
  public boolean hasItem(int n) {
    if (hasStaleSearch())
      return false;
    selectItem((DocumentField) searchResults.get(n));
    return true;
  }

  /**
   * Uses a new empty state when nothing is saved. A key order set through setKeyOrder replaces any
   * saved sort order.
   */
  private DocsTreeViewState loadViewState(ContainerNode node) {
    DocsTreeViewState state = settingsModel.load(this.settings, node);
    if (state == null)
      state = new DocsTreeViewState();
    if (this.keyOrder != null)
      state.setSortOrder(this.keyOrder);
    return state;
  }

  /**
   * A single result that no longer matches the current find text and case option makes the whole
   * result set stale.
   */
  private boolean hasStaleSearch() {
    if (searchResults == null)
      return true;
    for (DocumentField documentField : (List<DocumentField>) searchResults) {
      if (!documentField.matches(searchBar.getFindText(), searchBar.isMatchCase()))
        return true;
    }
    return false;
  }

  @Override
  public void clear() {
    this.viewer.setSelection(StructuredSelection.EMPTY);
  }

  @Override
  public boolean canUndo() {
    return false;
  }

  @Override
  public void selectAll() {
    searchBar.focusAndSelect();
  }

  @Override
  public void copy() {
    searchBar.copy();
  }

  @Override
  public boolean canPaste() {
    return searchBar.hasFindText();
  }

  /**
   * Returns the display value of the first selected field when it is a leaf. Containers, an empty
   * selection or data that is not a DocumentField give an empty string.
   */
  @Override
  public String getFilter() {
    try {
      TreeItem[] items = tree.getSelection();
      if (items == null || items.length < 1)
        return "";
      DocumentField result = (DocumentField) items[0].getData();
      return result == null || result.hasChildren() ? "" : new BsonUtils().getDisplayValue(result);
    } catch (ClassCastException ex) {
      return "";
    }
  }

  @Override
  public void attachMenu(Menu menu) {
    if (AppInfo.hasFeature(AppFeature.TREE_VIEW_SEARCH))
      searchBar.addMenuItems(menu);
  }

  /**
   * Applies the match state with the given flag to the current results, then refreshes every
   * label.
   */
  @Override
  public void setEditable(boolean updateText) {
    updateSearchMatches(updateText);
    this.viewer.refresh(true);
  }

  @Override
  public boolean canSelectAll() {
    return isDisposed() || this.viewer.getTree().isDisposed();
  }

  /**
   * Same steps as setEditable: applies the match state with the given flag, then refreshes the
   * labels.
   */
  @Override
  public void setFocusable(boolean focusable) {
    updateSearchMatches(focusable);
    this.viewer.refresh(true);
  }

  @Override
  public boolean isEditable() {
    return searchBar.isActive();
  }

  public CaptureFlags getDocumentStyle() {
    return docActions.getCaptureFlags();
  }

}
