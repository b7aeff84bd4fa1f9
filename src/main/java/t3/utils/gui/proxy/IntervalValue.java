package t3.utils.gui.proxy;

import org.apache.commons.lang3.StringUtils;

/**
 * A purge period: an amount of days or months. Stored in the settings as the amount, a space and
 * the unit's text, e.g. "30 days".
 */
public final class IntervalValue {
    private final int amount;
    private final IntervalUnit unit;

    public IntervalValue(int amount, IntervalUnit unit) {
        this.amount = amount;
        this.unit = unit;
    }

    public int getAmount() {
        return amount;
    }

    public IntervalUnit getUnit() {
        return unit;
    }

    public static String format(IntervalValue value) {
        return value.amount + " " + value.unit.getValue();
    }

    /**
     * @return The period written by {@link #format(IntervalValue)}, or null if the text is blank
     *         or not in that form.
     */
    public static IntervalValue parse(String text) {
        if (StringUtils.isBlank(text)) {
            return null;
        }
        // Splits on any run of blanks, so "30   days" parses like "30 days".
        String[] parts = text.trim().split("\\s+");
        // isNumeric accepts digits only, so signs and decimals are rejected; a number too large
        // for an int still makes parseInt throw.
        if (parts.length != 2 || !StringUtils.isNumeric(parts[0])) {
            return null;
        }
        return IntervalUnit.fromString(parts[1]).map(unit -> new IntervalValue(Integer.parseInt(parts[0]), unit)).orElse(null);
    }

    /**
     * Accepts case and blanks as fromString does; unknown or null text gives false.
     */
    public static boolean isDay(String unitText) {
        return IntervalUnit.fromString(unitText).orElse(null) == IntervalUnit.DAY;
    }

    public static boolean isMonth(String unitText) {
        return IntervalUnit.fromString(unitText).orElse(null) == IntervalUnit.MONTH;
    }
}
