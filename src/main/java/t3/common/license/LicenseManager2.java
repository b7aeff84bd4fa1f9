/*
 * Gathers licenses from several sources and picks one of them by a fixed ranking. The sources are
 * a local key store, a server refresher, per-edition environments for enterprise, pro and core, a
 * hosted free edition, and a registry. Query methods collect candidates into a list and pass it to
 * selectBestLicense, which keeps the lowest under status, edition and class comparators. When the
 * ROBO feature flag is on, only the registry's license is consulted. The trial methods read the
 * enterprise environment's trial license to decide eligibility, adjust that environment, then ask
 * the server store to install a license.
 */
package t3.common.license;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import t3.common.certificates.AccountLicense;
import t3.common.certificates.LicenseRefresher;
import t3.common.edition.FreeEdition;
import t3.common.edition.FreeEditionSingleton;
import t3.common.c.license.LegacyLicense;
import t3.common.c.license.LicenseManager;
import t3.common.licensing.holder.LicenseRegistry;
import t3.common.license2.DaysLeftLicense;
import app.utils.ComparatorUtils;
import app.utils.Edition;
import app.utils.FeatureFlags;
import t3.utils.connman.version.LicenseDate;

public class LicenseManager2 {

    /**
     * Computed once when the class loads and shared by every instance built with the no-argument
     * constructor, including the ones made inside resetAll, verifyEnterpriseLicense and
     * refreshLicenses.
     */
    private static final LicenseInfo defaultSettings = LicenseInfo.current();
    /**
     * Index 0 is enterprise, 1 is pro and 2 is core; getEditionLicense hard-codes these positions,
     * so the order in the constructor must not change.
     */
    private final ImmutableList<LicenseEnvironment> editionLicenses;

    private final LicenseInfo settings;

    private final LicenseManager localStore;
    private final LicenseRefresher serverStore;
    private final FreeEditionSingleton hostedStore;
    private final LicenseRegistry registry;

    public LicenseManager2() {
        this(defaultSettings);
    }

    public LicenseManager2(LicenseInfo licenseSettings) {
        settings = licenseSettings;
        editionLicenses = ImmutableList.of(
            new LicenseEnvironment(Edition.ENTERPRISE, licenseSettings),
            new LicenseEnvironment(Edition.PRO, licenseSettings),
            new LicenseEnvironment(Edition.CORE, licenseSettings)
        );

        localStore = new LicenseManager(licenseSettings, "license_v2");
        serverStore = LicenseRefresher.getInstance();
        hostedStore = FreeEditionSingleton.getInstance();
        registry = LicenseRegistry.getInstance();

        // Runs last because it writes into localStore, which must already be assigned.
        restoreStoredLicense();
    }

    private void restoreStoredLicense() {
        // A null result means nothing is stored and the local store is left untouched; a failing
        // save is only logged, so construction still completes.
        String storedLicense = LicenseDecoder.loadStoredLicense();

        if (storedLicense != null) {
            try {
                localStore.saveLicense(storedLicense);
            }
            catch (Exception e) {
                Logger.warn("Failed to load random string");
            }
        }
    }

    public LicenseBundle getLicenseBundle() {
        // Under ROBO the registry license serves as both the current and the cached entry of the
        // bundle.
        if (FeatureFlags.ROBO.isEnabled()) {
            License license = LicenseRegistry.getInstance().getLicense();
            return new LicenseBundle(license, license);
        }
        else {
            License license = getCombinedLicense();
            License cachedLicense = getCachedLicense();
            return new LicenseBundle(license, cachedLicense);
        }
    }

    public License getCombinedLicense() {
        List<License> licenseList = new ArrayList<>();

        if (FeatureFlags.ROBO.isEnabled()) {
            licenseList.add(LicenseRegistry.getInstance().getLicense());
            return selectBestLicense(licenseList);
        }
        else {
            licenseList.add(serverStore.getLicense());
            licenseList.add(localStore.getLicenseStatus());
            // Uses each edition's effective license, whereas getLocalLicense below uses the
            // standalone ones.
            licenseList.addAll(editionLicenses.stream().map(LicenseEnvironment::getEffectiveLicense).collect(Collectors.toList()));
            licenseList.add(hostedStore.getFreeEdition());
            return selectBestLicense(licenseList);
        }
    }

    public License getServerLicense() {
        return serverStore.getLicense();
    }

    /**
     * Unlike getCombinedLicense, this ignores the ROBO flag and folds in the local store plus the
     * standalone edition licenses through getLocalLicense.
     */
    public License getCachedLicense() {
        List<License> licenseList = new ArrayList<>();

        licenseList.add(serverStore.getLicense());
        licenseList.add(getLocalLicense());
        licenseList.add(hostedStore.getFreeEdition());

        return selectBestLicense(licenseList);
    }

    public License getLocalLicense() {
        List<License> licenseList = new ArrayList<>();

        licenseList.add(localStore.getLicenseStatus());
        licenseList.addAll(editionLicenses.stream().map(LicenseEnvironment::getStandaloneLicense).collect(Collectors.toList()));
        return selectBestLicense(licenseList);
    }


