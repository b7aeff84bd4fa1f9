/*
 * Builds and runs the "Indexed fields" part of the index dialog: a field-name combo, an index-type
 * combo and add/remove buttons above a two-column table of DocumentField rows (name, index type).
 * The add, remove, move and type-change paths shown here all end in updateModel. updateModel
 * rebuilds the key document from the table rows in their current order, stores it on the dialog
 * model's owner, and notifies the model. refreshFromModel works the other way and loads the
 * owner's keys into the viewer. createContents must run first, because it sets the controller and
 * the widgets that every other method reads. In read-only mode there is no editing, menu or drag
 * support, and the editing controls are disposed.
 */
package app.eldanex.gui.index.dialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.gui.editors.IndexTypeEditingSupport;
import app.eldanex.gui.index.model.IndexDefinition;
import app.eldanex.gui.index.util.IndexType;
import t3.eldanex.mongodb.filter.FieldNameCombo;
import app.utils.docsview.FocusCellProvider;
import app.utils.docsview.FocusableTableViewer;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.gui.ColumnEditorActivation;
import app.utils.gui.FontKeys;
import app.utils.gui.FontManager;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class IndexedFieldsPanel {
    private static final String UNUSED_MARKER = "$3T_shuffle$";

    private static final String WILDCARD_FIELD = "$**";

    FocusableTableViewer fieldViewer;
    Table fieldTable;
    private Composite container;

    Combo fieldCombo;

    Combo indexTypeCombo;

    private ToolBar toolBar;

    /**
     * Starts disabled in createContents.
     */
    ToolItem removeItem;

    /**
     * Qualified names of the index document's fields, collected once in createContents;
     * updateFieldCombo resets the combo from this list each time.
     */
    private final List fieldNames = new ArrayList();

    /**
     * The dialog model given to createContents; later calls use it for the owner definition,
     * server info and change notifications.
     */
    private IndexDialogModel controller;

    public Composite createContents(final IndexDialogModel model, final Composite parent) {
        controller = model;
        container = new Composite(parent, SWT.NONE);
        container.setLayout(GridLayoutBuilder.create().columns(3).marginSize(5, 5).build());
        container.setLayoutData(LayoutDataBuilder.create().build());
        final Label title = new Label(container, SWT.NONE);
        title.setLayoutData(LayoutDataBuilder.create().span(3, 1).build());
        title.setText("Indexed fields");
        title.setFont(FontManager.getFontForDisplay(FontKeys.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
        fieldCombo = new Combo(container, SWT.DROP_DOWN);
        fieldCombo.setLayoutData(LayoutDataBuilder.create().alignment(4, SWT.CENTER).grab(true, false).build());
        // Each field's qualified name goes into fieldNames, which stays the full list even after
        // indexed names are removed from the combo.
        for (final DocumentField field : (List<DocumentField>) model.getIndexDocument().getAllFields(false)) {
            fieldNames.add(field.getQualifiedName());
        }
        // The combo and the FieldNameCombo wrapper are both given the same set of names.
        fieldCombo.setItems((String[]) fieldNames.toArray((lenght) -> new String[lenght]));
        new FieldNameCombo(fieldCombo, (String[]) fieldNames.toArray((lenght) -> new String[lenght]));
        indexTypeCombo = new Combo(container, SWT.DROP_DOWN | SWT.READ_ONLY);
        indexTypeCombo.setLayoutData(LayoutDataBuilder.create().alignment(4, SWT.CENTER).grab(false, false).build());
        indexTypeCombo.setFont(fieldCombo.getFont());
        // Only index types that the connected server supports are listed, in enum order, and
        // select(0) picks the first of those.
        for (final IndexType indexType : IndexType.values()) {
            if (indexType.isAvailableInCurrentVersion(model.getServerInfo())) {
                indexTypeCombo.add(indexType.getDescription());
            }
        }
        indexTypeCombo.select(0);
        final WidgetFactory2 widgetFactory = WidgetFactory2.toolBarFactory;
        toolBar = (ToolBar) widgetFactory.createWidget(container);
        toolBar.setLayoutData(LayoutDataBuilder.create().build());
        toolBar.setLayout(GridLayoutBuilder.create().build());
        final ToolItem addFieldItem = new ToolItem(toolBar, SWT.PUSH);
        addFieldItem.setText("Add field");
        addFieldItem.setImage(IconRegistry2.getIcon(GuiIcon.Add));
        addFieldItem.addSelectionListener(new AddIndexedFieldListener(this, model));
        removeItem = new ToolItem(toolBar, SWT.PUSH);
        removeItem.setText("Remove field");
        removeItem.setImage(IconRegistry2.getIcon(GuiIcon.Delete));
        removeItem.setEnabled(false);
        removeItem.addSelectionListener(new RemoveIndexedFieldListener(this, model));
        final Composite composite = new Composite(container, SWT.NONE);
        composite.setLayoutData(LayoutDataBuilder.createDefault().span(3, 1).alignment(4, SWT.FILL).grab(true, true).build());
        fieldTable = (Table) WidgetFactory2.tableFactory.createWidget(composite);
        fieldTable.setLayout(GridLayoutBuilder.create().build());
        fieldTable.setLayoutData(LayoutDataBuilder.create().alignment(4, SWT.FILL).build());
        fieldTable.addSelectionListener(new ApplyButtonEnabler(this, model));
        if (!model.isReadOnly()) {
            // The reorder menu is attached only to editable models.
            fieldTable.addMenuDetectListener(new IndexFieldMenuListener(this));
        }
        final TableColumn colName = new TableColumn(fieldTable, SWT.NONE);
        colName.setText("Field name");
        final TableColumn colCollation = new TableColumn(fieldTable, SWT.NONE);
        colCollation.setText("Index type");
        // Both columns have weight 1, so they share the table width equally.
        final TableColumnLayout tcl = new TableColumnLayout();
        tcl.setColumnData(colName, new ColumnWeightData(1));
        tcl.setColumnData(colCollation, new ColumnWeightData(1));
        composite.setLayout(tcl);
        fieldViewer = new FocusableTableViewer(fieldTable);
        if (!model.isReadOnly()) {
            // Rows are dragged as moves using text transfer; both drag and drop exist only when
            // the model is editable.
            final int operations = DND.DROP_MOVE;
            final Transfer[] transferTypes = new Transfer[] { TextTransfer.getInstance() };
            fieldViewer.addDragSupport(operations, transferTypes, new FieldDragSource(this));
            fieldViewer.addDropSupport(operations, transferTypes, new FieldDropAdapter(this, fieldViewer, model));
        }
        final TableViewerColumn nameColumnViewer = new TableViewerColumn(fieldViewer, colName);
        final TableViewerColumn collationColViewer = new TableViewerColumn(fieldViewer, colCollation);
        nameColumnViewer.setLabelProvider(new CachedNameLabelProvider(this));
        collationColViewer.setLabelProvider(new ValueDescriptionLabelProvider(this, model));
        if (!model.isReadOnly()) {
            nameColumnViewer.setEditingSupport(new TableCollationEditor(this, fieldViewer, model));
            // A type description that maps to no IndexType is ignored; otherwise the row's value
            // becomes that type's value and the keys are rebuilt from the table.
            collationColViewer.setEditingSupport(new IndexTypeEditingSupport(fieldViewer,
                    (BiConsumer<DocumentField, String>) (field, typeString) -> {
                final IndexType type = IndexType.fromDescription(typeString);
                if (type == null) {
                    return;
                }
                field.setValue(type.getValue());
                updateModel(model.getOwner());
            }, model.getServerInfo()));
            final TableViewerFocusCellManager fcm = new TableViewerFocusCellManager(fieldViewer, new FocusCellProvider(fieldViewer));
            fieldViewer.setFocusCellManager(fcm);
            final ColumnEditorActivation editorActivationStrategy = new ColumnEditorActivation(fieldViewer);
            TableViewerEditor.create(fieldViewer, fcm, editorActivationStrategy, 40);
        }
        // The content provider has to be set before refreshFromModel calls setInput;
        // updateFieldCombo then removes names that are already indexed.
        fieldViewer.setContentProvider(new ArrayContentProvider());
        refreshFromModel(model.getOwner());
        updateFieldCombo();
        return container;
    }

    /**
     * Both indices must be rows of the table; getItem rejects getItemCount() and above.
     */
    final void moveItem(final int a, final int b) {
        // Out-of-range moves are ignored; for example, moving row 0 up gives b = -1 and nothing
        // changes.
        if (a >= 0 && a < fieldTable.getItemCount() && b >= 0 && b < fieldTable.getItemCount()) {
            swapItems(fieldTable.getItem(a), fieldTable.getItem(b));
            // The selection follows the moved row to its new position.
            fieldTable.setSelection(b);
        }
    }

    /**
     * Swaps two rows by exchanging their texts and giving each row a new DocumentField built from
     * a copy of the other's name, type and value. updateModel reads the table and must run before
     * setInput replaces the rows with the model's own key fields. The forced notification follows
     * the refresh.
     */
    private void swapItems(final TableItem a, final TableItem b) {
        final DocumentField fieldA = ((DocumentField) a.getData()).copy();
        final DocumentField fieldB = ((DocumentField) b.getData()).copy();
        final String nameA = a.getText();
        final String nameB = b.getText();
        a.setData(new DocumentField(fieldB.getName(), fieldB.getFieldType(), fieldB.getValue()));
        a.setText(nameB);
        b.setData(new DocumentField(fieldA.getName(), fieldA.getFieldType(), fieldA.getValue()));
        b.setText(nameA);
        updateModel(controller.getOwner());
        fieldViewer.setInput(controller.getOwner().getKeys().getFields());
        fieldViewer.refresh();
        controller.notifyInfoChangedForced();
    }

    /**
     * Returns null when the table is disposed or when anything other than exactly one row is
     * selected.
     */
    final TableItem getSelectedItem() {
        if (SwtUtils.isWidgetDisposedOrNull(fieldTable)) {
            return null;
        }
        final TableItem[] selection = fieldTable.getSelection();
        if (selection == null || selection.length != 1) {
            return null;
        }
        return selection[0];
    }

    /**
     * Removes the row from the viewer by its data object and then rebuilds the keys; the index
     * checks end the call when the item is no longer in the table.
     */
    final void removeSelectedField() {
        final TableItem item = getSelectedItem();
        if (item == null) {
            return;
        }
        final int selectionIndex = fieldTable.indexOf(item);
        if (selectionIndex < 0 || selectionIndex >= fieldTable.getItems().length) {
            return;
        }
        final TableItem selectedItem = fieldTable.getItems()[selectionIndex];
        fieldViewer.remove(selectedItem.getData());
        updateModel(controller.getOwner());
    }

    /**
     * Matching is an exact, case-sensitive comparison against the text of the name column, not the
     * field object.
     */
    private boolean hasField(final String fieldName) {
        if (SwtUtils.isWidgetDisposedOrNull(fieldTable)) {
            return false;
        }
        return findItem(fieldName) != null;
    }

    private TableItem findItem(final String fieldName) {
        if (SwtUtils.isWidgetDisposedOrNull(fieldTable)) {
            return null;
        }
        for (final TableItem item : fieldTable.getItems()) {
            if (item.getText(0).equals(fieldName)) {
                return item;
            }
        }
        return null;
    }

    /**
     * A name that is already in the table is ignored without notice; the new row's field type and
     * value both come from indexType.
     */
    final void addField(final String field, final IndexType indexType) {
        if (SwtUtils.isWidgetDisposedOrNull(fieldTable)) {
            return;
        }
        if (hasField(field)) {
            return;
        }
        fieldViewer.add(new DocumentField(field, indexType.toFieldType(), indexType.getValue()));
        updateModel(controller.getOwner());
    }

    /**
     * Builds the key document in table order. The key name is taken from the row's visible text,
     * and its type and value are normalised through IndexType. Rows whose value is neither a
     * String nor a Number, or that map to no IndexType for this server, are left out. A disposed
     * table gives an empty document.
     */
    private DocumentField2 buildKeyDocument() {
        final DocumentField2 keys = new DocumentField2();
        if (SwtUtils.isWidgetDisposedOrNull(fieldTable)) {
            return keys;
        }
        final TableItem[] items = fieldTable.getItems();
        for (final TableItem item : items) {
            // The table is virtual: reading the row's text first fills in a row not yet drawn,
            // such as the one just added
            final String name = item.getText(0);
            final Object data = item.getData();
            if (data instanceof DocumentField) {
                final DocumentField field = (DocumentField) data;
                if (field.getValue() instanceof String || field.getValue() instanceof Number) {
                    final IndexType indexType = IndexType.fromValue(field.getValue(), controller.getServerInfo());
                    if (indexType != null) {
                        keys.addChild(new DocumentField(keys, name, indexType.toFieldType(), indexType.getValue()));
                    }
                }
            }
        }
        return keys;
    }

    /**
     * A null definition is ignored; unlike swapItems, this uses the non-forced notification.
     */
    public void updateModel(final IndexDefinition model) {
        if (model == null) {
            return;
        }
        model.setKeys(buildKeyDocument());
        controller.notifyInfoChanged();
    }

    /**
     * The definition and its keys must be non-null. The read-only disposal below happens only
     * once, because later calls find the widgets already disposed.
     */
    public void refreshFromModel(final IndexDefinition model) {
        fieldViewer.setInput(model.getKeys().getFields());
        // Read-only mode has no use for the editing controls
        if (controller.isReadOnly() && !SwtUtils.isWidgetDisposedOrNull(fieldCombo) && !SwtUtils.isWidgetDisposedOrNull(indexTypeCombo)
                && !SwtUtils.isWidgetDisposedOrNull(toolBar)) {
            fieldCombo.dispose();
            indexTypeCombo.dispose();
            toolBar.dispose();
        }
        fieldViewer.refresh();
        fieldTable.redraw();
        // A full relayout reclaims the space of any controls that were just disposed.
        container.layout(true, true);
    }

    /**
     * Resets the combo to all known names and then removes those already indexed; for example,
     * names a, b, c with a table row b leave a, c. The contains check matters because
     * Combo.remove(String) throws when the string is absent. A "$**" row also removes the "$**
     * (all fields)" entry if it is present.
     */
    final void updateFieldCombo() {
        if (SwtUtils.isWidgetDisposedOrNull(fieldCombo) || SwtUtils.isWidgetDisposedOrNull(fieldTable)) {
            return;
        }
        final TableItem[] items = fieldTable.getItems();
        fieldCombo.setItems((String[]) fieldNames.toArray((lenght) -> new String[lenght]));
        // Offer only the fields that are not indexed yet
        for (final TableItem item : items) {
            final DocumentField data = (DocumentField) item.getData();
            if (null == data || StringUtils.isBlank(data.getName())) {
                continue;
            }
            if (fieldNames.contains(data.getName())) {
                fieldCombo.remove(data.getName());
            }
            if ("$**".equals(data.getName()) && fieldCombo.indexOf("$** (all fields)") != -1) {
                fieldCombo.remove("$** (all fields)");
            }
        }
    }

    public void setFocus() {
        // forceFocus moves focus to the table even when it would not normally take it.
        fieldTable.forceFocus();
    }
}
