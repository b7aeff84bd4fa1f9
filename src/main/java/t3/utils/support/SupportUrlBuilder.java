/*
 * Builds the technical-support link with query parameters prefilled from the license, the account,
 * the build and the platform. Each getter returns null when its value is unknown, and addParam
 * then leaves the link unchanged, so that parameter is omitted. Most getters first call
 * isNoSession. That counts a license as a session only if it is not None and is either a
 * TimeLimitedLicense or a FreeEdition. Personal and company fields come from local properties or
 * the license only when the license is also a LegacyLicense.
 */
package t3.utils.support;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import app.utils.AppInfo;
import app.utils.settings.AppProperties;
import app.utils.DocLinks;
import app.utils.Platform2;
import t3.common.account.AccountDetails;
import t3.common.account.AccountManager;
import t3.common.license.TimeLimitedLicense;
import t3.common.edition.FreeEdition;
import t3.common.c.license.LegacyLicense;
import t3.common.c.license.SupportLevel;
import t3.common.license.License;

public class SupportUrlBuilder {

    private SupportUrlBuilder() {

    }

    public static DocLinks buildSupportUrl() {
        // The parameters are appended in a fixed order to the help-menu support link; every step
        // returns a new link.
        DocLinks url = DocLinks.helpMenuTechnicalSupport;
        url = addParam(url, "email", getEmail());
        url = addParam(url, "company", getCompany());
        url = addParam(url, "firstname", getFirstName());
        url = addParam(url, "lastname", getLastName());
        url = addParam(url, "TICKET.studio_3t_edition", getStudioEdition());
        url = addParam(url, "TICKET.studio_3t_version", getStudioVersion());
        url = addParam(url, "TICKET.operating_system", getOperatingSystem());
        url = addParam(url, "TICKET.priority_support", getPrioritySupport());
        Logger.debug("Generated url:" + url.asString());
        return url;
    }

    private static DocLinks addParam(DocLinks url, String key, String value) {
        Objects.requireNonNull(url);
        // A null or blank key or value returns the link unchanged rather than adding an empty
        // parameter.
        if(StringUtils.isBlank(key) || StringUtils.isBlank(value)) {
           Logger.debug("key or value is blank to generate query param for tech support url");
           return url;
        }
        // The link is rebuilt from its string form before the parameter is added, so the incoming
        // link is not modified here.
        return new DocLinks(url.asString()).withParameter(key, value);
    }

    /**
     * get registered email for licensed users, otherwise the account email
     */
    private static String getEmail() {
        if (isNoSession()) {
            return null;
        }
        if (isLicensed()) {
            return AppProperties.getInstance().getUserEmail();
        }
        // Without a legacy license the account email is used, and missing account details yield
        // null, which drops the parameter.
        AccountDetails accountDetails = AccountManager.INSTANCE.getAccountDetails();
        return accountDetails != null ? accountDetails.getEmail():null;
    }

    private static String getCompany() {
        if (isNoSession()) {
            return null;
        }
        if (isLicensed()) {
            // This cast is guarded by isLicensed, which tests for the same type.
            LegacyLicense l = (LegacyLicense) currentSession();
            return l.getCustomerCompany();
        }
        return null;
    }

    private static String getFirstName() {
        if (isNoSession()) {
            return null;
        }
        if (isLicensed()) {
            return AppProperties.getInstance().getUserFirstName();
        }
        return null;
    }

    private static String getLastName() {
        if (isNoSession()) {
            return null;
        }
        if (isLicensed()) {
            return AppProperties.getInstance().getUserLastName();
        }
        return null;
    }

    private static String getStudioEdition() {
        if (isNoSession()) {
            return null;
        }
        // Any license that passes isNoSession reports its edition, so this parameter is present
        // whenever a session exists.
        return currentSession().getEdition().toString();
    }

    private static String getStudioVersion() {
        // The version is added even without a session, since it does not depend on the license.
        return AppInfo.getManifest2().getLongVersion();
    }

    private static String getOperatingSystem() {
        // The platform name is lowercased and then capitalized, so LINUX becomes "Linux"; "other"
        // yields null and no parameter.
        String os = Platform2.get().name().toLowerCase();
        if ("other".equals(os)) {
            Logger.warn("os name not found");
            return null;
        }
        return StringUtils.capitalize(os);
    }

    private static String getPrioritySupport() {
        if (isNoSession()) {
            return null;
        }
        if (isLicensed()) {
            LegacyLicense l = (LegacyLicense) currentSession();
            // Only priority support sends "true"; any other level returns null, so the parameter
            // is left out rather than sent as false.
            return (SupportLevel.PRIORITY.equals(l.getStoredStatus()))? Boolean.TRUE.toString(): null;
        }
        return null;
    }

    //session helpers
    private static boolean isLicensed() {
        return currentSession() instanceof LegacyLicense;
    }

    private static License currentSession() {
        return AppInfo.getLicense();
    }

    private static boolean isNoSession() {
        if (currentSession().isNone()) {
            return true;
        }
        return !(currentSession() instanceof TimeLimitedLicense) && !(currentSession() instanceof FreeEdition);
    }
}
