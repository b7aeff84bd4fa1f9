/*
 * Checks a proposed child of an array-to-rows mapping by its Mongo type. A type already present in
 * the owner's elementNames is rejected with TYPE_IN_USE, unless the field being replaced resolves
 * to a spec of that same type.
 */
package app.utils.sqlexport.mongomappings;

import app.utils.TextUtils2;
import t3.utils.sqlexport.schema.FieldSpec;
import t3.utils.sqlexport.schema.MongoType;

public class CompletionTransform extends NamedMapping {
  
  public static final ValidationResult TYPE_IN_USE = new ValidationResult();

  public CompletionTransform(ArrayElementsToRows source) {
    super(source);
  }

  @Override
  protected ValidationResult validate(FieldMapping field, FieldMapping related) {
    ArrayElementsToRows owner = (ArrayElementsToRows) getContainer();
    FieldSpec parentSpec = null;
    if (field != null) {
      // The dotted path is split and resolved from the owner; an unresolved path counts the same
      // as having no field.
      FieldMapping parent = owner.resolvePath(TextUtils2.splitToList2(field.getSpec().getPath(), "\\."));
      parentSpec = (parent == null) ? null : parent.getSpec();
    }

    MongoType relatedType = related.getSpec().getType();
    if ((owner.elementNames.containsKey(relatedType)) 
            && ((parentSpec == null) 
            || (!parentSpec.getType().equals(relatedType)))) {
      return TYPE_IN_USE;
    }

    return NOT_HANDLED;
  }
}
