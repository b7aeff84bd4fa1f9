/*
 * Embeds a field's data in an ancestor's table instead of a separate relational table.
 * isRelational is false and findRecordInternal adds nothing; the source field and parent table
 * come from the effective parent mapping. The chosen ancestor is stored as its dotted qualified
 * path, which copies and serialized maps carry along. The choice is dropped again once that path
 * no longer names an available ancestor. Available ancestors run from the field's container
 * upward, ending at the first MappingSource.
 */
package app.utils.sqlexport.mongomappings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.utils.document.DocumentField;
import t3.utils.sqlexport.model.RecordStatements;
import t3.utils.sqlexport.model.TableRef;

public class MaskingRule extends BaseMapping implements LinkMapping {
  /**
   * The path from the root (qualified with ".") of the ancestor chosen to hold the data; null
   * for the field's container.
   */
  private String parentMappingPath;

  public MaskingRule() {
  }

  public MaskingRule(MaskingRule copy) {
    super(copy);
    this.parentMappingPath = copy.parentMappingPath;
  }

  public MaskingRule copy() {
    return new MaskingRule(this);
  }

  @Override
  protected String getRequestedTableName() {
    return null;
  }
  
  @Override
  public boolean isRelational() {
    return false;
  }

  @Override
  public void collectInto(List statements) {
    if (isBound()) {
      createTable(statements);
    }
  }

  @Override
  protected RecordStatements findRecordInternal(SqlRecordSession session, DocumentField fieldValue) {
    return RecordStatements.empty();
  }

  /**
   * The chosen ancestor while it is still one of the available ones, otherwise the container.
   */
  @Override
  public FieldMapping getParentMapping() {
    if (parentMappingPath != null) {
      for (FieldMapping ancestor : getAvailableParentMappings()) {
        // Matching is by a freshly computed qualified name, so renaming or moving the ancestor
        // breaks the link and the container is used instead.
        if (parentMappingPath.equals(ancestor.getQualifiedName("."))) {
          return ancestor;
        }
      }
    }
    FieldMapping field = getFieldMapping();
    return field != null ? field.getContainer() : null;
  }

  @Override
  public void setParentMapping(FieldMapping parent) {
    // Stores the path rather than the object; a null parent resets the choice to the container
    // default.
    this.parentMappingPath = parent == null ? null : parent.getQualifiedName(".");
    markDirty();
  }

  /**
   * The table of the parent mapping.
   */
  @Override
  protected TableRef getParentTable() {
    FieldMapping parent = getEffectiveParentMapping();
    return parent != null ? parent.getTable() : null;
  }

  @Override
  public FieldMapping getSourceField() {
    FieldMapping parent = getEffectiveParentMapping();
    // When there is no effective parent, the field itself is the source.
    return parent != null ? parent.getSourceField() : getFieldMapping();
  }

  // Walks up the containers and stops after the first mapping source.
  @Override
  public List<FieldMapping> getAvailableParentMappings() {
    // The rule's parent is its field. Example: field f in b, where b's container r is a
    // MappingSource, yields [b, r], and the walk stops at r.
    FieldMapping generator = (FieldMapping) getParent();
    if (generator == null) {
      return Collections.emptyList();
    }
    List<FieldMapping> ancestors = new ArrayList<>();
    while (generator.getContainer() != null) {
      generator = generator.getContainer();
      ancestors.add(generator);
      if (generator instanceof MappingSource) {
        break;
      }
    }
    return ancestors;
  }

  @Override
  public Map toMap() {
    Map map = super.toMap();
    map.put("type", RelationshipType.EMBED.name());
    // parentMapping is written even when null, which stands for the container default.
    map.put("parentMapping", parentMappingPath);
    return map;
  }

  @Override
  protected void loadMap(Map map) {
    super.loadMap(map);
    parentMappingPath = (String) map.get("parentMapping");
  }

  public static MaskingRule fromMap(FieldMapping mapping, Map map) {
    return (MaskingRule) initFromMap(mapping, new MaskingRule(), map);
  }

  @Override
  public Relationship copyAsMapping() {
    return copy();
  }

  @Override
  public Copyable copyAsNode() {
    return copy();
  }
}
