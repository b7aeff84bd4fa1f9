/*
 * Shows the input and output results of one aggregation stage in two panes of a resizable
 * splitter. Either pane can be collapsed to a thin labelled bar so that the other pane fills the
 * space. Query results and status arrive through the QueryResultHandler methods, which route each
 * call by PipelineViewMode to the input or the output pane. Reruns go back to the aggregation
 * builder, using this stage's index. Split weights, collapse state and orientation are captured by
 * captureState2 and applied again by the package constructor. Orientation and expand state are
 * also kept in static fields, so each new view starts with the layout last chosen in any view.
 */
package t3.eldanex.gui.aggregation;

import com.mongodb.client.MongoCursor;

import java.time.Duration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

import app.utils.connman.Connection3;
import app.utils.docsview.DocumentViewBase;
import app.utils.gui.RotatedTextCanvas;
import t3.utils.mapping.aggregate.AggregateQuery;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.ResizableSashForm;
import t3.utils.widgets.SwtUtils;
import t3.utils.dock.tabs.TabItem2;

/**
 * 
 * <p>
 * Description: Results panel for an aggregation stage, with one pane for the
 * input of the stage and one for its output.
 * </p>
 */
public class AggregationStageView extends Composite implements QueryResultHandler, StatefulObject {

  /**
   * Per-view orientation: true gives the panes the LEFT and RIGHT kinds, and false gives them TOP
   * and BOTTOM.
   */
  private boolean horizontalSplit = true;
  /**
   * Shared by every view: setHorizontal records the latest orientation here, and the public
   * constructor starts each new view with it.
   */
  private static int orientation = SWT.HORIZONTAL;
  /**
   * Records which pane, if any, is collapsed; only showSplit and collapse change it, and
   * captureState2 saves it as an index.
   */
  private SplitState expandState;
  /**
   * Shared by every view like orientation: the last expand state set anywhere, which each new view
   * copies into expandState.
   */
  private static SplitState savedExpandState = SplitState.Split;
  /**
   * Index into panes of the pane that refresh, isStageRun, hasResults and getDocumentView act on;
   * collapse sets it to the pane left visible.
   */
  int activeIndex = 1;
  /**
   * Thickness in pixels of the collapsed bar: its width in a horizontal split and its height in a
   * vertical one.
   */
  private final static int PANE_MIN = 20;
  /**
   * Slots in panes; the same indexes pick the matching entries of the splitter's weights.
   */
  private final static int INPUT_INDEX = 0;
  private final static int OUTPUT_INDEX = 1;
  final StageEntry stageEntry;
  final TabItem2 tabItem;
  private final AggregationComposite aggregationBuilder;
  /**
   * Filled by addPane during buildLayout, before any other method reads it.
   */
  private final ResultsPanelBase[] panes = new ResultsPanelBase[2];
  private ResizableSashForm splitter;
  /**
   * Stands in for a collapsed pane; it is null or disposed while both panes show.
   */
  private Composite collapsedBar;
  /** The composite that contains both composites. */
  private Composite contentArea;
  private Composite rootArea;
  /**
   * Rotated title on the collapsed bar, replaced each time collapse builds a new bar.
   */
  RotatedTextCanvas collapsedLabel;
  private final static String RESULTS_TAG = "AggregationStageResults";

  /**
   * Creates the view and restores the given saved state.
   */
  AggregationStageView(AggregationStageResults state, KeyValues args) {
    // The widgets come from args under fixed keys; the saved layout is applied only after the full
    // view exists.
    this((Composite) args.get("parent"),
        (AggregationComposite) args.get("aggregationBuilder"),
        (StageEntry) args.get("stageEntry"),
        (TabItem2) args.get("tabItem"));
    // 1. Set sash widths
    try {
      // A missing key or a non-integer value throws and is caught, which leaves the splitter's
      // default weights.
      int[] weights = new int[2];
      weights[0] = (int) state.get("inputWeight");
      weights[1] = (int) state.get("outputWeight");
      splitter.setWeights(weights);
    }
    catch (Exception ex) {
    }
    // 2. Restore expand state
    try {
      // This local shadows the field, which changes only through collapse or showSplit; collapse
      // gets false so nothing is saved while restoring.
      SplitState expandState = SplitState.fromIndex((int) state.get("expandState"));
      if (expandState == SplitState.InputCollapsed) {
        collapse(INPUT_INDEX, false);
      }
      else if (expandState == SplitState.OutputCollapsed) {
        collapse(OUTPUT_INDEX, false);
      }
      else if (expandState == SplitState.Split) {
        showSplit();
      }
    }
    catch (Exception ex2) {
    }
    // 3. Set horizontal layout
    try {
      // Runs after the expand state, so setHorizontal rebuilds any collapsed bar for the restored
      // orientation; a missing key unboxes null, throws, and keeps the constructor's orientation.
      horizontalSplit = (Boolean) state.get("horizontalResultsSplit");
      setHorizontal(horizontalSplit);
    }
    catch (Exception ex) {
    }
    layout(true, true);
  }

