/*
 * Abstract cell value that gives plain and styled text, a field type and a drill-down column,
 * which may be null.
 */
package app.utils.gui;

import org.eclipse.jface.viewers.StyledString;

import app.utils.docsview.tableview.DrillDownLevel;
import app.utils.document.FieldType;

public abstract class StyledCellValue
{
    public abstract String getText();

    public abstract StyledString getStyledText();

    public abstract FieldType getFieldType();

    public abstract DrillDownLevel getColumn();

    /**
     * Debug form: a value with type T and text abc prints {T: 'abc'}.
     */
    @Override
    public String toString() {
        return "{"+this.getFieldType()+": '"+this.getText()+"'}";
    }

}
