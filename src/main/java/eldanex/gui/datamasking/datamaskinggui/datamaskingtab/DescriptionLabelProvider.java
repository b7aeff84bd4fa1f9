/*
 * Labels a column with the primary styled label of each unit's target and draws units excluded
 * from the job in a shifted color. Other elements get empty text.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;

import app.utils.gui.ColorUtil;
import t3.utils.widgets.StyledColumnLabelProvider;

class DescriptionLabelProvider extends StyledColumnLabelProvider
{
	final MappingController tab;

	DescriptionLabelProvider(MappingController tab) {this.tab = tab;}

	@Override
	public StyledString getStyledText(Object element)
	{
		if (element instanceof DataMaskingUnit)
		{
			var        target = ((DataMaskingUnit)element).getTarget();
			return target.getPrimaryStyledLabel();
		}
		return new StyledString("");
	}

	@Override
	public Color getForeground(Object element)
	{
		// Included units return null to keep the default color. Excluded units take the table's
		// foreground shifted by 100.
		return element instanceof DataMaskingUnit unit
				? unit.isIncludedInJob() ? null :
										 ColorUtil.shift(tab.dataMaskingTab.unitTable.getTable().getForeground(), 100)
				: null;
	}
}
