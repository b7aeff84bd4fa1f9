/*
 * Adapts an export unit to the tree entry interface, deriving labels, content and status text from
 * the unit's source and target. A scriptable source appears as a parent whose children are its
 * script's lines, one NamedSourceItem per line pointing back to this item. The unit number and tab
 * item are mutable slots kept alongside the wrapped unit.
 */
package t3.utils.export.tab;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.custom.CTabItem;

import t3.utils.export.source2.AggregationQuerySource;
import t3.utils.export.source2.ExportSource;
import t3.utils.export.source2.FindQuerySource;


public class ExportUnitItem implements ExportItem {
	private int unitNumber;
	private t3.utils.export.task.ExportItem exportUnit;
	private CTabItem tabItem;

	public ExportUnitItem(int unitNumber, t3.utils.export.task.ExportItem exportUnit) {
		this.unitNumber = unitNumber;
		this.exportUnit = exportUnit;
	}
	
	public t3.utils.export.task.ExportItem getUnit() {
		return exportUnit;
	}

	@Override
	public String getLabel() {
		// A stale unit gets " (Stale)" appended, so a source displayed as orders becomes "orders
		// (Stale)".
		return exportUnit.getSource().getDisplayName() + (exportUnit.isStale() ? " (Stale)" : "");
	}
	
	@Override
	public StyledString getStyledLabel() {
		return exportUnit.getSource().getStyledLabel().append(exportUnit.isStale() ? " (Stale)" : "");
	}
	
	@Override
	public String getContent() {
		ExportSource source = exportUnit.getSource();
		// Aggregation and find query sources show their built script; every other source shows its
		// display name.
		if(source instanceof AggregationQuerySource || source instanceof FindQuerySource)
			return source.buildScript();
		else
			return source.getDisplayName();
	}

	@Override
	public String getTitle() {
		return exportUnit.getSource().getTitle();
	}

	@Override
	public String getPath() {
		return exportUnit.getSource().getTreeLabel();
	}

	/**
	 * One status line for the target. It is empty when there is no target, the message of an
	 * inactive target, and otherwise the target's title.
	 */
	@Override
	public String getErrorText() {
		if(exportUnit.getTarget() == null)
			return "";
		else if(!exportUnit.getTarget().isActive())
			return exportUnit.getTarget().getMessage();
		else
			return exportUnit.getTarget().getTitle();
	}

	/**
	 * Same three cases as getErrorText, but an active target returns its styled title.
	 */
	@Override
	public StyledString getStyledErrorText() {
		if(exportUnit.getTarget() == null)
			return new StyledString("");
		else if(!exportUnit.getTarget().isActive())
			return new StyledString(exportUnit.getTarget().getMessage());
		else
			return exportUnit.getTarget().getStyledTitle();
	}
	
	@Override
	public String getDescriptionTitle2() {
		return exportUnit.getFormat().getDescriptionTitle();
	}
	
	@Override
	public boolean hasChildren() {
		// Must agree with getChildren, which builds children under the same isScriptable check and
		// returns null otherwise.
		return exportUnit.getSource().isScriptable();
	}
	
	@Override
	public List getChildren() {
		if(exportUnit.getSource().isScriptable()) {
			String query = exportUnit.getSource().buildScript();
			List list = new ArrayList();
			// Splitting on newline alone gives one child per line, so a two-line script yields two
			// children. Any carriage returns stay at the line ends.
			for(String line : query.split("\n")) {
				list.add(new NamedSourceItem(line, this));
			}
			return list;
		} else {
			return null;
		}
	}

	public int getUnitNumber() {
		return unitNumber;
	}
	
	public CTabItem getTabItem() {
		return tabItem;
	}
	
	public void setUnitNumber(int unitNumber) {
		this.unitNumber = unitNumber;
	}

	public void setTabItem(CTabItem tabItem) {
		this.tabItem = tabItem;
	}
	
	@Override
	public boolean isStale() {
		return exportUnit.isStale();
	}

	@Override
	public boolean isSelected() {
		// Selected here means the unit has a source connection, not that it is selected in the UI.
		return exportUnit.hasSourceConnection();
	}
}
