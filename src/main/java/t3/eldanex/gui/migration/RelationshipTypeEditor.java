/*
 * Lets the user choose the relationship type of a field mapping. The options are the
 * RelationshipType values applicable to the mapping's runtime class. The current value is looked
 * up from the class of the existing relationship. Choosing a different type creates a new
 * relationship and passes it to the mapping's accept method, taking the MaskingUnit or
 * MappingSource path depending on the mapping's kind and the new relationship's class.
 */
package t3.eldanex.gui.migration;

import java.util.Arrays;
import java.util.Objects;

import org.eclipse.jface.viewers.TreeViewer;

import app.utils.sqlexport.mongomappings.FieldMapping;
import app.utils.sqlexport.mongomappings.Relationship;
import app.utils.sqlexport.mongomappings.MaskingUnit;
import app.utils.sqlexport.mongomappings.LinkMapping;
import app.utils.sqlexport.mongomappings.MappingSource;
import app.utils.sqlexport.mongomappings.MappingVisitor;
import app.utils.sqlexport.mongomappings.RelationshipType;
import t3.utils.widgets.ViewerEditorBase;

class RelationshipTypeEditor extends ViewerEditorBase {
    public RelationshipTypeEditor(TreeViewer viewer) {
        super(viewer);
    }
    
    @Override
    protected boolean canEdit(Object element) {
        FieldMapping parent = (FieldMapping) element;
        // Only non-ignored mappings with a relationship are editable; the other methods call
        // getRelation without a null check.
        return !parent.isIgnored() && parent.getRelation() != null;
    }
    
    protected String displayText(RelationshipType type) {
        return type.getDisplayText();
    }
    
    protected RelationshipType relationshipTypeOf(Object element) {
        FieldMapping parent = (FieldMapping) element;
        // The relationship's runtime class is mapped back to its type.
        return RelationshipType.forClass(parent.getRelation().getClass());
    }
    
    protected void applyRelationship(Object element, RelationshipType type) {
        FieldMapping parent = (FieldMapping) element;
        Relationship details = parent.getRelation();
        // A null choice leaves the relationship unchanged.
        if (type != null) {
        
            Class relationshipClass = type.getRelationshipClass();
        
            // Choosing the type already in place does nothing, so the existing relationship and
            // its settings are kept.
            if (!Objects.equals(details.getClass(), relationshipClass)) {
                // Only two pairings create anything: a MaskingUnit with a LinkMapping class, or a
                // MappingSource with a MappingVisitor class. The MaskingUnit check runs first, and
                // any other combination changes nothing.
                if (parent instanceof MaskingUnit && LinkMapping.class.isAssignableFrom(relationshipClass)) {
                    LinkMapping copy = (LinkMapping) type.createRelationship();
                    ((MaskingUnit) parent).accept(copy);
                } else if (parent instanceof MappingSource && MappingVisitor.class.isAssignableFrom(relationshipClass)) {
                    MappingVisitor copy = (MappingVisitor) type.createRelationship();
                    ((MappingSource) parent).accept(copy);
                }
            }
        }
    }
    
    protected RelationshipType[] applicableTypes(Object element) {
        FieldMapping parent = (FieldMapping) element;
        // Filtering uses the mapping's runtime class, so different FieldMapping subclasses can see
        // different option lists.
        return Arrays
            .stream(RelationshipType.values())
            .filter((v) -> v.isApplicableFor(parent.getClass()))
            .toArray(RelationshipType[]::new);
    }
    
    @Override
    protected Object[] getOptions(Object element) {
        return applicableTypes(element);
    }
    
    @Override
    protected void applyValue(Object element, Object value) {
        applyRelationship(element, (RelationshipType) value);
    }
    
    @Override
    protected Object currentValue(Object element) {
        return relationshipTypeOf(element);
    }
    
    @Override
    protected String labelOf(Object element) {
        return displayText((RelationshipType) element);
    }
    
}
