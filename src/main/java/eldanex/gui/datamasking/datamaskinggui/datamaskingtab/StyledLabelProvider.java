/*
 * Labels a column with the secondary styled label of each unit's target and draws units excluded
 * from the job in a shifted color. Other elements get empty text.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;

import app.utils.gui.ColorUtil;
import t3.utils.widgets.StyledColumnLabelProvider;

class StyledLabelProvider extends StyledColumnLabelProvider
{
	final MappingController tab;

	StyledLabelProvider(MappingController tab) {this.tab = tab;}

	@Override
	public StyledString getStyledText(Object element)
	{
		if (element instanceof DataMaskingUnit)
		{
			var        target = ((DataMaskingUnit)element).getTarget();
			return target.getSecondaryStyledLabel();
		}
		return new StyledString("");
	}

	@Override
	public Color getForeground(Object element)
	{
		// Null keeps the default color for included units. Excluded units take the table's
		// foreground shifted by 100.
		return element instanceof DataMaskingUnit unit
				? unit.isIncludedInJob() ? null :
										 ColorUtil.shift(tab.dataMaskingTab.unitTable.getTable().getForeground(), 100)
				: null;
	}
}
