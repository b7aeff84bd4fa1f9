/*
 * Shows one drill-down level of a document result as a table, with an optional breadcrumb bar
 * above it. The constructor stores its options and builds the keyboard bindings, then rebuild
 * creates the bar and the table control once and recreates the column models on every call.
 * Selection lives in the table control's item set and is copied into the data source's position
 * whenever it changes, so a rebuilt table can restore it. Navigation, show/hide, expand/collapse
 * and ordering actions update the host's view state, save it, and hand a level to the host's
 * applyTableData. The copy methods turn the selected rows and visible columns into CSV, or into
 * RTF, HTML and tab-separated text, for the clipboard.
 */
package app.utils.docsview.tableview;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.HTMLTransfer;
import org.eclipse.swt.dnd.RTFTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.capture.CaptureFlags;
import t3.eldanex.gui.aggregation.AggregationPanel;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.Clipboard2;
import app.utils.FieldValueHandler;
import app.utils.Platform2;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutTable;
import t3.utils.columns.CollapsibleColumns;
import t3.utils.columns.ColumnModel;
import t3.utils.columns.ItemSet;
import t3.utils.columns.SimpleColumn;
import t3.utils.columns.TableColumnsHost;
import t3.utils.columns.ViewerEventHandler;
import t3.utils.datefilter.StringEscaper;
import app.utils.docsview.ColumnFlags;
import app.utils.docsview.DocsTableUtils;
import app.utils.docsview.DocsTableViewState;
import app.utils.docsview.DocsView;
import app.utils.docsview.ViewHandler;
import app.utils.docsview.ReadOnlyAware;
import app.utils.docsview.SearchScope;
import app.utils.docsview.KeyOrder;
import app.utils.docsview.ValueDisplayMode;
import app.utils.docsview.AutoSizeMode;
import t3.utils.docsview.editors.ColumnCellEditorProvider;
import app.utils.document.ArrayField;
import app.utils.document.ContainerNode;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldType;
import app.utils.gui.BreadcrumbBar;
import t3.utils.gui.theming.ThemeSettings;
import app.utils.settings.AppProperties;
import t3.utils.uuid.BsonUtils;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.Marker;
import t3.utils.widgets.SwtUtils;

/**
 * A composite child of the DocsView host that acts as its table node; read-only status is taken
 * from the view handler and not stored here.
 */
public final class DocsTableView extends Composite implements TableNode, ReadOnlyAware {

	private static final int MAX_TEXT_LENGTH = 256;
	/**
	 * Unscaled width given to a column when it is hidden through toggleColumnVisibility; it is
	 * passed through SwtUtils.scaleX before use.
	 */
	private static final int DEFAULT_COLUMN_WIDTH = 10;

	/** Prefix for columns whose embedded fields are expanded. */
	public static final String BULLET_PREFIX = "\u2022 ";

	// UI
	/** Whether to show the column headers. */
	private final boolean showHeader;
	/** Whether to limit column widths. */
	private final boolean useSizeLimit;
	/** Whether to show the footer. */
	private final boolean showFooter;

	/**
	 * Parent composite and coordinator: it supplies the view state and theme, and receives the
	 * saveState and applyTableData calls made by the actions here.
	 */
	final DocsView docsViewHost;
	/**
	 * Read only by rebuild, and only when it is forced, so the table takes focus after
	 * setDataSource but never during construction.
	 */
	private boolean focusOnLoad = true;
	/** The event listeners. */
	final List<ViewerEventHandler> listeners = new ArrayList<>();
	/**
	 * Created on the first rebuild and reused afterwards; it stays null until then, which is why
	 * several getters check for null or disposal first.
	 */
	CollapsibleColumns tableControl; // NOPMD
	/**
	 * The level currently on display; setDataSource replaces it, and the selection methods write
	 * the current position back into it.
	 */
	DrillDownLevel dataSource;

	final ViewHandler actions;
	final FieldValueHandler valueFormatter;
	/** Whether column edits are allowed. */
	private final boolean allowColumnEdits;

	private final boolean showToolbar;
	/**
	 * Untyped supplier whose result is cast to Boolean; buildColumns reads it again for each
	 * column on every build, so a changed answer takes effect on the next rebuild.
	 */
	private final Supplier hideIdColumn;
	boolean editable;

	/**
	 * Columns added by name through applyField, seeded from the level's custom columns; the
	 * LinkedHashSet keeps insertion order, and a descriptor the set already holds is not added
	 * twice.
	 */
	private final Set<ColumnDescriptor> fieldNames = new LinkedHashSet<>();
	final ShortcutTable shortcutTable;

	/**
	 * Column models from the most recent buildColumns call; applyColumnSizes iterates over this
	 * list, not over the table's own columns.
	 */
	private List columns;

	/**
	 * Sort mode given to the constructor; buildColumns passes it to the custom comparator only
	 * when the host's order is Custom.
	 */
	private KeyOrder columnSortOrder;

	/**
	 * Created by the first rebuild and reused; later rebuilds only replace its items and
	 * visibility.
	 */
	private BreadcrumbBar filterBar = null;
	private Font boldFont = null;
	private Font headerFont = null;
	private Font italicFont = null;
	/**
	 * Held so that a listener set before the table control exists can be attached when rebuild
	 * creates it.
	 */
	protected FocusListener focusListener = null;

	public DocsTableView(final DocsView docsView, final DrillDownLevel dataSource, final KeyOrder sortMode,
			final ViewHandler actions, final FieldValueHandler valueFormatter,
			final boolean allowColumnEdits, final boolean showHeader, final boolean useSizeLimit,
			final boolean editable, final boolean showToolbar, final boolean showFooter,
			final Supplier hideIdColumn) {
		// Fields are assigned before rebuild runs because rebuild and buildColumns read them.
		super(docsView, 0);
		this.docsViewHost = docsView;
		this.dataSource = dataSource;
		this.columnSortOrder = sortMode;
		this.actions = actions;
		this.valueFormatter = valueFormatter;
		this.allowColumnEdits = allowColumnEdits;
		this.showHeader = showHeader;
		this.useSizeLimit = useSizeLimit;
		this.showFooter = showFooter;
		this.showToolbar = showToolbar;
		this.hideIdColumn = hideIdColumn;
		this.editable = editable;

		// Start from the level's custom columns so that later applyField calls add to them.
		this.fieldNames.addAll(dataSource.getSettings().getCustomColumns());

		// Built before rebuild; the bindings only capture this view and read the selection when
		// they are invoked.
		shortcutTable = buildShortcutTable();
		setLayout(GridLayoutBuilder.withPlatformSpacing().build());
		// Not forced, so constructing the view does not take focus.
		rebuild(false);
	}

