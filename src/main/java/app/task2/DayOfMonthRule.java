/*
 * Day-of-month variant of DayRule: it reads a time's day of month and turns a spec token into a
 * day number for that time's month.
 */
package app.task2;

import java.time.YearMonth;
import java.time.ZonedDateTime;

public class DayOfMonthRule extends DayRule {
	public DayOfMonthRule(String spec) {
		super(spec);
	}

	@Override
	protected int extractUnit(ZonedDateTime zdt) {
		return zdt.getDayOfMonth();
	}

	@Override
	protected int extractUnitValue(ZonedDateTime zonedTime, String dom) {
		// The month length comes from the given time's year and month, so "Last" yields 29 for
		// February of a leap year and 28 otherwise.
		int daysInMonth = YearMonth.of(zonedTime.getYear(), zonedTime.getMonth().getValue()).lengthOfMonth();
		if (dom.equals("Last")) return daysInMonth;
		int dayVal;
		try {
			dayVal = Integer.valueOf(dom);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("invalid day: \"" + dom + "\"");
		}
		if (dayVal <= 0 || dayVal > 31) throw new IllegalArgumentException("invalid day: \"" + dom + "\"");
		// A day that is valid in general but past this month's end gives -1: for example, token 31
		// in April (30 days) or 30 in February.
		return dayVal > daysInMonth ? -1 : dayVal;
	}
}