  public AggregationStageView(Composite parent,
      AggregationComposite aggregationBuilder,
      StageEntry stageEntry,
      TabItem2 tabItem) {
    super(parent, SWT.NONE);

    this.aggregationBuilder = aggregationBuilder;
    this.stageEntry = stageEntry;
    this.tabItem = tabItem;

    setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
    setLayout(GridLayoutBuilder.withPlatformSpacing().build());

    // Must come first, because setHorizontal and setPanesEnabled below use the splitter and both
    // panes.
    buildLayout(this);

    // A new view inherits the last expand state and orientation; setHorizontal rebuilds the bar if
    // that state is collapsed.
    expandState = savedExpandState;
    setHorizontal(orientation == SWT.HORIZONTAL);
    setPanesEnabled(stageEntry.isEnabled());
  }

  public static AggregationStageView create(Composite parent,
      AggregationComposite aggregationBuilder,
      StageEntry stageEntry,
      TabItem2 tabItem) {
    AggregationStageView view = new AggregationStageView(parent,
        aggregationBuilder,
        stageEntry,
        tabItem);
    view.activate();
    return view;
  }

  /**
   * Nests contentArea inside rootArea and the splitter inside contentArea; contentArea's grid
   * later also holds the collapsed bar next to the splitter.
   */
  private void buildLayout(Composite parent) {
    rootArea = new Composite(parent, SWT.NONE);
    rootArea.setLayoutData(
        LayoutDataBuilder.create().grab(true, true).build());
    rootArea.setLayout(GridLayoutBuilder.create().marginSize(0, 0)
        .margins(0, 0, 0, 0).build());
    contentArea = new Composite(rootArea, SWT.NONE);
    contentArea.setLayoutData(
        LayoutDataBuilder.create().grab(true, true).build());
    contentArea.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(0, 0)
        .margins(0, 0, 0, 0).spacing(5, 5).build());
    splitter = new ResizableSashForm(contentArea, SWT.HORIZONTAL);
    splitter.setLayoutData(
        LayoutDataBuilder.create().grab(true, true).build());

