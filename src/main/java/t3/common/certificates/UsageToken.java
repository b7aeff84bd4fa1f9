/*
 * Reads license and usage data out of a signed certificate's custom parameters, parsing each one
 * on demand. When a parameter is missing, flags default to false and other values to null, except
 * the last name, which defaults to an empty string. A malformed instant, date, enum name or number
 * makes the parse throw, while any boolean text other than true (in any case) reads as false. The
 * token also carries the certificate chain that LicenseVerifier checks, and it can be flattened
 * into a LicenseInformation.
 */
package t3.common.certificates;

import com.google.common.collect.ImmutableSet;

import java.time.Instant;
import java.time.LocalDate;
import java.util.Set;

import t3.common.lic2.CertParameter;
import t3.common.lic2.Certificate3T;
import app.utils.Edition;

public class UsageToken {

  private final Certificate3T certificate;
  private final Set<Certificate3T> certificateChain;

  public UsageToken(Certificate3T certificate, Set<Certificate3T> certificateChain) {
    this.certificate = certificate;
    // The chain is copied into an immutable set, so later changes to the caller's set do not reach
    // this token and callers cannot modify it.
    this.certificateChain = ImmutableSet.copyOf(certificateChain);
  }

  public Certificate3T getCertificate() {
    return certificate;
  }

  public Set<Certificate3T> getCertificateChain() {
    return certificateChain;
  }

  public boolean hasLicense() {
    // Boolean.parseBoolean ignores case: "TRUE" gives true, while "yes" or a missing parameter
    // gives false.
    return certificate.getCustomParameterAsOptional(CertParameter.HAS_LICENSE)
        .map(Boolean::parseBoolean)
        .orElse(false);
  }

  public boolean isUsageGranted() {
    return certificate.getCustomParameterAsOptional(CertParameter.USAGE_GRANTED)
        .map(Boolean::parseBoolean)
        .orElse(false);
  }

  public String getUsageDeniedReason() {
    // Null when the certificate gives no reason.
    return certificate.getCustomParameterAsOptional(CertParameter.USAGE_DENIED_REASON).orElse(null);
  }

  public String getLicenseId() {
    return certificate.getCustomParameterAsOptional(CertParameter.LICENSE_ID).orElse(null);
  }

  public Edition getEdition() {
    // The text must match an Edition constant name exactly, or valueOf throws.
    return certificate.getCustomParameterAsOptional(CertParameter.EDITION_V1)
        .map(Edition::valueOf)
        .orElse(null);
  }

  public boolean isNonCommercial() {
    return certificate.getCustomParameterAsOptional(CertParameter.IS_NON_COMMERCIAL)
        .map(Boolean::parseBoolean)
        .orElse(false);
  }

  public boolean isEducational() {
    return certificate.getCustomParameterAsOptional(CertParameter.IS_EDUCATIONAL)
        .map(Boolean::parseBoolean)
        .orElse(false);
  }

  public boolean isProjectLicense() {
    return certificate.getCustomParameterAsOptional(CertParameter.IS_PROJECT_LICENSE)
        .map(Boolean::parseBoolean)
        .orElse(false);
  }

  public boolean isProofOfConcept() {
    return certificate.getCustomParameterAsOptional(CertParameter.IS_PROOF_OF_CONCEPT)
        .map(Boolean::parseBoolean)
        .orElse(false);
  }

  public Instant getTokenExpires() {
    // Expects an ISO-8601 instant in UTC with a trailing Z; any other text throws.
    return certificate.getCustomParameterAsOptional(CertParameter.TOKEN_EXPIRES)
        .map(Instant::parse)
        .orElse(null);
  }

  public Instant getRefreshAfter() {
    return certificate.getCustomParameterAsOptional(CertParameter.REFRESH_AFTER)
        .map(Instant::parse)
        .orElse(null);
  }

  public Instant getWarnUserAfter() {
    return certificate.getCustomParameterAsOptional(CertParameter.WARN_USER_AFTER)
        .map(Instant::parse)
        .orElse(null);
  }

  public boolean isAutoRenewing() {
    return certificate.getCustomParameterAsOptional(CertParameter.IS_AUTO_RENEWING)
        .map(Boolean::parseBoolean)
        .orElse(false);
  }

  public boolean isContactDetailsNeeded() {
    return certificate.getCustomParameterAsOptional(CertParameter.IS_CONTACTDETAILS_NEEDED)
        .map(Boolean::parseBoolean)
        .orElse(false);
  }

  public LocalDate getLicenseExpires() {
    // An ISO local date (year-month-day); unlike the token expiry, it has no time of day.
    return certificate.getCustomParameterAsOptional(CertParameter.LICENSE_EXPIRES)
        .map(LocalDate::parse)
        .orElse(null);
  }

  public VerificationStatus getEmailVerificationStatus() {
    // The text must match a VerificationStatus constant name exactly, or valueOf throws.
    return certificate.getCustomParameterAsOptional(CertParameter.EMAIL_ADDRESS_VERIFICATION_STATUS)
            .map(VerificationStatus::valueOf)
            .orElse(null);
  }

  public boolean isTeamSharingEnabled() {
    return certificate.getCustomParameterAsOptional(CertParameter.IS_TEAM_SHARING_ENABLED)
            .map(Boolean::parseBoolean)
            .orElse(false);
  }

  public Integer getTotalMachineSlots() {
    // Decimal integer text, or null when absent. AccountLicense.isMachineSlotsFull therefore
    // treats two missing counts as full.
    return certificate.getCustomParameterAsOptional(CertParameter.TOTAL_MACHINE_SLOTS)
        .map(Integer::valueOf)
        .orElse(null);
  }

  public Integer getTakenMachineSlots() {
    return certificate.getCustomParameterAsOptional(CertParameter.TAKEN_MACHINE_SLOTS)
        .map(Integer::valueOf)
        .orElse(null);
  }

  @Override
  public String toString() {
    // Delegates to LicenseInformation.toString, so a token without an edition prints as no
    // license.
    return this.toLicenseInformation().toString();
  }

  public LicenseInformation toLicenseInformation() {
    // The holder is left unset, and the expiry is the token's expiry rather than the license
    // expiry. The four flags are always set, so toMap writes all of them even when they are false.
    return new LicenseInformation()
        .setLicenseId(getLicenseId())
        .setEdition(getEdition())
        .setExpiresAt(getTokenExpires())
        .setProofOfConcept(isProofOfConcept())
        .setProject(isProjectLicense())
        .setNonCommercial(isNonCommercial())
        .setEducational(isEducational());
  }

  public String getFirstName() {
    return certificate.getCustomParameterAsOptional(CertParameter.FIRST_NAME).orElse(null);
  }

  public String getLastName() {
    // Unlike the first name, a missing last name reads as empty rather than null.
    return certificate.getCustomParameterAsOptional(CertParameter.LAST_NAME).orElse("");
  }

  /** The company the license is held by; null when the token names none. */
  public String getCompanyName() {
    return certificate.getCustomParameterAsOptional(CertParameter.COMPANY_NAME).orElse(null);
  }
}
