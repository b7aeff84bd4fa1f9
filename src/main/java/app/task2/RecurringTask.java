package app.task2;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import t3.utils.time.TimeUtils;

public final class RecurringTask extends TaskSchedule {
    /**
     * The two day rules are always set. hourField is null only when the hour is a step, and
     * minuteField is null only when the minute is a step.
     */
    private final DayRule dayOfMonthField;
    private final DayRule dayOfWeekField;
    private final DayRule hourField;
    private final DayRule minuteField;

    private final ZonedDateTime endsAt;
    private final String dailyStartTime;
    private final String dailyEndTime;
    /**
     * At most one interval is non-null. Both stay null unless the frequency is CUSTOM or EVERY and
     * that field was written as a step.
     */
    private final Integer minuteInterval;
    private final Integer hourInterval;
    private final ScheduleFrequency taskTimeType;
    /**
     * Window bounds in minutes after midnight, parsed from the daily start and end text. Both are
     * null unless both texts were given.
     */
    private final Integer dailyStartMinutes;
    private final Integer dailyEndMinutes;
    private final ZonedDateTime startsFrom;
    /**
     * Anchor for matchesInterval, in epoch seconds.
     */
    private final Long startsFromEpochSeconds;

    public RecurringTask(ZoneId id, ScheduleFrequency taskTimeType, String dayOfMonthField, String dayOfWeekField, String hour, String minute, ZonedDateTime startsFrom, ZonedDateTime endsAt, String dailyStartTime, String dailyEndTime) {
        super(id);
        // MONTHLY blanks a wildcard day of week, and WEEKLY blanks a wildcard day of month.
        // matchesTime ORs the two day rules, so a leftover "*" would match every day.
        if (null != taskTimeType) {
            if (taskTimeType == ScheduleFrequency.MONTHLY && dayOfWeekField.equals("*")) {
                dayOfWeekField = "";
            }
            else if (taskTimeType == ScheduleFrequency.WEEKLY && dayOfMonthField.equals("*")) {
                dayOfMonthField = "";
            }
        }

        // With no frequency given, a wildcard day of month becomes DAILY and anything else becomes
        // CUSTOM, so the taskTimeType field is never null.
        if (null == taskTimeType && dayOfMonthField.equals("*")) {
            this.taskTimeType = ScheduleFrequency.DAILY;
        }
        else {
            if (null == taskTimeType) {
                this.taskTimeType = ScheduleFrequency.CUSTOM;
            }
            else {
                this.taskTimeType = taskTimeType;
            }
        }
        this.dayOfMonthField = new DayOfMonthRule(dayOfMonthField);
        this.dayOfWeekField = new DayOfWeekSchedule(dayOfWeekField);

        // an hour or minute written as "*/n" is kept as a step interval instead of a field
        if (usesInterval()) {
            if (hour.matches("\\*/.*")) {
                this.hourField = null;
                minuteField = new MinuteField(minute);
                hourInterval = Integer.parseInt(hour.substring(2));
                minuteInterval = null;
            } else if (minute.matches("\\*/.*")){
                hourField = new HourStepPredicateFactory(hour);
                minuteField = null;
                hourInterval = null;
                minuteInterval = Integer.parseInt(minute.substring(2));
            } else {
                hourField = new HourStepPredicateFactory(hour);
                minuteField = new MinuteField(minute);
                hourInterval = null;
                minuteInterval = null;
            }
        } else {
            hourField = new HourStepPredicateFactory(hour);
            minuteField = new MinuteField(minute);
            hourInterval = null;
            minuteInterval = null;
        }

        // Tests the argument, not the field, because the field was never left null. With no
        // frequency given, the start becomes today at the given hour and minute in the zone, and
        // the startsFrom argument is ignored. For example, hour "9" and minute "30" give today at
        // 09:30, and a null hour or minute counts as 00.
        if (null == taskTimeType) {
            this.startsFrom = TimeUtils.atZone(Instant.now().atZone(id).truncatedTo(ChronoUnit.DAYS)
                    .withHour(Integer.parseInt(null != hour ? hour : "00"))
                    .withMinute(Integer.parseInt(null != minute ? minute : "00")).toInstant(), id.getId());
        } else {
            this.startsFrom = startsFrom;
        }
        this.endsAt = endsAt;

        this.dailyStartTime = dailyStartTime;
        this.dailyEndTime = dailyEndTime;
        if (null != dailyStartTime && null != dailyEndTime) {
            // Reads the first two characters as hours and everything after the fourth as minutes,
            // so "08:30" gives 8 * 60 + 30 = 510.
            this.dailyStartMinutes = Integer.parseInt(dailyStartTime.substring(0, 2)) * 60 + Integer.parseInt(dailyStartTime.substring(3));
            this.dailyEndMinutes = Integer.parseInt(dailyEndTime.substring(0, 2)) * 60 + Integer.parseInt(dailyEndTime.substring(3));
        } else {
            dailyStartMinutes = null;
            dailyEndMinutes = null;
        }

        // Computed from the startsFrom argument rather than the field set above. A null argument
        // leaves it null, and matchesInterval then returns false.
        if (null != startsFrom) {
            startsFromEpochSeconds = startsFrom.toEpochSecond();
        } else {
            startsFromEpochSeconds = null;
        }
    }

