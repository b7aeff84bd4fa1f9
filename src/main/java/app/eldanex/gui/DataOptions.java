/*
 * Collects boolean switches that callers turn on by chaining enablers on one instance, so new
 * DataOptions().enableQueryTab().enableHistory() yields an object with just those two fields true.
 * All fields are public, so callers read them directly and may also write them, which is the only
 * way besides setFlag17 to set a field back to false.
 */
package app.eldanex.gui;

/**
 * Set of independent option flags, all false by default. openCollectionTab to viewMode can only be switched on
 * through the fluent enablers; flag17 is set explicitly to either value.
 */
public class DataOptions {
    public boolean openCollectionTab = false;
    public boolean openAggregation = false;
    public boolean openIntelliShell = false;
    public boolean openMapReduce = false;
    public boolean visualQueryBuilder = false;
    public boolean aiHelper = false;
    public boolean history = false;
    public boolean openSql = false;
    public boolean refreshView = false;
    public boolean fileEditor = false;
    public boolean queryEditor = false;
    public boolean scriptEditor = false;
    public boolean taskEditor = false;
    public boolean queryTab = false;
    public boolean scriptTab = false;
    public boolean viewMode = false;
    /**
     * Has no initializer, but as a Java boolean field it still starts false until setFlag17 is
     * called.
     */
    public boolean flag17;

    /**
     * Every enabler sets one field to true and returns the same instance so calls chain; calling
     * one twice has no further effect.
     */
    public DataOptions enableOpenCollectionTab() {
        this.openCollectionTab = true;
        return this;
    }

    public DataOptions enableOpenAggregation() {
        this.openAggregation = true;
        return this;
    }

    public DataOptions enableOpenIntelliShell() {
        this.openIntelliShell = true;
        return this;
    }

    public DataOptions enableOpenMapReduce() {
        this.openMapReduce = true;
        return this;
    }

    public DataOptions enableVisualQueryBuilder() {
        this.visualQueryBuilder = true;
        return this;
    }

    public DataOptions enableAiHelper() {
        this.aiHelper = true;
        return this;
    }

    public DataOptions enableHistory() {
        this.history = true;
        return this;
    }

    public DataOptions enableOpenSql() {
        this.openSql = true;
        return this;
    }

    public DataOptions enableRefreshView() {
        this.refreshView = true;
        return this;
    }

    public DataOptions enableFileEditor() {
        this.fileEditor = true;
        return this;
    }

    public DataOptions enableQueryEditor() {
        this.queryEditor = true;
        return this;
    }

    public DataOptions enableScriptEditor() {
        this.scriptEditor = true;
        return this;
    }

    public DataOptions enableTaskEditor() {
        this.taskEditor = true;
        return this;
    }

    public DataOptions enableQueryTab() {
        this.queryTab = true;
        return this;
    }

    public DataOptions enableScriptTab() {
        this.scriptTab = true;
        return this;
    }

    public DataOptions enableViewMode() {
        this.viewMode = true;
        return this;
    }

    /**
     * Unlike the enablers this takes the value to store, so it can also clear the flag; it returns
     * the same instance for chaining.
     */
    public DataOptions setFlag17(boolean flag) {
        this.flag17 = flag;
        return this;
    }
}
