package t3.utils.export.tab;

import java.util.List;

import org.eclipse.jface.viewers.StyledString;

// an entry of the export tree: an export unit or a line within one
public interface ExportItem {
	public String getLabel();
	public StyledString getStyledLabel();

	public String getContent();
	public String getTitle();
	public String getPath();
	public String getErrorText();
	public StyledString getStyledErrorText();
	public String getDescriptionTitle2();
	
	default public boolean hasChildren() {
		return false;
	}
	
	default public List getChildren() {
		return null;
	}
	
	public boolean isStale();
	public boolean isSelected();
}
