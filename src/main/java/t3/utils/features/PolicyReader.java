/*
 * Resolves application settings from up to three sources in a fixed order: the policy store, then
 * the per-user registry values read by RegistryReader, then manifest attributes named with a
 * "Defaults-" prefix. Boolean lookups take the first source that yields a value, and most fall
 * back to a caller-supplied default. String lookups never consult the registry, and only the
 * organization name also checks policy. The class is static and holds no state of its own.
 */
package t3.utils.features;

import java.util.jar.Attributes;

import javax.annotation.Nullable;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

import app.utils.AppInfo;
import t3.utils.registry.RegistryPolicy;
import t3.utils.settings.OnlineSettingsStore;

/**
 * Retrieve policy values for the application.
 */
public class PolicyReader {

    /**
     * An empty policy string counts as absent, so the manifest default can still apply; null means
     * neither source had text.
     */
    public static String getOrganizationName() {
        String fromPolicy = RegistryPolicy.getPolicyString("OrganizationName");
        if (StringUtils.isNotEmpty(fromPolicy)) return fromPolicy;

        String fromDefaults = readDefaultString("OrganizationName");
        if (StringUtils.isNotEmpty(fromDefaults)) return fromDefaults;

        return null;
    }

    public static boolean isTelemetryDisabled() {
        // Because && binds tighter than ||, this is policy OR registry OR (Enforce AND default).
        // Only the presence of a DisableTelemetry entry is tested, not its value, and the manifest
        // entry counts only when Defaults-Enforce parses as true.
        return RegistryPolicy.getPolicyBoolean("DisableTelemetry") != null
                || RegistryReader.readRegistryBoolean("DisableTelemetry") != null
                || getDefaultBooleanOrDefault("Enforce", false) && readDefaultBoolean("DisableTelemetry") != null;
    }

    public static boolean isTelemetryDisabledByDefault() {
        // The fallback argument is evaluated before the lookup, so an OnlineSettingsStore is
        // created on every call. With no setting in any source, the answer is the inverse of its
        // anonymous-telemetry flag.
        return getBooleanOrDefault("DisableTelemetry", !new OnlineSettingsStore().isSendAnonymousTelemetryData());
    }

    public static boolean isTeamSharingDisabled() {
        return getBooleanOrDefault("DisableTeamSharing", false);
    }

    @Nullable
    public static Boolean getManualUpdatesDisabled() {
        return getBooleanSetting("DisableManualUpdates");
    }

    @Nullable
    public static Boolean getAutomaticUpdatesDisabled() {
        return getBooleanSetting("DisableAutomaticUpdates");
    }

    public static boolean isPasswordDisplayDisabled() {
        return getBooleanOrDefault("DisableShowPassword", false);
    }

    public static boolean isAiHelperConfigurationDisabled() {
        return getBooleanOrDefault("DisableAiHelperConfiguration", false);
    }

    public static boolean isTeamSharingConfigurationDisabled() {
        return getBooleanOrDefault("DisableTeamSharingConfiguration", false);
    }

    public static boolean isAuditLogEnabled() {
        return getBooleanOrDefault("WriteAuditLog", false);
    }

    public static boolean isTlsVersion12Enforced() {
        return getBooleanOrDefault("EnforceTlsVersion1_2", false);
    }

    @Nullable
    public static String getSsoDomain() {
        return readDefaultString("SSODomain");
    }

    public static String getFeatureFlags() {
        String fromDefaults = readDefaultString("FeatureFlags");
        // An empty manifest value becomes null here, whereas getSsoDomain passes it through
        // unchanged.
        if (StringUtils.isNotEmpty(fromDefaults)) return fromDefaults;

        return null;
    }

    public static String getCommunityEditionLongVersion() {
        String fromDefaults = readDefaultString("CommunityEditionLongVersionNumber");
        if (StringUtils.isNotEmpty(fromDefaults)) return fromDefaults;

        return null;
    }

    @Nullable
    private static Boolean getBooleanSetting(String policySettingName) {
        Boolean fromPolicy = RegistryPolicy.getPolicyBoolean(policySettingName);
        if (fromPolicy != null) return fromPolicy;

        Boolean fromRegistry = RegistryReader.readRegistryBoolean(policySettingName);
        if (fromRegistry != null) return fromRegistry;

        return readDefaultBoolean(policySettingName);
    }

    private static boolean getBooleanOrDefault(String policySettingName, boolean newDefault) {
        return ObjectUtils.defaultIfNull(getBooleanSetting(policySettingName), newDefault);
    }

    /**
     * Key SSODomain reads the attribute Defaults-SSODomain; a missing manifest, a missing
     * attribute or the literal text null all give null.
     */
    private static String readDefaultString(String value) {
        Attributes attributes = AppInfo.getInstance().getManifestAttributes();
        if (attributes == null) return null;

        String attrString = attributes.getValue("Defaults-" + value);
        if (attrString == null || "null".equals(attrString)) return null;

        return attrString;
    }

    @Nullable
    private static Boolean readDefaultBoolean(String key) {
        String defaultValue = readDefaultString(key);
        // Boolean.parseBoolean accepts only true, ignoring case, so other present text such as yes
        // gives false rather than null.
        return defaultValue != null ? Boolean.parseBoolean(defaultValue) : null;
    }

    private static boolean getDefaultBooleanOrDefault(String key, boolean defaultValue) {
        return ObjectUtils.defaultIfNull(readDefaultBoolean(key), defaultValue);
    }

    public static String getRandomString() {
        return readDefaultString("RandomString");
    }

    public static String getAnotherRandomString() {
        return readDefaultString("AnotherRandomString");
    }

    public static boolean isExternalRequestsDisabled() {
        return getBooleanOrDefault("DisableExternalRequests", false);
    }

}
