/*
 * A day rule for schedules keyed by weekday. The unit of a time is its ISO day number, Monday 1 to
 * Sunday 7, and a rule part must be an integer in that range.
 */
package app.task2;

import java.time.ZonedDateTime;

public class DayOfWeekSchedule extends DayRule
{
	public DayOfWeekSchedule(String task)
	{
		super(task);
	}

	@Override
	protected int extractUnit(ZonedDateTime time)
	{
		// DayOfWeek.getValue gives 1 for Monday through 7 for Sunday, the same range
		// extractUnitValue accepts.
		return time.getDayOfWeek().getValue();
	}

	@Override
	protected int extractUnitValue(ZonedDateTime time, String part)
	{
		int dayOfWeek;
		try
		{
			// Text that is not an integer, for example "Mon", is rethrown as
			// IllegalArgumentException with the part quoted.
			dayOfWeek = Integer.valueOf(part);
		}
		catch (NumberFormatException e)
		{
			throw new IllegalArgumentException("invalid day: \"" + part + "\"");
		}
		// For example, "0" and "8" throw, while "7" stands for Sunday.
		if (dayOfWeek <= 0 || dayOfWeek > 7)
		{
			throw new IllegalArgumentException("invalid day: \"" + part + "\"");
		}
		return dayOfWeek;
	}

}