	public void setTableEditable(final boolean editable) {
		// Changes only drag detection on the table; the editable field is left as it is.
		tableControl.setTableDragDetect(editable);
	}

	@Override
	public boolean isReadOnly() {
		return actions.isReadOnly();
	}

	public void setFocusOnLoad(final boolean focusOnLoad) {
		this.focusOnLoad = focusOnLoad;
	}

	/**
	 * Always returns true; the forced rebuild lets the table take focus if focusOnLoad is set.
	 */
	public boolean setDataSource(final DrillDownLevel newDataSource) {
		this.dataSource = newDataSource;
		rebuild(true);
		return true;
	}

	private void rebuild(final boolean force) {
		// reset layout without margins
		setLayout(GridLayoutBuilder.create().columns(1).equalWidthColumns(false).spacing(0, 0).marginSize(0, 0).margins(0, 0, 0, 0)
				.build());

		GridData data;
		// On later rebuilds the existing bar's GridData is fetched so its exclude flag can be
		// updated in place.
		if (filterBar == null) {
			filterBar = new BreadcrumbBar(this, 0);
			data = LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build();
			filterBar.setLayoutData(data);
		} else {
			data = (GridData) filterBar.getLayoutData();
		}
		// Clicking a breadcrumb sends the level it stands for to the host to display.
		filterBar.setItems(dataSource.getBreadcrumbs(), source -> docsViewHost.applyTableData((DrillDownLevel) source));
		// Excluding the bar as well as hiding it keeps the grid layout from reserving space for a
		// hidden toolbar.
		data.exclude = !showToolbar;
		filterBar.setVisible(showToolbar);

		// Widgets, listeners, drag support and fonts are set up only on the first rebuild; later
		// calls reuse them.
		if (tableControl == null) {
			final TableColumnsHost host = TableColumnsHost.create(this, 0, showHeader, false, true, showFooter);
			LayoutDataBuilder builder = LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL);
			// Inside an AggregationPanel the table is shifted up by one pixel through a negative
			// vertical indent.
			if (docsViewHost.getHost() instanceof AggregationPanel) {
				builder = builder.indent(0, -1);
			}
			host.setLayoutData(builder.grab(true, true).build());

			tableControl = CollapsibleColumns.create(host, AppProperties.getInstance().getNumColsDocsView());
			if (focusListener != null) {
				tableControl.setFocusListener(focusListener);
			}

			tableControl.setFocusMode(true);
			// Owner drawing is turned on everywhere except on Windows with the native theme.
			if (!Platform2.isWindows() || !ThemeSettings.instance.isNativeTheme()) {
				tableControl.setOwnerDraw(true);
			}

			tableControl.addListener(new TableMouseHandler(this));
			tableControl.addListener(new TableListenerForwarder(this));
			tableControl.addListener(new TableStateListener(this));

			// Dragging offers text; the dragged list is the current document, with a
			// DocumentField2 replaced by its id field and any other field passed unchanged.
			host.addDragSupport(DND.DROP_COPY | DND.DROP_MOVE, new Transfer[]{ TextTransfer.getInstance() }, new TableDragListener(this, () -> (List) getSelectedDocumentsList().stream().map(field -> field instanceof DocumentField2 ? ((DocumentField2)field).getIdField() : field).collect(Collectors.toList())));

			// setup the font
			disposeFonts();
			FontData[] fontData = tableControl.getFont().getFontData();
			for (final FontData data2 : fontData) {
				data2.setStyle(SWT.BOLD);
			}
			headerFont = new Font(getDisplay(), fontData);

			fontData = tableControl.getFont().getFontData();
			for (final FontData data2 : fontData) {
				data2.setStyle(SWT.ITALIC);
			}
			// Both this font and the next are created from the same italic font data built just
			// above.
			boldFont = new Font(getDisplay(), fontData);
			italicFont = new Font(getDisplay(), fontData);

			addDisposeListener(new WidgetDisposeListener(this));
		}

		// setup columns
		columns = buildColumns();

		// Rows are copied into a new list and handed to the control together with the freshly
		// built column models.
		tableControl.setContents(Lists.newArrayList(dataSource.getMappedColumns()), columns);

		// Only the first table column with the selected column's name receives the sort indicator,
		// hence the break.
		dataSource.findSelectedColumn().ifPresent(field -> {
			for (final ColumnModel column : tableControl.getColumnsByName(field.getName())) {
				tableControl.setSort(column, dataSource.getSettings().getSortOrder());
				break;
			}
		});

