/*
 * Column label provider for field mappings. The icon comes from the tree composite's field image,
 * chosen by the field's type and by whether the mapping is ignored, and the text is the field's
 * spec name. Other elements fall back to the base provider.
 */
package t3.eldanex.gui.migration;

import java.util.function.BiFunction;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import app.utils.docsview.ColumnImageProvider;
import app.utils.document.FieldType;
import app.utils.sqlexport.mongomappings.FieldMapping;

/**
 * Shows field type icon and name for a generated element field
 */
class MappingElementLabelProvider extends ColumnImageProvider {

  final MappingTreeComposite iconFactory;
  final BiFunction foregroundFunction;

  MappingElementLabelProvider(MappingTreeComposite iconFactory, BiFunction foregroundFunction) {
    this.iconFactory = iconFactory;
    this.foregroundFunction = foregroundFunction;
  }

  @Override
  public Image getImage(Object element) {

    if (element instanceof FieldMapping) {
      FieldMapping mapping = (FieldMapping) element;
      FieldType type = mapping.getSpec().getType().getType();

      boolean available = !mapping.isIgnored();
      return iconFactory.getFieldImage(type, available);
    }

    return super.getImage(element);
  }

  @Override
  public String getText(Object element) {

    if (element instanceof FieldMapping) {
      return ((FieldMapping) element).getSpec().getName();
    }

    return super.getText(element);
  }

  @Override
  public Color getForeground(Object element) {
    Color color = super.getForeground(element);

    // The base foreground is passed with the element to the supplied function, and its result
    // becomes the colour.
    return (Color) foregroundFunction.apply(element, color);
  }
}
