/*
 * Field selector panel that keeps its checked fields and a CollectionSchema's field selection in
 * step. The constructor builds the list from the schema's field names, unchecks those the schema
 * reports as unselected, and then calls refreshOrder. refreshOrder writes the panel's ordered
 * fields back onto the schema's FieldInfo flags, so panel and schema agree after each reorder.
 */
package t3.eldanex.gui.aihelper2;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;

import t3.eldanex.gui.aihelper.model.CollectionSchema;
import t3.eldanex.gui.aihelper.model.FieldInfo;
import fields.filter.FieldSelectorPanel;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory2;

public class AiHelperFieldsPanel extends FieldSelectorPanel {
    private final CollectionSchema owner;

    public AiHelperFieldsPanel(Composite parent, CollectionSchema schema) {
        super(parent, schema.getFieldNames());
        owner = schema;
        // Unchecking is skipped when the superclass left orderedFields null, but refreshOrder
        // still runs.
        if (orderedFields != null) {
            this.hideFields(schema.getFieldNamesBySelection(false));
        }
        this.refreshOrder();
    }

    @Override
    public void createControls(Composite parent) {
        super.createControls(parent);
    }

    @Override
    public void createTitleLabel(Composite parent) {
        // This panel has no title label
    }

    /**
     * A null collection is a no-op. Matching is by field name, and this only clears selection,
     * never sets it; refresh then redraws.
     */
    public void hideFields(Collection fields) {
        if (null == fields) {
            return;
        }
        ((List<fields.filter.FieldInfo>) sortedFields).stream().filter((f) -> fields.contains(f.getFieldName())).forEach((f) -> f.setSelected(false));
        this.refresh();
    }

    @Override
    public void createToolbarRow(Composite parent) {
        Composite rightPanel = createToolbarPanel(parent);
        // Add toolbar with the select buttons
        ToolBar toolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(rightPanel);
        toolBar.setLayoutData(LayoutDataBuilder.swtDefaults().build());
        addSelectButtons(toolBar);
    }

    @Override
    public void updateButtons() {
        // Both select buttons stay enabled whatever the current selection is.
        selectAllItem.setEnabled(true);
        deselectAllItem.setEnabled(true);
    }

    @Override
    public void refreshOrder() {
        super.refreshOrder();
        // A schema field ends up selected exactly when its name is among the ordered fields.
        // Example: ordered {a, c} over schema fields a, b, c leaves b deselected.
        Set<String> ordered = new HashSet(getOrderedFields());
        for (FieldInfo field : owner.getFields()) {
            field.setSelected(ordered.contains(field.getFieldName()));
        }
    }
}
