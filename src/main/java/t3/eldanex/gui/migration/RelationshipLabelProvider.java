/*
 * Label provider for the relationship column of a mapping tree. For a FieldMapping it takes the
 * mapping's relationship and shows the display text and icon of the RelationshipType that matches
 * the relationship's class. Other elements use the base provider, and the foreground comes from
 * the supplied function applied to the element and the base colour.
 */
package t3.eldanex.gui.migration;

import java.util.function.BiFunction;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import app.utils.sqlexport.mongomappings.FieldMapping;
import app.utils.sqlexport.mongomappings.Relationship;
import app.utils.sqlexport.mongomappings.RelationshipType;

/**
 * Shows relationship icon and description for a mapping
 */
class RelationshipLabelProvider extends ColumnLabelProvider {

  final MappingTreeComposite iconFactory;
  final BiFunction foregroundFunction;

  RelationshipLabelProvider(MappingTreeComposite iconFactory, BiFunction func) {
    this.iconFactory = iconFactory;
    this.foregroundFunction = func;
  }

  @Override
  public String getText(Object element) {
    if (element instanceof FieldMapping) {
      String text = "<unknown>";
      FieldMapping iMapping = (FieldMapping) element;
      // Ignored mappings show "-" with no icon, while a mapping without a relationship shows empty
      // text and no icon, so the two cases look different.
      if (iMapping.isIgnored()) {
        return "-";
      }

      Relationship mapping = iMapping.getRelation();
      if (mapping == null) {
        return "";
      }

      // If no type matches the class, the text stays "<unknown>".
      RelationshipType type = RelationshipType.forClass(mapping.getClass());
      if (type != null) {
        text = type.getDisplayText();
      }

      return text;
    }

    return super.getText(element);
  }

  @Override
  public Image getImage(Object element) {
    if (element instanceof FieldMapping) {
      FieldMapping iMapping = (FieldMapping) element;
      if (iMapping.isIgnored()) {
        return null;
      }

      Relationship mapping = iMapping.getRelation();
      if (mapping == null) {
        return null;
      }

      RelationshipType type = RelationshipType.forClass(mapping.getClass());
      return type == null ? null : type.getIconImage();
    }

    return super.getImage(element);
  }

  @Override
  public Color getForeground(Object element) {
    Color color = super.getForeground(element);

    return (Color) foregroundFunction.apply(element, color);
  }

}
