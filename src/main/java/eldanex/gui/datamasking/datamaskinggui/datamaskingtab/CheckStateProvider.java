/*
 * Sets checkbox state: a data masking unit is checked when it is included in the job, any other
 * element is unchecked, and no element is ever grayed.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.ICheckStateProvider;

class CheckStateProvider implements ICheckStateProvider
{
	final MappingController tab;

	CheckStateProvider(MappingController tab) {this.tab = tab;}

	@Override
	public boolean isChecked(Object element)
	{
		return element instanceof DataMaskingUnit
				? ((DataMaskingUnit)element).isIncludedInJob()
				: false;
	}

	@Override
	public boolean isGrayed(Object element)
	{
		return false;
	}
}
