package t3.common.certificates;

/**
 * Exception wrapper for a problem with an Account license.
 */
public class LicenseException extends RuntimeException {

  public LicenseException(final String message) {
    super(message);
  }

  public LicenseException(final Throwable ex) {
    super(ex);
  }
}
