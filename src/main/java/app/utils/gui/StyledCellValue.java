package app.utils.gui;

import org.eclipse.jface.viewers.StyledString;

import app.utils.docsview.tableview.TableColumn2;
import app.utils.document.FieldType;

/**
 * A table cell value exposing plain text, styled text, field type and column.
 */
public abstract class StyledCellValue
{
    public abstract String getText();

    public abstract StyledString getStyledText();

    public abstract FieldType getFieldType();

    public abstract TableColumn2 getColumn();

    @Override
    public String toString() {
        return "{"+this.getFieldType()+": '"+this.getText()+"'}";
    }

}
