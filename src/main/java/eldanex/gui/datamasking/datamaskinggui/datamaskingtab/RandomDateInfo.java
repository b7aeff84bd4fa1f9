/*
 * Holds two bounding dates and a time-zone name for a random-date masking setting, starting from
 * the MaskingDefaults values. toMap writes the dates as Date.toString text, and fromMap parses
 * them back with a fixed pattern, applying the stored zone name when present. A date that fails to
 * parse is logged, and the current value is kept.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.pmw.tinylog.Logger;

public class RandomDateInfo implements DMConfigurationInfo {

    Date randomInfDate;
    Date randomSupDate;

    String timezoneRandomDate;

    public RandomDateInfo() {
        super();

        this.randomInfDate = MaskingDefaults.startDate;
        this.randomSupDate = MaskingDefaults.endDate;
        this.timezoneRandomDate = MaskingDefaults.timeZoneName;
    }

    public Date getRandomInfDate() {
        return this.randomInfDate;
    }

    public void setRandomInfDate(Date randomInfDate) {
        this.randomInfDate = randomInfDate;
    }

    public Date getRandomSupDate() {
        return this.randomSupDate;
    }

    public void setRandomSupDate(Date randomSupDate) {
        this.randomSupDate = randomSupDate;
    }

    public String getTimezoneRandomDate() {
        return this.timezoneRandomDate;
    }

    public void setTimezoneRandomDate(String timezoneRandomDate) {
        this.timezoneRandomDate = timezoneRandomDate;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof RandomDateInfo)) {
            return false;
        } else {
            RandomDateInfo other = (RandomDateInfo) obj;
            // Compares all three fields by value; the fields of this object must be non-null.
            return this.randomInfDate.equals(other.randomInfDate) &&
                    this.randomSupDate.equals(other.randomSupDate) &&
                    this.timezoneRandomDate.equals(other.timezoneRandomDate);
        }
    }

    @Override
    public void fromMap(Map map) {
        Object randomInfDate = map.get("randomInfDate");
        Object randomSupDate = map.get("randomSupDate");
        Object timezoneRandomDate = map.get("timezoneRandomDate");

        // US locale keeps the day and month names parseable whatever the JVM's default locale is.
        SimpleDateFormat sdf = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy", Locale.US);
        if (timezoneRandomDate != null) {
            // TimeZone.getTimeZone falls back to GMT for an unknown zone name rather than failing.
            sdf.setTimeZone(TimeZone.getTimeZone((String) timezoneRandomDate));
        }

        // Absent keys leave the current value, so a partial map changes only what it contains.
        if (randomInfDate != null) {
            try {
                this.setRandomInfDate(sdf.parse((String) randomInfDate));
            } catch (ParseException pex) {
                Logger.error(pex);
            }
        }

        if (randomSupDate != null) {
            try {
                this.setRandomSupDate(sdf.parse((String) randomSupDate));
            } catch (ParseException pex) {
                Logger.error(pex);
            }
        }

    }

    @Override
    public void toMap(Map map) {
        // Date.toString renders in the JVM default time zone, not in timezoneRandomDate; null
        // dates throw here.
        map.put("randomInfDate", this.getRandomInfDate().toString());
        map.put("randomSupDate", this.getRandomSupDate().toString());
        map.put("timezoneRandomDate", this.getTimezoneRandomDate());
    }
}
