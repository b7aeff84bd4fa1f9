/*
 * Maps each license kind to a dot-led suffix that is appended to the license name in the update
 * check's product key. Every visit method delegates to one helper that returns a string.
 */
package t3.utils.online;

import t3.common.license.RoboLicense;
import t3.common.license.LicenseVisitor;
import t3.common.license.NoLicense;
import t3.common.edition.FreeEdition;
import t3.common.certificates.AccountLicense;
import t3.common.c.license.LegacyLicense;
import t3.common.license2.DaysLeftLicense;
import app.utils.settings.AppProperties;

/**
 * Visitor that outputs the product key suffix, for a certain type of license.
 */
class SuffixVisitor implements LicenseVisitor {

	public String untilSuffix( LegacyLicense license ) {
		// Yields ".<notes>.until.<date>", with the date formatted by the license's own formatter.
		return "." + license.getNotes() + ".until." + license.getDateFormatter().format(license.getValidUntil());    	
	}

	public String renewalSuffix( AccountLicense license ) {
		// Auto-renewing accounts report ".monthly", all others ".annual".
		return "." + (license.isAutoRenewing() ? "monthly" : "annual");
	}

	public String daysLeftSuffix( DaysLeftLicense license ) {
		String verb = "unknown";
		// Checked in order, so a trial-only license reports "initial" even if it is also
		// purchased; e.g. 12 days left, purchased and untampered gives ".12_days_left.renewed".
		if ( license.isTrialOnly2() ) {
			verb = "initial";
		} else if ( license.isPurchased() ) {
			verb = "renewed";
		} else if ( license.isEvaluation() ) {
			verb = "reactivated";
		}
		// Tampering here comes from the global application properties, whereas trialSuffix uses
		// the license's own flag.
		return "." + license.getDaysRemaining() + "_days_left." + (AppProperties.getInstance().isLicenseTampered() ? "tampered." : "") + verb;    	
	}

	public String alwaysActiveSuffix( FreeEdition license ) {
		return ".always_active";    	
	}

	public String trialSuffix( NoLicense license ) {
		return ".0_days_left" + ((license.isTampered()) ? ".tampered" : "");
	}

	public String perpetualSuffix( RoboLicense license ) {
		return ".always_active";
	}

	@Override
	public Object visit(RoboLicense license) {
		return perpetualSuffix(license);
	}

	@Override
	public Object visit(NoLicense license) {
		return trialSuffix(license);
	}

	@Override
	public Object visit(FreeEdition license) {
		return alwaysActiveSuffix(license);
	}

	@Override
	public Object visit(DaysLeftLicense license) {
		return daysLeftSuffix(license);
	}

	@Override
	public Object visit(AccountLicense license) {
		return renewalSuffix(license);
	}

	@Override
	public Object visit(LegacyLicense license) {
		return untilSuffix(license);
	}

}
