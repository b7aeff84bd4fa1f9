package t3.common.license;

import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.EnumSet;
import java.util.Locale;

import app.utils.Edition;

/**
 * A license of any kind (registered key, account, trial, free edition, community edition or none).
 * Each kind is told apart through {@link #accept(LicenseVisitor)}.
 */
public interface License {

	/** The one empty license: no key, no account, no trial. */
	NoLicense NONE = new NoLicense();

	/** Date format of the expiry dates written into crash reports. */
	DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(Locale.ENGLISH);

	String getName();

	String getDisplayName();

	String getDisplayInfoString();

	String toCrashReportEditionFieldText();

	<V> V accept(LicenseVisitor<V> visitor);

	EnumSet<Edition> getEditions();

	LicenseStatus getStatus();

	default boolean isNone() {
		return false;
	}

	default boolean isTrialOnly() {
		return false;
	}

	/** A license whose edition has a reduced feature set, or no edition at all. */
	default boolean isLimited() {
		// No editions counts as limited. Otherwise only the most valuable edition decides.
		return getEditions().isEmpty() || getMostValuableEdition().isLimitedEdition();
	}

	/** A paid license: not empty, not a trial and of a full edition. */
	default boolean isBillable() {
		// Goes through isLimited, so a license without editions is never billable.
		return !isNone() && !isTrialOnly() && !isLimited();
	}

	/** The most valuable edition this license covers, FREE when it covers none. */
	@SuppressWarnings("unchecked")
	default Edition getMostValuableEdition() {
		// An empty edition set falls back to FREE.
		return (Edition) Edition.getMostValuableOf(getEditions()).orElse(Edition.FREE);
	}

	default Edition getEdition() {
		return getMostValuableEdition();
	}

	/**
	 * These checks test membership in the set, not the most valuable edition, so several may be
	 * true at once.
	 */
	default boolean isEnterprise() {
		return getEditions().contains(Edition.ENTERPRISE);
	}

	default boolean isProfessional() {
		return getEditions().contains(Edition.PROFESSIONAL);
	}

	default boolean isPro() {
		return getEditions().contains(Edition.PRO);
	}

	default boolean isCore() {
		return getEditions().contains(Edition.CORE);
	}

	default boolean isFree() {
		return getEditions().contains(Edition.FREE);
	}

	default boolean isRobo() {
		return getEditions().contains(Edition.ROBO);
	}

	default boolean isProofOfConcept() {
		return false;
	}

	default boolean isNonCommercial() {
		return false;
	}

	/** A commercial license of an organisation: its update checks follow the organisation's online settings. */
	default boolean isConcurrent() {
		return false;
	}
}