    /**
     * Reads the same keys that toMap writes.
     */
    RecurringTask(ZoneId id, Map map) {
        this(id, readTaskTime(map), (String) map.get("dayOfMonth"), (String) map.get("dayOfWeek"), (String) map.get("hour"), (String) map.get("minute"), (ZonedDateTime) map.get("startsFrom"), (ZonedDateTime) map.get("endsAt"), (String) map.get("dailyStartTime"), (String) map.get("dailyEndTime"));
    }

    /**
     * A String is converted with valueOf, which throws IllegalArgumentException for an unknown
     * name. Anything else is cast, so a missing key yields null and the constructor then infers
     * DAILY or CUSTOM.
     */
    private static ScheduleFrequency readTaskTime(Map map) {
        Object taskTime = map.get("taskTime");
        if (taskTime instanceof String) {
            return ScheduleFrequency.valueOf((String) taskTime);
        } else {
            return (ScheduleFrequency) map.get("taskTime");
        }
    }

    public DayRule getDayOfMonthField() {
        return dayOfMonthField;
    }

    public DayRule getDayOfWeekField() {
        return dayOfWeekField;
    }

    public DayRule getHourField() {
        return hourField;
    }

    public String getHourText() {
        if (usesInterval() && null != hourInterval) {
            return "*/" + hourInterval;
        } else {
            return getHourField().getExpression();
        }
    }

    public DayRule getMinuteField() {
        return minuteField;
    }

    public String getMinuteText() {
        if (usesInterval() && null != minuteInterval) {
            return "*/" + minuteInterval;
        } else {
            return getMinuteField().getExpression();
        }
    }

    public ZonedDateTime getStartsFrom() {
        return startsFrom;
    }

    public String getStartsFromText() {
        return null != startsFrom ? TimeUtils.formatZoned(startsFrom, true) : null;
    }

    public ZonedDateTime getEndsAt() {
        return endsAt;
    }

    public String getEndsAtText() {
        return null != endsAt ? TimeUtils.formatZoned(endsAt, true) : null;
    }

    public ScheduleFrequency getTaskTimeType() {
        return taskTimeType;
    }

    public String getDailyStartTime() {
        return dailyStartTime;
    }

    public String getDailyEndTime() {
        return dailyEndTime;
    }

    /**
     * Returns false when either bound or the argument is null.
     */
    public boolean isInDailyWindow(Integer minutes) {
        if (null != dailyStartMinutes && null != dailyEndMinutes && null != minutes) {
            return dailyStartMinutes >= minutes || dailyStartMinutes <= minutes && dailyEndMinutes >= minutes;
        }
        return false;
    }

