/*
 * Wraps an ExportSource as a NamedExportItem, and every name, description and subtitle getter
 * reads the wrapped source on each call. The two title methods build the same breadcrumb from the
 * subtitle and the primary and secondary names. One returns plain text; the other returns a
 * StyledString whose name parts come from TextUtils2.styledLabel together with their descriptions.
 */
package t3.eldanex.gui.scriptjob.model;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.StyledString;

import app.utils.TextUtils2;
import app.utils.export.NamedExportItem;
import t3.utils.export.source2.ExportSource;

/**
 * Describes the source of a job unit as a title.
 */
public class ConnectionDescriptor implements NamedExportItem {

    // Field name is looked up by name in ScriptJob.registerConverters.
    private final ExportSource XC;

    /**
     * The source is stored without a null check, and every getter dereferences it, so a null
     * source fails only when something is first read.
     */
    public ConnectionDescriptor(ExportSource connection) {
        this.XC = connection;
    }

    /**
     * @return String subtitle followed by the primary and secondary names, if set,
     * separated by " > "
     */
    @Override
    public String getTitle() {
        // getSubtitle must not return null here, because the StringBuilder constructor rejects
        // null.
        StringBuilder source = new StringBuilder(getSubtitle());
        if (StringUtils.isNotBlank(getPrimaryName())) {
            source.append(" > ")
                    .append(getPrimaryName());
            // The secondary name is nested inside the primary check. With subtitle "S", an empty
            // primary name and secondary "B", the title is just "S"; with primary "A" it becomes
            // "S > A > B".
            if (StringUtils.isNotBlank(getSecondaryName())) {
                source.append(" > ")
                        .append(getSecondaryName());
            }
        }
        return source.toString();
    }

    @Override
    public StyledString getStyledTitle() {
        // Follows the same nesting rule as getTitle, but each name is styled with its matching
        // description.
        StyledString source = new StyledString(getSubtitle());
        if (StringUtils.isNotBlank(getPrimaryName())) {
            source.append(" > ")
                    .append(TextUtils2.styledLabel(getPrimaryName(), getPrimaryDescription()));
            if (StringUtils.isNotBlank(getSecondaryName())) {
                source.append(" > ")
                        .append(TextUtils2.styledLabel(getSecondaryName(), getSecondaryDescription()));
            }
        }
        return source;
    }

    @Override
    public String getPrimaryName() {
        return XC.getPrimaryName();
    }

    @Override
    public String getSecondaryName() {
        return XC.getSecondaryName();
    }

    @Override
    public String getPrimaryDescription() {
        return XC.getPrimaryDescription();
    }

    @Override
    public String getSecondaryDescription() {
        return XC.getSecondaryDescription();
    }

    @Override
    public String getSubtitle() {
        return XC.getSubtitle();
    }
}
