/*
 * Base type for one mapped document field. It holds the field's schema spec, the ignore and
 * warn-on-mismatch flags, and an optional relationship that supplies the field's table. Root,
 * schema, registries, qualified names and the default key value are all found by climbing the
 * container chain. Change notices travel upward through onChildChanged only while the field is
 * bound, meaning its container is bound and still contains it. Statement collection and record
 * building skip ignored or unbound fields and hand table work to the relationship. Static helpers
 * build mappings from a spec or a serialized map and check values against the spec type.
 */
package app.utils.sqlexport.mongomappings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import t3.veltavio.tosql.SqlType;
import t3.veltavio.tosql.SqlValue;
import t3.veltavio.tosql.ValueConverter;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.sqlexport.schema.ObjectSchemaType;
import t3.utils.sqlexport.schema.ArraySchemaType;
import t3.utils.sqlexport.schema.FieldSpec;
import t3.utils.sqlexport.schema.ScalarSchemaType;
import t3.utils.sqlexport.schema.MongoType;
import t3.utils.sqlexport.model.MappingSchema;
import t3.utils.sqlexport.model.RecordStatements;
import t3.utils.sqlexport.model.TableRef;

public abstract class FieldMapping extends ColumnDefinition {
  
  /**
   * Copies reuse this same spec reference instead of building a new one.
   */
  private FieldSpec spec;
  
  private boolean ignore;

  /**
   * Owned by this field: its parent is set to this field, and copies get their own copy through
   * copyAsMapping.
   */
  private Relationship relation;

  private boolean warnOnMismatch;

  public FieldMapping(FieldSpec spec) {
    this.spec = spec;
    // New mappings warn on a type mismatch by default, and ignore starts out false.
    this.warnOnMismatch = true;
  }

  public FieldMapping(FieldMapping source) {
    super(source);
    this.spec = source.spec;
    this.ignore = source.ignore;
    this.warnOnMismatch = source.warnOnMismatch;
    // The relation is copied and reparented to the new field, so source and copy do not share one
    // relationship.
    if (source.relation != null) {
      this.relation = source.relation.copyAsMapping();
      this.relation.setParent(this);
    }
  }

  public abstract FieldMapping copyAsFieldMapping();

  @Override
  public boolean isBound() {
    ContainerMapping container = getContainer();
    // A detached field, a field whose container is unbound, or a field its container no longer
    // lists is not bound.
    return (container != null) && container.isBound() && container.containsField(this);
  }

  @Override
  protected final void onFirstBind() {
    // Null is passed to both hooks, so first binding clears any parent and child state.
    assignParent(null);
    assignChild(null);
  }

  public FieldMapping getRoot() {
    ContainerMapping container = getContainer();
    // Climbs containers until one has no container of its own; a field with no container is its
    // own root.
    return (container != null) ? container.getRoot() : this;
  }

  /**
   * A field mapping is its own target.
   */
  @Override
  public FieldMapping getTarget() {
    return this;
  }

  public final void copyFrom(FieldMapping other) {
    Class<? extends FieldMapping> cls = getClass();
    // isInstance accepts this runtime class or a subclass. Anything else, null included, is
    // silently ignored with no change notification.
    if (cls.isInstance(other)) {
      FieldMapping same = cls.cast(other);
      this.warnOnMismatch = same.warnOnMismatch;
      assignParent(same);
      assignChild(same);
      // One notification covers the flag and both hooks.
      notifyChanged();
    }
  }

  public boolean isIgnored() {
    return ignore;
  }

  public void setIgnored(boolean ignore) {
    // setIgnore only changes the flag; this public setter adds the change notification.
    setIgnore(ignore);
    notifyChanged();
  }

  protected void setIgnore(boolean ignore) {
    this.ignore = ignore;
  }

  public boolean isWarnOnMismatch() {
    return this.warnOnMismatch;
  }

  public void setWarnOnMismatch(boolean warnOnMismatch) {
    this.warnOnMismatch = warnOnMismatch;
    notifyChanged();
  }

  protected abstract void assignParent(FieldMapping same);

  protected abstract void assignChild(FieldMapping same);

  protected void notifyChanged() {
    onChildChanged(this);
  }

  protected void onChildChanged(FieldMapping changed) {
    ContainerMapping container = getContainer();
    // Notices from unbound fields are dropped; the bound check also means container is non-null
    // here.
    if (isBound()) {
      container.onChildChanged(changed);
    }
  }

  public ContainerMapping getContainer() {
    return (ContainerMapping) super.getParent();
  }

  public FieldSpec getSpec() {
    return this.spec;
  }

  public String getQualifiedName(String separator) {
    return qualify(separator, null);
  }

