/*
 * Hour field of a schedule rule: builds predicates that match hours at a fixed step counted from
 * an offset, and checks that hour values are in 0 to 23.
 */
package app.task2;

import java.time.ZonedDateTime;
import java.util.function.Predicate;

public class HourStepPredicateFactory extends DayRule {

	public HourStepPredicateFactory(String expression) {
		super(expression);
	}

	@Override
	public Predicate<ZonedDateTime> createIntervalPredicate(String offsetString, String stepString) {
		// With no offset given, steps are counted from hour 0.
		int offset = (offsetString != null) ? parseHour(offsetString) : 0;
		int step = Integer.valueOf(stepString);

		return zonedDateTime -> {
			// Adding 24 keeps the value non-negative before the modulo. For example, offset 22,
			// step 3 and hour 1 give 24 + 1 - 22 = 3, and 3 % 24 % 3 = 0, so it matches.
			int hour = 24 + extractUnit(zonedDateTime) - offset;
			return (hour % 24) % step == 0;
		};
	}

	@Override
	protected int extractUnit(ZonedDateTime reference) {
		return reference.getHour();
	}

	@Override
	protected int extractUnitValue(ZonedDateTime zonedDateTime, String hourString) {
		return parseHour(hourString);
	}

	private int parseHour(String hourString) {
		int hour;

		// Both a non-numeric string and an out-of-range number end as the same
		// IllegalArgumentException.
		try {
			hour = Integer.valueOf(hourString);
		} catch (NumberFormatException ex) {
			throw new IllegalArgumentException("invalid hour: \"" + hourString + "\"");
		}

		if (hour < 0 || hour > 23)
			throw new IllegalArgumentException("invalid hour: \"" + hourString + "\"");

		return hour;
	}
}
