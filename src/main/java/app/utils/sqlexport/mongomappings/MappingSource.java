/*
 * An element that accepts a visitor; MaskingRule stops its ancestor search at the first one.
 */
package app.utils.sqlexport.mongomappings;

public abstract interface MappingSource {
  public abstract void accept(MappingVisitor visitor);
}
