package app.utils.document;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * A base model for object and array fields to extend - handles fields variables and method behavior shared by both
 * implementations.
 *
 * @see #groupByPath(boolean)
 */
public abstract class BaseField extends DocumentField {

  public BaseField(final String name, final FieldType type) {
    super(name, type);
  }

  public BaseField(final DocumentField parent, final String name, final FieldType type) {
    super(parent, name, type);
  }

  @Override
  public abstract DocumentField getChild(String name);

  /**
   * Walks the nested object fields depth-first and groups them by the dot-notation path of their parent.
   *
   * <p>
   * Only {@link ObjectField} instances are descended into; objects that are array elements are never included.
   *
   * @param  noWrap Whether non-empty objects are left out
   *
   * @return        Map of parent paths to the object fields found under them
   */
  public Map<String, List<DocumentField>> groupByPath(final boolean noWrap) {

    final Map<String, List<DocumentField>> dottedfields = new HashMap<>();

    // Iteration
    final LinkedList<DocumentField> remaining = new LinkedList<>();
    for (DocumentField field : getChildren()) {
      remaining.addLast(field);
    }

    while (!remaining.isEmpty()) {
      final DocumentField f = remaining.pop();
      // A key is created for every popped node, so leaves and arrays can leave an empty list
      // behind.
      final String strKey = buildParentPath(f.getParent());

      final List<DocumentField> siblings = dottedfields.computeIfAbsent(strKey, k -> new ArrayList<>());

      // For object nodes
      if (f instanceof ObjectField) {
        final List<DocumentField> kids = f.getChildren();
        if (!kids.isEmpty()) {
          if (!noWrap && !isArrayElementObject(f)) {
            // Non-empty object which is not an array element
            siblings.add(f);
          }
        } else {
          if (!isArrayElementObject(f)) {
            // Only add empty object if it is not the element of an array
            siblings.add(f);
          }
        }
        // Add contents
        for (int i = kids.size() - 1; i >= 0; i--) {
          remaining.addFirst(kids.get(i));
        }
      }
    }
    return dottedfields;
  }

  /**
   * Flattens the nested fields into a single list in depth-first order.
   *
   * @param  noWrap Whether non-empty objects and arrays are left out.
   *
   * @return        The flattened fields in depth-first order.
   */
  public List<DocumentField> flattenNodes(final boolean noWrap) {
    final List<DocumentField> results = new ArrayList<>();

    // Iteration
    final LinkedList<DocumentField> remaining = new LinkedList<>();
    for (DocumentField f : getChildren()) {
      remaining.addLast(f);
    }

    while (!remaining.isEmpty()) {
      final DocumentField f = remaining.pop();
      if (f instanceof ObjectField) {
        final List<DocumentField> kids = f.getChildren();
        if (!kids.isEmpty()) {
          if (!noWrap && !isArrayElementObject(f)) {
            // Non-empty container which is not an array element object
            results.add(f);
          }
        } else {
          if (!isArrayElementObject(f)) {
            // Only add empty object if it is not the element of an array
            results.add(f);
          }
        }
        // Add contents
        for (int i = kids.size() - 1; i >= 0; i--) {
          remaining.addFirst(kids.get(i));
        }

      } else if (f instanceof ArrayField) {
        // Array elements come from getElements, not getChildren.
        final List<DocumentField> kids = ((ArrayField) f).getElements();
        if (!kids.isEmpty()) {
          if (!noWrap && !isArrayElementObject(f)) {
            // Non-empty container which is not an array element object
            results.add(f);
          }
        } else {
          if (!isArrayElementObject(f)) {
            // Only add empty container if it is not an array element object
            results.add(f);
          }
        }
        // Add contents
        for (int i = kids.size() - 1; i >= 0; i--) {
          remaining.addFirst(kids.get(i));
        }

      } else {
        // Leaves are always listed, whatever noWrap says.
        results.add(f);
      }
    }
    return results;
  }

