package t3.common.c.license;

import java.security.PublicKey;

import org.pmw.tinylog.Logger;

/**
 * Class to verify a signed license key and decode its information if it is valid.
 */
public class LicenseVerifier {

  // cleaned license key
  private String licenseKey = null;

  // the signed license
  private SignedLicense signedLicense;

  /**
   * Sets the license key to a given value.
   *
   * @param rawKey A license key (as text) to be verified.
   */
  public void setLicenseKey(String rawKey) {

    // Accepts the bare key or a full details block; only the text between the last pair of '#'
    // marks is kept, stripped to base64 characters and backslashes. A null rawKey is not guarded
    // and fails inside extraction.
    this.licenseKey = LicenseText.extractPayload(rawKey);
  }

  /**
   * Verifies the verifier's license key.
   *
   * @param certificate The public key to validate the license key.
   * @return True, is valid.
   */
  public boolean verify(PublicKey certificate) {

    // Without a key set or a public key there is nothing to check, so the result stays unverified
    // and isValid() keeps its previous answer.
    if (licenseKey == null || certificate == null) {
      return false;
    }
    try {
      // Unreadable keys surface as IllegalArgumentException and become a plain false; a bad
      // signature instead returns an instance whose isValid() is false.
      signedLicense = SignedLicense.verify(this.licenseKey, certificate);
    } catch (IllegalArgumentException e) {
      Logger.error(e, "License key verification failed");
      return false;
    }
    return signedLicense.isValid();
  }

  /**
   * Returns the status of the verification.
   *
   * @return True, is valid.
   */
  public boolean isValid() {
    // Reports false until verify() has produced a signed license.
    return (signedLicense == null) ? false : signedLicense.isValid();
  }


  /**
   * Returns the decoded license text if the verification succeeded.
   *
   * @return The plain license text, or null if not verified.
   */
  public String getLicenseText() {
    if (signedLicense != null && signedLicense.isValid()) {
      return signedLicense.getLicenseText();
    } else {
      return null;
    }
  }

  /**
   * Assembles the license details into a license info object.
   *
   * @param validator A license manager.
   * @return An info object, or null if the license text could not be parsed.
   */
  public LegacyLicense toLicenseInfo(LicenseManager validator) {
    // The text is null unless verification succeeded, so parse2 receives null for unverified keys.
    LegacyLicense licenseInfo = LegacyLicense.parse2(validator, getLicenseText());
    if (licenseInfo == null) {
      return null;
    }
    // pass license key back to the new info object
    licenseInfo.setLicenseKey(licenseKey);
    return licenseInfo;
  }
}
