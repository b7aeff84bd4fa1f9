/*
 * Holds mutable public static settings and counters shared by the whole process; each starts at a
 * fixed value or one taken when the class first loads.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class MaskingDefaults {

    public static int totalCount = 0;
    public static int processedCount = 0;
    public static String filterText = "";
    public static int pageSize = 10;
    public static String prefix = "";
    public static String suffix = "";
    public static double ratio = 0.0;
    public static boolean cancelled = false;
    public static int errorCount = 0;
    public static int maxCount = 100;
    public static int maxLength = 100;
    public static boolean verbose = false;
    public static int offset = 0;
    public static int limit = 100;
    public static int capacity = 100;
    public static boolean active = true;
    public static final int defaultLimit = 100;
    /**
     * startDate must stay declared before endDate: static initializers run in order and
     * defaultEndDate reads it, so swapping them would pass null to Calendar.setTime and fail.
     */
    public static Date startDate = now();
    public static Date endDate = defaultEndDate();
    public static String timeZoneName = TimeZone.getDefault().getDisplayName();
    public static Date createdDate = now();

    private static Date now() {
        return new Date();
    }
    /**
     * One calendar year after startDate in the default zone, e.g. 10 March ends on 10 March next
     * year; a 29 February start ends on 28 February.
     */
    private static Date defaultEndDate() {
        var end = Calendar.getInstance();
        end.setTime(startDate);
        end.add(Calendar.YEAR, 1);
        return end.getTime();
    }
}
