/*
 * Label provider for the mapping-type column of a mapping tree. For a FieldMapping it looks up the
 * MongoMappingType for the mapping's runtime class and shows that type's display text and icon.
 * Ignored mappings show "-" and no icon. Other elements use the base provider, and the foreground
 * colour is computed by the supplied function from the element and the base colour.
 */
package t3.eldanex.gui.migration;

import java.util.function.BiFunction;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import app.utils.sqlexport.mongomappings.FieldMapping;
import app.utils.sqlexport.mongomappings.MongoMappingType;

/**
 * Shows mapping icon and type for a mapping
 */
class MongoMappingLabelProvider extends ColumnLabelProvider {

  final MappingTreeComposite iconFactory;
  final BiFunction foregroundFunction;

  MongoMappingLabelProvider(MappingTreeComposite iconFactory, BiFunction foregroundFunction) {
    this.iconFactory = iconFactory;
    this.foregroundFunction = foregroundFunction;
  }

  @Override
  public String getText(Object element) {
    if (element instanceof FieldMapping) {
      String text = "<unknown>";
      FieldMapping iMapping = (FieldMapping) element;
      if (iMapping.isIgnored()) {
        return "-";
      }

      // The lookup is by concrete class; when no type matches, the text stays "<unknown>" and the
      // image is null.
      MongoMappingType type = MongoMappingType.forClass(iMapping.getClass());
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

      MongoMappingType type = MongoMappingType.forClass(iMapping.getClass());
      return type != null ? type.getIconImage() : null;
    }

    return super.getImage(element);
  }

  @Override
  public Color getForeground(Object element) {
    Color color = super.getForeground(element);

    return (Color) foregroundFunction.apply(element, color);
  }

}
