package t3.common.licensing.client;

import t3.common.certificates.VerificationStatus;

/**
 * The license portal's answer about the account's e-mail verification, with how long to wait
 * before asking again.
 */
public class VerificationResponse {

    private final VerificationStatus status;
    /**
     * Milliseconds to wait before the next verification request, passed through unchecked.
     */
    private final int pollingDelayMillis;

    public VerificationResponse(VerificationStatus status, int pollingDelayMillis) {
        this.status = status;
        this.pollingDelayMillis = pollingDelayMillis;
    }

    public VerificationStatus getStatus() {
        return status;
    }

    public int getPollingDelayMillis() {
        return pollingDelayMillis;
    }
}
