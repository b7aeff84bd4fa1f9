/*
 * Builds and drives the text-index section of the index dialog: index version, default language,
 * language override and a table of per-field weights. buildControl creates the widgets and wires
 * their listeners, then populate copies an IndexDefinition into them. applyChanges goes the other
 * way, reading each live widget back into a definition and notifying the dialog model. The
 * updating flag keeps the two directions apart: while it is set, applyChanges returns at once, so
 * widget events fired during building or population never write half-filled values back. Each
 * field row carries a DocumentField as its data, and moveField, collectFields and
 * refreshFieldChoices read those rows in table order.
 */
package app.eldanex.gui.index.dialog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.gui.editors.WeightEditingSupport;
import app.eldanex.gui.index.model.IndexDefinition;
import app.eldanex.gui.index.util.TextLanguage;
import t3.eldanex.mongodb.filter.FieldNameCombo;
import app.utils.FieldListOps;
import t3.utils.connman.version.ServerVersion;
import app.utils.docsview.FocusCellProvider;
import app.utils.docsview.FocusableTableViewer;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import app.utils.gui.ColumnEditorActivation;
import app.utils.gui.FontKeys;
import app.utils.gui.FontManager;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

/**
 * IndexListEditor - text index options: index version, default language,
 * language override and field weights
 */
public class IndexListEditor {

	Composite rootComposite;
	private Combo languageCombo;
	Combo fieldNameCombo;
	Text weightText;
	Table fieldTable;
	FocusableTableViewer fieldViewer;

	/**
	 * While true, applyChanges and the override text listener do nothing; buildControl and
	 * populate set it around their own widget writes.
	 */
	private boolean updating = false;
	/**
	 * Move codes for moveField; any other value rebuilds the list in its current order without
	 * moving anything.
	 */
	static int MOVE_DOWN = 2;
	static int MOVE_UP = 1;

	/**
	 * Names of the index document's direct children, filled once in buildControl;
	 * refreshFieldChoices offers these minus the names already in the table.
	 */
	private List fieldNames = new ArrayList();
	private IndexDialogModel owner;
	private Text languageOverrideText;
	private Combo indexVersionCombo;
	/**
	 * First entry of both the version and language combos; applyChanges turns it into version
	 * index 0 and a null default language.
	 */
	private static final String DEFAULT_ITEM = "(default)";
	/**
	 * Same prefix that FieldRowDragSource writes before the dragged row index.
	 */
	private static final String SHUFFLE_MARKER = "$3T_shuffle$";
	private Composite weightsComposite;

	/**
	 * Creates the whole editor under parent and returns its root. dialogModel must already hold
	 * server info, the index document and its owner definition, because all three are read here.
	 * Read-only models get no context menu, no drag and drop and no cell editing.
	 */
	public Composite buildControl(IndexDialogModel dialogModel, Composite parent) {
		// Held until the end so that listeners fired by the selects and setText calls below cannot
		// run applyChanges on a half-built editor.
		updating = true;
		
		this.owner = dialogModel;
		
		rootComposite = new Composite(parent, SWT.NONE);
		rootComposite.setLayout(GridLayoutBuilder.create().spacing(0, 10).marginSize(5,5).build());
		rootComposite.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
		
		// Options group
		Composite optionsComposite = new Composite(rootComposite, SWT.NONE);
		optionsComposite.setLayout(GridLayoutBuilder.create().columns(3).build());
		optionsComposite.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());

		Label textOptionsLabel = new Label(optionsComposite, SWT.NONE);
		textOptionsLabel.setLayoutData(LayoutDataBuilder.create().span(3, 1).build());
		textOptionsLabel.setText("Text options");
		textOptionsLabel.setFont(FontManager.getFontForDisplay(FontKeys.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));

		Label versionLabel = new Label(optionsComposite, SWT.NONE);
		versionLabel.setLayoutData(LayoutDataBuilder.create().indent(25, -1).build());
		versionLabel.setText("Index version:");
		