    /**
     * Keys here are display labels, and the frequency appears as its display value. toMap uses
     * different keys and the enum name.
     */
    @Override
    public Map getSettings() {
        Map settings = new HashMap();
        settings.put("TaskTime", getTaskTimeType().getDisplayValue());
        settings.put("DaysOfMonth", getDayOfMonthField().getExpression());
        settings.put("DaysOfWeek", getDayOfWeekField().getExpression());
        settings.put("Hour", getHourText());
        settings.put("Minute", getMinuteText());
        settings.put("StartsFrom", getStartsFromText());
        settings.put("EndsAt", getEndsAtText());
        settings.put("dailyStartTime", getDailyStartTime());
        settings.put("dailyEndTime", getDailyEndTime());

        return settings;
    }

    @Override
    public String describe() {
        return "every";
    }

    /**
     * Assembles "<days> at <time>. It will start <start> and it will <end>." It returns an empty
     * string when no day text can be built, when an EVERY schedule has no step, or when a CUSTOM
     * schedule has no start.
     */
    @Override
    public String getDescription() {
        String date = "";
        if ((null == taskTimeType && dayOfMonthField.getExpression().equals("*")) || taskTimeType == ScheduleFrequency.DAILY) {
            date = "day";
        }
        else if (taskTimeType == ScheduleFrequency.EVERY) {
            if (getHourText().startsWith("*/") || getMinuteText().startsWith("*/")) {
                date = "day";
            } else {
                return "";
            }
        }
        else if (taskTimeType == ScheduleFrequency.WEEKLY) {
            // Only codes 1 to 7 are named, so "1,3" gives "Mon, Wed". A list with no known codes
            // leaves the text empty and the whole description empty.
            date = Arrays.stream(dayOfWeekField.getExpression().split(",")).filter(n -> DAY_NAMES.containsKey(n)).map(n -> (String) DAY_NAMES.get(n)).collect(Collectors.joining(", "));
            if (date.isEmpty()) {
                return "";
            }
        }
        else {
            // Reached for MONTHLY, CUSTOM and any other frequency, so "1,22" becomes "1st, 22nd".
            // A blanked rule splits into one empty item, which maps to "" and leaves that text
            // empty.
            String monthDayOrdinal = Arrays.stream(dayOfMonthField.getExpression().split(",")).map(RecurringTask::ordinalSuffix).collect(Collectors.joining(", "));

            String weekDayText = Arrays.stream(dayOfWeekField.getExpression().split(",")).filter(n -> DAY_NAMES.containsKey(n)).map(n -> (String) DAY_NAMES.get(n)).collect(Collectors.joining(", "));

            if (!monthDayOrdinal.isEmpty() && !weekDayText.isEmpty()) {
                date = String.format("month on the %s and %s", monthDayOrdinal.toLowerCase(), weekDayText);
            }
            else if (!monthDayOrdinal.isEmpty()) {
                date = String.format("month on the %s", monthDayOrdinal.toLowerCase());
            }
            else if (!weekDayText.isEmpty()) {
                date = weekDayText;
            }
            else {
                return "";
            }
        }

        String time;
        // Steps with a daily window name the window. A fixed hour and minute are formatted as that
        // time today. Rule text that is not a plain number, such as "1,5", makes parseInt throw,
        // and the catch falls back to the raw "hour:minute (zone)".
        try {
            if (hasDailyWindow() && getHourText().startsWith("*/")) {
                time = String.format("every %s Hour(s) from %s to %s (%s)", getHourText().substring(2), getDailyStartTime(), getDailyEndTime(), getZoneAbbreviation());
            }
            else if (hasDailyWindow() && getMinuteText().startsWith("*/")) {
                time = String.format("every %s Minute(s) from %s to %s (%s)", getMinuteText().substring(2), getDailyStartTime(), getDailyEndTime(), getZoneAbbreviation());
            }
            else if (getHourText().startsWith("*/")) {
                time = String.format("every %s Hour(s) (%s)", getHourText().substring(2), getZoneAbbreviation());
            }
            else if (getMinuteText().startsWith("*/")) {
                time = String.format("every %s Minute(s) (%s)",  getMinuteText().substring(2), getZoneAbbreviation());
            } else {
                time = formatDateTime(Instant.now().atZone(getZone()).withHour(Integer.parseInt(getHourText())).withMinute(Integer.parseInt(getMinuteText())).truncatedTo(ChronoUnit.MINUTES).toInstant());
            }
        } catch (NumberFormatException ignored) {
            time = String.format("%s:%s (%s)", getHourText(), getMinuteText(), getZoneAbbreviation());
        }
        if (null == startsFrom && taskTimeType == ScheduleFrequency.CUSTOM) {
            return "";
        }
        String startDate = "";
        if (null != startsFrom) {
            startDate = TimeUtils.formatZoned(startsFrom, false);
            // EVERY schedules also show the clock time of the bound, formatted on today's date in
            // the schedule zone.
            if (taskTimeType == ScheduleFrequency.EVERY) {
                startDate += " at " + formatDateTime(Instant.now().atZone(getZone()).withHour(startsFrom.getHour()).withMinute(startsFrom.getMinute()).truncatedTo(ChronoUnit.MINUTES).toInstant());
            }
        }
        String endDate = "";
        if (null != endsAt){
            endDate = TimeUtils.formatZoned(endsAt, false);
            if (taskTimeType == ScheduleFrequency.EVERY) {
                endDate += " at " + formatDateTime(Instant.now().atZone(getZone()).withHour(endsAt.getHour()).withMinute(endsAt.getMinute()).truncatedTo(ChronoUnit.MINUTES).toInstant());
            }
        }
        String startText = null != startsFrom ? "on " + startDate : "today";
        String endText = null != endsAt ? "stop on " + endDate : "never end";
        // A start date that formats the same as the current date reads "today", except for EVERY
        // and CUSTOM. ZonedDateTime.now() here uses the system default zone.
        if ((startDate.equals(TimeUtils.formatZoned(ZonedDateTime.now(), false)) && taskTimeType != ScheduleFrequency.EVERY && taskTimeType != ScheduleFrequency.CUSTOM)) {
            startText = "today";
        }
        return String.format("%s at %s. It will start %s and it will %s.", date, time, startText, endText);
    }

