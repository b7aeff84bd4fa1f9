package t3.common.license;

import t3.common.c.license.LegacyLicense;
import t3.common.certificates.AccountLicense;
import t3.common.edition.FreeEdition;
import t3.common.license2.DaysLeftLicense;

/**
 * One method per kind of license; {@link License#accept(LicenseVisitor)} calls the one that fits.
 *
 * @param <V> what the visitor makes of a license
 */
public interface LicenseVisitor<V> {

	/**
	 * A new kind of license needs a method here, which every visitor must then implement.
	 */
	V visit(LegacyLicense license);

	V visit(AccountLicense license);

	V visit(DaysLeftLicense license);

	V visit(FreeEdition license);

	V visit(NoLicense license);

	V visit(RoboLicense license);
}
