package eldanex.mongodb.app;

import t3.common.license.LicenseVisitor;
import t3.common.license.NoLicense;
import t3.common.license.RoboLicense;
import t3.common.certificates.AccountLicense;
import t3.common.edition.FreeEdition;
import t3.common.c.license.LegacyLicense;
import t3.common.license2.DaysLeftLicense;

/**
 * Maps each license kind to the fixed string sent as the telemetry license type.
 */
class LicenseTypeVisitor implements LicenseVisitor<String> {
  @Override
  public String registeredLicenseType(LegacyLicense registeredLicense) {
    return "REGISTERED";
  }

  @Override
  public String accountLicenseType(AccountLicense accountLicense) {
    return "ACCOUNT_BASED";
  }

  @Override
  public String trialLicenseType(DaysLeftLicense trialLicense) {
    return "TRIAL";
  }

  @Override
  public String freeEditionLicenseType(FreeEdition freeEditionLicense) {
    return "FREE_LICENSE";
  }

  @Override
  public String noLicenseType(NoLicense noLicense) {
    return "NONE";
  }

  @Override
  public String roboLicenseType(RoboLicense roboLicense) {
    return "ROBO_LICENSE";
  }
}