  public String qualify(String separator, FieldMapping upper) {
    String name = getSpec().getName();
    ContainerMapping container = getContainer();
    // Container names are prefixed until upper is reached, and upper itself is left out. For field
    // c in b in a, separator "." gives "a.b.c" with upper null, and "c" with upper b.
    if ((container != null) 
            && (container != upper)) {
      name = container.qualify(separator, upper) + separator + name;
    }
    return name;
  }

  public MappingSchema getSchema() {
    MappingSchema result = null;
    ContainerMapping container = getContainer();
    // A field with no container has no schema and returns null.
    if (container != null) {
      result = container.getSchema();
    }
    return result;
  }

  public Map getRegistries() {
    Map result = null;
    ContainerMapping container = getContainer();
    if (container != null) {
      result = container.getRegistries();
    }
    return result;
  }

  /**
   * The mapping whose table this field's values are written to.
   */
  public FieldMapping getSourceField() {
    // Without a relation the field is its own source; with one, the relation decides.
    return (this.relation != null) ? this.relation.getSourceField() : this;
  }

  public Relationship getRelation() {
    return this.relation;
  }

  public String getTableName() {
    String result = null;
    TableRef tableRef = getTable();
    if (tableRef != null) {
      result = tableRef.getName();
    }
    return result;
  }

  public TableRef getTable() {
    TableRef result = null;
    // No relation means no table, so getTableName also returns null.
    if (this.relation != null) {
      result = this.relation.getTable();
    }
    return result;
  }

  public int getDefaultPrimaryKeyValue() {
    // A field with no container falls back to 0; otherwise the question goes up to the container.
    if (getContainer() != null) {
      return getContainer().getDefaultPrimaryKeyValue();
    }
    return 0;
  }

  @Override
  public void collectInto(List statements) {
    // Order matters: the relation's statements come first, then the field's own changes, and the
    // relation completes its schema last.
    if (!isIgnored() && isBound()) {
      collectRelation(statements);
      collectChanges(statements);
      collectRelationChanges(statements);
    }
  }

  protected void setRelation(Relationship relation) {
    // Leaving an embedded relationship: the nearest non-embedded ancestor
    // may still key on this field and has to fall back to a default key.
    if ((getRelation() != null) 
            && ((getRelation() instanceof MaskingRule)) 
            && (!(relation instanceof MaskingRule))) {
      // Walks up from this field while each relation is a MaskingRule; the first field whose
      // relation is not one is the candidate, and null means the container chain ran out.
      FieldMapping replacement = this;
      while (replacement != null) {
        Relationship origin = replacement.getRelation();
        if (origin instanceof MaskingRule) {
          replacement = replacement.getContainer();
        } else {
          break;
        }
      }
      if (replacement != null) {
        MappingNode target = replacement.getRelation().getNode();
        // Only a key node that references this very field is replaced, by an auto-increment key
        // seeded with the default key value.
        if ((target instanceof PrimaryKeyMapping) 
                && (((PrimaryKeyMapping) target).getReferencedField() == this)) {
          replacement.getRelation().setNode(new AutoIncrementColumn(getDefaultPrimaryKeyValue()));
        }
      }
    }

    // The old relation is detached before it is replaced; assigning the same relation again keeps
    // its parent link.
    if ((this.relation != null) && (this.relation != relation)) {
      this.relation.setParent(null);
    }
    this.relation = relation;
    if (this.relation != null) {
      this.relation.setParent(this);
    }
  }

  protected void collectRelation(List statements) {
    if (this.relation != null) {
      this.relation.collectInto(statements);
    }
  }

  protected void collectRelationChanges(List statements) {
    if (this.relation != null) {
      this.relation.completeSchema(statements);
    }
  }

  protected abstract void collectChanges(List statements);

  public final void record(SqlRecordSession session) {
    if (!isIgnored() && isBound()) {
      // enter and exit bracket the details so the session knows the current field; an ignored or
      // unbound field records nothing.
      session.enter(this, null);
      recordDetails(session);
      session.exit();
    }
  }

  protected void recordDetails(SqlRecordSession session) {
  }

  @Override
  public final RecordStatements findRecord(SqlRecordSession session, DocumentField fieldValue) {
    // Ignored or unbound fields return the empty result without entering the session.
    RecordStatements result = RecordStatements.empty();
    if (!isIgnored() && isBound()) {
      session.enter(this, fieldValue);
      result = findRecordInternal(session, fieldValue);
      session.exit();
    }
    return result;
  }

  protected RecordStatements buildRelated(SqlRecordSession session, DocumentField fieldValue) {
    return this.relation.findRecord(session, fieldValue);
  }

