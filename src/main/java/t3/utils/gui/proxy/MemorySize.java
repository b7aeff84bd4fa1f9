/*
 * Holds a whole-number memory amount in MB or GB. It converts the amount to bytes and round-trips
 * it through an "amount:UNIT" string.
 */
package t3.utils.gui.proxy;

import org.apache.commons.lang3.StringUtils;

public class MemorySize {
    final long amount;
    final SizeUnit unit;

    public static boolean isMb(String unit) {
        return SizeUnit.MB.getValue().equals(unit);
    }

    public static boolean isGb(String unit) {
        return SizeUnit.GB.getValue().equals(unit);
    }

    public MemorySize(final int paramMeasure, final SizeUnit paramUnit) {
        amount = paramMeasure;
        unit = paramUnit;
    }

    public long getAmount() {
        return amount;
    }

    public SizeUnit getUnit() {
        return unit;
    }

    /**
     * Uses binary multiples with long arithmetic: 2 GB gives 2 * 1024 * 1024 * 1024 = 2147483648
     * bytes, which would overflow an int.
     */
    public long getBytes() {
        if (unit == SizeUnit.MB) {
            return amount * 1024L * 1024L;
        }

        if (unit == SizeUnit.GB) {
            return amount * 1024L * 1024L * 1024L;
        }

        // Reached only when unit is null, since SizeUnit has just MB and GB.
        throw new RuntimeException("Unknown Measure type: " + unit);
    }

    public static String format(final MemorySize instance) {
        // The unit prints through the enum's name, which matches its value. For example, 512 MB
        // formats as "512:MB", the form parse reads back.
        return instance.amount + ":" + instance.unit;
    }

    /**
     * Returns null for null or blank input. Text without a colon makes indexOf return -1, so
     * substring throws. A non-numeric amount throws NumberFormatException.
     */
    public static MemorySize parse(final String memory) {
        if (StringUtils.isBlank(memory)) {
            return null;
        }

        var columnIndex = memory.indexOf(":");
        var measureVal = Integer.parseInt(memory.substring(0, columnIndex));
        // An unknown or differently cased unit falls back to MB: "4:GB" parses as 4 GB, but "4:TB"
        // or "4:gb" parses as 4 MB.
        var unit = SizeUnit.fromString(memory.substring(columnIndex + 1)).orElse(SizeUnit.MB);

        return new MemorySize(measureVal, unit);
    }
}
