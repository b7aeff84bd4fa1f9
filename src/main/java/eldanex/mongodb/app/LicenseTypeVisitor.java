/*
 * Maps each license kind to a fixed label string through the visitor pattern;
 * AppLauncher.initializeTelemetry hands the result to TelemetryLogger as the license type, so a
 * DaysLeftLicense is reported as TRIAL and a FreeEdition as FREE_LICENSE.
 */
package eldanex.mongodb.app;

import t3.common.license.LicenseVisitor;
import t3.common.license.NoLicense;
import t3.common.license.RoboLicense;
import t3.common.certificates.AccountLicense;
import t3.common.edition.FreeEdition;
import t3.common.c.license.LegacyLicense;
import t3.common.license2.DaysLeftLicense;

class LicenseTypeVisitor implements LicenseVisitor<String> {
  @Override
  public String visit(LegacyLicense registeredLicense) {
    return "REGISTERED";
  }

  @Override
  public String visit(AccountLicense accountLicense) {
    return "ACCOUNT_BASED";
  }

  @Override
  public String visit(DaysLeftLicense trialLicense) {
    return "TRIAL";
  }

  @Override
  public String visit(FreeEdition freeEditionLicense) {
    return "FREE_LICENSE";
  }

  @Override
  public String visit(NoLicense noLicense) {
    return "NONE";
  }

  @Override
  public String visit(RoboLicense roboLicense) {
    return "ROBO_LICENSE";
  }
}
