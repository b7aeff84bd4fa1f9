package t3.utils.gui.licensing;

import java.util.ArrayList;
import java.util.List;

import t3.common.account.AccountDetails;
import t3.common.account.AccountManager;
import t3.common.license.License;
import t3.common.license.LicenseManager2;
import t3.common.certificates.AccountLicense;
import t3.common.certificates.LicenseRefresher;
import t3.common.edition.FreeEdition;
import t3.common.edition.FreeEditionSingleton;
import t3.common.c.license.LegacyLicense;
import t3.common.license2.DaysLeftLicense;

/**
 * Static access to the license caches and the account manager, shared by the whole licensing UI.
 */
public class LicenseRegistry {
    private static final LicenseManager2 licenseCache = new LicenseManager2();
    private static final LicenseRefresher serverLicenseCache = LicenseRefresher.getInstance();
    private static final FreeEditionSingleton serverLicenseState = FreeEditionSingleton.getInstance();
    private static final AccountManager accountManager = AccountManager.INSTANCE;

    /**
     * Get a list of all non-empty licenses that the user is made aware of.
     * <p>
     * This method should be used to retrieve license information for purposes of
     * warning or notifying the user as to their license.
     *
     * @param includeInactive also list trials that have ended or been deactivated.
     * @return a list of all license information that ought to be presented to the user.
     */
    public static List<License> collectLicenses(boolean includeInactive) {
        // Order of adds sets display order: enterprise account, enterprise certificate, active
        // trial, other account, other certificate, Free edition, inactive trial.
        List<License> toDisplay = new ArrayList<>();

        License localLicense = licenseCache.getLocalLicense();
        License enterpriseLicense = licenseCache.getEnterpriseLicense();
        License serverLicense = serverLicenseCache.getLicense();
        License freeEdition = serverLicenseState.getFreeEdition();

        // Enterprise account licenses come first.
        if (serverLicense instanceof AccountLicense && serverLicense.isEnterprise()) {
            toDisplay.add(serverLicense);
        }

        // Then enterprise certificate licenses.
        if (localLicense instanceof LegacyLicense && localLicense.isEnterprise()) {
            toDisplay.add(localLicense);
        }

        // A trial is listed here while it has neither ended nor been deactivated.
        if (enterpriseLicense instanceof DaysLeftLicense) {
            DaysLeftLicense specificELicense = (DaysLeftLicense) enterpriseLicense;
            if (!specificELicense.isExpired() && !specificELicense.isSuspended()) {
                toDisplay.add(enterpriseLicense);
            }
        }

        // Then non-enterprise account licenses.
        if (serverLicense instanceof AccountLicense && !serverLicense.isEnterprise()) {
            toDisplay.add(serverLicense);
        }

        // Then non-enterprise certificate licenses.
        if (localLicense instanceof LegacyLicense && !localLicense.isEnterprise()) {
            toDisplay.add(localLicense);
        }

        // Without an account license, add the Free edition as a "license"
        if (!(serverLicense instanceof AccountLicense) && freeEdition instanceof FreeEdition
                && freeEdition.getStatus().isActive()) {
            toDisplay.add(freeEdition);
        }

        // At last, inactive trials.
        if (enterpriseLicense instanceof DaysLeftLicense) {
            DaysLeftLicense specificELicense = (DaysLeftLicense) enterpriseLicense;

            // Only add it in the list if one wishes to show inactive licenses too.
            if ((specificELicense.isExpired() || specificELicense.isSuspended()) && includeInactive) {
                toDisplay.add(enterpriseLicense);
            }
        }

        return toDisplay;
    }

    public static AccountManager getAccountManager() {
        return accountManager;
    }

    public static LicenseRefresher getServerLicenseCache() {
        return serverLicenseCache;
    }

    public static AccountDetails getAccountDetails() {
        return accountManager.getAccountDetails();
    }

    public static LicenseManager2 getLicenseCache() {
        return licenseCache;
    }

    /**
     * @return the current user's name, account details and active licenses.
     */
    public static LicenseSummary buildSummary() {
        boolean hasLicenseData = false;
        String firstName = "";
        String secondName = "";

        // First check for an account license. Otherwise, check if the Free edition is present.
        License accountLicense = serverLicenseCache.getLicense();
        // Names from an account license take priority; with the Free edition, names come from the
        // refresher only when account details exist.
        if (accountLicense instanceof AccountLicense) {
            hasLicenseData = true;

            AccountLicense account = (AccountLicense) accountLicense;

            firstName = account.getFirstName();
            secondName = account.getLastName();
        } else if (serverLicenseState.getFreeEdition() instanceof FreeEdition) {
            if (getAccountDetails() != null) {
                hasLicenseData = true;

                firstName = serverLicenseCache.getFirstName();
                secondName = serverLicenseCache.getLastName();
            }
        }

        return new LicenseSummary(
                firstName,
                secondName,
                accountManager.getAccountDetails() == null ? "" : accountManager.getAccountDetails().getEmail(),
                hasLicenseData,
                collectLicenses(false)
        );
    }
}
