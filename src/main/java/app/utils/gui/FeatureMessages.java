/*
 * Builds the upgrade prompt for a feature that the current license edition does not include.
 */
package app.utils.gui;

import t3.common.certificates.AccountLicense;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.DocLinks;
import app.utils.Edition;
import app.utils.TextUtils2;

public class FeatureMessages {
	public static String getUpgradeMessage(AppFeature feature, String context) {

    	DocLinks upgradeLink =
    				DocLinks.salesLicenseUpgrades.withSource(context).withMedium("dialog").withContent(feature.name().toLowerCase());
    	
    	// Holders of an AccountLicense get the plain license-upgrade link instead of the one
    	// tagged with source, medium "dialog" and the feature name in lower case.
    	if(AppInfo.getLicenseHolder() instanceof AccountLicense) {
    		upgradeLink = DocLinks.licenseUpgradeUrl;
    	}

        // "&" is doubled because SWT treats a single ampersand as a mnemonic marker. The enabling
        // editions are joined with "and" using full names in the sentence, and with "or" using
        // short names in the link text.
        String message = feature.getFeature().replace("&", "&&") + " is only available in " + TextUtils2.joinAnd(feature.getEnablingEditions(), e -> ((Edition) e).getFullAppDisplayString())
                + ".\n\nIf you wish to use this feature, please " + upgradeLink.htmlAnchor("upgrade to a Quarry Workbench " + TextUtils2.joinOr(feature.getEnablingEditions(), e -> ((Edition) e).displayString()) + " license") + ".";
		return message;
    }
}