  /**
   * Null, undefined, UNKNOWN and MIXED always pass. A spec of OBJECT also accepts a DOCUMENT value.
   */
  protected boolean isCompatible(DocumentField fieldValue) {
    if (isNullOrUndefined(fieldValue)) {
      return true;
    }
    FieldType fieldType = fieldValue.getType();
    MongoType mongoType = getSpec().getType();
    if ((mongoType == ScalarSchemaType.UNKNOWN) 
            || (mongoType == ScalarSchemaType.MIXED)) {
      return true;
    }
    FieldType specType = mongoType.getType();
    if ((specType == fieldType) 
            || ((specType == FieldType.OBJECT) 
            && (fieldType == FieldType.DOCUMENT))) {
      return true;
    }
    return false;
  }

  /**
   * Whether an enclosing mapping turns array elements into rows or columns, so this field can have
   * several values for one document.
   */
  public boolean isInArray() {
    // Every ancestor is checked, not only the direct container, so a field in an object inside an
    // array mapping still counts.
    for (ContainerMapping c = getContainer(); c != null; c = c.getContainer()) {
      if (c instanceof ArrayElementsToRows || c instanceof ColumnValue) {
        return true;
      }
    }
    return false;
  }

  /**
   * Takes the SQL type registries of the export formats; mappings with columns override this.
   */
  public void applyRegistries(Map registries) {
  }

  protected static boolean isNullOrUndefined(DocumentField fieldValue) {
    return (fieldValue == null) 
            || (fieldValue.getType() == FieldType.NULL) 
            || (fieldValue.getType() == FieldType.UNDEFINED);
  }

  /**
   * This method and validateOrSkip differ only in the advice text. Both return false on a mismatch
   * and log only when warnOnMismatch is set.
   */
  protected boolean validateOrUseNull(SqlRecordSession session, DocumentField fieldValue) {
    if (isCompatible(fieldValue)) {
      return true;
    }
    if (this.warnOnMismatch) {
      logTypeWarning(session, fieldValue, "Using 'null'.");
    }
    return false;
  }

  protected boolean validateOrSkip(SqlRecordSession session, DocumentField fieldValue) {
    if (isCompatible(fieldValue)) {
      return true;
    }
    if (this.warnOnMismatch) {
      logTypeWarning(session, fieldValue, "Skipping it.");
    }
    return false;
  }

  protected void logTypeWarning(SqlRecordSession session, DocumentField fieldValue, String advice) {
    // fieldValue is non-null when this is reached from the validate helpers, because a null value
    // always counts as compatible.
    String message = "Value has unexpected type '" + fieldValue.getType() + "'.";
    if (advice != null) {
      message = message + " " + advice;
    }
    session.getLog().warning(message);
  }

  /**
   * A failed conversion does not throw. It logs a warning if enabled and returns an
   * empty value of the SQL type.
   */
  protected SqlValue convertValue(SqlRecordSession session, DocumentField fieldValue, SqlType sqlType) {
    SqlValue sqlValue;
    try {
      // Only IllegalArgumentException is caught; any other exception from the converter
      // propagates.
      sqlValue = ValueConverter.toSqlValue(sqlType, fieldValue);
    } catch (IllegalArgumentException e) {
      if (this.warnOnMismatch) {
        logConversionWarning(session, fieldValue, sqlType, "Skipping it.");
      }
      sqlValue = new SqlValue(sqlType);
    }
    return sqlValue;
  }

  protected void logConversionWarning(SqlRecordSession session, DocumentField fieldValue, SqlType sqlType, String advice) {
    String message = "Cannot convert value of MongoDB type '" + fieldValue.getType() + "' to SQL type '" + sqlType + "'.";
    if (advice != null) {
      message = message + " " + advice;
    }
    session.getLog().warning(message);
  }

  @Override
  protected Map toMap() {
    Map map = new HashMap();
    // These keys are the ones loadMap and fieldSpecFromMap read back; fieldType stores the spec's
    // underlying field type as an enum string.
    map.put("fieldName", this.spec.getName());
    map.put("fieldType", this.spec.getType().getType().toEnumString());
    map.put("fieldVirtual", Boolean.valueOf(this.spec.isMultiple()));
    map.put("ignore", Boolean.valueOf(this.ignore));
    map.put("warnOnFieldTypeMismatch", Boolean.valueOf(this.warnOnMismatch));
    if (this.relation != null) {
      map.put("relationship", this.relation.toMap());
    }
    return map;
  }