    public boolean isLocalLicenseActive() {
        return localStore.hasStoredLicense();
    }

    public boolean isKeyValid(String key) {
        return localStore.isValidKey(key);
    }

    public License getEnterpriseLicense() {
        return getEditionLicense(Edition.ENTERPRISE).getTrialLicense();
    }

    public License getHostedLicense() {
        return hostedStore.getFreeEdition();
    }

    public boolean isTrialEligible() {
        License license = getEnterpriseLicense();
        // The cast is evaluated only after isNone returns true, so it relies on every license
        // reporting isNone being a NoLicense.
        return license.isNone() && !((NoLicense) license).isTampered();
    }

    public static final LicenseDate cutoffDate = LicenseDate.ofMajorMinor(2023, 6);

    /**
     * Returns false when the running version is older than cutoffDate, true when the enterprise
     * license is not a DaysLeftLicense, and otherwise whatever isCompatibleWith says for the
     * running version.
     */
    public boolean isReactivationEligible() {
        License license = getEnterpriseLicense();

        if (!settings.getVersionId().isAtLeast(cutoffDate)) {
            return false;
        }

        if (!(license instanceof DaysLeftLicense)) {
            return true;
        }

        if (((DaysLeftLicense) license).isCompatibleWith(settings.getVersionId())) {
            return true;
        }

        return false;
    }

    /**
     * Only a DaysLeftLicense that is suspended and not purchased counts as lapsed; any other
     * license type gives false.
     */
    public boolean isSubscriptionLapsed() {
        License license = getEnterpriseLicense();
        if (license instanceof DaysLeftLicense) {
            DaysLeftLicense daysLeftLicense = (DaysLeftLicense) license;
            return daysLeftLicense.isSuspended() && !daysLeftLicense.isPurchased();
        }
        return false;
    }

    /**
     * An active trial-only license grants access without checking its editions; any other active
     * license must list ENTERPRISE.
     */
    public boolean hasEnterpriseAccess() {
        License license = getCombinedLicense();
        if (!license.getStatus().isActive()) {
            return false;
        }
        if (license.isTrialOnly()) {
            return true;
        }
        if (license.getEditions().contains(Edition.ENTERPRISE)) {
            return true;
        }
        return false;
    }

    /**
     * A first trial is tried before reactivation, so reactivation is attempted only when the
     * first-trial check fails.
     */
    public void ensureTrial() {
        if (!hasEnterpriseAccess()) {
            if (isTrialEligible()) {
                installTrial();
            }
            else if (isReactivationEligible()) {
                installReactivatedTrial();
            }
        }
    }

    // Picks the best license by status, then by edition, then by license type
    private License selectBestLicense(Collection<License> licenses) {
        // Lower ranks win: active is 0, none is 1, pending is 2, everything else is 3. An expired
        // license therefore loses even to License.NONE, and an active core license beats a pending
        // enterprise one because status is compared before edition.
        Comparator<License> statusOrder = Comparator.comparingInt(license -> {
            if (license.getStatus().isActive()) {
                return 0;
            }
            if (license.isNone()) {
                return 1;
            }
            if (license.getStatus().isPending()) {
                return 2;
            }
            return 3;
        });
        // Breaks ties between equal statuses, so between two active licenses an ENTERPRISE one is
        // preferred over a PRO one.
        Comparator<License> editionOrder = Comparator.comparing(
            License::getMostValuableEdition,
            ComparatorUtils.orderComparator(Edition.ENTERPRISE, Edition.PROFESSIONAL, Edition.PRO,
                Edition.CORE, Edition.FREE, Edition.ROBO)
        );
        // The last tie-breaker: for example, with equal status and edition an AccountLicense is
        // chosen over a LegacyLicense.
        Comparator<License> classOrder = Comparator.comparing(
            License::getClass,
            ComparatorUtils.orderComparator(
                AccountLicense.class,
                LegacyLicense.class,
                DaysLeftLicense.class,
                FreeEdition.class,
                RoboLicense.class
            )
        );
        // Yields License.NONE only for an empty collection; every caller in this class passes at
        // least one entry.
        return licenses.stream().min(statusOrder.thenComparing(editionOrder).thenComparing(classOrder)).orElse(License.NONE);
    }

    public void installKey(String key) {
        localStore.saveLicense(key);
    }

    /**
     * Any edition other than the three listed yields null.
     */
    private LicenseEnvironment getEditionLicense(Edition edition) {
        switch (edition) {
            case ENTERPRISE:
                return editionLicenses.get(0);
            case PRO:
                return editionLicenses.get(1);
            case CORE:
                return editionLicenses.get(2);
        }
        return null;
    }