    // Input is added first, so it is the splitter's first child and takes weight index 0.
    addPane(splitter, INPUT_INDEX,
        "Stage " + stageEntry.stageNumber + ": Input",
        "To see the input for this stage, press the run button immediately above.");
    addPane(splitter, OUTPUT_INDEX,
        "Stage " + stageEntry.stageNumber + ": Output",
        "To see the output of this stage, press the run button immediately above.");
  }

  private void addPane(Composite parent, int index, String title, String message) {
    // The refresh callback maps the pane index to its view mode, and the collapse callback
    // collapses this pane and saves state.
    panes[index] = new AggregationStagePanel(this,
        parent,
        aggregationBuilder,
        stageEntry,
        index == INPUT_INDEX ? SWT.LEFT : SWT.RIGHT,
        () -> refreshStage(index == INPUT_INDEX
            ? PipelineViewMode.Input : PipelineViewMode.Output),
        () -> collapse(index, true),
        tabItem,
        message,
        index);
    panes[index].setTitle(title);
    // Saves on every resize, so sash drags end up in the captured weights.
    panes[index].addListener(SWT.Resize, evt -> {
      saveOwnState();
    });
  }

  /**
   * Removes any collapsed bar, puts contentArea back to one column and unmaximizes the splitter so
   * both panes show; activeIndex is not changed.
   */
  final void showSplit() {
    if (!SwtUtils.isWidgetDisposedOrNull(collapsedBar)) {
      collapsedBar.dispose();
      collapsedBar = null;
    }
    ((GridLayout) contentArea.getLayout()).numColumns = 1;
    expandState = SplitState.Split;
    savedExpandState = expandState;
    splitter.setMaximizedControl(null);
    contentArea.layout(true, true);
  }

  private static int otherIndex(int index) {
    return index == INPUT_INDEX ? OUTPUT_INDEX : INPUT_INDEX;
  }

  /**
   * Uses two grid columns in a horizontal split so the bar sits beside the splitter, and one
   * column otherwise so the bar stacks above or below it.
   */
  private void collapse(int index, boolean save) {
    ((GridLayout) contentArea.getLayout()).numColumns = horizontalSplit ? 2 : 1;
    // A bar left from an earlier collapse is disposed so that only one exists.
    if (!SwtUtils.isWidgetDisposedOrNull(collapsedBar)) {
      collapsedBar.dispose();
    }
    collapsedBar = new Composite(contentArea, SWT.NONE);
    // In a horizontal split the bar is 20 px wide and grabs vertical space; in a vertical split it
    // is 20 px tall and grabs horizontal space; -1 leaves the other size to the layout.
    collapsedBar.setLayoutData(LayoutDataBuilder.create()
        .grab(!horizontalSplit, horizontalSplit)
        .indent(4, 4)
        .size(horizontalSplit ? PANE_MIN : -1, horizontalSplit ? -1 : PANE_MIN)
        .build());
    // The input and output sides get different margins and border flags.
    if (index == INPUT_INDEX) {
      collapsedBar.setLayout(GridLayoutBuilder.withPlatformSpacing().margins(0, 1, 1, 0).build());
      collapsedBar.addPaintListener(event -> {
        SwtUtils.drawBorder(event.gc, collapsedBar, true, false, false, true);
      });
    }
    else {
      collapsedBar.setLayout(GridLayoutBuilder.withPlatformSpacing().margins(1, 0, 1, 0).build());
      collapsedBar.addPaintListener(event -> {
        SwtUtils.drawBorder(event.gc, collapsedBar, true, false, true, false);
      });
    }
    // In a horizontal split the text is rotated -90 degrees so it runs along the narrow vertical
    // bar.
    collapsedLabel = new RotatedTextCanvas(collapsedBar,
        index == INPUT_INDEX
            ? "Stage " + stageEntry.stageNumber + ": Input"
            : "Stage " + stageEntry.stageNumber + ": Output",
        horizontalSplit ? -90.0F : 0.0F);
    collapsedLabel.setLayoutData(LayoutDataBuilder.create()
        .grab(true, true)
        .indent(4, 4)
        .build());
    collapsedLabel.addMouseListener(new RefreshOnMouseDownListener(this));
    collapsedLabel.setToolTipText("Click to expand again");

    // The other pane fills the splitter and becomes the active one.
    splitter.setMaximizedControl(panes[otherIndex(index)]);
    activeIndex = otherIndex(index);
    // The bar is created after the splitter, so an input bar is moved ahead of it to sit before
    // the output pane; an output bar stays after.
    if (index == INPUT_INDEX) {
      collapsedBar.moveAbove(splitter);
    }
    contentArea.layout(true, true);
    // Stored both in this view and in the shared static field used by new views.
    expandState = index == INPUT_INDEX
        ? SplitState.InputCollapsed
        : SplitState.OutputCollapsed;
    savedExpandState = expandState;
    // Restoring and setHorizontal pass false, so they do not save state partway through.
    if (save) {
      saveOwnState();
    }
    SwtUtils.runIfNotPending(collapsedBar, () -> {
      collapsedBar.setBackground(ResultsPanelBase.getFreshColor());
      collapsedLabel.setBackground(ResultsPanelBase.getFreshColor());
    });
  }

  /**
   * Reads stageNumber again into both pane titles and, if a pane is collapsed, into the bar's
   * label, which is then redrawn.
   */
  void updateTitles() {
    panes[INPUT_INDEX].setTitle("Stage " + stageEntry.stageNumber + ": Input");
    panes[OUTPUT_INDEX].setTitle("Stage " + stageEntry.stageNumber + ": Output");
    if (!SwtUtils.isWidgetDisposedOrNull(collapsedBar)) {
      if (expandState == SplitState.InputCollapsed) {
        collapsedLabel.setText("Stage " + stageEntry.stageNumber + ": Input");
      }
      else if (expandState == SplitState.OutputCollapsed) {
        collapsedLabel.setText("Stage " + stageEntry.stageNumber + ": Output");
      }
      collapsedLabel.redraw();
    }
  }

  void setPanesEnabled(boolean b) {
    panes[INPUT_INDEX].setEnabled(b);
    panes[OUTPUT_INDEX].setEnabled(b);
  }

  @Override
  public void handleCursorResult(Connection3 conn,
      MongoCursor cursor,
      Duration duration,
      AggregateQuery queryTab,
      AggregateQuery upstreamQueryTab,
      PipelineViewMode mode) {
    // Returns early once this view is disposed, since its panes can no longer be updated.
    if (this.isDisposed()) {
      return;
    }
    // Input mode goes to the input pane, and every other mode goes to the output pane.
    ResultsPanelBase panel;
    if (mode == PipelineViewMode.Input) {
      panel = panes[INPUT_INDEX];
    }
    else {
      panel = panes[OUTPUT_INDEX];
    }
    panel.showResults(conn, cursor, duration, queryTab, upstreamQueryTab);
  }

  @Override
  public void handleResultThen(Connection3 conn, PipelineViewMode mode, Runnable runnable) {
    if (this.isDisposed()) {
      return;
    }
    if (mode == PipelineViewMode.Input) {
      panes[INPUT_INDEX].showExecuting(conn, runnable);
    }
    else {
      panes[OUTPUT_INDEX].showExecuting(conn, runnable);
    }
  }

  @Override
  public void handleResult(Connection3 conn, PipelineViewMode mode) {
    if (this.isDisposed()) {
      return;
    }
    if (mode == PipelineViewMode.Input) {
      panes[INPUT_INDEX].showIdle(conn);
    }
    else {
      panes[OUTPUT_INDEX].showIdle(conn);
    }
  }

  /**
   * Does nothing while the pane still holds its placeholder, the state isStageRun treats as not
   * run; otherwise the builder runs again by this stage's index.
   */
  void refreshStage(PipelineViewMode mode) {
    if (mode == PipelineViewMode.Input) {
      if (panes[INPUT_INDEX].getState() == ResultsState.ExecutionPlaceholder) {
        return;
      }
      aggregationBuilder.runInputToStage(stageEntry.getIndex());
    }
    else {
      if (panes[OUTPUT_INDEX].getState() == ResultsState.ExecutionPlaceholder) {
        return;
      }
      aggregationBuilder.runOutputFromStage(stageEntry.getIndex());
    }
  }

  /**
   * Refreshes the results of the active pane.
   */
  void refresh() {
    refreshStage(activeIndex == INPUT_INDEX
        ? PipelineViewMode.Input
        : PipelineViewMode.Output);
  }

  boolean isStageRun() {
    // Checks only the active pane.
    return panes[activeIndex].getState() != ResultsState.ExecutionPlaceholder;
  }

  boolean hasResults() {
    return panes[activeIndex].getState() == ResultsState.Results;
  }

  DocumentViewBase getDocumentView() {
    // Returns the active pane's results, so a collapsed view reports the pane that is visible.
    return panes[activeIndex].currentResults();
  }

  public void setHorizontal(boolean horizontal) {
    if (horizontal) {
      splitter.setOrientation(SWT.HORIZONTAL);
      panes[INPUT_INDEX].setKind(SWT.LEFT);
      panes[OUTPUT_INDEX].setKind(SWT.RIGHT);
      // Updating the static field makes later views open with this orientation.
      orientation = SWT.HORIZONTAL;
      horizontalSplit = true;
    }
    else {
      splitter.setOrientation(SWT.VERTICAL);
      panes[INPUT_INDEX].setKind(SWT.TOP);
      panes[OUTPUT_INDEX].setKind(SWT.BOTTOM);
      orientation = SWT.VERTICAL;
      horizontalSplit = false;
    }
    splitter.layout(true, true);
    // A collapsed bar's size and label rotation depend on orientation, so the bar is rebuilt; only
    // the split state saves here.
    if (expandState == SplitState.InputCollapsed) {
      collapse(INPUT_INDEX, false);
    }
    else if (expandState == SplitState.OutputCollapsed) {
      collapse(OUTPUT_INDEX, false);
    }
    else {
      saveOwnState();
    }
  }

  @Override
  public void handleStatus(PipelineViewMode mode, boolean loading) {
    if (mode == PipelineViewMode.Input) {
      panes[INPUT_INDEX].updateFreshness(loading);
    }
    else {
      panes[OUTPUT_INDEX].updateFreshness(loading);
    }
  }

  public boolean isHorizontal() {
    return horizontalSplit;
  }

  //
  // StatefulObject
  //

  @Override
  public AppState captureState() {
    return captureState2();
  }

  public AggregationStageResults captureState2() {
    AggregationStageResults state = new AggregationStageResults();
    // For example, weights {300, 700} are stored as inputWeight 300 and outputWeight 700; any
    // other length stores 10 and 10, an even split.
    int[] weights = splitter.getWeights();
    if (weights.length == 2) {
      state.put2("inputWeight", weights[INPUT_INDEX]);
      state.put2("outputWeight", weights[OUTPUT_INDEX]);
    }
    else {
      state.put2("inputWeight", 10);
      state.put2("outputWeight", 10);
    }
    // Saved as an index, which the restoring constructor reads back through SplitState.fromIndex.
    state.put2("expandState", SplitState.getIndex(expandState));
    state.put2("horizontalResultsSplit", horizontalSplit);
    return state;
  }
}
