/*
 * Lists the schedule frequency choices with their display labels, and registers XStream aliases so
 * stored XML naming any of the four aliases reads back as this enum.
 */
package app.task2;

import com.thoughtworks.xstream.XStream;

public enum ScheduleFrequency {

    ONCE("Once"), EVERY("Every"), DAILY("Daily"), WEEKLY("Weekly"), MONTHLY("Monthly"), CUSTOM("Custom");

    private final String displayValue;

    private ScheduleFrequency(String displayValue) {
        this.displayValue = displayValue;
    }

    public String getDisplayValue() {
        return this.displayValue;
    }

    public static void registerConverters(XStream xStream) {
        xStream.aliasType("t3.f.at", ScheduleFrequency.class);
        xStream.aliasType("t3.f.as", ScheduleFrequency.class);
        xStream.aliasType("t3.f.au", ScheduleFrequency.class);

        xStream.aliasType("TaskTime", ScheduleFrequency.class);
    }
}
