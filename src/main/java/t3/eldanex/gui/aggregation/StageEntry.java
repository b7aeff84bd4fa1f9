package t3.eldanex.gui.aggregation;

import com.google.common.base.Splitter;

import java.util.ArrayList;
import java.util.List;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

/**
 * <p>
 * Represents a single stage in an aggregation pipeline. This includes
 * the stage number, operator, specification, and whether the stage is enabled
 * or disabled.
 * </p>
 */
public final class StageEntry implements StatefulObject {
    /**
     * Public and mutable; getIndex and describe read it on each call, so renumbering takes effect
     * at once. Stage 1 has index 0.
     */
    public int stageNumber;
    private String operator;
    private boolean enabled;
    private boolean failedRestore;
    private boolean expanded;
    private String stageName;

    private String specification;
    /**
     * One StageBinding per line of the trimmed specification, replaced on each setSpecification;
     * TreeContentProvider shows these as a stage's children.
     */
    private List lines;

    private boolean specificationTemplate;

    private static final String TYPE_NAME = "StageEntry";

    /**
     * Factory that constructs the entry and then calls activate; the public four-argument
     * constructor does not call activate.
     */
    public static StageEntry create(
        int     stageNumber,
        String  operator,
        String  specification,
        boolean specificationTemplate,
        boolean enabled,
        boolean failedRestore
    ) {
        StageEntry entry = new StageEntry(stageNumber, operator, specification, specificationTemplate, enabled, failedRestore);
        entry.activate();
        return entry;
    }

    public static StageEntry create(
        int     stageNumber,
        String  operator,
        String  specification,
        boolean specificationTemplate,
        boolean enabled,
        boolean failedRestore,
        String stageName
    ) {
        StageEntry entry = new StageEntry(stageNumber, operator, specification, specificationTemplate, enabled, failedRestore, stageName);
        entry.activate();
        return entry;
    }

    private StageEntry(
        int     stageNumber,
        String  operator,
        String  specification,
        boolean specificationTemplate,
        boolean enabled,
        boolean failedRestore,
        String  stageName
    ) {
        this.stageNumber = stageNumber;
        this.operator    = operator;

        this.failedRestore = failedRestore;
        this.enabled       = enabled;
        this.expanded      = false;
        this.stageName     = stageName;

        // A null specification is stored as "", because setSpecification calls replace on the text
        // and would throw on null.
        if(specification == null) {
            setSpecification("");
        } else {
            setSpecification(specification);
        }

        // Set after setSpecification, which clears the flag; in the opposite order the value
        // passed in would be lost.
        setSpecificationTemplate(specificationTemplate);
    }

    private StageEntry(
        int     stageNumber,
        String  operator,
        String  specification,
        boolean specificationTemplate,
        boolean enabled,
        boolean failedRestore
    ) {
        this(stageNumber, operator, specification, specificationTemplate, enabled, failedRestore, null);
    }

    public StageEntry(
        int     stageNumber,
        String  operator,
        String  specification,
        boolean specificationTemplate
    ) {
        this(stageNumber, operator, specification, specificationTemplate, true, false);
    }

    /**
     * Restores an entry from saved state. stageNum, enabled and failedRestore must be present,
     * because unboxing a missing value throws NullPointerException; stageName, expanded and
     * specificationTemplate may be absent.
     */
    StageEntry(StageEntryState entry, KeyValues keyValues) {
        this(
            (Integer) entry.get("stageNum"),
            (String) entry.get("operator"),
            (String) entry.get("specification"),
            false,
            (Boolean) entry.get("enabled"),
            (Boolean) entry.get("failedRestore"),
            (String) entry.getOrDefault("stageName", null)
        );

        if(entry.get("expanded") != null) expanded = (Boolean) entry.get("expanded");
        // Applied after construction, because false was passed in and the constructor's
        // setSpecification cleared the flag anyway.
        if(entry.get("specificationTemplate") != null) specificationTemplate = (Boolean) entry.get("specificationTemplate");
    }

