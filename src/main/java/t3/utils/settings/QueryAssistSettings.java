/*
 * Holds IntelliShell result-tab and output settings in the "intellishellSettings" group. Each
 * getter returns the stored value or, on first read, computes it from AppProperties and stores it.
 * Setters store directly and fire no events. Most defaults come from the IntelliShellState of
 * AppProperties, and the two tab-limit settings read AppProperties directly. isLoggingEnabled and
 * setLoggingEnabled are aliases for the raw shell output flag.
 */
package t3.utils.settings;

import java.util.function.Function;

import app.utils.settings.AppProperties;

public class QueryAssistSettings {

    static final String KEY_AUTO_ACTIVATION_STATUS = "autoActivationStatus";
    static final String KEY_SHOW_RAW_SHELL_OUTPUT = "showRawShellOutput";

    static final String KEY_PIN_RESULT_TABS = "pinResultTabsByDefault";

    static final String KEY_ENABLE_QUERY_ASSIST = "enableQueryAssistByDefault";

    /**
     * Every key in this class is stored under this group.
     */
    static final String GROUP_NAME = "intellishellSettings";

    static final String KEY_RETAIN_PREVIOUS_TABS = "retainPreviousResultTabs";

    static final String KEY_SHOULD_LIMIT_INTELLISHELL_RESULT_TABS = "shouldLimitIntelliShellResultTabs";

    /**
     * The key text says "Output" where the constant name says "Result". The stored key is the
     * text, so changing it would strand saved values.
     */
    static final String KEY_MAX_NUM_OF_INTELLISHELL_RESULT_TABS = "maxNumOfIntelliShellOutputTabs";

    private final SettingsGroup storage;

    public QueryAssistSettings() {
        this.storage = new SettingsGroup(GROUP_NAME);
    }

    public QueryAssistSettings(final SettingsStore settingsStore) {
        this.storage = new SettingsGroup(settingsStore, GROUP_NAME);
    }

    public boolean isRetainPreviousResultTabs() {
        // The cast unboxes what Gson read as Boolean. A stored JSON null reads back as null, and
        // the default is then computed again.
        return (Boolean) this.storage.getOrCompute(KEY_RETAIN_PREVIOUS_TABS, Boolean.class,
                (Function<AppProperties, Boolean>) props -> props.getIntelliShellState().isRetainPreviousResultTabs());
    }

    public void setRetainPreviousResultTabs(final boolean retain) {
        this.storage.put(KEY_RETAIN_PREVIOUS_TABS, retain);
    }

    public boolean isAutoActivationStatus() {
        return (Boolean) this.storage.getOrCompute(KEY_AUTO_ACTIVATION_STATUS, Boolean.class,
                (Function<AppProperties, Boolean>) props -> props.getIntelliShellState().isAutoActivationStatus());
    }

    public void setAutoActivationStatus(final boolean status) {
        this.storage.put(KEY_AUTO_ACTIVATION_STATUS, status);
    }

    public boolean isShowRawShellOutput() {
        return (Boolean) this.storage.getOrCompute(KEY_SHOW_RAW_SHELL_OUTPUT, Boolean.class,
                (Function<AppProperties, Boolean>) props -> props.getIntelliShellState().isShowRawShellOutput());
    }

    public void setShowRawShellOutput(final boolean showRawShellOutput) {
        this.storage.put(KEY_SHOW_RAW_SHELL_OUTPUT, showRawShellOutput);
    }

    public int getRawShellOutputLimit() {
        // This key is a literal here and in the setter, and both must stay the same or the setter
        // writes a key the getter never reads.
        return (Integer) this.storage.getOrCompute("rawShellOutputLimit", Integer.class,
                (Function<AppProperties, Integer>) props -> props.getIntelliShellState().getRawShellOutputLimit());
    }

    public void setRawShellOutputLimit(final int rawShellOutputLimit) {
        // An int is stored as a JSON number and read back through Integer.class, so 500
        // round-trips as 500.
        this.storage.put("rawShellOutputLimit", rawShellOutputLimit);
    }

    public boolean isPinResultTabsByDefault() {
        return (Boolean) this.storage.getOrCompute(KEY_PIN_RESULT_TABS, Boolean.class,
                (Function<AppProperties, Boolean>) props -> props.getIntelliShellState().isPinIntelliShellTabsByDefault());
    }

    public void setPinResultTabsByDefault(final boolean pinResultTabsByDefault) {
        this.storage.put(KEY_PIN_RESULT_TABS, pinResultTabsByDefault);
    }

    public boolean isEnableQueryAssistByDefault() {
        return (Boolean) this.storage.getOrCompute(KEY_ENABLE_QUERY_ASSIST, Boolean.class,
                (Function<AppProperties, Boolean>) props -> props.getIntelliShellState().isEnableQueryAssistByDefault());
    }

    public void setEnableQueryAssistByDefault(final boolean enabled) {
        this.storage.put(KEY_ENABLE_QUERY_ASSIST, enabled);
    }

    public boolean isShouldLimitIntelliShellResultTabs() {
        // This default comes from AppProperties itself, not from its IntelliShell state.
        return (Boolean) this.storage.getOrCompute(KEY_SHOULD_LIMIT_INTELLISHELL_RESULT_TABS, Boolean.class,
                (Function<AppProperties, Boolean>) AppProperties::isShouldLimitIntelliShellResultTabs);
    }

    public void setShouldLimitIntelliShellResultTabs(final boolean shouldLimitIntelliShellResultTabs) {
        this.storage.put(KEY_SHOULD_LIMIT_INTELLISHELL_RESULT_TABS, shouldLimitIntelliShellResultTabs);
    }

    public int getMaxNumOfIntelliShellOutputTabs() {
        return (Integer) this.storage.getOrCompute(KEY_MAX_NUM_OF_INTELLISHELL_RESULT_TABS, Integer.class,
                (Function<AppProperties, Integer>) AppProperties::getMaxNumOfIntelliShellOutputTabs);
    }

    public void setMaxNumOfIntelliShellOutputTabs(final int maxNumOfIntelliShellOutputTabs) {
        // No range check is made, so zero or negative counts are stored as given.
        this.storage.put(KEY_MAX_NUM_OF_INTELLISHELL_RESULT_TABS, maxNumOfIntelliShellOutputTabs);
    }

    /* The same settings under the names the IntelliShell views use. */

    /** Logging in the shell view means showing the raw shell output. */
    public boolean isLoggingEnabled() {
        // Uses the same "showRawShellOutput" key, so the two names always agree.
        return isShowRawShellOutput();
    }

    public void setLoggingEnabled(final boolean enabled) {
        setShowRawShellOutput(enabled);
    }
}
