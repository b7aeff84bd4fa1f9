/*
 * Links a child object to its parent through a foreign key column in the child's table, so
 * isRelational is true. While bound, collectInto creates the child table and adds a key column
 * that references the parent table's primary key. When records are built, the parent row's key
 * value is looked up in the session and appended after the child's own record statements. The key
 * column name defaults to parent_fk and is serialized as requestedForeignKeyName.
 */
package app.utils.sqlexport.mongomappings;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import t3.veltavio.tosql.ColumnInfo;
import app.utils.document.DocumentField;
import t3.utils.sqlexport.model.ColumnIndex;
import t3.utils.sqlexport.model.ColumnRef;
import t3.utils.sqlexport.model.RecordStatements;
import t3.utils.sqlexport.model.TableRef;

public class NullMapping extends BaseMapping implements LinkMapping, MappingVisitor {
  
  private String foreignKeyName;

  /**
   * Set only by collectInto and not copied, so a new copy has none until it is collected again.
   */
  private ColumnRef columnRef;

  public NullMapping() {
  }

  public NullMapping(NullMapping copy) {
    super(copy);
    this.foreignKeyName = copy.foreignKeyName;
  }

  public NullMapping copy() {
    return new NullMapping(this);
  }

  @Override
  public boolean isRelational() {
    return true;
  }

  @Override
  protected void initDefaults() {
    super.initDefaults();
    this.foreignKeyName = defaultForeignKeyName();
  }

  public String getForeignKeyName() {
    return this.foreignKeyName;
  }

  public void setForeignKeyName(String foreignKeyName) {
    // Blank names, null included, fall back to the default instead of being stored.
    if (StringUtils.isBlank(foreignKeyName)) {
      foreignKeyName = defaultForeignKeyName();
    }
    this.foreignKeyName = foreignKeyName;
  }

  protected String defaultForeignKeyName() {
    return "parent_fk";
  }

  public ColumnRef getColumnRef() {
    return this.columnRef;
  }

  @Override
  public void collectInto(List statements) {
    if (isBound()) {
      TableRef tableRef = createTable(statements);
      TableRef parentTable = getParentTable();
      if (parentTable != null) {
        // Embedded ancestors have no table of their own; the key comes from the first one that has.
        ContainerMapping generator = getFieldMapping().getContainer();
        while ((generator.getRelation() instanceof MaskingRule)) {
          generator = generator.getContainer();
          // Running out of containers above embedded ones ends collection with no foreign key,
          // even though the table was already created.
          if (generator == null) {
            return;
          }
        }
        // The foreign key column is defined to match the primary key node of the first
        // non-embedded ancestor's relation.
        ColumnInfo parentPk = generator.getRelation().getNode().buildDbMapping().getDefinition();
        this.columnRef = tableRef.addForeignKey(this.foreignKeyName, parentTable, parentPk);
      }
    }
  }

  @Override
  protected RecordStatements findRecordInternal(SqlRecordSession session, DocumentField fieldValue) {
    // The parent row's primary key value is read from what the session has already produced for
    // the parent table.
    RecordStatements key = RecordStatements.of(ColumnIndex.of(
            session.getResult(getParentTable(), getParentTable().getPrimaryKey()).getValue(), this.columnRef));
    RecordStatements related = createTableRecord(session, fieldValue);
    // The key statement goes after the child's own statements.
    return related.append(key);
  }

  @Override
  public Map toMap() {
    Map map = super.toMap();
    map.put("type", RelationshipType.LINK_ON_CHILD.name());
    map.put("requestedForeignKeyName", this.foreignKeyName);
    return map;
  }

  @Override
  protected void loadMap(Map map) {
    super.loadMap(map);
    // Unlike setForeignKeyName, a missing or blank value is stored as it is.
    this.foreignKeyName = ((String) map.get("requestedForeignKeyName"));
  }

  public static NullMapping fromMap(FieldMapping mapping, Map map) {
    return (NullMapping) initFromMap(mapping, new NullMapping(), map);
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
