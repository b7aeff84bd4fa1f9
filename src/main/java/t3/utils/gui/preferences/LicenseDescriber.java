/*
 * Maps each license type to a one-line label for the profile panel. The visit methods are the
 * entry points for license.accept, and each one forwards to a describe method that builds the
 * text.
 */
package t3.utils.gui.preferences;

import t3.common.license.LicenseVisitor;
import t3.common.license.NoLicense;
import t3.common.license.RoboLicense;
import t3.common.certificates.AccountLicense;
import t3.common.edition.FreeEdition;
import t3.common.c.license.LegacyLicense;
import t3.common.license2.DaysLeftLicense;

class LicenseDescriber implements LicenseVisitor {
    final UserProfilePanel owner;

    LicenseDescriber(UserProfilePanel owner) {
        this.owner = owner;
    }

    public String describeSubscription(LegacyLicense license) {
        String result = "Studio 3T " + license.getMostValuableEdition().displayString();
        return result;
    }

    /**
     * The checks run in a fixed order and the first match wins. A license with no edition gets
     * "(no seat)" even when it is also non-commercial or educational, and a commercial,
     * non-educational license gets no suffix.
     */
    public String describeAccount(AccountLicense license) {
        String result = "Studio 3T " + license.getMostValuableEdition().displayString();
        if (license.getEdition() == null) {
            result += " (no seat)";
        } else if (license.isNonCommercial()) {
            result += " (Non-commercial)";
        } else if (license.isEducational()) {
            result += " (Educational)";
        }
        return result;
    }

    public String describeTrial(DaysLeftLicense license) {
        // A purchased trial adds "(extended)" to the same label.
        return "Studio 3T - " + (license.isPurchased() ? "Full product trial (extended)" : "Full product trial");
    }

    public String describeNoLicense(FreeEdition license) {
        return "No license";
    }

    public String describeNoLicenseFor(NoLicense license) {
        return "No license";
    }

    public String describeCommunity(RoboLicense license) {
        return "Studio 3T Community Edition";
    }

    /**
     * Every visit result is a String typed as Object, which callers cast back.
     */
    @Override
    public Object visit(RoboLicense license) {
        return describeCommunity(license);
    }

    @Override
    public Object visit(NoLicense license) {
        return describeNoLicenseFor(license);
    }

    @Override
    public Object visit(FreeEdition license) {
        return describeNoLicense(license);
    }

    @Override
    public Object visit(DaysLeftLicense license) {
        return describeTrial(license);
    }

    @Override
    public Object visit(AccountLicense license) {
        return describeAccount(license);
    }

    @Override
    public Object visit(LegacyLicense license) {
        return describeSubscription(license);
    }
}
