package app.utils.sqlexport.mongomappings;

/**
 * Defers every check entirely to the container.
 */
class AstNode extends NamedMapping 
{
  final ItemContext outer;
  
  AstNode(ItemContext owner, ItemContext node) 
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
