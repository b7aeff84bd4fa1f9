/*
 * Resolves named feature flags from two comma-separated key=value sources, a policy and the
 * 3t.featureFlags system property, read at class load into a shared map. The property is parsed
 * second, so its entries override the policy's entries for the same key. A flag with no entry
 * falls back to its declared default, and isEnabled returns false outright when its condition
 * fails. TEAM_SHARING also needs an app setting, a licensed feature and a usage token, and policy
 * can block it completely.
 */
package app.utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import t3.common.certificates.UsageToken;
import t3.common.certificates.UsageTokenStore;
import app.utils.settings.AppProperties;
import t3.utils.features.PolicyReader;

public enum FeatureFlags {
    STARRED_ITEMS("starredItems", false),
    ITEM_ANNOTATIONS("itemAnnotations", true),
    ITEM_ALIASES("itemAliases", true),
    ITEM_LABELS("itemLabels", false),
    INTELLISHELL_MULTI_SCRIPT_MODE("imsm", false),
    TEAM_SHARING("ts", true),
    TEAM_SHARING_COPY_CONNECTION_PASSWORD("tsCopyPassword", false),
    BOOKMARK_MANAGER_TAB("bmt", true),
    SHAREABLE_TASKS("st", false),
    MONGODB_OIDC("oidc", true),
    ROBO("robo", false),
    PUSH_NOTIFICATIONS("push_notifications", false),
    AUTOMATION_ACCESSIBILITY("accessibility", false),
    GIT_INTEGRATION("git", false),
    CLAUDE_AI_INTEGRATION("claudeAiIntegration", false)
    ;

    private final String flagKey;
    private final boolean defaultValue;
    /**
     * Keyed by the short flag key, not the enum name; init adds to the map without clearing it, so
     * a repeated call layers new values over the old ones.
     */
    private static final Map<String, Boolean> flagValues = new HashMap<>();

    static {
        FeatureFlags.init();
    }

    public static void init() {
        parseFlags(TextUtils2.toStringOrEmpty(PolicyReader.getFeatureFlags()));
        parseFlags(TextUtils2.toStringOrEmpty(System.getProperties().getProperty("3t.featureFlags")));
    }

    private static void parseFlags(String flags) {
        // Example: "ts=true,git=false, ,imsm" stores ts as true and git as false; the blank part
        // is skipped and imsm, having no '=', is ignored. Boolean.valueOf yields true only for a
        // case-insensitive "true".
        String[] flagsArray = flags.split(",");

        Arrays.stream(flagsArray)
                .filter(Predicate.not(String::isBlank))
                .forEach(f -> {
                    // The limit of 2 keeps any further '=' in the value, e.g. a=b=c stores the
                    // value "b=c", which parses as false.
                    String[] kv = f.split("=", 2);
                    if (kv.length == 2) flagValues.put(kv[0], Boolean.valueOf(kv[1]));
                });
    }

    FeatureFlags(String flagKey, boolean defaultValue) {
        this.flagKey = flagKey;
        this.defaultValue = defaultValue;
    }

    public boolean isEnabled() {
        // team sharing also needs the app setting, the licensed feature and a usage token that allows it
        if (this.equals(TEAM_SHARING)) {
            // The token is loaded on every call, and a null token turns team sharing off.
            UsageToken usageToken = UsageTokenStore.getInstance().loadToken();
            return this.isEnabled(AppProperties.getInstance().isEnableTeamSharing()
                                  && AppInfo.hasFeature(AppFeature.TEAM_SHARING)
                                  && usageToken != null
                                  && usageToken.isTeamSharingEnabled()
            );
        } else {
            // other feature flags
            return this.isEnabled(true);
        }
    }

    /**
     * Returns the stored value, or the default when there is none, only if cond holds and, for
     * TEAM_SHARING, policy does not disable it; in every other case it returns false.
     */
    public boolean isEnabled(boolean cond) {
        // TEAM_SHARING: if team sharing disabled in policy, don't let user enable it at all!
        return (equals(TEAM_SHARING) && PolicyReader.isTeamSharingDisabled()) == false
               && cond
               ? flagValues.containsKey(flagKey) ? flagValues.get(flagKey) : defaultValue
               : false;
    }
}