		//	-- index version
		if (true) {
			indexVersionCombo = new Combo(optionsComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
			indexVersionCombo.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
			// Item positions double as version numbers: "(default)" is 0, "1" is 1, and so on.
			// populate and applyChanges both rely on this.
			indexVersionCombo.setItems(new String[] { DEFAULT_ITEM, "1", "2", });
			// Version 3 is offered only when the server reports 3.2 support, so the combo holds
			// either three or four items.
			if (dialogModel.getServerInfo().supportsVersion(ServerVersion.ofMajorMinor(3,2))) {
				indexVersionCombo.add("3");
			}
			indexVersionCombo.select(0);
			indexVersionCombo.addSelectionListener(new ApplyIndexListener(this, dialogModel));
			SwtUtils.createToolBar(optionsComposite, "You can specify the version of your text index here.\n\nMongoDB 3.2 introduced version 3.", 400);
		}
		
		// -- default language
		if (true) {
			Label languageLabel = new Label(optionsComposite, SWT.NONE);
			languageLabel.setLayoutData(LayoutDataBuilder.create().indent(25, -1).build());
			languageLabel.setText("Default language:");			
			languageCombo = new Combo(optionsComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
			languageCombo.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
			languageCombo.add(DEFAULT_ITEM);
			languageCombo.select(0);
			// Languages follow the default item in TextLanguage order; populate and applyChanges
			// map between the full text shown here and the enum constant.
			for (TextLanguage language : TextLanguage.values()) {
				languageCombo.add(language.getFullText());
			}
			languageCombo.select(0);
			languageCombo.addSelectionListener(new RefreshSelectionListener(this, dialogModel));
			SwtUtils.createToolBar(optionsComposite, "The default language for the indexed data is English.\n\nTo specify a different language, choose from these available languages.", 400);
		}

		// -- override field
		if (true) {
			Label overrideLabel = new Label(optionsComposite, SWT.NONE);
			overrideLabel.setLayoutData(LayoutDataBuilder.create().indent(25, -1).build());
			overrideLabel.setText("Language override:");
			languageOverrideText = new Text(optionsComposite, SWT.BORDER);
			languageOverrideText.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
			languageOverrideText.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					if (updating ) {
						return;
					}
					applyChanges(dialogModel.getOwner());
				}		
			});
			SwtUtils.createToolBar(optionsComposite, "To use a field with a name other than \"language\" to specify the Language for a document, you can specify a language override when creating the index.", 400);
		}

		// Host of weights group
		Composite weightsGroup = new Composite(rootComposite, SWT.NONE);
		weightsGroup.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).span(3, 1).build());
		weightsGroup.setLayout(GridLayoutBuilder.create().columns(4).build());
		Label weightsLabel = new Label(weightsGroup, SWT.NONE);
		weightsLabel.setLayoutData(LayoutDataBuilder.create().span(4, 1).build());
		weightsLabel.setText("Field weights");
		weightsLabel.setFont(FontManager.getFontForDisplay(FontKeys.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
		
		// Weights editor
		weightsComposite = new Composite(weightsGroup, SWT.NONE);
		weightsComposite.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).span(4, 1).build());
		weightsComposite.setLayout(GridLayoutBuilder.create().columns(4).build());

		// first panel
		fieldNameCombo = new Combo(weightsComposite, SWT.DROP_DOWN);
		fieldNameCombo.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
				
		((List<DocumentField>) dialogModel.getIndexDocument().getChildren()).forEach(field -> fieldNames.add(field.getName()));
		
		
		new FieldNameCombo(fieldNameCombo, (String []) fieldNames.toArray(n -> new String[n]));
		fieldNameCombo.setItems((String[]) fieldNames.toArray(n -> new String[n]));
		
		// second panel
		weightText = new Text(weightsComposite, SWT.BORDER);
		weightText.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).size(50, -1).grab(false, false).build());
		// Starting weight, the same value addField resets to after each add.
		weightText.setText("1");
		SwtUtils.createToolBar(weightsComposite, "For a text index, the weight of an indexed field denotes the significance of the field relative to the other indexed fields.\n\nThe default weight is 1 for the indexed fields.\n\nWARNING\nChoose the weights carefully in order to prevent the need to reindex.", 400);

		// button panel
		ToolBar weightToolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(weightsComposite);
		weightToolBar.setLayoutData(LayoutDataBuilder.create().build());
		weightToolBar.setLayout(GridLayoutBuilder.create().build());
		
		ToolItem addItem = new ToolItem(weightToolBar, SWT.PUSH);
		addItem.setText("Add weight");
		addItem.setImage(IconRegistry2.getIcon(GuiIcon.Add));
		addItem.addSelectionListener(new FieldWeightListener(this));
		
		ToolItem removeItem = new ToolItem(weightToolBar, SWT.PUSH);
		removeItem.setText("Remove weight");
		// Starts disabled; the table's ToolItemEnabler listener is handed this item so selection
		// can change that.
		removeItem.setEnabled(false);
		removeItem.setImage(IconRegistry2.getIcon(GuiIcon.Delete));
		removeItem.addSelectionListener(new ResetCollationListener(this, removeItem, dialogModel));
		
		
		// Third panel (table panel)
		Composite tableHost = new Composite(weightsGroup, SWT.NONE);
		tableHost.setLayoutData(LayoutDataBuilder.createDefault().span(4, 1).alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
		fieldTable = (Table) WidgetFactory2.tableFactory.createWidget(tableHost);
		fieldTable.setLayout(GridLayoutBuilder.create().build());
		fieldTable.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).build());
		fieldTable.addSelectionListener(new ToolItemEnabler(this, removeItem));

		if (!dialogModel.isReadOnly()) {
			fieldTable.addMenuDetectListener(new MoveMenuListener(this));
		}

		TableColumn fieldNameColumn =  new TableColumn(fieldTable, SWT.NONE);
		fieldNameColumn.setText("Field name");
		TableColumn weightColumn =  new TableColumn(fieldTable, SWT.NONE);
		weightColumn.setText("Field weight");
				
		TableColumnLayout tc = new TableColumnLayout();
		tc.setColumnData(fieldNameColumn, new ColumnWeightData(1));
		tc.setColumnData(weightColumn, new ColumnWeightData(1));
		tableHost.setLayout(tc);
		fieldViewer = new FocusableTableViewer(fieldTable);

		if (!dialogModel.isReadOnly()) {
			int operation = DND.DROP_MOVE;
			Transfer[] transferTypes = new Transfer[] { TextTransfer.getInstance() };
			// Rows are dragged as text carrying the marker prefix and the row index; drops are
			// handled by ShuffleDropAdapter on the same viewer.
			fieldViewer.addDragSupport(operation, transferTypes, new FieldRowDragSource(this));
			fieldViewer.addDropSupport(operation, transferTypes, new ShuffleDropAdapter(this, fieldViewer, dialogModel));
		}
		
		TableViewerColumn viewNameColumn = new TableViewerColumn(fieldViewer, fieldNameColumn);
		TableViewerColumn viewWeightColumn = new TableViewerColumn(fieldViewer, weightColumn);
		viewNameColumn.setLabelProvider(new DocumentNameLabelProvider(this));
		viewWeightColumn.setLabelProvider(new ValueLabelProvider(this));
		
		
		if (!dialogModel.isReadOnly()) {
			// The callback runs applyChanges on the owner's definition, which does nothing while
			// updating is still true.
			viewWeightColumn.setEditingSupport(
					new WeightEditingSupport(fieldViewer, (Consumer<Void>) e -> applyChanges(dialogModel.getOwner())));
		
			TableViewerFocusCellManager m = new TableViewerFocusCellManager(fieldViewer, new FocusCellProvider(fieldViewer));
			fieldViewer.setFocusCellManager(m);
			ColumnEditorActivation activation = new ColumnEditorActivation(fieldViewer);
			TableViewerEditor.create(fieldViewer, m, activation, 40);
		}

		fieldViewer.setContentProvider(new ArrayContentProvider());
		// The viewer is given the owner's weights list; populate sets the same input again from
		// the same definition.
		fieldViewer.setInput(dialogModel.getOwner().getWeights());
		

		// populate clears updating itself when it finishes; the reset at the end of this method
		// also covers the case where it returns early.
		populate(dialogModel.getOwner());
		
		if (!dialogModel.isReadOnly()) {
			// In read-only mode populate has already disposed the composite that holds the name
			// combo.
			refreshFieldChoices();
		}
		
		
		updating = false;
		
		return rootComposite;
	}
	
	/**
	 * Moves the field at row positionFresh relative to the field at row positionStale, makes the
	 * reordered list the viewer input, pushes it to the owner definition and forces an
	 * info-changed notice. An out-of-range index on either side does nothing. Example: rows
	 * [a,b,c] with positionFresh 0, positionStale 2 and MOVE_UP pass a and c to
	 * FieldListOps.moveAfter on a fresh copy of [a,b,c].
	 */
	final void moveField(int positionFresh, int positionStale, int moveCode) {
		if (positionFresh < 0 ||
				positionFresh >= fieldTable.getItemCount() ||
				positionStale < 0 ||
				positionStale >= fieldTable.getItemCount()) {
			return;
		}

		DocumentField draggedField = (DocumentField) fieldTable.getItem(positionFresh).getData();
		DocumentField positionField = (DocumentField) fieldTable.getItem(positionStale).getData();
		
		// Order is taken from the table rows rather than the model, so the list matches what is on
		// screen.
		List children = new ArrayList();
		TableItem[] items = fieldTable.getItems();
		for (TableItem item : items) {
			children.add((DocumentField) item.getData());
		}
		
		// move the item
		if (MOVE_UP == moveCode) {
			FieldListOps.moveAfter(children, draggedField, positionField);
		} else if (MOVE_DOWN == moveCode) {
			FieldListOps.moveBefore(children, draggedField, positionField);
		}

		// applyChanges reads the rows back from the table, so the new input has to be in place
		// before it runs.
		fieldViewer.setInput(children);
		applyChanges(this.owner.getOwner());
		fieldViewer.refresh();
		this.owner.notifyInfoChangedForced();
	}


	/**
	 * Copies model into the widgets under the updating guard; a null option leaves its widget
	 * unchanged. Version is selected by index, so textIndexVersion 2 selects "2" and 0 selects
	 * "(default)"; values at or beyond the item count are ignored. In read-only mode it disposes
	 * the weight input row and disables the three option widgets.
	 */
	public void populate(IndexDefinition model) {
		updating = true;

		if (isViewerGone(fieldViewer)) {
			return;
		}
		
		fieldViewer.setInput(model.getWeights());
		
		if ((model.getDefaultLanguage() != null) && !SwtUtils.isWidgetDisposedOrNull(languageCombo)) {
			String lang = model.getDefaultLanguage();
			TextLanguage textLang = TextLanguage.getLanguageFromName(lang);
			// A name that TextLanguage cannot resolve leaves the combo on its current entry.
			if (textLang == null) {
				// unknown language (maybe a code)?
			} else {
				int idx = languageCombo.indexOf(textLang.getFullText());
				if ((idx >= 0) && (idx < languageCombo.getItemCount())) {
					languageCombo.select(idx);
				}
			}
			
			// default language "english"
			if (textLang == null && "english".equals(lang)) {
				model.setDefaultLanguage(null);
			}
		}

		if ((model.getLanguageOverride() != null) && !SwtUtils.isWidgetDisposedOrNull(languageOverrideText)) {
			String override = model.getLanguageOverride();
			languageOverrideText.setText(override);
		}

		if ((model.getTextIndexVersion() != null) && !SwtUtils.isWidgetDisposedOrNull(indexVersionCombo)) {
			int versionNum = model.getTextIndexVersion();
			if ((versionNum >= 0) && (versionNum < indexVersionCombo.getItemCount())) {
				indexVersionCombo.select(versionNum);
			}
		}

		// Runs only while all of these widgets are alive, so a later call after weightsComposite
		// is disposed skips this block.
		if (owner.isReadOnly() && !SwtUtils.isWidgetDisposedOrNull(rootComposite) && !SwtUtils.isWidgetDisposedOrNull(weightsComposite) &&
				!SwtUtils.isWidgetDisposedOrNull(indexVersionCombo) && !SwtUtils.isWidgetDisposedOrNull(languageCombo) && !SwtUtils.isWidgetDisposedOrNull(languageOverrideText)) {
			weightsComposite.dispose();
			indexVersionCombo.setEnabled(false);
			languageCombo.setEnabled(false);
			languageOverrideText.setEnabled(false);
		}

		updating = false;
	}
	
	/**
	 * Removes the single selected field row; nothing happens when no row or several rows are
	 * selected.
	 */
	final void removeSelectedField() {
		TableItem item = getSelectedItem();
		if (item == null) {
			return;
		}
		
		removeItemAt(fieldTable.indexOf(item));
	}

	
	/**
	 * Matches on the text of the first column; a name not in the table is ignored.
	 */
	public void removeField(String fieldName) {
		TableItem item = findItem(fieldName);
		if (item != null) {
			removeItemAt(fieldTable.indexOf(item));
		}
	}

	/**
	 * Indices outside the current rows are ignored.
	 */
	private void removeItemAt(int index) {
		if ((index < 0) || (index >= fieldTable.getItems().length)) {
			return;
		}
		fieldTable.remove(index);
	}

	
	/**
	 * Returns the selected row only when exactly one row is selected and it carries a
	 * DocumentField; otherwise null, and also null when the table is disposed.
	 */
	final TableItem getSelectedItem() {
		if (SwtUtils.isWidgetDisposedOrNull(this.fieldTable)) {
			return null;
		}
		TableItem [] items = fieldTable.getSelection();
		if ((items == null) || (items.length != 1) || !(items[0].getData() instanceof DocumentField)) {
			return null;
		}
		return items[0];		
	}

	/**
	 * Appends a row for fieldName with an int weight, both as cell text and as a NUMBER_INT
	 * DocumentField; a name already present in the first column is ignored. Afterwards the input
	 * row is reset to the first name choice and weight "1", and applyChanges updates the owner
	 * definition.
	 */
	public void addField(String fieldName, int weight) {
		if (SwtUtils.isWidgetDisposedOrNull(this.fieldTable)) {
			return;
		}
		// duplicated?
		if (hasField(fieldName )) {
			return;
		}
		
		// add it
		TableItem item = new TableItem(fieldTable, SWT.NONE);
		item.setText(0, fieldName);
		item.setText(1, String.valueOf(weight));
		DocumentField docField = new DocumentField(fieldName, FieldType.NUMBER_INT, Integer.valueOf(weight));
		item.setData(docField);

		// reset the fields
		fieldNameCombo.select(0);
		weightText.setText("1");
		applyChanges(owner.getOwner());
	}
	
	private boolean hasField(String fieldName) {
		if (SwtUtils.isWidgetDisposedOrNull(this.fieldTable)) {
			return false;
		}
		return findItem(fieldName) != null;
	}
	
	/**
	 * Linear scan on the exact, case-sensitive text of column 0; the first match wins.
	 */
	private TableItem findItem(String fieldName) {
		if (SwtUtils.isWidgetDisposedOrNull(this.fieldTable)) {
			return null;
		}
		for (TableItem item : fieldTable.getItems()) {
			if (item.getText(0).equals(fieldName)) { 
				return item;
			}
		}
		return null;
	}

	protected boolean isViewerGone(FocusableTableViewer viewer) {
		return viewer == null || SwtUtils.isWidgetDisposedOrNull(viewer.getControl());
	}
	

	/**
	 * Writes each live widget into target and then notifies the dialog model; a disposed widget
	 * leaves its property untouched. "(default)" or an unknown language text becomes null, any
	 * other becomes the enum name. Version is the combo index, so "3" gives 3 and "(default)"
	 * gives 0. Weights are rebuilt from the table rows in display order.
	 */
	public void applyChanges(IndexDefinition target) {
		if (updating) {
			return;
		}

		if (!SwtUtils.isWidgetDisposedOrNull(languageCombo)) {
			String selectedLang = languageCombo.getText();
			String toSet;
			if (DEFAULT_ITEM.equals(selectedLang)) {
				toSet = null;
			} else {
				TextLanguage textLang = TextLanguage.fromFullText(selectedLang);
				if (textLang == null) {
					toSet = null;
				} else {
					toSet = textLang.name();
				}
			}
			target.setDefaultLanguage(toSet);
		}

		if (!SwtUtils.isWidgetDisposedOrNull(languageOverrideText)) {
			// Empty text is stored as an empty string, not null.
			target.setLanguageOverride(languageOverrideText.getText());
		}

		if (!SwtUtils.isWidgetDisposedOrNull(indexVersionCombo)) {
			target.setTextIndexVersion(indexVersionCombo.getSelectionIndex());
		}
		
		if (!SwtUtils.isWidgetDisposedOrNull(fieldTable)) {
			target.setWeights(collectFields());
		}
				
		owner.notifyInfoChanged();
	}
	
	/**
	 * Rows without DocumentField data are skipped; a disposed table yields an empty list.
	 */
	private List collectFields() {
		List fields = new LinkedList();
		
		if (SwtUtils.isWidgetDisposedOrNull(this.fieldTable)) {
			return fields;
		}
		
		for (TableItem item : fieldTable.getItems()) {
			if (item.getData() instanceof DocumentField) {
				fields.add((DocumentField) item.getData());
			}
		}
		
		return fields;
	}
	
	/**
	 * Resets the name combo to all document field names, then removes those already weighted.
	 * Example: names [a,b,c] with a row for b leave a and c. Row names not among the document
	 * fields are left alone, and every row's data is cast to DocumentField.
	 */
	final void refreshFieldChoices() {
		if (SwtUtils.isWidgetDisposedOrNull(fieldNameCombo) || SwtUtils.isWidgetDisposedOrNull(fieldTable)) {
			return;
		}
		TableItem[] items = fieldTable.getItems();
		fieldNameCombo.setItems((String []) fieldNames.toArray(n -> new String[n]));
		for (TableItem item : items) {
			DocumentField wrapper = (DocumentField) item.getData();
			if (StringUtils.isNotBlank(wrapper.getName()) && fieldNames.contains(wrapper.getName())) {
				fieldNameCombo.remove(wrapper.getName());
			}
		}
	}

}
