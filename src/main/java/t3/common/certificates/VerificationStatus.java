/*
 * The email verification states read from a usage token's certificate parameter.
 */
package t3.common.certificates;

public enum VerificationStatus {
  VERIFIED,
  NEVER_VERIFIED,
  NEEDS_REVERIFICATION
}