  @Override
  protected void loadMap(Map map) {
    fieldSpecFromMap(getContainer(), map);
    // If the ignore or warnOnFieldTypeMismatch key is missing, unboxing throws a
    // NullPointerException.
    this.ignore = ((Boolean) map.get("ignore")).booleanValue();
    this.warnOnMismatch = ((Boolean) map.get("warnOnFieldTypeMismatch")).booleanValue();
    Map relationshipMap = (Map) map.get("relationship");
    // A map with no relationship entry leaves any existing relation in place.
    if (relationshipMap != null) {
      this.relation = BaseMapping.relationFromMap(this, relationshipMap);
    }
  }

  protected static FieldSpec fieldSpecFromMap(ContainerMapping parent, Map map) {
    String name = (String) map.get("fieldName");
    // valueOf throws IllegalArgumentException for an unknown fieldType string.
    FieldType type = FieldType.valueOf((String) map.get("fieldType"));
    boolean virtual = ((Boolean) map.get("fieldVirtual")).booleanValue();
    if (parent != null) {
      // A loaded mapping reuses the parent's existing spec when it has the same name and
      // underlying field type. Otherwise a new spec is built under the parent's spec.
      Optional optional = parent.getFieldSpecs().stream().filter(spec -> name.equals(spec.getName())).findFirst();
      if (optional.isPresent()){
        if (((FieldSpec) optional.get()).getType().getType().equals(type)) {
          return (FieldSpec) optional.get();
        }
      }
    }
    // A new spec is resolved from the name and type alone; parentSpec is null when there is no
    // parent.
    MongoType mongoType = FieldSpec.resolveRootType(new DocumentField(name, type), false);
    FieldSpec parentSpec = parent != null ? parent.getSpec() : null;
    return new FieldSpec(parentSpec, name, mongoType, virtual);
  }

  public static FieldMapping fromMap(ContainerMapping parent, Map map) {
    FieldMapping result = null;
    // An unknown type string makes valueOf throw; a type outside the five handled here yields
    // null.
    MongoMappingType mappingType = MongoMappingType.valueOf((String) map.get("type"));
    if (MongoMappingType.SCHEMA == mappingType) {
      result = SqlSchemaMapping.fromMap(parent, map);
    } else if (MongoMappingType.PRIMITIVE == mappingType) {
      result = PrimitiveMapping.fromMap(parent, map);
    } else if (MongoMappingType.OBJECT == mappingType) {
      result = ObjectMapping.fromMap(parent, map);
    } else if (MongoMappingType.ARRAY_ELEMENTS_TO_ROWS == mappingType) {
      result = ArrayElementsToRows.fromMap(parent, map);
    } else if (MongoMappingType.ARRAY_ELEMENTS_TO_COLUMNS == mappingType) {
      result = ColumnValue.fromMap(parent, map);
    }
    return result;
  }

  /**
   * Any Mongo type that is not an object or an array type falls back to a primitive mapping.
   */
  public static FieldMapping forSpec(FieldSpec spec) {
    FieldMapping fieldMapping;
    MongoType mongoType = spec.getType();
    if ((mongoType instanceof ScalarSchemaType)) {
      fieldMapping = new PrimitiveMapping(spec);
    } else {
      if ((mongoType instanceof ObjectSchemaType)) {
        fieldMapping = new ObjectMapping(spec);
      } else {
        if ((mongoType instanceof ArraySchemaType)) {
          fieldMapping = new ArrayElementsToRows(spec);
        } else {
          fieldMapping = new PrimitiveMapping(spec);
        }
      }
    }
    return fieldMapping;
  }

  /**
   * Only ObjectMapping mappings get a relation. Any other mapping, or an unlisted type mapping, is
   * left unchanged.
   */
  public static void applyTypeMapping(FieldMapping fieldMapping, TypeMapping typeMapping) {
    if ((fieldMapping instanceof ObjectMapping)) {
      // EMBED_OBJECTS gives a MaskingRule, LINK_OBJECTS_ON_CHILD a NullMapping and
      // LINK_OBJECTS_ON_PARENT a LinkOnParentMapping. Each goes through setRelation, so leaving an
      // embedded relation resets a dependent key.
      if (TypeMapping.EMBED_OBJECTS == typeMapping) {
        fieldMapping.setRelation(new MaskingRule());
      } else if (TypeMapping.LINK_OBJECTS_ON_CHILD == typeMapping) {
        fieldMapping.setRelation(new NullMapping());
      } else if (TypeMapping.LINK_OBJECTS_ON_PARENT == typeMapping) {
        fieldMapping.setRelation(new LinkOnParentMapping());
      }
    }
  }

  @Override
  public Copyable getParent() {
    // The generic parent is always the container, so copy trees follow the container chain.
    return getContainer();
  }

  @Override
  public Copyable copyAsNode() {
    return copyAsFieldMapping();
  }
}
