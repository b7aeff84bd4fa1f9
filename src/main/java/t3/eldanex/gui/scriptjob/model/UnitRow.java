/*
 * A table row that wraps a JobUnit with its display number and tab item, and answers DisplayItem
 * calls from the unit's descriptor, source and target.
 */
package t3.eldanex.gui.scriptjob.model;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.custom.CTabItem;

public class UnitRow implements DisplayItem {

    // Field names are looked up by name in ScriptJob.registerConverters.
    private int Yf;
    private JobUnit UN;
    private CTabItem Yg;

    public UnitRow(int number, JobUnit unit) {
        this.Yf = number;
        this.UN = unit;
    }

    @Override
    public String getFullPath() {
        // The full path and the tooltip both show the same descriptor title.
        return UN.getPathDescriptor().getTitle();
    }

    @Override
    public StyledString getStyledText() {
        return UN.getSource().getStyledLabel();
    }

    @Override
    public String getPathText() {
        if (UN.getTarget() == null) {
            return "";

        } else if (!UN.getTarget().isValid()) {
            // An invalid target shows its recorded invalid path instead of the container text, and
            // that path is empty if none was set.
            return UN.getTarget().getInvalidPath();

        } else {
            return UN.getTarget().describe();
        }
    }

    @Override
    public String getTooltip() {
        return UN.getPathDescriptor().getTitle();
    }

    public int getNumber() {
        return Yf;
    }

    public CTabItem getTabItem() {
        return Yg;
    }

    public void setNumber(int number) {
        this.Yf = number;
    }

    public void setTabItem(CTabItem tabItem) {
        this.Yg = tabItem;
    }

    public JobUnit getUnit() {
        return UN;
    }
}
