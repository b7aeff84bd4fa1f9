/*
 * Defers every name check to the node's container and reports VALID whenever that container leaves
 * it unhandled, keeping the owner as outer.
 */
package app.utils.sqlexport.mongomappings;

class AstNode extends NamedMapping 
{
  final ObjectMapping outer;
  
  AstNode(ObjectMapping owner, ObjectMapping node) 
  {
    super(node);
    this.outer = owner;
  }
  
  @Override
  protected ValidationResult validate(FieldMapping field, FieldMapping related)
  {
    return NOT_HANDLED;
  }
  
}
