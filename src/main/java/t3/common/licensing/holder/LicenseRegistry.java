/*
 * Lazily created singleton whose getLicense always returns the fixed RoboLicense.INSTANCE set at
 * construction.
 */
package t3.common.licensing.holder;

import t3.common.license.License;
import t3.common.license.RoboLicense;

public class LicenseRegistry {

  private static LicenseRegistry instance;
  private final License license = RoboLicense.INSTANCE;

  private LicenseRegistry() {}

  public static LicenseRegistry getInstance() {
    // Created on the first call and reused afterwards.
    if (instance == null) {
      instance = new LicenseRegistry();
    }
    return instance;
  }

  public License getLicense() {
    return license;
  }
}
