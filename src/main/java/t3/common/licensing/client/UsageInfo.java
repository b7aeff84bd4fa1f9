/*
 * Plain holder for the values collectUsageInfo gathers and requestUsageToken sends; booleans left
 * unset stay false and references stay null.
 */
package t3.common.licensing.client;

import java.time.Instant;
import java.time.LocalDate;

import t3.utils.connman.version.LicenseDate;

public class UsageInfo {

    String instanceId;
    String osInfo;
    LicenseDate appVersion;
    String hostname;

    boolean isOnInitialTrial;
    boolean isOnRenewedTrial;
    boolean isOnReactivatedTrial;

    Instant trialStartDate;
    LocalDate trialExpirationDate;
    public String trialStatus;
    public String trialType;

    public String vqbTestGroup;

}
