package app.utils.settings;

/**
 * Feature flag values. The single-argument setters also save the application properties.
 */
public class FeatureFlags {

    /**
     * Flags for which a change of the matching setting is recorded and saved.
     */
    private boolean flagOne = true;
    private boolean flagTwo = true;
    private boolean flagThree = false;
    private int numericLimit = 10000;

    private boolean pinIntelliShellTabsByDefault = false;
    private boolean enableQueryAssistByDefault = true;

    public boolean isFlagOne() { return flagOne; }

    /**
     * Saves all application properties immediately. Use the AndSave variant with false to batch
     * several changes into one save.
     */
    public void setFlagOne(boolean flagOne) {
        setFlagOneAndSave(flagOne, true);
    }

    /**
     * The field is updated before the save, so the saved state includes the new value.
     */
    public void setFlagOneAndSave(boolean flagOne, boolean doPropertyUpdate) {
        this.flagOne = flagOne;
        if (doPropertyUpdate) AppProperties.getInstance().saveProperties();
    }

    public boolean isFlagTwo() {
        return flagTwo;
    }

    public void setFlagTwo(boolean flagTwo) {
        setFlagTwoAndSave(flagTwo, true);
    }

    public void setFlagTwoAndSave(boolean flagTwo, boolean doPropertyUpdate) {
        this.flagTwo = flagTwo;
        if (doPropertyUpdate) AppProperties.getInstance().saveProperties();
    }

    public boolean isFlagThree() {
        return flagThree;
    }

    public void setFlagThree(boolean flagThree) {
        setFlagThreeAndSave(flagThree, true);
    }

    public void setFlagThreeAndSave(boolean flagThree, boolean doPropertyUpdate) {
        this.flagThree = flagThree;
        if (doPropertyUpdate) AppProperties.getInstance().saveProperties();
    }

    public int getNumericLimit() {
        return numericLimit;
    }

    /**
     * No range check is made; any int is stored and saved.
     */
    public void setNumericLimit(int numericLimit) {
        setNumericLimitAndSave(numericLimit, true);
    }

    public void setNumericLimitAndSave(int numericLimit, boolean doPropertyUpdate) {
        this.numericLimit = numericLimit;
        if (doPropertyUpdate) AppProperties.getInstance().saveProperties();
    }

    public boolean isPinIntelliShellTabsByDefault() {
        return pinIntelliShellTabsByDefault;
    }

    public void setPinIntelliShellTabsByDefault(boolean value) {
        setPinIntelliShellTabsByDefaultAndSave(value, true);
    }

    public void setPinIntelliShellTabsByDefaultAndSave(boolean value, boolean doSave) {
        this.pinIntelliShellTabsByDefault = value;
        if (doSave) AppProperties.getInstance().saveProperties();
    }

    public boolean isEnableQueryAssistByDefault() {
        return enableQueryAssistByDefault;
    }

    public void setEnableQueryAssistByDefault(boolean value) {
        setEnableQueryAssistByDefaultAndSave(value, true);
    }

    public void setEnableQueryAssistByDefaultAndSave(boolean value, boolean doSave) {
        this.enableQueryAssistByDefault = value;
        if (doSave) AppProperties.getInstance().saveProperties();
    }

    /* The same settings under the names the IntelliShell views use. */

    public boolean isRetainPreviousResultTabs() {
        return isFlagOne();
    }

    public boolean isAutoActivationStatus() {
        return isFlagTwo();
    }

    public boolean isShowRawShellOutput() {
        return isFlagThree();
    }

    /** Raw shell output is what the shell logs; turning it on shows that output. */
    public void setLoggingEnabled(boolean enabled) {
        setFlagThree(enabled);
    }

    public int getRawShellOutputLimit() {
        return getNumericLimit();
    }

    public boolean isPinResultTabsByDefault() {
        return isPinIntelliShellTabsByDefault();
    }

    public void setQueryAssistEnabled(boolean value, boolean doSave) {
        setEnableQueryAssistByDefaultAndSave(value, doSave);
    }
}
