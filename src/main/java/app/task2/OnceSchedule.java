package app.task2;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import t3.utils.time.TimeUtils;

/**
 * A schedule that runs once, at a date and time (to the minute) in its zone.
 */
public final class OnceSchedule extends TaskSchedule {

    /**
     * Stored under "type" by toMap, marking the map as a once schedule.
     */
    public static final String TYPE_NAME = "singular";

    private final LocalDateTime dateTime;

    public OnceSchedule(ZoneId zone, int year, int month, int day, int hour, int minute) {
        super(zone);
        // Seconds and nanoseconds are zero, which matchesTime relies on. LocalDateTime.of throws
        // DateTimeException for out-of-range fields, e.g. month 13.
        this.dateTime = LocalDateTime.of(year, month, day, hour, minute);
    }

    /**
     * Reads the keys written by toMap.
     */
    OnceSchedule(ZoneId zone, Map map) {
        // A missing key unboxes null and throws NullPointerException.
        this(zone, (Integer) map.get("year"), (Integer) map.get("month"), (Integer) map.get("day"),
                (Integer) map.get("hour"), (Integer) map.get("minute"));
    }

    public LocalDateTime getDateTime() {
        return dateTime;
    }

    @Override
    public Map getSettings() {
        Map settings = new HashMap();
        settings.put("TaskTime", ScheduleFrequency.ONCE.getDisplayValue());
        settings.put("StartsFrom", TimeUtils.formatZoned(dateTime.atZone(getZone()), false));
        settings.put("Hour", String.valueOf(dateTime.getHour()));
        settings.put("Minute", String.valueOf(dateTime.getMinute()));
        return settings;
    }

    @Override
    public String describe() {
        return "once";
    }

    @Override
    public String getDescription() {
        ZonedDateTime at = dateTime.atZone(getZone());
        return String.format("on %s at %s", TimeUtils.formatZoned(at, false), formatDateTime(at.toInstant()));
    }

    @Override
    protected boolean matchesTime(ZonedDateTime zonedDateTime) {
        // The argument's local time is compared, not its instant, so it has to be in this
        // schedule's zone. Seconds are dropped, so 09:30:45 matches a schedule at 09:30.
        return zonedDateTime.toLocalDateTime().truncatedTo(ChronoUnit.MINUTES).equals(dateTime);
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("type", TYPE_NAME);
        map.put("year", dateTime.getYear());
        map.put("month", dateTime.getMonthValue());
        map.put("day", dateTime.getDayOfMonth());
        map.put("hour", dateTime.getHour());
        map.put("minute", dateTime.getMinute());
        return map;
    }

    @Override
    public boolean equals(Object o) {
        // super.equals has to reject objects of other classes, or this cast throws
        // ClassCastException.
        return super.equals(o) && dateTime.equals(((OnceSchedule) o).dateTime);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), dateTime);
    }

    @Override
    public String toString() {
        return "once " + getDescription();
    }
}
