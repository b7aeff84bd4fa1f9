/*
 * Supplies the header text for a drill-down level's column. The text is the level's label, or
 * "Result" when the label is blank. When the source is a container and the level is
 * DOCUMENT-typed, the container's own styled label is used if it has non-blank text. The field
 * type and the column come straight from the wrapped level.
 */
package app.utils.docsview.tableview;

import com.google.common.base.Strings;

import org.eclipse.jface.viewers.StyledString;

import app.utils.TextUtils2;
import app.utils.document.ContainerNode;
import app.utils.document.FieldType;
import app.utils.gui.StyledCellValue;

class ColumnHeaderLabel extends StyledCellValue {
	final DrillDownLevel parent;
	final DrillDownLevel column;
	
	ColumnHeaderLabel(DrillDownLevel parent, DrillDownLevel column) {
		this.parent = parent;
		this.column = column;
	}
	
	@Override
	public String getText() {
		String s = column.getLabel();
		// A null or whitespace-only label counts as blank, so a label of "  " shows "Result".
		if (Strings.nullToEmpty(s).trim().isEmpty()) {
			return "Result";
		}
		return s;
	}
	
	@Override
	public StyledString getStyledText() {
		Object source = column.getSourceValue();
		if (source instanceof ContainerNode) {
			ContainerNode item = (ContainerNode)source;
			// Only DOCUMENT-typed levels use the container's styled label; any other type, or a
			// null or blank styled label, falls back to plain getText().
			if (column.getFieldType() == FieldType.DOCUMENT) {
				StyledString s = item.getStyledLabel();
				if (s != null && !TextUtils2.toStringOrEmpty(s).trim().isEmpty()) {
					return s;
				}
			}
		}
		return new StyledString(Strings.nullToEmpty(getText()));
	}

	@Override
	public FieldType getFieldType() {
		return column.getFieldType();
	}

	@Override
	public DrillDownLevel getColumn() {
		return column;
	}
}
