/*
 * Supplies check marks for a viewer of export units. An element is checked exactly when its unit
 * is included in the job, and no element is ever shown grayed.
 */
package t3.eldanex.gui.migration;

import org.eclipse.jface.viewers.ICheckStateProvider;

import t3.utils.sqlexport.ExportUnit;

class MappingCheckStateProvider implements ICheckStateProvider {

    final MigrationToSqlTab mapping;
    final ExportContext owner;

    MappingCheckStateProvider(ExportContext owner, MigrationToSqlTab mapping) {
        this.owner = owner;
        this.mapping = mapping;
    }
    @Override
    public boolean isChecked(Object element) {
        return ((ExportUnit)element).isIncludedInJob();
    }

    @Override
    public boolean isGrayed(Object element) {
        return false;
    }
}
