package app.utils;

/**
 * The build and policy feature flags under the name FeatureFlag: each constant is the
 * FeatureFlags value of the same name (isEnabled() reads the flag).
 */
public final class FeatureFlag {

    public static final FeatureFlags STARRED_ITEMS = FeatureFlags.STARRED_ITEMS;
    public static final FeatureFlags ITEM_ANNOTATIONS = FeatureFlags.ITEM_ANNOTATIONS;
    public static final FeatureFlags ITEM_ALIASES = FeatureFlags.ITEM_ALIASES;
    public static final FeatureFlags ITEM_LABELS = FeatureFlags.ITEM_LABELS;
    public static final FeatureFlags INTELLISHELL_MULTI_SCRIPT_MODE = FeatureFlags.INTELLISHELL_MULTI_SCRIPT_MODE;
    public static final FeatureFlags TEAM_SHARING = FeatureFlags.TEAM_SHARING;
    public static final FeatureFlags TEAM_SHARING_COPY_CONNECTION_PASSWORD = FeatureFlags.TEAM_SHARING_COPY_CONNECTION_PASSWORD;
    public static final FeatureFlags BOOKMARK_MANAGER_TAB = FeatureFlags.BOOKMARK_MANAGER_TAB;
    public static final FeatureFlags SHAREABLE_TASKS = FeatureFlags.SHAREABLE_TASKS;
    public static final FeatureFlags MONGODB_OIDC = FeatureFlags.MONGODB_OIDC;
    public static final FeatureFlags ROBO = FeatureFlags.ROBO;
    public static final FeatureFlags PUSH_NOTIFICATIONS = FeatureFlags.PUSH_NOTIFICATIONS;
    public static final FeatureFlags AUTOMATION_ACCESSIBILITY = FeatureFlags.AUTOMATION_ACCESSIBILITY;
    public static final FeatureFlags GIT_INTEGRATION = FeatureFlags.GIT_INTEGRATION;
    public static final FeatureFlags CLAUDE_AI_INTEGRATION = FeatureFlags.CLAUDE_AI_INTEGRATION;

    private FeatureFlag() {
    }

    public static FeatureFlags[] values() {
        return FeatureFlags.values();
    }
}
