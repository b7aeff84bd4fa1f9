/*
 * Holds the single fixed date for a masking configuration and copies it to and from a settings map
 * under the "fixedDate" key, with an optional time zone under "timezoneRandomDate".
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.pmw.tinylog.Logger;

public class FixedDateInfo implements DMConfigurationInfo {

    /**
     * Starts from the shared default, so an instance reads a valid date before any map is loaded.
     */
    private Date fixedDate = MaskingDefaults.createdDate;

    public Date getFixedDate() {
        return fixedDate;
    }

    public void setFixedDate(Date fixedDate) {
        this.fixedDate = fixedDate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (!(o instanceof FixedDateInfo)) { return false; }

        FixedDateInfo that = (FixedDateInfo) o;

        return (this.fixedDate.equals(that.fixedDate));
    }

    @Override
    public void fromMap(Map map) {
        Object fixedDate = map.get("fixedDate");
        Object timeZoneId = map.get("timezoneRandomDate");
        // The pattern expects English day and month names and a numeric zone offset, and the parse
        // runs in the given zone when one is supplied.
        SimpleDateFormat sdf = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
        if (timeZoneId != null) sdf.setTimeZone(TimeZone.getTimeZone((String)timeZoneId));
        if(fixedDate != null ) {
            try {
                setFixedDate(sdf.parse((String) fixedDate));
            } catch (ParseException e) {
                // A failed parse is only logged and leaves the current date unchanged.
                Logger.error(e);
            }
        }
    }

    @Override
    public void toMap(Map map) {
        // Writes the date's default toString text.
        map.put("fixedDate",getFixedDate().toString());
    }
}
