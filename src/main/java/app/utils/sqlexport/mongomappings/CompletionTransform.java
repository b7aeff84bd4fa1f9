package app.utils.sqlexport.mongomappings;

import app.utils.TextUtils2;
import t3.utils.sqlexport.schema.FieldSpec;
import t3.utils.sqlexport.schema.MongoType;

public class CompletionTransform extends NamedMapping {
  
  public static final ValidationResult REJECTED = new ValidationResult();

  public CompletionTransform(ArrayElementsToRows source) {
    super(source);
  }

  @Override
  protected ValidationResult validate(FieldMapping field, FieldMapping related) {
    // Rejects a related type that the owner already maps, unless the field's resolved parent has
    // exactly that type. A null field counts as having no parent.
    ArrayElementsToRows owner = (ArrayElementsToRows) getContainer();
    FieldSpec parentSpec = null;
    if (field != null) {
      FieldMapping parent = owner.findByPath(TextUtils2.splitToList2(field.getSpec().getPath(), "\\."));
      parentSpec = (parent == null) ? null : parent.getSpec();
    }

    MongoType relatedType = related.getSpec().getMongoType();
    if ((owner.mappingsByType.containsKey(relatedType)) 
            && ((parentSpec == null) 
            || (!parentSpec.getMongoType().equals(relatedType)))) {
      return REJECTED;
    }

    return NOT_HANDLED;
  }
}
