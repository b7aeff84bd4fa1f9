package t3.eldanex.gui.migration;

import java.util.List;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.TransferData;

import t3.utils.sqlexport.ExportUnit;

/**
 * Drop side of the export unit table: the units dragged from it (the context's pendingUnits) move
 * before or after the unit they are dropped on.
 */
class TypeBreakdownLabelProvider extends ViewerDropAdapter {
	final ExportContext context;

	TypeBreakdownLabelProvider(ExportContext context, ColumnViewer viewer) {
		super(viewer);
		this.context = context;
	}

	@Override
	public boolean validateDrop(Object target, int operation, TransferData transferType) {
		List units = context.pendingUnits;
		// Refused when nothing is being dragged, when the target is one of the dragged units, and
		// when dropping onto a unit rather than between units.
		return units != null && !units.isEmpty() && target instanceof ExportUnit && !units.contains(target)
				&& (getCurrentLocation() == LOCATION_BEFORE || getCurrentLocation() == LOCATION_AFTER);
	}

	@Override
	public boolean performDrop(Object data) {
		ExportUnit target = (ExportUnit) getCurrentTarget();
		List<ExportUnit> units = (List<ExportUnit>) context.pendingUnits;
		// Anything but after means before, since validateDrop allows only these two locations.
		if (getCurrentLocation() == LOCATION_AFTER) {
			context.model.job.moveExportUnitsAfter(units, target);
		} else {
			context.model.job.moveExportUnitsBefore(units, target);
		}
		getViewer().refresh();
		// The table is refreshed at once; the rest of the tab follows on the scheduled refresh.
		context.model.scheduleRefresh();
		return true;
	}
}