    public boolean installTrial() {
        try {
            License license = getEnterpriseLicense();

            if (!isTrialEligible()) {
                Logger.error("Initial trial license cannot be installed; the user has used some kind of trial already.");
                return false;
            }

            // The tampered flag of the none license read above is stored on the enterprise
            // environment before the server store installs the license; any exception makes the
            // method return false.
            getEditionLicense(Edition.ENTERPRISE).setFlag(((NoLicense) license).isTampered());
            serverStore.installLicense();

            return true;
        }
        catch (Exception e) {
            Logger.error(e, "Unable to install initial trial license.");
            return false;
        }
    }

    public boolean installReactivatedTrial() {
        try {
            if (!isReactivationEligible()) {
                Logger.error("Reactivated trial license cannot be installed; a previous trial has been used already in the same .y version.");
                return false;
            }

            // The enterprise environment is deactivated before the server install, and any
            // exception is logged and reported as false.
            getEditionLicense(Edition.ENTERPRISE).deactivate();
            serverStore.installLicense();

            return true;
        }
        catch (Exception e) {
            Logger.error(e, "Unable to install reactivated trial license.");
            return false;
        }
    }

    /**
     * Local and server licenses are cleared first, then each edition environment refreshes.
     */
    public void reset() {
        clearLocalLicenses();
        clearServerLicense();
        editionLicenses.forEach(LicenseEnvironment::refresh);
    }

    /**
     * Acts on a new instance built from defaultSettings rather than on any existing manager, then
     * refreshes all editions.
     */
    public static void resetAll() {
        new LicenseManager2().reset();
        LicenseEnvironment.refreshAllEditions();
    }

    public void verifyEnterpriseLicense() {
        // The environment comes from a freshly built manager with default settings, while
        // installTrial below runs on this instance.
        LicenseEnvironment enterpriseLicenseManager = new LicenseManager2().getEditionLicense(Edition.ENTERPRISE);

        try {
            License trialLicense = enterpriseLicenseManager.getTrialLicense();

            if (trialLicense.isNone()) {
                installTrial();
                trialLicense = enterpriseLicenseManager.getTrialLicense();
            }

            // The cast happens only after isTrialOnly is true; the local provider's result is
            // discarded, so the call is made only for its effect.
            if (trialLicense.isTrialOnly() && ((DaysLeftLicense) trialLicense).isReadOnly()) {
                enterpriseLicenseManager.getLocalProvider().getLicense();
            }
        }
        catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Every step tolerates failure: installReactivatedTrial catches its own exceptions and returns
     * false, and the provider reads are wrapped in empty catches.
     */
    public void refreshLicenses() {
        verifyEnterpriseLicense();
        LicenseEnvironment enterpriseLicenseManager = new LicenseManager2().getEditionLicense(Edition.ENTERPRISE);

        try {
            installReactivatedTrial();
            enterpriseLicenseManager.getLocalProvider().getLicense();
        }
        catch (Exception ignored) {
        }

        try {
            enterpriseLicenseManager.getLocalProvider().getLicense();
        }
        catch (Exception ignored) {
        }
    }

    public boolean hasStoredLicense() {
        // Compares by identity against the shared License.NONE constant.
        return localStore.loadStoredLicense() != License.NONE;
    }

    public License findLicenseByKey(String key) {
        License firstFound = License.NONE;

        // Editions are tried from most to least valuable and the first active result is returned.
        // If enterprise verifies as invalid and pro as active, pro's license comes back; if none
        // is active, the enterprise result is kept, unless that result was License.NONE itself.
        for (Edition edition : (List<Edition>) Edition.valuesOrderedFromMostToLeastValuable()) {
            LicenseEnvironment lm = new LicenseEnvironment(edition);

            License license = lm.getAccountProvider().verifyLicense(key);
            // Keep the first failure rather than one from a less valuable edition
            if (license.getStatus().isActive()) {
                return license;
            } else if (firstFound == License.NONE) {
                firstFound = license;
            }
        }
        return firstFound;
    }

    public void clearLocalLicenses() {
        boolean accountLicenseFound = false;
        try {
            // The flag is true when the local status is none; if reading it throws, it stays false
            // and the account providers are left alone, while the local license is deleted in
            // every case.
            accountLicenseFound = localStore.getLicenseStatus().isNone();
        } catch (Exception ex) {
            Logger.error(ex);
        }
        localStore.deleteLicense();

        if (accountLicenseFound) {
           editionLicenses.forEach(edi -> edi.getAccountProvider().deleteLicense());
        }
    }

    public void clearServerLicense() {
        serverStore.removeLicense();
    }

    public boolean isEnterpriseActivated() {
        return getEditionLicense(Edition.ENTERPRISE).isExpired();
    }

    public boolean isEnterpriseRegistered() {
        return getEditionLicense(Edition.ENTERPRISE).isDisabledByUser();
    }

    /**
     * The new trial mode takes effect only after the server store installs the license again.
     */
    public void setEnterpriseEnabled(boolean enabled) {
        getEditionLicense(Edition.ENTERPRISE).setTrialMode(enabled);
        serverStore.installLicense();
    }
}
