/*
 * A minute-of-hour schedule rule. It parses minutes in the range 0 to 59 and builds interval
 * predicates that fire every step minutes, counted from a start minute that defaults to 0.
 */
package app.task2;

import java.time.ZonedDateTime;
import java.util.function.Predicate;

public class MinuteField extends DayRule {

    public MinuteField(String str) {
        super(str);
    }

    @Override
    public Predicate<ZonedDateTime> createIntervalPredicate(String start, String offset) {
        int startMin = start != null ? parseMinute(start) : 0;
        // A step of 0 makes the modulo below throw ArithmeticException when the predicate is
        // evaluated.
        int step = Integer.valueOf(offset);
        return (now) -> {
            // Adding 60 keeps the difference non-negative. With start 45 and step 15, minute 0
            // gives 60-45=15 and fires, while minute 10 gives 25 and does not.
            int correctedValue = 60 + extractUnit(now);
            return ((correctedValue - startMin) % 60 % step) == 0;
        };
    }

    @Override
    protected int extractUnit(ZonedDateTime now) {
        return now.getMinute();
    }

    @Override
    protected int extractUnitValue(ZonedDateTime now, String str) {
        return parseMinute(str);
    }

    private int parseMinute(String minuteStr) {
        int minute;
        try {
            minute = Integer.valueOf(minuteStr);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("invalid minute: \"" + minuteStr + "\"");
        }
        // Non-numeric text and out-of-range values raise the same IllegalArgumentException.
        if (minute < 0 || minute > 59) {
            throw new IllegalArgumentException("invalid minute: \"" + minuteStr + "\"");
        }
        return minute;
    }
}
