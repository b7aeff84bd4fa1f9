/*
 * Base for name checks against a container. check asks the container first and then the subclass's
 * validate, and reports VALID when neither handles the case. The result constants are told apart
 * by identity, since ValidationResult has no fields or equals.
 */
package app.utils.sqlexport.mongomappings;

public abstract class NamedMapping {
  
  public static final ValidationResult NOT_HANDLED = new ValidationResult();
  
  public static final ValidationResult VALID = new ValidationResult();
  
  public static final ValidationResult INVALID = new ValidationResult();
  
  public static final ValidationResult WARNING = new ValidationResult();

  public static final ValidationResult NAME_IN_USE = new ValidationResult();

  public static final ValidationResult INVALID_TYPE = new ValidationResult();

  /**
   * Fixed at construction; check calls a method on it, so a null container fails there.
   */
  private final ContainerMapping container;

  public NamedMapping(ContainerMapping container) {
    this.container = container;
  }

  protected ContainerMapping getContainer() {
    return this.container;
  }

  // The container decides first; only unhandled cases reach validate().
  public ValidationResult check(FieldMapping field, FieldMapping related) {
    ValidationResult result = this.container.checkName(field, related);
    if (result != NOT_HANDLED) {
      return result;
    }
    result = validate(field, related);
    // A check nothing objected to is valid.
    return result == NOT_HANDLED ? VALID : result;
  }

  protected abstract ValidationResult validate(FieldMapping field, FieldMapping related);
}
