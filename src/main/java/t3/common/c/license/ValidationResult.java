package t3.common.c.license;

/**
 * Immutable; the text field holds license details for valid entries and details or error text
 * otherwise.
 */
public final class ValidationResult {

  private final boolean valid;
  private final String signedKey;
  private final String licenseText;
  /**
   * Always "" for results from ofValid. For ofInvalid it holds whatever the caller passed,
   * possibly null.
   */
  final String errorMessage;

  /**
   * Private, so instances exist only through ofValid and ofInvalid.
   */
  private ValidationResult(boolean valid, String signedKey, String licenseText, String errorMessage) {
    this.valid = valid;
    this.signedKey = signedKey;
    this.licenseText = licenseText;
    this.errorMessage = errorMessage;
  }

  /**
   * Creates a valid status instance with key and details.
   *
   * @param key     The key.
   * @return A valid status instance.
   */
  static ValidationResult ofValid(String key) {
    // A valid status stores the key as both key and details and has an empty error message.
    return new ValidationResult(true, key, key, "");
  }

  /**
   * Creates a status instance with any text.
   *
   * @param key     Any useful text, maybe the key as well.
   * @param details Plain text details with license meta-data.
   * @param error   An error message.
   * @return A status instance.
   */
  static ValidationResult ofInvalid(String key, String details, String error) {
    // Key and details may differ here. Unlike ofValid, nothing is filled in on the caller's
    // behalf.
    return new ValidationResult(false, key, details, error);
  }

  public boolean isValid() {
    return valid;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  /**
   * Returns the plain text license info or an error message.
   *
   * @return Plain text details.
   */
  public String getDetails() {
    // For valid statuses this returns the key itself, since ofValid passes the key as details.
    return licenseText;
  }
}
