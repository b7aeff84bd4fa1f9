package t3.common.license;

import java.time.Clock;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

/**
 * A license that is valid until a date: a registered key or an account license.
 */
public interface TimeLimitedLicense extends License {

	LocalDate getValidUntil();

	boolean isAutoRenewing();

	boolean isSubscription();

	boolean isEvaluation();

	boolean isNonCommercial();

	boolean isProjectLicense();

	@Override
	default boolean isProofOfConcept() {
		return false;
	}

	/**
	 * Every license that is not non-commercial counts as concurrent, unless an implementation
	 * overrides this.
	 */
	default boolean isConcurrent() {
		return !isNonCommercial();
	}

	/** Only usable without a connection to the license server. */
	default boolean isOfflineOnly() {
		return false;
	}

	/**
	 * Days from today (by the given clock) to the last valid day: 0 on that day, negative after it.
	 */
	default int daysRemaining(Clock clock) {
		// Example: valid until the 10th and today is the 7th gives 3; today the 12th gives -2.
		return (int) ChronoUnit.DAYS.between(LocalDate.now(clock), getValidUntil());
	}
}