  /**
   * Flattens the nested fields into a single list in depth-first order, without descending into fields typed as
   * array, undefined or unknown.
   *
   * @param  noWrap Whether non-empty objects and arrays are left out.
   *
   * @return        The flattened fields in depth-first order.
   */
  public List<DocumentField> flattenNodesNoArrays(final boolean noWrap) {
    final List<DocumentField> results = new ArrayList<>();

    // Iteration
    final LinkedList<DocumentField> remaining = new LinkedList<>();
    for (DocumentField f : getChildren()) {
      remaining.addLast(f);
    }

    while (!remaining.isEmpty()) {
      final DocumentField f = remaining.pop();
      if (f instanceof ObjectField) {
        final List<DocumentField> kids = f.getChildren();
        if (!kids.isEmpty()) {
          if (!noWrap && !isArrayElementObject(f)) {
            // Non-empty container which is not an array element object
            results.add(f);
          }
        } else {
          if (!isArrayElementObject(f)) {
            // Only add empty object if it is not the element of an array
            results.add(f);
          }
        }
        // Do not descend into fields typed as array, undefined or unknown
        if (!FieldType.ARRAY.equals(f.getType())
            && !FieldType.UNDEFINED.equals(f.getType())
            && !FieldType.UNKNOWN.equals(f.getType())) {
          // The check uses the field type, not the class, so an ObjectField typed ARRAY, UNDEFINED
          // or UNKNOWN is listed but its children are skipped.
          for (int i = kids.size() - 1; i >= 0; i--) {
            remaining.addFirst(kids.get(i));
          }
        }
      } else if (f instanceof ArrayField) {
        final List<DocumentField> kids = ((ArrayField) f).getElements();
        if (!kids.isEmpty()) {
          if (!noWrap && !isArrayElementObject(f)) {
            // Non-empty container which is not an array element object
            results.add(f);
          }
        } else {
          if (!isArrayElementObject(f)) {
            // Only add empty container if it is not an array element object
            results.add(f);
          }
        }
        // Do not descend into fields typed as array, undefined or unknown
        if (!FieldType.ARRAY.equals(f.getType())
            && !FieldType.UNDEFINED.equals(f.getType())
            && !FieldType.UNKNOWN.equals(f.getType())) {
          // Likewise, an ArrayField typed ARRAY is listed but its elements are not.
          for (int i = kids.size() - 1; i >= 0; i--) {
            remaining.addFirst(kids.get(i));
          }
        }
      } else {
        results.add(f);
      }
    }
    return results;
  }

  private boolean isArrayElementObject(final DocumentField example) {
    // Decided by type, not by class: OBJECT or UNDEFINED fields whose parent is typed ARRAY.
    final FieldType t = example.getType();
    if ((t == FieldType.OBJECT || t == FieldType.UNDEFINED)
        && example.getParent() != null
        && example.getParent().getType() == FieldType.ARRAY) {
      return true;
    }
    return false;
  }

  private String buildParentPath(final DocumentField node) {
    // Nodes without a parent contribute nothing, and objects that are array elements are skipped.
    // For path nodes named a and b the result is "a.b".
    String strPath = "";
    for (DocumentField field : node.getPathNodes()) {
      final FieldType type = field.getType();
      if (field.getParent() != null) {
        final FieldType parentType = field.getParent().getType();
        if (type == FieldType.OBJECT && parentType == FieldType.ARRAY) {
          continue;
        } else {
          strPath += field.getName() + ".";
        }
      }
    }
    if (!strPath.isEmpty()) {
      // Trims the trailing dot.
      strPath = strPath.substring(0, strPath.length() - 1);
    }
    return strPath;
  }

  public List<DocumentField> findAllByType(final FieldType fieldType) {
    // Direct matches come first, then the matches of each nested field in child order, so the
    // order is not strictly depth-first.
    final List<DocumentField> results =
        getChildren().stream().filter(it -> it.getType() == fieldType).collect(Collectors.toList());

    getChildren().stream()
        .filter((f) -> f instanceof BaseField)
        .collect(Collectors.toList())
        .forEach((field) -> results.addAll(((BaseField) field).findAllByType(fieldType)));
    return results;
  }

  /**
   * Compares this field with another by child names, nested structure and leaf values.
   *
   * @param  field The field to compare with
   *
   * @return       Whether both fields have the same structure
   */
  public boolean sameStructure(final BaseField field) {
    // A null argument gives false.
    if (field == null) {
      return false;
    }
    final Collection<DocumentField> kids = getChildren();
    final Collection<DocumentField> kids2 = field.getChildren();
    if (kids.size() != kids2.size()) {
      return false;
    }
    // Children are matched by name, so their order does not matter.
    for (DocumentField kid : kids) {
      final DocumentField match = field.getChild(kid.getName());
      if (match == null) {
        return false;
      }
      // Containers must match containers and are compared recursively; leaves are compared by
      // value.
      if (kid instanceof BaseField) {
        if (!(match instanceof BaseField)) return false;
        if (!((BaseField) kid).sameStructure((BaseField) match)) return false;
      } else if (!kid.isValueEqual(match)) return false;
    }
    return true;
  }
}
