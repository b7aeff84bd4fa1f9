/*
 * Asks an NTP server over UDP for the time, bounded by the caller's timeout, and returns the
 * server's transmit timestamp as an Instant. Failures, timeouts included, reach the caller as
 * IOException.
 */
package t3.utils.time;

import java.io.IOException;
import java.net.InetAddress;
import java.time.Instant;
import java.util.Date;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

public class NtpClient {

    private final static String ntpServer = "time.google.com";

    private static final byte[] ntpServerAddress = new byte[]{-40, -17, 35, 0}; // 216.239.35.0

    public static Instant fetchNtpTime(int timeoutMillis) throws IOException {
        NTPUDPClient client = new NTPUDPClient();
        // The address is built from raw bytes, so no DNS lookup happens.
        InetAddress inetAddress = InetAddress.getByAddress(ntpServerAddress);
        client.setDefaultTimeout(timeoutMillis);
        TimeInfo timeInfo = client.getTime(inetAddress);
        long millis = timeInfo.getMessage().getTransmitTimeStamp().getTime();
        return new Date(millis).toInstant();
    }
}
