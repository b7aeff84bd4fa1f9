/*
 * Presents a verified usage token as a license: almost every query delegates to the wrapped token,
 * whose certificate parameters carry the license data. The constructor rejects tokens without
 * license info, so every instance holds one that claims a license. getStatus checks the token's
 * conditions in a fixed order and returns the first that applies. The display text and the crash
 * report field build on that status and on the edition, expiry and license ID read from the token.
 * Nothing is cached, so each call parses the token's parameters again.
 */
package t3.common.certificates;

import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Objects;

import org.pmw.tinylog.Logger;

import t3.common.license.License;
import t3.common.license.LicenseStatus;
import t3.common.license.LicenseVisitor;
import t3.common.license.TimeLimitedLicense;
import app.utils.Edition;
import app.utils.TextUtils2;

public class AccountLicense implements TimeLimitedLicense, License {

  /**
   * The only state; every getter below reads through it.
   */
  private final UsageToken token;

  public AccountLicense(final UsageToken token) {
    // Fails fast when the has-license parameter is missing or not "true", so callers must check
    // hasLicense first or catch the exception, as LicenseRefresher.getLicense does.
    if (!token.hasLicense()) {
      throw new IllegalArgumentException("This token does not contain license info");
    }
    this.token = token;
  }

  @Override
  public boolean isEvaluation() {
    return true;
  }

  @Override
  public boolean isConcurrent() {
    // Concurrent here just means commercial: a non-commercial token gives false and any other
    // gives true.
    return !isNonCommercial();
  }

  @Override
  public boolean isNonCommercial() {
    return token.isNonCommercial();
  }

  public boolean isEducational() {
    return token.isEducational();
  }

  @Override
  public boolean isProofOfConcept() {
    return token.isProofOfConcept();
  }

  @Override
  public boolean isProjectLicense() {
    return token.isProjectLicense();
  }

  @Override
  public String getName() {
    return "ACCOUNT_BASED";
  }

  @Override
  public String getDisplayName() {
    return "Studio 3T " + getMostValuableEdition().displayString() + " - 3T Account license";
  }

  @Override
  public String getDisplayInfoString() {
    // The expiry is written in the English full localized form whatever the default locale is,
    // with weekday, month name, day and year.
    DateTimeFormatter df = DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL).withLocale(Locale.ENGLISH);

    String licenseTypeDetails;
    // A token without an edition parameter has no seat. When both flags are set, the
    // non-commercial suffix wins over the educational one.
    if (getEdition() == null) {
      licenseTypeDetails = "(no seat)";
    } else {
      licenseTypeDetails = getEdition().displayString();
      if (isNonCommercial()) {
        licenseTypeDetails += " (Non-commercial)";
      } else if (isEducational()) {
        licenseTypeDetails += " (Educational)";
      }
    }
    return String.format("%s\n" +
            "License ID: %s\n" +
            "Licensed edition: %s\n" +
            "Expiration date: %s",
        getDisplayName(),
        getLicenseId(),
        licenseTypeDetails,
        df.format(getValidUntil()));
  }

  @Override
  public Object accept(LicenseVisitor visitor) {
    return visitor.visit(this);
  }

  @Override
  public EnumSet getEditions() {
    // Returns a set with at most one edition, and an empty set rather than null when the token
    // names none.
    if (token.getEdition() != null) {
      return EnumSet.of(token.getEdition());
    }
    return EnumSet.noneOf(Edition.class);
  }

  @Override
  public LicenseStatus getStatus() {
    // The checks run in priority order and the first match wins: an expired license that does not
    // auto-renew, then the non-commercial flag, an expired usage token, the machine-limit denial
    // reason, a missing edition, and finally usage not granted. For example, an expired but
    // auto-renewing license with a current token, an edition and usage granted falls through to
    // active.
    LocalDate expiry = token.getLicenseExpires();

    // An expired license that auto-renews is not reported here; it goes on to the remaining
    // checks.
    if (expiry.isBefore(LocalDate.now())) {
      if (!token.isAutoRenewing())
        return LicenseStatus.expired("License expired on " + TextUtils2.formatShortDate(expiry));
    }
    if (token.isNonCommercial()) {
      Logger.warn("Non-expired non-commercial license detected.");
      return LicenseStatus.updateRequired();
    }
    if (token.getTokenExpires().isBefore(Instant.now())) {
      return LicenseStatus.usageTokenExpired();
    }
    // The denial reason is compared against a literal, so a null reason simply does not match.
    if ("MACHINE_LIMIT_REACHED".equals(token.getUsageDeniedReason())) {
      return LicenseStatus.machineLimitReached();
    }
    if (token.getEdition() == null) {
      return LicenseStatus.noSeat();
    }
    // Usage must be granted explicitly; a missing parameter counts as not granted.
    if (!token.isUsageGranted()) {
      return LicenseStatus.updateRequired();
    }
    return LicenseStatus.active("License " + token.getLicenseId());
  }

  public Edition getEdition() {
    return token.getEdition();
  }

  public String getFirstName() {
    return token.getFirstName();
  }

  public String getLastName() {
    return token.getLastName();
  }

  public String getCompanyName() {
    return token.getCompanyName();
  }

  public String getLicenseId() {
    return token.getLicenseId();
  }

  @Override
  public LocalDate getValidUntil() {
    return token.getLicenseExpires();
  }

  @Override
  public boolean isAutoRenewing() {
    return token.isAutoRenewing();
  }

  @Override
  public boolean isSubscription() {
    return true;
  }

  private String getSoftwareIdText() {
    return Integer.toString(getMostValuableEdition().getSoftwareId());
  }

  private String formatExpirationDate() {
    return DATE_FORMATTER.format(getValidUntil());
  }

  public boolean isMachineSlotsFull() {
    // True when both slot counts are equal, including when the token has neither parameter,
    // because Objects.equals treats two nulls as equal. For example, 3 total and 3 taken gives
    // true, while 3 and 2 gives false.
    return Objects.equals(token.getTotalMachineSlots(), token.getTakenMachineSlots());
  }

  @Override
  public String toCrashReportEditionFieldText() {
    return buildCrashReportField();
  }

  /**
   * Builds the text for the crash report edition field.
   */
  private String buildCrashReportField() {
    // After the acc-v1 prefix, the fields are separated by pipes: the software ID of the most
    // valuable edition, the status code, the subscription flag (true for this class), the license
    // ID and the formatted expiry, followed by a trailing underscore. getStatus is evaluated
    // afresh, so the field reflects the current clock.
    return String.format("acc-v1|%s|%s|%b|%s|%s|_",
        getSoftwareIdText(),
        getStatus().getCode().toString(),
        isSubscription(),
        getLicenseId(),
        formatExpirationDate());
  }
}
