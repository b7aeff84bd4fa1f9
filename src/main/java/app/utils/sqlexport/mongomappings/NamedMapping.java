package app.utils.sqlexport.mongomappings;

/**
 * Validates child naming for a container. The four results are singletons compared by identity.
 */
public abstract class NamedMapping {
  
  public static final ValidationResult NOT_HANDLED = new ValidationResult();
  
  public static final ValidationResult VALID = new ValidationResult();
  
  public static final ValidationResult INVALID = new ValidationResult();
  
  public static final ValidationResult WARNING = new ValidationResult();

  private final ContainerMapping container;

  public NamedMapping(ContainerMapping container) {
    this.container = container;
  }

  protected ContainerMapping getContainer() {
    return this.container;
  }

  // The container decides first; only unhandled cases reach validate().
  public ValidationResult check(FieldMapping field, FieldMapping related) {
    ValidationResult result = this.container.checkChild(field, related);
    if (result != NOT_HANDLED) {
      return result;
    }
    return validate(field, related);
  }

  protected abstract ValidationResult validate(FieldMapping field, FieldMapping related);
}
