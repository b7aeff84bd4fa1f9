/*
 * Edits the target of a field mapping's relationship. The options are the descriptions of the
 * relationship's available parent mappings. The shown value is the current parent's description,
 * or else the table name. Applying a known description links that parent, and any other text
 * becomes the table name. buildLabels fills the description-to-mapping map that applyLabel reads,
 * so options must be built before a label is applied for the lookup to find anything.
 */
package t3.eldanex.gui.migration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.jface.viewers.TreeViewer;

import app.utils.sqlexport.mongomappings.FieldMapping;
import app.utils.sqlexport.mongomappings.Relationship;
import t3.utils.widgets.ViewerEditorBase;

class FieldLabelEditor extends ViewerEditorBase {
    /**
     * This map starts empty and is replaced on each buildLabels call, so it always holds the
     * options of the element whose options were built last.
     */
    private Map labelNodes = Collections.emptyMap();
    
    public FieldLabelEditor(TreeViewer viewer) {
        super(viewer);
    }
    
    @Override
    protected boolean isReadOnly(Object element) {
        // A relationship that reports itself relational makes the cell read-only; a null
        // relationship does not.
        Relationship details = ((FieldMapping) element).getRelation();
        return details != null && details.isRelational();
    }
    
    @Override
    protected boolean canEdit(Object element) {
        FieldMapping parent = (FieldMapping) element;
        // Editing requires a relationship, because currentLabel and applyLabel dereference it
        // without checking.
        return !parent.isIgnored() && parent.getRelation() != null;
    }
    
    protected String labelToValue(String label) {
        return label;
    }
    
    protected String valueToLabel(String value) {
        return value;
    }
    
    protected String currentLabel(Object element) {
        FieldMapping parent = (FieldMapping) element;
        FieldMapping target = parent.getRelation().getParentMapping();
        if (target != null) {
            return Relationship.describe(target);
        }
        // With no parent mapping, the relationship's table name is used as the label.
        return parent.getRelation().getTableName();
    }
    
    protected void applyLabel(Object element, String label) {
        FieldMapping parent = (FieldMapping) element;
        if (label != null) {
            FieldMapping target = (FieldMapping) labelNodes.get(label);
            Relationship details = parent.getRelation();
            if (target == null) {
                // Text that matches no option becomes the table name, written only when it differs
                // from the current one. For example, if the options are "a" and "b", typing
                // "orders" sets the table name to "orders", while choosing "b" links that parent.
                if (!Objects.equals(label, details.getTableName())) {
                    details.setTableName(label);
                }
            } else {
                details.setParentMapping(target);
            }
        }
    }
    
    protected String[] buildLabels(Object element) {
        FieldMapping parent = (FieldMapping) element;
        List<FieldMapping> children = parent.getRelation().getAvailableParentMappings();
        List labels = new ArrayList();
        Map labelNodes = new HashMap();
        for (FieldMapping child: children) {
            String label = Relationship.describe(child);
            labels.add(label);
            // When two children share a description, the later child wins the map entry, but the
            // label still appears twice in the list.
            labelNodes.put(label, child);
        }
        // The field is assigned only after the loop, so it is never seen half-filled.
        this.labelNodes = labelNodes;
        return (String[]) labels.toArray(new String[0]);
    }
    
    @Override
    protected Object[] getOptions(Object element) {
        return buildLabels(element);
    }
    
    @Override
    protected void applyValue(Object element, Object value) {
        applyLabel(element, (String) value);
    }
    
    @Override
    protected Object currentValue(Object element) {
        return currentLabel(element);
    }
    
    /**
     * Labels and values are the same strings, so both conversions pass text through unchanged.
     */
    @Override
    protected String labelOf(Object element) {
        return labelToValue((String) element);
    }
    
    @Override
    protected Object valueFromText(String value) {
        return valueToLabel(value);
    }
}
