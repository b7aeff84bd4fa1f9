/*
 * Tool item whose enabled state is forced off unless the ultimate feature is on. After every
 * enable change it refreshes the panel's status text and section layout.
 */
package t3.utils.export.tab;

import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.task2.DataMaskingUtils;

class ExportToolItem extends ToolItem {
	final DataMaskingSection panel;
	/**
	 * The empty override lets SWT accept a subclass of ToolItem, which checkSubclass otherwise
	 * rejects.
	 */
	protected void checkSubclass() {}
	ExportToolItem(DataMaskingSection panel, ToolBar t, int i) {
		super(t, i);
		this.panel = panel;
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		if(DataMaskingUtils.isUltimateFeatureEnabled())
			super.setEnabled(enabled);
		else
			super.setEnabled(false);
		panel.updateStatusText();
		panel.section.layout();
	}
}