		// Selection is restored after pending events are handled; the disposal check covers a view
		// that was closed before the task ran.
		Display.getCurrent().asyncExec(() -> {
			if (tableControl.isDisposed()) {
				return;
			}
			tableControl.setItemSet(dataSource.getPosition().toSelection(tableControl));
			refreshSelection();
		});
		applyColumnSizes();
		layout(true, true);
		applyColumnSizes();
		// Focus is taken only on forced rebuilds, and only when focusOnLoad allows it.
		if (force && focusOnLoad) {
			tableControl.setFocus();
		}
	}

	public void applyColumnSizes() {
		// With size limits off, or when the host theme says OFF, widths come from the saved view
		// state instead of being packed.
		AutoSizeMode displayMode = this.useSizeLimit ? docsViewHost.getTheme() : AutoSizeMode.OFF;

		// Redraw is turned off for the batch of width changes and turned back on in finally even
		// if one of them throws.
		setRedraw(false);
		try {
			if (!displayMode.isOff()) {
				// Each column is packed to its content first. In compact mode a result above the
				// limit is cut to the limit, e.g. packed 300 with limit 200 gives 200; any other
				// result gets 5 extra pixels except on Linux, e.g. 120 becomes 125.
				for (final ColumnModel column : (List<ColumnModel>) columns) {
					int index = tableControl.indexOf(column);
					tableControl.packColumn(index);

					final int sizeLimit = displayMode.getSizeLimit();
					if (displayMode.isCompact() && column.getWidth() > sizeLimit) {
						column.setWidth(sizeLimit);
					} else {
						if (!Platform2.isLinux()) {
							column.setWidth(column.getWidth() + 5);
						}
					}
				}

			} else {
				for (final ColumnModel column : (List<ColumnModel>) columns) {
					try {
						// Optional.get throws NoSuchElementException when the data source has no
						// column of that name; the catch below logs it and leaves that column's
						// width as it was.
						final Column col = dataSource.findColumnNamed(column.getName()).get();
						DocsTableViewState state = docsViewHost.getViewState();
						// Hidden columns get the state's default indent width; visible ones get
						// their saved width.
						if (state.isHidden(col)) {
							column.setWidth(state.defaultIndentWidth);
						} else {
							column.setWidth(state.getWidth(col));
						}

					} catch (final NoSuchElementException e) {
						Logger.error("No column found on data source for column" + column.getName());
					}
				}
			}
		} finally {
			setRedraw(true);
		}
	}

	public void selectAllRows() {
		tableControl.showOverflow();
	}

	public void deselectAllRows() {
		tableControl.hideOverflow();
	}

	public void refreshSelection() {
		// The handler is notified first, then the table's current item set is stored as the data
		// source's position.
		actions.onOpen();
		dataSource.setPosition(DataSourceSelection.fromSelection(tableControl, tableControl.getItemSet()));

		// The breadcrumb is rebuilt for the selected column, or with null when no column is
		// selected.
		filterBar.setItems(dataSource.buildFieldList((Column) getSelectedField().orElse(null)), source -> docsViewHost.applyTableData((DrillDownLevel) source));
	}

	public void navigateToFirstRow() {
		// Does nothing when the level has no rows; otherwise the first row's field is revealed.
		final TableCell first = Iterables.getFirst(dataSource.getMappedColumns(), null);
		if (first == null) {
			return;
		}
		revealDocument(first.getField());
	}

	public void navigateToLastRow() {
		final TableCell last = Iterables.getLast(dataSource.getMappedColumns(), null);
		if (last == null) {
			return;
		}
		revealDocument(last.getField());
	}

	public void navigateToFirstColumn() {
		// Keeps the row given by the host's getFirstSelectedColumn and moves to the first table
		// column; selectRowAndColumn ignores the call when that row is null.
		selectRowAndColumn(docsViewHost.getFirstSelectedColumn(), Iterables.getFirst(tableControl.getColumns(), null));
	}

	public void navigateToLastColumn() {
		selectRowAndColumn(docsViewHost.getFirstSelectedColumn(), Iterables.getLast(tableControl.getColumns(), null));
	}

	public void toggleColumn() {
		final Column model = (Column) getSelectedField().orElse(null);
		// The selected column's index is found by reference identity in the data source's column
		// list, and the table column at that index is toggled.
		final int index = Iterables.indexOf(dataSource.getColumns(), p -> p == model);
		toggleColumnVisibility(tableControl.getColumnAt(index).orElse(null), model);
	}

	public void toggleColumnVisibility(final ColumnModel column, final Column model) {
		// Either argument may be null when nothing is selected; the call then does nothing.
		if (model == null || column == null) {
			return;
		}

		DocsTableViewState state = docsViewHost.getViewState();
		if (column != null) {
			// Showing restores the column's saved width; hiding narrows it to the scaled default.
			// The state is then saved and the level applied again so the headers are rebuilt.
			if (state.isHidden(model)) {
				state.show(model);
				column.setWidth(docsViewHost.getViewState().getWidth(model));
			} else {
				state.hide(model);
				column.setWidth(SwtUtils.scaleX(DEFAULT_COLUMN_WIDTH));
			}

			docsViewHost.saveState(dataSource);
			docsViewHost.applyTableData(dataSource);
		}
	}

	private void toggleFieldExpansion(final Column column) {
		DocsTableViewState state = docsViewHost.getViewState();
		// Expansion is stored per data source and column, so the same column can be expanded at
		// one level and collapsed at another.
		state.setExpanded(dataSource, column, !state.isExpanded(dataSource, column));
		docsViewHost.saveState(dataSource);
		docsViewHost.applyTableData(dataSource);
	}

	public List getSelectedDocumentsList() {
		// Holds at most one element, the current document; the drag listener in rebuild uses this
		// list.
		final List list = new ArrayList<>();
		final DocumentField field = getCurrentDocument();
		if (field != null) {
			list.add(field);
		}
		return list;
	}

	@Override
	public boolean setFocus() {
		return tableControl.setFocus();
	}

	public void toggleEmbeddedFields() {
		final Column model = (Column) getSelectedField().orElse(null);
		// Nothing happens when no column is selected.
		if (model == null) {
			return;
		}

		toggleFieldExpansion(model);
	}

	public void stepIntoCell(final boolean expandSubDocuments) {
		final DocumentField document = getCurrentDocument();
		final Column column = (Column) getSelectedField().orElse(null);
		if (document == null) {
			return;
		}

		if (column == null) {
			return;
		}

		// Only object and array values can be entered. With expandSubDocuments the level descends
		// into that one document; without it the whole column descends by the value's type. Any
		// other type does nothing.
		switch (document.getType()) {
		case OBJECT:
		case ARRAY:
			if (expandSubDocuments) {
				docsViewHost.applyTableData(dataSource.descendTo(document));
			} else {
				docsViewHost.applyTableData(dataSource.descend(column, document.getType()));
			}
			break;

		default:
			break;
		}
	}

	public void stepOut() {
		// At the root level the parent is empty and nothing happens.
		dataSource.getParent().ifPresent(source -> docsViewHost.applyTableData(source));
	}

	public void showRoot() {
		docsViewHost.applyTableData(dataSource.getRoot());
	}

	private List buildColumns() {
		final List list = new ArrayList<>();

		// Current relative column names, used by the custom comparator to place columns it has no
		// saved index for.
		final List collect = dataSource.getColumns().stream().map(column -> column.getPath().relativeName(null))
				.collect(Collectors.toList());

		final KeyOrder context = docsViewHost.getSortOrder();
		Comparator comparator;
		// Any order but Custom uses the simple comparator, which is given the id field name;
		// Custom combines the saved column indices, the current names and the constructor's sort
		// mode.
		if (context != KeyOrder.Custom) {
			comparator = ColumnComparators.simpleComparator(context, dataSource.getSettings().getIdFieldName());
		} else {
			comparator = ColumnComparators.comparatorFor(docsViewHost.getViewState().getColumnIndices(), collect, columnSortOrder,
					dataSource.getSettings().getIdFieldName());
		}

		final List sortedColumns = new ArrayList<>(dataSource.getColumns());
		// Columns are sorted by relative path name, so the comparator compares names and not
		// Column objects.
		sortedColumns.sort(Comparator.comparing((final Column column) -> column.getPath().relativeName(null), comparator));

		for (final Column column : (List<Column>) sortedColumns) {
			// The id column is hidden only while the level has more than one column, so this rule
			// never removes a level's only column.
			if ((Boolean) hideIdColumn.get() && column.getSortType().isIdColumn() && dataSource.getColumns().size() > 1) {
				continue;
			}
			// The document id column is skipped whenever system fields are not shown.
			if (!dataSource.getSettings().isSystemFieldsShown() && column.isDocumentIdColumn()) {
				continue;
			}

			final ColumnModel columnModel = new SimpleColumn(column.getName());

			DocsTableViewState state = docsViewHost.getViewState();

			// The Column is stored on the model so that later lookups through
			// getDataAs(Column.class) can map table columns back to data columns.
			columnModel.setData(column);

			// Hidden columns keep a model with an empty header. Visible headers are escaped and,
			// when expanded, prefixed with a bullet, e.g. "address" becomes "• address".
			if (!state.isHidden(column)) {

				String name = StringEscaper.TextEscaper.escape(column.getName());

				if (state.isExpanded(dataSource, column)) {
					name = BULLET_PREFIX + name;
				}
				columnModel.setText(name);
			} else {
				columnModel.setText("");
			}
			// Cell editors are attached only when column edits are allowed.
			if (allowColumnEdits) {
				columnModel.setEditorProvider(new ColumnCellEditorProvider(this, valueFormatter, column));
			}

			int collapsedWidth = state.defaultIndentWidth;

			columnModel.setColumnView(tableControl);
			columnModel.addListener(new CellUpdateTask(this, columnModel, state, column, collapsedWidth));
			// The saved width is set here; applyColumnSizes may replace it after layout.
			columnModel.setWidth(docsViewHost.getViewState().getWidth(column));
			columnModel.setMaskingUnit(new DocumentCellLabelProvider(this, state, column));
			columnModel.addListener(new SortToggleAction(this, state, column, columnModel));

			list.add(columnModel);
		}

		return list;
	}

	public void setRedraw2(final boolean redraw) {
		tableControl.setRedraw(redraw);
	}

	final boolean handleShortcut(final int keyCode, final int stateMask) {
		// Short-circuit: the search bar sees a key only when no binding in the shortcut table
		// handled it.
		return shortcutTable.dispatchKey(keyCode, stateMask) || docsViewHost.searchBar.handlesKeyPress(keyCode, stateMask);
	}

	private ShortcutTable buildShortcutTable() {
		// Most bindings carry a guard that reads getSelectionState, so they depend on the selected
		// column and rows at the moment the key is pressed.
		final ShortcutTable table = new ShortcutTable();
		table.forBinding(ShortcutAction2.MAIN_MENU_VIEW_ENABLE_TREE_VIEW).onAction(actions::canUndo);
		table.forBinding(ShortcutAction2.MAIN_MENU_VIEW_ENABLE_TABLE_VIEW).onAction(actions::canRedo);
		table.forBinding(ShortcutAction2.MAIN_MENU_VIEW_ENABLE_JSON_VIEW).onAction(actions::canPaste);
		table.forBinding(ShortcutAction2.MAIN_MENU_VIEW_REFRESH_DOCUMENT).enabledWhen(() -> getSelectionState().hasRefreshDoc()).onAction(actions::onReloadDocument);
		table.forBinding(ShortcutAction2.MAIN_MENU_VIEW_REFRESH_VIEW).onAction(actions::refresh);
		table.forBinding(ShortcutAction2.MAIN_MENU_DOCUMENT_ADD_FIELD).enabledWhen(() -> getSelectionState().hasAddKey()).onAction(actions::onAddFieldDialog);
		table.forBinding(ShortcutAction2.MAIN_MENU_DOCUMENT_ADD_FIELD).enabledWhen(() -> getSelectionState().hasAddKey()).onAction(actions::onAddFieldDialog);
		table.forBinding(ShortcutAction2.MAIN_MENU_DOCUMENT_ADD_FIELD).enabledWhen(() -> getSelectionState().hasAddElement()).onAction(actions::onAddElement);
		table.forBinding(ShortcutAction2.MAIN_MENU_DOCUMENT_ADD_FIELD).enabledWhen(() -> getSelectionState().hasEditValue()).onAction(actions::onAddField);
		table.forBinding(ShortcutAction2.MAIN_MENU_DOCUMENT_RENAME_FIELD).enabledWhen(() -> getSelectionState().hasRenameKey()).onAction(actions::onDeselectAll);
		table.forBinding(ShortcutAction2.MAIN_MENU_DOCUMENT_EDIT_VALUE).enabledWhen(() -> getSelectionState().hasEditValue()).onAction(actions::onFilter);
		table.forBinding(ShortcutAction2.MAIN_MENU_DOCUMENT_EDIT_VALUE).enabledWhen(() -> getSelectionState().hasAddNewValue()).onAction(actions::onEditField);
		table.forBinding(ShortcutAction2.RESULT_VIEWS_TOGGLE_COLUMN).onAction(this::toggleColumn);
		table.forBinding(ShortcutAction2.MAIN_MENU_COLLECTION_INSERT_DOCUMENT).enabledWhen(() -> getSelectionState().hasAddDoc()).onAction(actions::onReset);
		// Needs both the feature check for the shell and an embedded feature in the current
		// selection state.
		table.forBinding(ShortcutAction2.RESULT_VIEWS_TOGGLE_EMBEDDED_FIELDS).enabledWhen(() ->
				AppInfo.checkFeature(getShell(), AppFeature.TOGGLE_EMBEDDED_FIELDS) && getSelectionState().firstEmbeddedFeature().isPresent()).onAction(this::toggleEmbeddedFields);
		// Both step-into bindings share one guard; the cell variant descends into the single
		// document, the column variant descends the whole column.
		table.forBinding(ShortcutAction2.MAIN_MENU_VIEW_STEP_INTO_CELL).enabledWhen(() -> getSelectionState().hasStepInto() || getSelectionState().hasStepIntoIndividually()).onAction(() -> stepIntoCell(true));
		table.forBinding(ShortcutAction2.MAIN_MENU_VIEW_STEP_INTO_COLUMN).enabledWhen(() -> getSelectionState().hasStepInto() || getSelectionState().hasStepIntoIndividually()).onAction(() -> stepIntoCell(false));
		table.forBinding(ShortcutAction2.MAIN_MENU_VIEW_STEP_OUT).enabledWhen(() -> getSelectionState().hasStepOut()).onAction(this::stepOut);
		table.forBinding(ShortcutAction2.MAIN_MENU_EDIT_COPY_PATH).enabledWhen(() -> getSelectionState().hasCopyValue() || getSelectionState().hasCopyField()).onAction(() -> actions.onAdd(ValueDisplayMode.FIELD_PATH));
		table.forBinding(ShortcutAction2.MAIN_MENU_EDIT_COPY_FIELD).enabledWhen(() -> getSelectionState().hasCopyValue() || getSelectionState().hasCopyField()).onAction(() -> actions.onAdd(ValueDisplayMode.FIELD));
		table.forBinding(ShortcutAction2.MAIN_MENU_EDIT_COPY_VALUE_AS_TEXT).enabledWhen(() -> getSelectionState().hasCopyValue() || getSelectionState().hasCopyField()).onAction(() -> actions.onAdd(ValueDisplayMode.VALUE_AS_TEXT));
		table.forBinding(ShortcutAction2.MAIN_MENU_EDIT_COPY_VALUE).enabledWhen(() -> getSelectionState().hasCopyValue()).onAction(() -> actions.onAdd(ValueDisplayMode.VALUE));
		table.forBinding(ShortcutAction2.MAIN_MENU_EDIT_COPY_DOCUMENT).enabledWhen(() -> getSelectionState().hasCopyDoc() || getSelectionState().hasCopyMultipleDocs()).onAction(actions::onMove);
		table.forBinding(ShortcutAction2.MAIN_MENU_DOCUMENT_REMOVE_DOCUMENT).enabledWhen(() -> getSelectionState().hasDeleteDoc()).onAction(actions::onExpand);
		table.forBinding(ShortcutAction2.MAIN_MENU_DOCUMENT_REMOVE_FIELD).enabledWhen(() -> getSelectionState().hasRemoveField()).onAction(actions::onRemoveField);
		table.forBinding(ShortcutAction2.MAIN_MENU_DOCUMENT_REMOVE_FIELD).enabledWhen(() -> getSelectionState().hasRemoveField()).onAction(actions::onRemoveField);
		table.forBinding(ShortcutAction2.MAIN_MENU_DOCUMENT_REMOVE_MULTIPLE_DOCUMENTS).enabledWhen(() -> getSelectionState().hasRemoveMultiple()).onAction(actions::onRemoveDocument);
		table.forBinding(ShortcutAction2.MAIN_MENU_DOCUMENT_VIEW_DOCUMENT).enabledWhen(() -> getSelectionState().hasViewJson()).onAction(actions::onLoad);
		table.forBinding(ShortcutAction2.MAIN_MENU_DOCUMENT_EDIT_DOCUMENT).enabledWhen(() -> getSelectionState().hasEditJson()).onAction(actions::onRefreshTree);
		table.forBinding(ShortcutAction2.MAIN_MENU_EDIT_PASTE_DOCUMENTS).enabledWhen(() -> getSelectionState().hasPasteDocument()).onAction(actions::onRename);
		table.forBinding(ShortcutAction2.GENERAL_SELECT_ALL).onAction(this::selectAll);
		table.forBinding(ShortcutAction2.MAIN_MENU_COLLECTION_UPDATE_DIALOG).enabledWhen(() -> getSelectionState().hasUpdateRemoveDialog()).onAction(() -> actions.openUpdateDialog(false));
		table.forBinding(ShortcutAction2.MAIN_MENU_COLLECTION_REMOVE_DIALOG).enabledWhen(() -> getSelectionState().hasUpdateRemoveDialog()).onAction(() -> actions.openDeleteDialog(false));
		table.forBinding(ShortcutAction2.RESULT_VIEWS_FOLLOW_REFERENCE).enabledWhen(() -> getSelectionState().hasFollowId()).onAction(actions::onDispose);
		table.forBinding(ShortcutAction2.RESULT_VIEWS_NAVIGATE_TO_FIRST_ROW).onAction(this::navigateToFirstRow);
		table.forBinding(ShortcutAction2.RESULT_VIEWS_NAVIGATE_TO_LAST_ROW).onAction(this::navigateToLastRow);
		table.forBinding(ShortcutAction2.RESULT_VIEWS_NAVIGATE_TO_FIRST_COLUMN).onAction(this::navigateToFirstColumn);
		table.forBinding(ShortcutAction2.RESULT_VIEWS_NAVIGATE_TO_LAST_COLUMN).onAction(this::navigateToLastColumn);
		return table;
	}

	public ColumnFlags getCellState(final Column column, final List list) {
		// Access flags for any column and any set of rows, worked out by the data source.
		return dataSource.accessFor(column, list);
	}

	public ColumnFlags getSelectionState() {
		// Built fresh on every call from the selected column, or null, and the selected rows, so
		// it always matches the current selection.
		return dataSource.accessFor((Column) getSelectedField().orElse(null), getSelectedDocumentsView());
	}

	protected void disposeFonts() {
		// Each font is disposed only if it was created; the fields keep their references
		// afterwards.
		if (headerFont != null) {
			headerFont.dispose();
		}

		if (boldFont != null) {
			boldFont.dispose();
		}

		if (italicFont != null) {
			italicFont.dispose();
		}
	}

	public void addListener(final ViewerEventHandler listener) {
		// Handlers are only stored in the listeners list here; nothing is registered on the table
		// control.
		listeners.add(listener);
	}

	public DocumentField getFirstSelectedDocument() {
		// Returns null before the table exists, after disposal, or when nothing is selected;
		// otherwise the field of the first selected row.
		if (tableControl == null || tableControl.isDisposed()) {
			return null;
		}
		// Get selection
		final List itemSet = tableControl.getItemSet().getItems();
		if (itemSet.isEmpty()) {
			return null;
		}
		return ((TableCell) itemSet.get(0)).getField();
	}

	/**
	 * Gets the field of the selected column in the first selected row, or null if there is no
	 * selection.
	 */
	public DocumentField getCurrentDocument() {
		if (tableControl == null || tableControl.isDisposed()) {
			return null;
		}
		// Get selection
		final List itemSet = tableControl.getItemSet().getItems();
		if (itemSet.isEmpty()) {
			return null;
		}
		// Maps the selected column to its field in the first selected row; the result is null when
		// no column is selected or the column has no value in that row.
		return (DocumentField) getSelectedField().map(column -> ((Column) column).getMatchingColumn((TableCell) itemSet.get(0)).orElse(null)).orElse(null);
	}

	public List getSelectedValues() {
		final List list = new ArrayList<>();
		// The set gives the membership test and the list keeps selection order, so each owning
		// document appears once, e.g. rows from documents A, B, A give [A, B].
		final Set set = new LinkedHashSet();

		final List selected = tableControl.getItemSet().getItems();
		if (selected.isEmpty()) {
			return list;
		}
		// Each selected row contributes the document its field belongs to.
		for (int i = 0; i < selected.size(); i++) {
			final DocumentField2 src = ((TableCell) selected.get(i)).getField().getDocument();
			if (!set.contains(src)) {
				set.add(src);
				list.add(src);
			}
		}

		return list;
	}

	public List getSelectedDocuments() {
		final ArrayList documents = new ArrayList<>();

		final List selected = tableControl.getItemSet().getItems();
		if (selected.isEmpty()) {
			return documents;
		}
		// One entry per selected row, in selection order; duplicates are kept, unlike
		// getSelectedValues.
		for (int i = 0; i < selected.size(); i++) {
			documents.add(((TableCell) selected.get(i)).getField());
		}

		return documents;
	}

	public int getSelectedCount() {
		return tableControl.getItemSet().getItems().size();
	}

	public void selectAll() {
		// Every mapped row of the level is selected, then the handler is notified.
		tableControl.setItemSet(ItemSet.ofCollection(dataSource.getMappedColumns()));
		actions.onOpen();
	}

	public void revealDocument(final DocumentField document) {
		final TableCell item = dataSource.findColumn(document);
		// Does nothing when the document maps to no row of this level.
		if (item == null) {
			return;
		}
		final ItemSet itemSet = ItemSet.of(item);
		tableControl.setItemSet(itemSet);
		final DataSourceSelection of = DataSourceSelection.fromSelection(tableControl, itemSet);
		// The row is taken from the new single-row selection, while the previous position's column
		// index is kept.
		dataSource.setPosition(of.withColumnIndex(dataSource.getPosition().getColumnIndex()));
		actions.onOpen();
		// On Linux the columns are refreshed after the selection changes.
		if (Platform2.isLinux()) {
			tableControl.refreshColumns();
		}
	}

	public void clearSelection() {
		tableControl.clearSelection();
	}

	public void selectDocument(final DocumentField field) {
		// Finds the row for the field and the column showing it or its nearest shown ancestor; a
		// field with no row is ignored.
		selectRowAndColumn(dataSource.findColumn(field), findColumnFor(field));
	}

	public void selectRowAndColumn(final TableCell cell, final ColumnModel column) {
		if (cell == null) {
			return;
		}

		ItemSet itemSet = ItemSet.of(cell);
		// Without a column the selection has no owning column, so getSelectedField will be empty.
		if (column != null) {
			itemSet = itemSet.withOwner(column);
		}

		tableControl.setItemSet(itemSet);
		DataSourceSelection of = DataSourceSelection.fromSelection(tableControl, itemSet);
		// As in revealDocument, the stored position keeps the previous column index.
		dataSource.setPosition(of.withColumnIndex(dataSource.getPosition().getColumnIndex()));
		actions.onOpen();

		// On Linux the chosen column is scrolled into view as well.
		if (Platform2.isLinux()) {
			tableControl.revealColumn(column);
		}
	}

	public ColumnModel findColumnFor(final DocumentField document) {
		DocumentField parent = document;
		Column column = null;
		// Walks up the parents until some column shows the field, e.g. a field inside a collapsed
		// embedded object resolves to the column of the embedded object.
		while (parent != null && column == null) {
			column = findFieldFor(parent);
			parent = parent.getParent();
		}

		if (column == null) {
			return null;
		}

		// Map to column index for swt.
		for (final ColumnModel columnModel : (List<ColumnModel>) tableControl.getColumns()) {
			if (Objects.equals(columnModel.getDataAs(Column.class), column)) {
				return columnModel;
			}
		}
		return null;
	}

	private Column findFieldFor(final DocumentField document) {
		// The first column whose value in the document's row equals the document; null when none
		// matches.
		final TableCell item = dataSource.findColumn(document);
		return dataSource.getColumns().stream()
		.filter(column -> column.getMatchingColumn(item).filter(document::equals).isPresent()).findFirst().orElse(null);
	}

	public boolean containsDocument(final DocumentField document) {
		return findFieldFor(document) != null;
	}

	public void setFocusListener(final FocusListener listener) {
		// Stored so that a table control created later also gets the listener.
		this.focusListener = listener;
		if (tableControl != null) {
			tableControl.setFocusListener(listener);
		}
	}

	public boolean isEditingAllowed() {
		return !SwtUtils.isWidgetDisposedOrNull(this) && tableControl != null;
	}

	public Optional getSelectedField() {
		// Empty when the selection has no owning column.
		return tableControl.getItemSet().getOwner().map(item -> item.getDataAs(Column.class));
	}

	public void setValue(final DocumentField document, final FieldType type, final Object value) {
		// Uses a null capture format.
		setValue(document, type, value, null);
	}

	public void setValue(final DocumentField document, final FieldType type, final Object value,
			final CaptureFlags format) {
		actions.onValueChanged(document, type, value, format);
	}

	public void setFieldValue(final DocumentField sourceField, final List path, final int index,
			final String newName, final FieldType newType, final Object newValue, CaptureFlags format) {
		// The change is always scoped to the current document.
		actions.onFieldChangedWithContext(sourceField, path, index, newName, newType, newValue, SearchScope.CURRENT_DOCUMENT, format);
	}

	@Override
	public java.util.List getSelectedDocumentsView() {
		return tableControl.getItemSet().getItems();
	}

	@Override
	public Marker getMarker() {
		return tableControl.getMarker();
	}

	@Override
	public void setMarker(final Marker marker) {
		tableControl.setMarker(marker);

	}

	@Override
	public void selectDocuments(final java.util.List documents) {
		// Replaces the rows but keeps the current owning column, then stores the new position; the
		// handler is not notified here.
		ItemSet itemSet = tableControl.getItemSet().withItems(documents);
		tableControl.setItemSet(itemSet);
		dataSource.setPosition(DataSourceSelection.fromSelection(tableControl, itemSet));
	}

	/**
	 * The columns the user added by name; see applyField.
	 */
	public Set<ColumnDescriptor> getAddedColumns() {
		return fieldNames;
	}

	/**
	 * Search highlights are drawn from the fields' highlight flags, so the cells are repainted when
	 * a search starts or ends.
	 */
	public void setSearchMode(final boolean searchMode) {
		if (tableControl != null && !tableControl.isDisposed()) {
			tableControl.refreshColumns();
		}
	}

	public void applyField(final String fieldName, final FieldType fieldType) {
		// The new descriptor joins the set and a new level is derived with the full set as its
		// custom columns; this view's own data source is left unchanged.
		fieldNames.add(new ColumnDescriptor(fieldName, fieldType));
		DrillDownLevel dataSource2 = this.dataSource.withSettings(dataSource.getSettings().withCustomColumns(fieldNames));

		int indexOf = Iterables.indexOf(dataSource2.getColumns(),
				p -> Objects.equals(p.getName(), fieldName));
		// If the new column is found by name its index becomes the cursor column, e.g. adding
		// "total" as the fourth column puts the cursor at index 3.
		if (indexOf >= 0) {
			dataSource2.setPosition(dataSource2.getPosition().withColumnIndex(indexOf));
		}
		docsViewHost.applyTableData(dataSource2);
	}

	@Override
	public DrillDownLevel getDataSource() {
		return dataSource;
	}

	public void refreshDocument(final DocumentField document) {
		if (tableControl != null) {
			// Has no effect before the table control exists.
			tableControl.refreshElement(dataSource.findColumn(document));
		}
	}

	public void replaceValue(final DocumentField2 document) {
		// Only a root whose source value is a ContainerNode holds documents that can be replaced.
		if (!(dataSource.getRoot().getSourceValue() instanceof ContainerNode)) {
			return;
		}
		final List children = ((ContainerNode) dataSource.getRoot().getSourceValue()).getDocuments();
		final BsonUtils toBsonNoId = new BsonUtils();
		final Object bsonValue = document.toBsonValue(toBsonNoId);
		// Every child whose BSON value equals the new document's is replaced, so several matches
		// are all swapped for the same object.
		for (int i = 0; i < children.size(); i++) {
			if (Objects.equals(((DocumentField2) children.get(i)).toBsonValue(toBsonNoId), bsonValue)) {
				children.set(i, document);
			}
		}
		// The level rebuilt from the source is applied so the table shows the new values.
		docsViewHost.applyTableData(dataSource.expandToSource());
	}

	public ArrayField getSelectionValue() {
		return dataSource.findValue((Column) getSelectedField().orElse(null), getSelectedDocumentsView());
	}

	public void expandAll() {
		// Expanding and collapsing both derive a new level, capture and save its state, and then
		// apply it.
		final DrillDownLevel settle = DocsTableUtils.settle(dataSource);
		docsViewHost.captureState(settle);
		docsViewHost.saveState(settle);
		docsViewHost.applyTableData(settle);
	}

	public void collapseAll() {
		final DrillDownLevel settle = DocsTableUtils.reset(dataSource);
		docsViewHost.captureState(settle);
		docsViewHost.saveState(settle);
		docsViewHost.applyTableData(settle);
	}

	public void resetView() {
		// The view state is cleared before the level rebuilt from the source is saved and applied,
		// so widths, order and visibility return to their defaults.
		final DrillDownLevel defaultState = dataSource.expandToSource();
		docsViewHost.getViewState().clear();
		docsViewHost.saveState(defaultState);
		docsViewHost.applyTableData(defaultState);
	}

	public void setHeaderVisible(final boolean value) {
		tableControl.setHeaderVisible(value);
	}

	public void refreshDisplay() {
		docsViewHost.refreshView();
	}

	/**
	 * Copies the selected rows as CSV text to the system clipboard. Every value is enclosed in
	 * double quotes; hidden columns are skipped.
	 *
	 * @param includeHeader
	 *            flags whether to include the column header in the CSV
	 */
	public void copyAsCsv(final boolean includeHeader) {
		final String newLine = System.getProperty("line.separator");
		final String delimiter = ",";
		// Nothing is copied when no rows are selected.
		final List<TableCell> selectedDocuments = getSelectedDocumentsView();
		if (selectedDocuments == null || selectedDocuments.isEmpty()) {
			return;
		}

		final DrillDownLevel dataSource = getDataSource();
		DocsTableViewState state = docsViewHost.getViewState();

		final StringBuilder csv = new StringBuilder();
		// Columns come in the data source's order, not the table's on-screen order.
		final List<Column> visibleColumns = dataSource.getColumns().stream().filter(column -> !state.isHidden(column))
				.collect(Collectors.toList());
		if (includeHeader) {
			final List<String> columnNames = (List) visibleColumns.stream().map(Column::getName)
					.collect(Collectors.toList());
			for (final String columnName : columnNames) {
				// A delimiter goes before every value but the first, since the builder is empty
				// only before the first header.
				if (csv.length() > 0) {
					csv.append(delimiter);
				}
				// Quotes inside a value are doubled, e.g. He said "hi" becomes "He said ""hi""".
				csv.append("\"").append(columnName.replace("\"", "\"\"")).append("\""); // NOPMD
			}
			csv.append(newLine);
		}

		for (final TableCell document : selectedDocuments) {
			final StringBuilder line = new StringBuilder();
			for (final Column column : visibleColumns) {
				String text = "";
				// Columns without a field in the row fall back to the column's own text for that
				// row; a null text becomes an empty quoted value.
				final DocumentField field = column.getMatchingColumn(document).orElse(null);
				if (field == null) {
					text = column.getValueText(document);
				} else {
					text = valueFormatter.getDisplayValue(field);
				}

				if (line.length() > 0) {
					line.append(delimiter);
				}
				line.append("\"").append(text == null ? "" : text.replace("\"", "\"\"")).append("\""); // NOPMD
			}
			csv.append(line.toString()).append(newLine);
		}

		Clipboard2.copyText(csv.toString());
	}

	/**
	 * Copies the current selection to the clipboard as RTF, HTML and plain text. Hidden columns
	 * are ignored.
	 *
	 * @param includeHeader
	 *            flags whether to include the header row
	 */
	public void copyAsRtf(final boolean includeHeader) {
		final String delimiter = System.lineSeparator();
		final List<TableCell> selectedDocuments = getSelectedDocumentsView();
		if (selectedDocuments == null || selectedDocuments.isEmpty()) {
			return;
		}

		// collect visible headers
		final DrillDownLevel dataSource = getDataSource();
		DocsTableViewState state = docsViewHost.getViewState();
		final List<Column> visibleColumns = dataSource.getColumns().stream().filter(column -> !state.isHidden(column))
				.collect(Collectors.toList());

		final StringBuilder rtfDocument = new StringBuilder();
		// The RTF group is opened here and closed after the last row.
		rtfDocument.append("{\\rtf\\ansi").append(delimiter).append('{').append(delimiter);

		// also build up text and html in parallel
		final StringBuilder htmlDocument = new StringBuilder();
		htmlDocument.append("<table>");
		final StringBuilder textDocument = new StringBuilder();

		// with header?
		if (includeHeader) {
			final List<String> columnNames = (List) visibleColumns.stream().map(Column::getName)
					.collect(Collectors.toList());
			rtfDocument.append("\\trowd");
			// Each \cellx gives a cell's right edge in twips, so columns are a fixed 1280 wide,
			// e.g. three columns end at 1280, 2560 and 3840.
			for (int i = 1; i <= columnNames.size(); i++) {
				rtfDocument.append("\\cellx").append(i * 1280);
			}
			rtfDocument.append("\\pard\\plain\\intbl").append(delimiter);
			htmlDocument.append("<tr>");
			for (final String columnName : columnNames) {
				rtfDocument.append("\\ql ").append(escapeRtf(columnName)).append("\\cell");
				htmlDocument.append("<td>").append(escapeHtml(columnName)).append("</td>");
			}
			// The plain text version joins values with tabs, one line per row.
			textDocument.append(String.join("\t", columnNames));
			rtfDocument.append("\\row").append(delimiter);
			htmlDocument.append("</tr>").append(delimiter);
			textDocument.append(delimiter);
		}

		// document content
		for (final TableCell document : selectedDocuments) {
			rtfDocument.append("\\trowd");
			for (int i = 1; i <= visibleColumns.size(); i++) {
				rtfDocument.append("\\cellx").append(i * 1280);
			}
			rtfDocument.append("\\pard\\plain\\intbl").append(delimiter);
			htmlDocument.append("<tr>");
			final List lineContent = new ArrayList<>();
			for (final Column column : visibleColumns) {
				// A field's display value is used when the row has one, otherwise the column's
				// text for that row.
				final String valueText = column.getMatchingColumn(document).map(valueFormatter::getDisplayValue)
						.orElse(column.getValueText(document));
				rtfDocument.append("\\ql ").append(escapeRtf(valueText)).append("\\cell");
				htmlDocument.append("<td>").append(escapeHtml(valueText)).append("</td>");
				lineContent.add(valueText);
			}
			textDocument.append(String.join("\t", lineContent));
			rtfDocument.append("\\row").append(delimiter);
			htmlDocument.append("</tr>").append(delimiter);
			textDocument.append(delimiter);
		}
		rtfDocument.append('}').append(delimiter).append('}');
		htmlDocument.append("</table>");

		// write to clipboard
		Clipboard2.setContents(
				new Object[]{ rtfDocument.toString(), htmlDocument.toString(), textDocument.toString() },
				new Transfer[]{ RTFTransfer.getInstance(), HTMLTransfer.getInstance(),
						TextTransfer.getInstance() });
	}

	private static String escapeRtf(final String text) {
		if (text == null) {
			return "";
		}
		// Backslashes are escaped first so the backslashes added for braces are not doubled, e.g.
		// a{b} becomes a\{b\}.
		return text.replace("\\", "\\\\").replace("{", "\\{").replace("}", "\\}");
	}

	private static String escapeHtml(final String text) {
		if (text == null) {
			return "";
		}
		// Ampersands are replaced first so the ampersands of the new entities are not escaped
		// again.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	final void applyColumnOrder(final boolean alphabetical) {
		// The control applies its column order first; for alphabetical order nothing more is
		// stored.
		tableControl.reorderColumns();

		if (alphabetical) {
			return;
		}
		final Map indices = new HashMap<>();
		final ImmutableList swtColumns = tableControl.getColumns();
		// Records each column's display position by relative path name, e.g. columns shown as
		// name, age map to name→0 and age→1.
		for (int i = 0; i < swtColumns.size(); i++) {
			indices.put(((ColumnModel) swtColumns.get(i)).getDataAs(Column.class).getPath().relativeName(null), i);
		}

		for (int i = 0; i < swtColumns.size(); i++) {
			final Column column = ((ColumnModel) swtColumns.get(i)).getDataAs(Column.class);
			ColumnModel columnModel = (ColumnModel) swtColumns.get(i);
			// Each model's stored Column is refreshed with the data source's column of the same
			// name, when there is one.
			dataSource.findColumnNamed(column.getName()).ifPresent(columnModel::setData);
		}

		// The indices become the saved order and the mode switches to Custom, so buildColumns uses
		// them on the next build.
		docsViewHost.getViewState().applyColumnIndices(indices);
		docsViewHost.getViewState().setSortOrder(KeyOrder.Custom);
		docsViewHost.saveState(dataSource);
	}

	public CaptureFlags getCellFormat() {
		return actions.getCaptureFlags();
	}
}