    public boolean hasDailyWindow() {
        return taskTimeType == ScheduleFrequency.CUSTOM && null != dailyStartTime && null != dailyEndTime;
    }

    public boolean usesInterval() {
        return taskTimeType == ScheduleFrequency.CUSTOM || taskTimeType == ScheduleFrequency.EVERY;
    }

    @Override
    public String toString() {
        return String.format("every %s", this.getDescription());
    }

    private static final Map DAY_NAMES = new ImmutableMap.Builder<>().put("1", "Mon").put("2", "Tue").put("3", "Wed").put("4", "Thu").put("5","Fri").put("6","Sat").put("7","Sun").build();

    /**
     * If the second-to-last digit is 1, the suffix is always "th", so "12" gives "12th" and "21"
     * gives "21st". Text ending in 't' gets " day" appended instead.
     */
    private static String ordinalSuffix(String value) {
        if (Strings.isNullOrEmpty(value)) {
            return "";
        }

        if (value.length() > 1 && value.charAt(value.length() - 2) == '1') {
            return value + "th";
        }
        switch (value.charAt(value.length() - 1)) {
            case '1':
                return value + "st";
            case '2':
                return value + "nd";
            case '3':
                return value + "rd";
            case 't':
                return value + " day";
            default:
                return value + "th";
        }
    }

