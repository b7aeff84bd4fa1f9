/*
 * Supplies the current instant or date. A non-null instant stored by setFixedNow overrides every
 * accessor. networkOrLocalNow asks NtpClient with a 1000 ms timeout and falls back to the system
 * clock.
 */
package t3.utils.time;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

public abstract class Clock2 {

    private static Instant fixedNow = null;

    /**
     * Passing null clears the override.
     */
    public static void setFixedNow(Instant set) {
        fixedNow = set;
    }

    public static Instant networkOrLocalNow() {
        if (fixedNow != null) {
            return fixedNow;
        }
        Instant result = null;
        try {
            result = NtpClient.fetchNtpTime(1000);
        } catch (IOException e) {
            //nop
        }
        if (null == result) {
            result = Instant.now();
        }
        return result;
    }

    public static Instant currentInstant() {
        if (fixedNow != null) {
            return fixedNow;
        }
        return Instant.now();
    }

    public static LocalDate today() {
        if (fixedNow != null) {
            // The fixed instant is turned into a date in the system default zone, which is the
            // zone LocalDate.now() also uses.
            return fixedNow.atZone(ZoneId.systemDefault()).toLocalDate();
        }
        return LocalDate.now();
    }
}
