/*
 * Cell label provider that keeps a reference to the export tab page it was created for.
 */
package t3.utils.export.tab;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;

class ExportCellLabelProvider extends CellLabelProvider {
	final ExportTab page;
	
	ExportCellLabelProvider(ExportTab page) {
		this.page = page;
	}
	
	@Override
	public void update(ViewerCell viewerCell) {
	}
}
