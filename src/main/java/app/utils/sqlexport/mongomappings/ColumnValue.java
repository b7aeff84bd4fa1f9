/*
 * Maps array elements to columns, one child field per element, each named by a number. A new child
 * is named one above the highest numeric name and is always placed after the last child with a
 * lower number, whatever position was asked for. Children cannot be renamed or moved. Name checks
 * go through a NumericNameMapping. Serialized maps carry the ARRAY_ELEMENTS_TO_COLUMNS type, and
 * fromMap builds the spec, sets the parent and then loads the rest.
 */
package app.utils.sqlexport.mongomappings;

import java.util.List;
import java.util.Map;

import t3.utils.sqlexport.schema.FieldSpec;

public class ColumnValue extends ColumnFactory {
  public ColumnValue(FieldSpec spec) {
    super(spec);
  }

  public ColumnValue(ColumnValue copy) {
    super(copy);
  }

  public ColumnValue copy() {
    return new ColumnValue(this);
  }

  // Columns are named by number: one above the highest numeric child name.
  @Override
  protected String uniqueFieldName(String arrayName) {
    // Example: children named "0", "2" and "x" give a maximum of 2, so the new name is "3"; with
    // no numeric children the first name is "1".
    int maxIndex = 0;
    for (FieldMapping field : getFields()) {
      String name = field.getSpec().getName();
      try {
        maxIndex = Math.max(Integer.parseInt(name), maxIndex);
      } catch (NumberFormatException e) {
        // non-numeric names are skipped
      }
    }
    return Integer.toString(++maxIndex);
  }

  public boolean canRenameChild(FieldMapping field) {
    return false;
  }

  @Override
  public boolean canMoveUp(FieldMapping field) {
    return false;
  }

  @Override
  public boolean canMoveDown(FieldMapping field) {
    return false;
  }

  // The given position is ignored; the field goes after the last child with a lower numeric name.
  @Override
  protected boolean linkField(FieldMapping source, FieldMapping related) {
    // A non-numeric name, or no child with a lower number, passes null as the position.
    return super.linkField(source, findPrevious(source));
  }

  private FieldMapping findPrevious(FieldMapping field) {
    FieldMapping previous = null;

    String name = field.getSpec().getName();
    try {
      int index = Integer.parseInt(name);
      // Every child is scanned, so the last lower-numbered child in list order wins, which is not
      // necessarily the one with the highest lower number.
      for (FieldMapping candidate : getFields()) {
        name = candidate.getSpec().getName();
        try {
          if (Integer.parseInt(name) < index) {
            previous = candidate;
          }
        } catch (NumberFormatException e) {
        }
      }
    } catch (NumberFormatException e) {
    }

    return previous;
  }

  @Override
  public NamedMapping createResolver() {
    return new NumericNameMapping(this);
  }

  @Override
  public Map toMap() {
    Map map = super.toMap();
    map.put("type", MongoMappingType.ARRAY_ELEMENTS_TO_COLUMNS.name());
    return map;
  }

  public static ColumnValue fromMap(ContainerMapping parent, Map map) {
    FieldSpec spec = FieldMapping.fieldSpecFromMap(parent, map);
    ColumnValue result = new ColumnValue(spec);
    result.setParent(parent);
    result.loadMap(map);
    return result;
  }

  @Override
  public FieldMapping copyAsFieldMapping() {
    return copy();
  }

  @Override
  public Copyable copyAsNode() {
    return copy();
  }
}
