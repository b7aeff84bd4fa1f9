package app.utils.sqlexport.mongomappings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.utils.document.DocumentField;
import t3.utils.sqlexport.model.RecordStatements;

/**
 * An embedded relation. It is not relational, asks for no table name of its own and adds no record
 * statements.
 */
public class MaskingRule extends BaseMapping implements LinkMapping {
  public MaskingRule() {
  }

  public MaskingRule(MaskingRule copy) {
    super(copy);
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

  // Walks up the containers and stops after the first mapping source.
  public List ancestors() {
    // An embedded relation with no parent has no ancestors. The mapping source that ends the walk
    // is included in the list.
    FieldMapping generator = (FieldMapping) getParent();
    if (generator == null) {
      return Collections.emptyList();
    }
    List ancestors = new ArrayList<>();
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
    return map;
  }

  public static MaskingRule fromMap(FieldMapping mapping, Map map) {
    return (MaskingRule) initFromMap(mapping, new MaskingRule(), map);
  }

  @Override
  public FieldMapping2 copyAsMapping() {
    return copy();
  }

  @Override
  public Copyable copyAsNode() {
    return copy();
  }
}
