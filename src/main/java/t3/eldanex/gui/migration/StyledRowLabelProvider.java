/*
 * Gives an export unit row its styled source collection description from describeSourceCollection;
 * the cast is unchecked, so each element must be a non-null ExportUnit.
 */
package t3.eldanex.gui.migration;

import org.eclipse.jface.viewers.StyledString;

import t3.utils.sqlexport.ExportUnit;

class StyledRowLabelProvider extends StyledLabelProviderBase {
	final ExportContext treePanel;
	final MigrationToSqlTab treeOwner;

	/**
	 * Constructor
	 */
	StyledRowLabelProvider(ExportContext treePanel, MigrationToSqlTab owner) {
		super(treePanel);
		this.treePanel = treePanel;
		this.treeOwner = owner;
	}

	@Override
	public StyledString getStyledText(Object element) {
		ExportUnit unit = (ExportUnit) element;
		return unit.describeSourceCollection();
	}
}
