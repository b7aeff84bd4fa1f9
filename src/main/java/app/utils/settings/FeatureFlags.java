/*
 * Holds six settings in memory, five booleans and one integer limit, each with a getter and two
 * setters. The one-argument setter of every property forwards to its AndSave twin with true, which
 * stores the value and then asks the AppProperties singleton to save its properties. Passing false
 * stores the value only, so a caller can change several values and save once afterwards.
 */
package app.utils.settings;

/**
 * Feature flag values. The single-argument setters also save the application properties.
 */
public class FeatureFlags {

    /**
     * Backs isRetainPreviousResultTabs; like the other fields here, it keeps its initializer value
     * until a setter overwrites it.
     */
    private boolean flagOne = true;
    private boolean flagTwo = true;
    private boolean flagThree = false;
    /**
     * Backs getRawShellOutputLimit with a default of 10000; the setters accept any int, including
     * zero or negative values, without checking.
     */
    private int numericLimit = 10000;

    private boolean pinIntelliShellTabsByDefault = false;
    private boolean enableQueryAssistByDefault = true;

    public boolean isRetainPreviousResultTabs() { return flagOne; }

    public void setRetainPreviousResultTabs(boolean flagOne) {
        setRetainPreviousResultTabsAndSave(flagOne, true);
    }

    public void setRetainPreviousResultTabsAndSave(boolean flagOne, boolean doPropertyUpdate) {
        this.flagOne = flagOne;
        // The field is assigned before saving, so the save sees the new value; with
        // doPropertyUpdate false nothing is written until some later save.
        if (doPropertyUpdate) AppProperties.getInstance().saveProperties();
    }

    public boolean isAutoActivationStatus() {
        return flagTwo;
    }

    public void setAutoActivationStatus(boolean flagTwo) {
        setAutoActivationStatusAndSave(flagTwo, true);
    }

    public void setAutoActivationStatusAndSave(boolean flagTwo, boolean doPropertyUpdate) {
        this.flagTwo = flagTwo;
        if (doPropertyUpdate) AppProperties.getInstance().saveProperties();
    }

    public boolean isShowRawShellOutput() {
        return flagThree;
    }

    public void setShowRawShellOutput(boolean flagThree) {
        setShowRawShellOutputAndSave(flagThree, true);
    }

    public void setShowRawShellOutputAndSave(boolean flagThree, boolean doPropertyUpdate) {
        this.flagThree = flagThree;
        if (doPropertyUpdate) AppProperties.getInstance().saveProperties();
    }

    public int getRawShellOutputLimit() {
        return numericLimit;
    }

    public void setRawShellOutputLimit(int numericLimit) {
        setRawShellOutputLimitAndSave(numericLimit, true);
    }

    public void setRawShellOutputLimitAndSave(int numericLimit, boolean doPropertyUpdate) {
        this.numericLimit = numericLimit;
        if (doPropertyUpdate) AppProperties.getInstance().saveProperties();
    }

    public boolean isPinIntelliShellTabsByDefault() {
        return pinIntelliShellTabsByDefault;
    }

    public void setPinIntelliShellTabsByDefault(boolean value) {
        setPinIntelliShellTabsByDefaultAndSave(value, true);
    }

    /**
     * Same store-then-optionally-save pattern as the other AndSave setters, here with the flag
     * parameter named doSave.
     */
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
}