    /**
     * Returns true when either bound is missing. Equal instants count as not before.
     */
    public boolean isStartBeforeEnd() {
        if (null != startsFrom && null != endsAt) {
            if (startsFrom.isBefore(endsAt)) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Step schedules fire on steps counted from the window start or from startsFrom. Other
     * schedules need both the hour and minute rules to match. The time must also match either day
     * rule and lie between startsFrom and endsAt, inclusive.
     */
    @Override
    public boolean matchesTime(ZonedDateTime time) {
        boolean eoh = false;
        boolean eom = false;
        if (getMinuteText().startsWith("*/") || getHourText().startsWith("*/")) {
            if (this.hasDailyWindow()) {
                Integer timeMinutes = time.getHour() * 60 + time.getMinute();
                if (timeMinutes >= this.dailyStartMinutes && timeMinutes <= this.dailyEndMinutes) {
                    // The step is converted to minutes. With a window of 08:00 to 12:00 and
                    // hourInterval 2, 10:00 gives (600 - 480) % 120 = 0 and fires, while 10:30
                    // does not.
                    Integer minutes = null != hourInterval ? hourInterval * 60 : minuteInterval;
                    if ((timeMinutes - this.dailyStartMinutes) % minutes == 0) {
                        eoh = true;
                        eom = true;
                    }
                }
            } else if (matchesInterval(time.toEpochSecond())){
                eoh = true;
                eom = true;
            }
        } else {
            // Both rules exist here, because a null rule only occurs when its text is a step.
            eoh = hourField.matches2(time);
            eom = minuteField.matches2(time);
        }
        // Both bounds are inclusive: equal epoch seconds count as inside.
        boolean eos = null != startsFrom ? (time.toEpochSecond() == startsFrom.toEpochSecond() || time.isAfter(startsFrom)) : true;
        boolean eod = null != endsAt ? (time.toEpochSecond() == endsAt.toEpochSecond() || time.isBefore(endsAt)) : true;
        return (dayOfMonthField.matches2(time) || dayOfWeekField.matches2(time)) && eoh && eom && eos && eod;
    }

    /**
     * Truncates to the whole minute, then counts steps from the anchor. With the anchor at 00:00
     * and minuteInterval 15, the time 00:45:20 truncates to 2700 s after the anchor, and 2700 %
     * 900 = 0, so it matches.
     */
    public boolean matchesInterval(Long epochSeconds){
        if (null != startsFromEpochSeconds && null != epochSeconds) {
            Long isMinuteLevel = epochSeconds - epochSeconds % 60;
            // An exact hit on the anchor minute returns true before the step checks, even when
            // both intervals are null.
            if (isMinuteLevel.longValue() == startsFromEpochSeconds.longValue()) {
                return true;
            }
            if (null != hourInterval) {
                return (isMinuteLevel - startsFromEpochSeconds) % (hourInterval * 60 * 60) == 0;
            }
            if (null != minuteInterval) {
                return (isMinuteLevel - startsFromEpochSeconds) % (minuteInterval * 60) == 0;
            }
        }
        return false;
    }

    @Override
    public Map toMap() {
        // Adds the keys the map constructor reads, with "type" set to TYPE_NAME. Hour and minute
        // are written as text, steps included, so the constructor can parse them again.
        Map m = super.toMap();
        m.put("taskTime", taskTimeType.name());
        m.put("type", TYPE_NAME);
        m.put("dayOfMonth", dayOfMonthField.getExpression());
        m.put("dayOfWeek", dayOfWeekField.getExpression());
        m.put("hour", getHourText());
        m.put("minute", getMinuteText());
        m.put("startsFrom", startsFrom);
        m.put("endsAt", endsAt);
        m.put("dailyStartTime", dailyStartTime);
        m.put("dailyEndTime", dailyEndTime);
        return m;
    }

    /**
     * Start and end are compared as instants with isEqual, so the same moment in different zones
     * counts as equal. The daily window fields are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        RecurringTask that = (RecurringTask) o;
        return taskTimeType == that.taskTimeType &&
                dayOfMonthField.equals(that.dayOfMonthField) &&
                dayOfWeekField.equals(that.dayOfWeekField) &&
                Objects.equals(hourField, that.hourField) &&
                Objects.equals(minuteField, that.minuteField) &&
                Objects.equals(hourInterval, that.hourInterval) &&
                Objects.equals(minuteInterval, that.minuteInterval) &&
                (null == startsFrom ? null == that.startsFrom : null != that.startsFrom && startsFrom.isEqual(that.startsFrom)) &&
                (null == endsAt ? null == that.endsAt : null != that.endsAt && endsAt.isEqual(that.endsAt));
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), taskTimeType, dayOfMonthField, dayOfWeekField, hourField, minuteField, startsFrom, endsAt);
    }

    public static final String TYPE_NAME = "recurring";
}
