/*
 * A callback type with one method that receives a LinkMapping.
 */
package app.utils.sqlexport.mongomappings;

public abstract interface MaskingUnit {
  public abstract void accept(LinkMapping mapping);
}
