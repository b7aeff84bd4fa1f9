/*
 * Cell editor that lets a table column choose how an export unit's mapping drops its SQL table.
 * The base class drives it through getOptions, currentValue, applyValue and labelOf, which cast
 * the row to ExportUnit and the value to DropMode. The modes offered depend on the job's target
 * SQL format. Applying a mode also notifies the mappings, refreshes the unit table and reschedules
 * the model refresh.
 */
package t3.eldanex.gui.migration;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ColumnViewer;

import app.veltavio.SqlFormat;
import t3.utils.sqlexport.ExportUnit;
import app.utils.sqlexport.mongomappings.DropMode;
import t3.utils.widgets.ViewerEditorBase;

class DropOptionEditor extends ViewerEditorBase {

  final MigrationToSqlTab mappingPanel;
  final ExportContext tableEditor;

  DropOptionEditor(ExportContext tableEditor, ColumnViewer viewer, MigrationToSqlTab mappingPanel) {
    super(viewer);
    this.tableEditor = tableEditor;
    this.mappingPanel = mappingPanel;
  }


  protected String toDisplayText(DropMode option) {
    return option.getDescription();
  }

  protected DropMode getDropOption(Object element) {
    ExportUnit unitEditor = (ExportUnit) element;
    return unitEditor.getMongoSchemaMapping().getDropTableMethod();
  }

  protected void setDropOption(Object o, DropMode option) {
    ExportUnit unitEditor = (ExportUnit) o;
    unitEditor.getMongoSchemaMapping().setDropTableMethod(option);
    // Propagate drop table option down
    unitEditor.getMongoSchemaMapping().notifyMappingsChanged();

    // Refresh display table
    tableEditor.model.unitTable.refresh();

    // Reset refresh task
    tableEditor.model.scheduleRefresh();
  }

  protected DropMode[] getAvailableDropOptions(Object o) {
    List<DropMode> availableOptions = new ArrayList<>();
    // NO_DROP is offered in every case. Plain DROP is added only when the format does not cascade
    // implicitly. DROP_CASCADE is added when the format cascades implicitly or explicitly. For
    // example, a format with implicit cascade yields [NO_DROP, DROP_CASCADE].
    availableOptions.add(DropMode.NO_DROP);

    SqlFormat sqlFormat = tableEditor.model.job.getTargetSqlFormat();
    if (!sqlFormat.isCascadeDropTableImplicitlySupported()) {
      availableOptions.add(DropMode.DROP);
    }
    if (sqlFormat.isCascadeDropTableImplicitlySupported()
        || sqlFormat.isCascadeDropTableExplicitlySupported()) {
      availableOptions.add(DropMode.DROP_CASCADE);
    }

    return availableOptions.toArray(new DropMode[0]);
  }

  @Override
  protected Object[] getOptions(Object element) {
    return getAvailableDropOptions(element);
  }

  @Override
  protected void applyValue(Object element, Object value) {
    setDropOption(element, (DropMode) value);
  }

  @Override
  protected Object currentValue(Object element) {
    return getDropOption(element);
  }

  @Override
  protected String labelOf(Object option) {
    return toDisplayText((DropMode) option);
  }
}
