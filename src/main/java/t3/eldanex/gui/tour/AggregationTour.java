/*
 * Drives the single Aggregation Editor tour, a five-step walkthrough whose window text and
 * placement change per step. Editor code calls the matching show method with the widget to
 * highlight, and each method does nothing unless getStep() equals its index and the tour is still
 * open, so calls for other steps are harmless. Text is set right away, while the screen geometry
 * is measured later on the display thread and only if the widget still exists. Closing the tour
 * also opens the aggregation in-app tutorial on the active tab's folder when there is one.
 */
package t3.eldanex.gui.tour;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.AppWindow;
import app.utils.DocLinks;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.dbops.TutorialType;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.TabFolder2;

public class AggregationTour extends AbstractTour {
	/**
	 * Null until initialize runs, so getInstance returns null before that.
	 */
	private static AggregationTour instance;
	
	
	/**
	 * Only the first call creates the tour; a later call's shell is ignored.
	 */
	public static void initialize(Shell shell) {
		if (instance == null) {
			instance = new AggregationTour(shell);
		}
	}
	
	public static AggregationTour getInstance() {
		return instance;
	}
	
	@Override
	public void close() {
		// Stops a repeated close from running super.close again or opening the tutorial twice.
		if (closed) return;
		super.close();
	// Each link of the active tab chain is checked for null before the tutorial is asked for it,
	// so closing with no open tab just skips the tutorial.
	if(AppWindow.getInstance().getTabArea()!=null && AppWindow.getInstance().getTabArea().getActiveTab()!=null&&AppWindow.getInstance().getTabArea().getActiveTab().getFolder()!=null)
	{
		  TutorialType.AGGREGATION.getInAppTutorial(AppWindow.getInstance().getTabArea().getActiveTab().getFolder());
	}	
	}
	private AggregationTour(Shell shell) {
		// Passes the step count 5 plus the header icon, first button text, window title and
		// documentation link to the base tour.
		super(shell, 5, GuiIcon.GlobalToolBarAggregation,
				"Get started", "Welcome to the Aggregation Editor", DocLinks.aggregationTour.asString());
	}
	
	
	public void showWelcome() {
		if (getStep() != 0 || closed) return;
		SwtUtils.asyncExecOnDisplay(() -> {
				start();
				tourWindow.setTitle("Welcome to the Aggregation Editor");
				tourWindow.setBody("Learn to write complex aggregate queries with greater confidence and accuracy in just 4 steps.");
				Rectangle bounds = shell.getBounds();
				// Centres the tour window on the shell: with shell x=100, width=1000 and a window
				// width of 354, x = 100 + 500 - 177 = 423; y is worked out the same way from the
				// heights.
				Rectangle targetRect = new Rectangle(bounds.x + bounds.width / 2 - tourWindow.width / 2, bounds.y + bounds.height / 2 - tourWindow.height / 2, tourWindow.width, tourWindow.height);
				// A 1x1 rectangle at the shell centre is passed to applyCutout, so no widget is
				// singled out for this step.
				applyCutout(new Rectangle(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2, 1, 1));
				showAnchored(targetRect, ArrowPosition.NONE);
		});
	}
	
	
	public void showOperatorTip(Composite operatorPanel) {
		if (getStep() != 1 || closed) return;
		tourWindow.setTitle("Set the operator and write your query");
		tourWindow.setBody("Select the stage operator and create queries that benefit from powerful autocompletion and advanced editing options. A guide to get you started is available at a glance.");
		// Title and body are set at once, but the panel is only measured later, and only if it has
		// not been disposed by then.
		SwtUtils.asyncExecIfAlive(operatorPanel, () -> {
			Point location = operatorPanel.toDisplay(0, 0);
			Rectangle bounds = operatorPanel.getBounds();
			// toDisplay turns the panel origin into screen coordinates, and the rectangle grows by
			// one pixel on each side: origin (200,300) with size 400x50 gives (199,299,402,52).
			Rectangle targetRect = new Rectangle(location.x - 1, location.y - 1, bounds.width + 2, bounds.height + 2);
			applyCutout(targetRect);
			showAnchored(targetRect, ArrowPosition.BOTTOM);
		});
	}
	
	public void showDebugTip(Composite bar) {
		if (getStep() != 2 || closed) return;
		tourWindow.setTitle("Make debugging easy");
		tourWindow.setBody("Check the input and output of each stage, so that you\u2019re sure your MongoDB aggregation query is on track.");
		SwtUtils.asyncExecIfAlive(bar, () -> {
			Point location = bar.toDisplay(0, 0);
			Rectangle bounds = bar.getBounds();
			Rectangle targetRect = new Rectangle(location.x - 1, location.y - 1, bounds.width + 2, bounds.height + 2);
			applyCutout(targetRect);
			showAnchored(targetRect, ArrowPosition.TOP);
		});
	}
	
	
	public void showPipelineTip(TabFolder2 tabFolder) {
		if (getStep() != 3 || closed) return;
		tourWindow.setTitle("Get the full picture");
		tourWindow.setBody("Get a full overview of the pipeline you are building. Manage queries one stage at a time, see how they are processed in that stage, and export your aggregation in multiple scripting languages.");
		SwtUtils.asyncExecIfAlive(tabFolder, () -> {
			Point location = tabFolder.toDisplay(0, 0);
			// Assumes the folder has at least one item; the last tab's bounds decide how far right
			// the highlight reaches.
			Rectangle itemBounds = tabFolder.getItem(tabFolder.getItemCount() - 1).getBounds();
			// The width runs from the folder's left edge to the end of the last tab plus 3 pixels,
			// so it covers the whole tab strip but not the content below it.
			Rectangle targetRect = new Rectangle(location.x - 1, location.y - 1, itemBounds.x + itemBounds.width + 3, itemBounds.height + 2);
			applyCutout(targetRect);
			showAnchored(targetRect, ArrowPosition.BOTTOM);
		});
	}
	
	public void showRunTip(Composite actionsArea) {
		if (getStep() != 4 || closed) return;
		tourWindow.setTitle("Run and manage your aggregation");
		tourWindow.setBody("Run and manage your pipeline, save, and load your most used queries.");
		SwtUtils.asyncExecIfAlive(actionsArea, () -> {
			Point location = actionsArea.toDisplay(0, 0);
			Rectangle bounds = actionsArea.getBounds();
			Rectangle targetRect = new Rectangle(location.x - 1, location.y - 1, bounds.width + 2, bounds.height + 2);
			applyCutout(targetRect);
			showAnchored(targetRect, ArrowPosition.BOTTOM);
		});
	}
	
	public void showFinish() {
		// lastStepIndex comes from the base tour; this final screen reuses the centred layout of
		// the welcome step.
		if (getStep() != lastStepIndex || closed) return;
		SwtUtils.asyncExecOnDisplay(() -> {
			tourWindow.setTitle("All set!");
			tourWindow.setBody("You are ready to master aggregate queries. Learn more about how to use this tool in our Knowledge Base.");
			Rectangle bounds = shell.getBounds();
			Rectangle targetRect = new Rectangle(bounds.x + bounds.width / 2 - tourWindow.width / 2, bounds.y + bounds.height / 2 - tourWindow.height / 2, tourWindow.width, tourWindow.height);
			applyCutout(new Rectangle(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2, 1, 1));
			showAnchored(targetRect, ArrowPosition.NONE);
		});
	}
	
	@Override
	public TourKind getTourKind() {
		// This kind is what FeatureTourWindow.close passes to telemetry along with the step
		// durations.
		return TourKind.AGGREGATION;
	}

}
