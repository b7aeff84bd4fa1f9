/*
 * Results pane for one side of a stage tab, with its title and pane index given at construction.
 * Index 0 selects one set of margins and border flags, and any other index selects the second set.
 * Refreshing records the index in the owner tab's expandedSection. The pane's shortcuts also run
 * the input to or the output from this stage.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.widgets.Composite;

import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutTable;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.dock.tabs.TabItem2;

class StageResultsPane extends ResultsPanelBase {
  final String title;
  final int paneIndex;
  final AggregationStageTab owner;

  StageResultsPane(AggregationStageTab owner,
      Composite host,
      AggregationComposite builder,
      StageEntry stageEntry,
      int splitStyle,
      Runnable refreshCallback,
      Runnable collapseCallback,
      TabItem2 tabItem,
      String title,
      int paneIndex) {
    // Set before the superclass constructor runs, so these fields are already filled if it calls
    // getTitleText or applyLayout.
    this.owner = owner;
    this.title = title;
    this.paneIndex = paneIndex;
    super(host,
        builder,
        stageEntry,
        splitStyle,
        refreshCallback,
        collapseCallback,
        tabItem);
  }

  @Override
  protected String getTitleText() {
    return title;
  }

  @Override
  protected StageEntry getStage() {
    return stage;
  }

  @Override
  protected void addContextActions(ShortcutTable shortcuts) {
    // Keeps the inherited shortcuts and binds two more that run the controller for this stage's
    // index, one for the input and one for the output.
    super.addContextActions(shortcuts);
    shortcuts.forBinding(ShortcutAction2.AGGREGATION_SHOW_INPUT_TO_STAGE).
        setAction(() -> {
          controller.runInputToStage(stage.getIndex());
        });
    shortcuts.forBinding(ShortcutAction2.AGGREGATION_SHOW_OUTPUT_FROM_STAGE).
        setAction(() -> {
          controller.runOutputFromStage(stage.getIndex());
        });
  }

  @Override
  protected void onRefresh() {
    super.onRefresh();
    // Runs after the inherited refresh, then marks this pane's index as the owner tab's expanded
    // section.
    owner.expandedSection = paneIndex;
  }

  @Override
  protected void applyLayout() {
    // Only index 0 gets the first set of margins and border flags; every other index gets the
    // second set.
    if (paneIndex == 0) {
      setLayout(GridLayoutBuilder.withoutSpacing().margins(0, 1, 1, 0).build());
      addPaintListener(event -> {
        SwtUtils.drawBorder(event.gc, this, true, false, false, true);
      });
    }
    else {
      setLayout(GridLayoutBuilder.withoutSpacing().margins(1, 0, 1, 0).build());
      addPaintListener(event -> {
        SwtUtils.drawBorder(event.gc, this, true, false, true, false);
      });
    }
  }

}
