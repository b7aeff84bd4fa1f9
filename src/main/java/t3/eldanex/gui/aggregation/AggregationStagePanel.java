/*
 * Stage results panel that gives the shared results base its own title and position, binds four
 * stage shortcuts to controller calls, and records itself as the owner view's active panel on
 * refresh. Position 0 gets different margins and border sides from every later position.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.widgets.Composite;

import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutTable;
import t3.utils.dock.tabs.TabItem2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

class AggregationStagePanel extends ResultsPanelBase {
	final String title;
	final int position;
	final AggregationStageView owner;

	/**
	 * Create the composite.
	 * 
	 * @param aggregationStageView
	 * @param parent
	 * @param controller
	 * @param stage
	 * @param kind
	 * @param onRun
	 * @param onRefresh
	 * @param tabItem
	 * @param title
	 * @param position
	 */
	AggregationStagePanel(AggregationStageView aggregationStageView, Composite parent, AggregationComposite controller, StageEntry stage, int kind, Runnable onRun, Runnable onRefresh, TabItem2 tabItem, String title, int position) {
		// Set before the superclass constructor, which already calls applyLayout() and getTitleText().
		this.owner = aggregationStageView;
		this.title = title;
		this.position= position;
		super(parent, controller, stage, kind, onRun, onRefresh, tabItem);
	}

	@Override
	protected String getTitleText() {
		return this.title;
	}
	
	@Override
	protected StageEntry getStage() {
		// Returning the stage makes describeOutput in the base produce the stage-numbered text
		// instead of the pipeline text.
		return this.stage;
	}
	
	@Override
	protected void addContextActions(ShortcutTable table)
	{
		super.addContextActions(table);

		// The index is read each time the shortcut fires, so the handler uses the stage's index at
		// that moment; the two move actions pass the entry itself.
		table.forBinding(ShortcutAction2.AGGREGATION_SHOW_INPUT_TO_STAGE).setHandler(() -> this.controller.runInputToStage(this.stage.getIndex()));
		table.forBinding(ShortcutAction2.AGGREGATION_SHOW_OUTPUT_FROM_STAGE).setHandler(() -> this.controller.runOutputFromStage(this.stage.getIndex()));
		table.forBinding(ShortcutAction2.AGGREGATION_MOVE_STAGE_DOWN).setHandler(() -> this.controller.moveStageDown(stage));
		table.forBinding(ShortcutAction2.AGGREGATION_MOVE_STAGE_UP).setHandler(() -> this.controller.moveStageUp(stage));
	}
	
	@Override
	protected void onRefresh() {
		super.onRefresh();
		// Runs after the base has refreshed the controller's actions, then stores this panel's
		// position as the owner's active index.
		this.owner.activeIndex = this.position;
	}

	@Override
	protected void applyLayout() {
		// Only position 0 takes the first branch; every other position uses the second margin and
		// border combination.
		if(this.position == 0) {
			this.setLayout(GridLayoutBuilder.withoutSpacing().margins(0, 1, 1, 0).build());
			this.addPaintListener((e)->{
				SwtUtils.drawBorder(e.gc, this, true, false, false, true);
			});
		}
		else {
			this.setLayout(GridLayoutBuilder.withoutSpacing().margins(1, 0, 1, 0).build());
			this.addPaintListener((e)->{
				SwtUtils.drawBorder(e.gc, this, true, false, true, false);
			});
		}
	}
}