    /**
     * With the label, a disabled stage 2 gives "Stage 2 [disabled]" and an enabled one gives
     * "Stage 2"; without the label both give "2", since the disabled marker needs the label.
     */
    public String describe(boolean withLabel) {
        StringBuilder builder = new StringBuilder();

        if(withLabel) {
            builder.append("Stage ");
        }

        // append information about the stage
           builder.append(stageNumber);

        if(!enabled && withLabel) {
            builder.append(" [disabled]");
        }

        return builder.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object o) {
        // Equality uses only stageNumber, enabled, operator and specification, so two entries that
        // differ only in name, template, expanded or failed-restore flags are equal.
        if(this == o) {
            return true;
        } else if(o == null || getClass() != o.getClass()) {
            return false;
        }

        StageEntry that = (StageEntry) o;

        if(enabled != that.enabled) {
            return false;
        } else if(stageNumber != that.stageNumber) {
            return false;
        }

        if(operator != null ? !operator.equals(that.operator) : that.operator != null) {
            return false;
        }

        return specification != null ? specification.equals(that.specification) : that.specification == null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Combines the same four fields as equals, so equal entries get equal hash codes.
        int result = stageNumber;
        result     = 31 * result + (enabled ? 1 : 0);
        result     = 31 * result + (operator != null ? operator.hashCode() : 0);
        result     = 31 * result + (specification != null ? specification.hashCode() : 0);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return "StageEntry{" + "stageNum="       + stageNumber + ", operator='"      + operator          + '\'' + ", specification='" +
            specification + '\'' + '}';
    }

    public String getSpecification() {
        return specification;
    }

    public String getNormalizedSpecification() {
        if(specification != null) {
            // After trimming, each run of whitespace, newlines included, becomes one space: "
            // {a:\n   1} " becomes "{a: 1}". A null specification returns null.
            return specification.trim()
                                .replaceAll("\\s+", " ");
        }
        return null;
    }

    /**
     * Updates the stage's text specification, rebuilds its {@link StageBinding lines}
     * from the text and clears the template flag.
     *
     * @param specification The new specification.
     */
    public void setSpecification(String specification) {
        this.specification = specification;

        // A new list on each call, so a list obtained earlier from getLines keeps the old
        // bindings.
        lines                   = new ArrayList();
        specificationTemplate = false;

          Splitter splitter = Splitter.on("\n");

        // Only the platform line separator is turned into "\n", and the text is trimmed before
        // splitting. An empty specification still yields one empty line, because Splitter keeps
        // empty strings.
        splitter.split(this.specification.replace(System.lineSeparator(), "\n")
                                         .trim())
                .forEach(specStr -> lines.add(new StageBinding(this, this, specStr)));

        saveOwnState();
    }

    public List getLines() {
        return lines;
    }

    public boolean isSpecificationTemplate() {
        return specificationTemplate;
    }

    /**
     * Sets whether the specification is a template.
     *
     * @param specificationTemplate <tt>true</tt> if the specification is a template.
     */
    public void setSpecificationTemplate(boolean specificationTemplate) {
        this.specificationTemplate = specificationTemplate;
        saveOwnState();
    }

    public int getStageNumber() {
        return stageNumber;
    }

    /**
     * Returns the zero-based index of this stage.
     *
     * @return  Index of this stage.
     *
     * @see     #toIndex(int)
     * @see     #getStageNumber()
     */
    public int getIndex() {
        return stageNumber-1;
    }

    /**
     * Converts a stage number to its zero-based index.
     *
     * @return  Index of the stage.
     *
     * @see     #getIndex()
     * @see     #getStageNumber()
     */
    public static int toIndex(int stageNum) {
        return stageNum-1;
    }

    public String getOperator() {
        return operator;
    }

    /**
     * Changes the stage's operator to the one specified.
     *
     * @param operator  The new operator
     */
    public void setOperator(String operator) {
        this.operator = operator;
        saveOwnState();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        saveOwnState();
    }

    public boolean isFailedRestore() {
        return failedRestore;
    }

    public void setFailedRestore(boolean failedRestore) {
        this.failedRestore = failedRestore;
        saveOwnState();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        saveOwnState();
    }

    public String getStageName() {
        return stageName;
    }

    public void setStageName(String stageName) {
        this.stageName = stageName;
        saveOwnState();
    }

    public StageEntryState toDocument() {
        StageEntryState entry = new StageEntryState();
        entry.put2("stageNum", stageNumber);
        entry.put2("operator", operator);
        entry.put2("enabled", enabled);
        entry.put2("specification", specification);
        entry.put2("specificationTemplate", specificationTemplate);
        entry.put2("failedRestore", failedRestore);
        entry.put2("expanded", expanded);
        // stageName is written only when set; the state constructor reads it with getOrDefault, so
        // a missing key restores null.
        if(stageName != null) {
            entry.put2("stageName", stageName);
        }
        return entry;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AppState captureState() {
        return toDocument();
    }
}
