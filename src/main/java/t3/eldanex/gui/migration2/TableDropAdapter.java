/*
 * Reorders import units by drag and drop in a viewer. drop records the configuration under the
 * cursor and where the drop falls relative to it, and validateDrop accepts only a move onto a unit
 * that is not among the panel's dragged items. performDrop then moves those items before or after
 * the target and refreshes the unit viewer and title.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.mongoimport.ImportConfig;

class TableDropAdapter extends ViewerDropAdapter {

    final MigrationMainTab panel;
    private ImportConfig target;
    private int location = -1;

    TableDropAdapter(MigrationMainTab panel, Viewer viewer) {
        super(viewer);
        this.panel = panel;
    }

    @Override
    public void drop(DropTargetEvent event) {
        // Target and location must be captured before super.drop, because that call runs
        // performDrop, which reads them.
        target = (ImportConfig) determineTarget(event);
        if (target != null) {
            location = determineLocation(event);
        }
        super.drop(event);
    }

    public boolean performDrop(Object target) {

        if (this.target == null) {
            return false;
        }

        if (location == LOCATION_NONE) {
            return false;
        }

        // Moving units also needs the SQL migration feature check to pass; a failed check cancels
        // the drop.
        if(!AppInfo.checkFeature(panel.getShell(), AppFeature.SQL_MIGRATION)){
            return false ;
        }

        // A drop onto a unit is treated the same as a drop after it.
        if (location == LOCATION_ON || location == LOCATION_AFTER) {
            panel.ctx.job.moveUnitsAfter(this.panel.auxItems, this.target);
        } else if (location == LOCATION_BEFORE) {
            panel.ctx.job.moveUnitsBefore(this.panel.auxItems, this.target);
        }

        panel.ctx.unitViewer.refresh();
        panel.ctx.refreshTitle2();

        return true;

    }

    public boolean validateDrop(Object target, int operation, TransferData transferType) {

        if (operation != DND.DROP_MOVE) {
            return false;
        }

        if (target == null) {
            return false;
        }

        if (panel.auxItems == null) {
            return false;
        }

        ImportConfig config = (ImportConfig) target;

        // Dropping onto one of the dragged units is refused, so a unit is never moved relative to
        // itself.
        if (panel.auxItems.contains(config)) {
            return false;
        }

        return true;
    }

}
