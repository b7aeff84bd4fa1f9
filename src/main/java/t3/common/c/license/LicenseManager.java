package t3.common.c.license;

import java.io.IOException;
import java.security.PublicKey;
import java.util.Optional;

import org.apache.commons.lang3.SystemUtils;
import org.pmw.tinylog.Logger;

import t3.common.license.License;
import t3.common.license.LicenseInfo;
import t3.common.certificates.CertificateVerifier;
import t3.common.cache.store.EditionPreferencesStore;
import t3.common.cache.store.ReadWriteStore;
import t3.common.storage.paths.ReadOnlyLocation;
import app.utils.Edition;

/**
 * Licenses are read from an optional read-only location first, then from the writable store under
 * the same key.
 */
public class LicenseManager {

  private final LicenseInfo productInfo;
  private final Optional<Edition> edition;
  private final String storageKey;
  private ReadWriteStore storage;

  /**
   * Initialize a license manager for an edition.
   *
   * @param productInfo The product info.
   * @param edition     The edition.
   */
  public LicenseManager(LicenseInfo productInfo, Edition edition) {
    this.productInfo = productInfo;
    this.edition = Optional.of(edition);
    this.storageKey = "license";
    // A null store selects the edition preferences store, defaulting to ENTERPRISE when no edition
    // was given.
    setStorage(null);
  }

  /**
   * Without an edition, lookups use the given key and behave as ENTERPRISE.
   */
  public LicenseManager(LicenseInfo productInfo, String jumpCloudKey) {
    this.productInfo = productInfo;
    this.edition = Optional.empty();
    this.storageKey = jumpCloudKey;
    setStorage(null);
  }

  /**
   * Overrides the default store.
   *
   * @param store An implementation for a store.
   */
  public void setStorage(ReadWriteStore store) {

    if (store == null) {
      this.storage = new EditionPreferencesStore(edition.orElse(Edition.ENTERPRISE));
    } else {
      this.storage = store;
    }
  }

  private License loadLicense() {

    License license = loadStoredLicense();

    // The writable store is consulted only when the read-only location yielded nothing usable.
    if (license == License.NONE) {
      license = loadFromStorage();
    }

    return license;
  }

  public License loadStoredLicense() {
    String storedLicenseKey = null;

    // The read-only location is read only on Windows for the enterprise edition, or when no
    // edition is set.
    if (SystemUtils.IS_OS_WINDOWS && edition.orElse(Edition.ENTERPRISE) == Edition.ENTERPRISE) {
      storedLicenseKey = new ReadOnlyLocation().read(storageKey);
    }
    if (null != storedLicenseKey) {

      License license = License.NONE;
      try {
        license = verifyLicense(storedLicenseKey);
        // A verified key from this location is accepted only if it is an enterprise license.
        if (!license.isEnterprise()) {
          license = License.NONE;
        }
      } catch (SecurityException e) {
        Logger.error(e, "Previously stored license key can't be decoded.");
      }
      return license;
    } else {
      return License.NONE;
    }
  }

  private License loadFromStorage() {
    String storedLicenseKey = storage.read(storageKey);
    if (null != storedLicenseKey) {
      License license = License.NONE;
      try {
        license = verifyLicense(storedLicenseKey);
      } catch (SecurityException e) {
        Logger.error(e, "Previously stored license key can't be decoded");
      }
      return license;
    } else {
      return License.NONE;
    }
  }

  /**
   * Verifies a new license key.
   *
   * @param licenseKey A license key code.
   * @return An info instance.
   * @throws SecurityException The key can't be verified or is not valid.
   */
  public LegacyLicense verifyLicense(String licenseKey) throws SecurityException {

    // verifyLicenseKey throws SecurityException rather than returning an invalid verifier.
    LicenseVerifier verifier = verifyLicenseKey(licenseKey); // throws if the key is not valid

    // May return null when the verified text cannot be parsed, which callers compare against
    // License.NONE.
    return verifier.toLicenseInfo(this);
  }

  /**
   * Verifies a license key against the licensing certificate.
   *
   * @param licenseKey A license key code.
   * @return A verifier with details.
   * @throws SecurityException The key can't be verified or is not valid.
   */
  private LicenseVerifier verifyLicenseKey(String licenseKey) {
    PublicKey certificate = CertificateVerifier.getLicensingCertificate().getPublicKey();
    LicenseVerifier verifier = new LicenseVerifier();
    verifier.setLicenseKey(licenseKey);
    // The boolean result is ignored; validity is read back through isValid() instead.
    verifier.verify(certificate);
    if (!verifier.isValid()) {
      throw new SecurityException("License verification failed.");
    }
    return verifier;
  }

  /**
   * Verifies a new key and saves it to storage if valid.
   *
   * @param licenseKey A key code.
   */
  public void saveLicense(String licenseKey) {
    // Called for its exception only: an invalid key is never written.
    verifyLicense(licenseKey); // throws when license is not valid

    // Only the cleaned payload is stored, so saved keys carry no surrounding details text.
    String payload = LicenseText.extractPayload(licenseKey);
    try {
      storage.write(storageKey, payload);
    } catch (IOException e) {
      Logger.error(e, "Failed to save the registered license");
    }
  }

  /**
   * Removes the registered product key.
   */
  public void deleteLicense() {
    try {
      storage.delete(storageKey);
    } catch (IOException e) {
      Logger.error(e, "failed to delete the registered license");
    }
    try {
      // Reloads after deletion; the result is discarded and any SecurityException is only logged.
      loadLicense();
    } catch (SecurityException e) {
      Logger.error(e, "Unexpected but not critical failure after deleting a license");
    }
  }

  public License getLicenseStatus() {

    return loadLicense();
  }

  public boolean hasStoredLicense() {
    String key = storage.read(storageKey);
    if (key == null) {
      return false;
    }

    // A stored key counts only if it verifies and its text is version two or later.
    return isValidKey(key);
  }

  /**
   * Checks if a license key is still valid.
   *
   * @param licenseKey A license key code.
   * @return True if the key didn't throw an exception for invalidity
   */
  public boolean isValidKey(String licenseKey) {
    String details;
    try {
      details = verifyLicenseKey(licenseKey).getLicenseText();
    } catch (Exception e) {
      return false;
    }
    return LegacyLicense.isVersionTwoOrLater(details);
  }

  public LicenseInfo getProductInfo() {
    return productInfo;
  }

  public Optional<Edition> getEdition() {
    return edition;
  }
}
