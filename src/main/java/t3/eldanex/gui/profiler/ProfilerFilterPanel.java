/*
 * Documents panel for the profiler's filtered results. Its toolbar puts a timeframe combo and a
 * collection combo on the owning view, and each combo reloads the groups through
 * CollectionSelectionListener. Row picks and load outcomes are forwarded to the view, which owns
 * the busy state and the selected field.
 */
package t3.eldanex.gui.profiler;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.connman.Connection3;
import app.utils.CursorResult;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.eldanex.gui.profiler.model.DurationFilter;
import app.utils.document.DocumentField2;
import t3.utils.gui.dialogs.MessageDialogs;

class ProfilerFilterPanel extends DocumentsPanel {
  final ProfilerView panel;

  ProfilerFilterPanel(ProfilerView panel, Composite parentContainer, Connection3 connection, ProfilerColumnConfig columnConfig) {
    // set before the super constructor, which calls the overridden createJsonBar
    this.panel = panel;
    super(parentContainer, connection, columnConfig);
  }

  /**
   * A row can be picked only while the view's results table is idle; accepting it also makes it
   * the view's selected field, while a rejected pick leaves the selection unchanged.
   */
  @Override
  public boolean isSelectable(DocumentField2 doc) {
    if (!panel.resultsTable.isBusy()) {
      panel.setSelectedField(doc);
      return true;
    }

    return false;
  }

  @Override
  public void refresh() {
    if (!AppInfo.checkFeature(panel.getShell(), AppFeature.QUERY_PROFILER)) {
      return;
    }

    // Disabling the controls and reading the profiling status again start a load;
    // finishOperation, reportError and onResultsError end it with setControlsEnabled(true).
    panel.setControlsEnabled(false);
    panel.refreshProfiling(false);
  }

  @Override
  public void finishOperation() {
    // Base handling runs first, then the view's controls are enabled again.
    super.finishOperation();
    panel.setControlsEnabled(true);
  }

  @Override
  public void reportError(final String responseStatus, final Throwable ex) {
    super.reportError(responseStatus, ex);
    panel.setControlsEnabled(true);
  }

  @Override
  public void onResultsError(CursorResult result, Throwable throwable) {
    // The error dialog is skipped once the shell is disposed, but the base handling, the
    // re-enabling and the clearing of the selected field still run.
    if (!SwtUtils.isWidgetDisposedOrNull(panel.getShell())) {
      MessageDialogs.showError(panel.getShell(), "Failed to execute", throwable);
    }

    super.onResultsError(result, throwable);
    panel.setControlsEnabled(true);
    panel.setSelectedField(null);
  }

  @Override
  public void createJsonBar(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    // Four columns hold, in order, the timeframe label, timeframe combo, collection label and
    // collection combo.
    composite.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(4).build());
    composite.setLayoutData(LayoutDataBuilder.create().alignment(SWT.END, SWT.CENTER).grab(true, false).build());

    Label label = new Label(composite, SWT.NONE);
    label.setText("Results for last:");

    panel.durationCombo = new Combo(composite, SWT.READ_ONLY);
    panel.durationCombo.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
    panel.durationCombo.setLayoutData(LayoutDataBuilder.create().size(125, -1).build());
    panel.durationCombo.setItems(DurationFilter.getDurationDescriptions());
    // Preselects the third entry of DurationFilter's descriptions as the starting timeframe.
    panel.durationCombo.select(2);
    // Each combo gets its own listener instance bound to this panel, and the listener reaches the
    // view through the panel field.
    panel.durationCombo.addSelectionListener(new CollectionSelectionListener(this));

    label = new Label(composite, SWT.NONE);
    label.setText("Collection:");

    panel.collectionCombo = new Combo(composite, SWT.READ_ONLY);
    panel.collectionCombo.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
    panel.collectionCombo.setLayoutData(LayoutDataBuilder.create().size(150, -1).build());
    panel.collectionCombo.addSelectionListener(new CollectionSelectionListener(this));
  }
}
