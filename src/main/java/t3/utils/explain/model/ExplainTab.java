/*
 * A tab panel that runs an explain for a query and shows the resulting plan diagram. The header,
 * diagram host and progress area are built by refreshLayout on the first showResult or explain
 * call, and are rebuilt only when the header is missing or disposed. explain cancels any pending
 * run, records the new target and starts an asynchronous run. The run's callback arrives on the UI
 * thread, ignores results for a target that has since been replaced, and passes the plan to the
 * PlanPresenter. Profiler tabs get a colored info header instead of the toolbar.
 */
package t3.utils.explain.model;

import java.util.function.BiConsumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.docsview.DocsViewEvent;
import app.utils.docsview.MongoDocumentEditor;
import t3.utils.explain.ActionMode;
import t3.utils.explain.ExplainDocument;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.proxy.NotificationLevel;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.mapping.aggregate.AggregateQuery;
import t3.utils.mapping.aggregate.CollectionInfo;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.ProgressComposite;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class ExplainTab extends Composite {
	private final MongoDocumentEditor explainService;

	/**
	 * The target of the latest explain request; callbacks compare against it by identity so they
	 * can drop stale results.
	 */
	CollectionInfo explainable = null;	
	/**
	 * Handle of the run to cancel; null until a run starts and again after cancelExplain.
	 */
	private DocsViewEvent explainRun = null;
	private ExplainDocument currentResult = null;
	private PlanPresenter presenter = null;

	private ToolBar toolBar;
	private ToolItem runFullItem;
	private ToolItem viewJsonItem;
	
	private Composite treeView = null;

	private TabType tabType;

	private Composite headerBar;
	private Label infoIcon;
	private Label infoText;

	private Composite diagramHost;

	private boolean showPlannerNotice = false;
	
	public ExplainTab(Composite parent, TabType tabType) {
		super(parent, SWT.NONE);
		// The tab must already sit inside a CTabFolder at this point, because registerTabListener
		// throws IllegalArgumentException otherwise.
		this.explainService = AppWindow.getInstance().getConnectionManager().getDocumentEditor();
		registerTabListener();
		
		setupLayout();
		
		// Widgets that depend on tabType are created later by refreshLayout, so assigning it after
		// setupLayout is enough.
		this.tabType = tabType;
	}
	
	final void refreshLayout() {
		// Builds the widgets once, or again if the header was disposed; redraw stays off during
		// the build and is restored in finally.
		if (SwtUtils.isWidgetDisposedOrNull(headerBar)) {
			setRedraw(false);
			try {
				// Creation order sets the grid row order: header, diagram host, then separator and
				// progress area at the bottom.
				createHeader();
				createDiagramHost();
				createTreeView();			
				hideTreeView();
				
				layout();
			}
			finally {
				setRedraw(true);
			}
		}
	}

	public CTabFolder getTabFolder() {
		// Walks up the ancestors and returns the nearest CTabFolder, or null if there is none.
		for (Control control = getParent(); control != null; control = control.getParent())
			if (control instanceof CTabFolder)
				return (CTabFolder)control;
		return null;
	}
	
	private boolean isTabSelected() {
		CTabFolder tabFolder = getTabFolder();
		return (tabFolder.getSelection().getControl() == this);
	}

	private void registerTabListener() {
		CTabFolder tabFolder = getTabFolder();
		if (tabFolder == null)
			throw new IllegalArgumentException("this widget is supposed to be placed on a tab");
		TabSelectionListener listener = new TabSelectionListener(this);
		tabFolder.addSelectionListener(listener);
		// Removing the listener on dispose stops the folder from keeping a reference to a disposed
		// tab.
		addDisposeListener(e -> tabFolder.removeSelectionListener(listener));
	}
		
	private void setupLayout() {
		setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).build());
		setLayout(GridLayoutBuilder.withoutSpacing().build());		
	}
	
	private void disableActions() {
		// Shows the progress area and greys out both toolbar actions while a run is pending.
		showTreeView();
		runFullItem.setEnabled(false);
		viewJsonItem.setEnabled(false);
	}

	public void showResult(ExplainDocument result) {
		if (!AppInfo.checkFeature(getShell(), AppFeature.VISUAL_EXPLAIN))
			return;
		
		refreshLayout();
		setCurrentResult(result);
	}
	
	private void updateActions(ExplainDocument result) {
		hideTreeView();
		// Actions stay enabled if either the new result or the one already shown exists, so a
		// failed run leaves the previous plan usable.
		boolean actionsEnabled = result != null || currentResult != null;
		runFullItem.setEnabled(actionsEnabled);
		viewJsonItem.setEnabled(actionsEnabled);
	}

	public void checkPlannerNotice() {
		if (tabType == TabType.QUERY_PROFILER)
			return;
		// Only non-aggregation targets get the planner-mode notice.
		showPlannerNotice = !(explainable instanceof AggregateQuery);
		showPlannerNotice();
	}
	
	final void showPlannerNotice() {
		// The dialog appears only while this tab is selected; otherwise the flag stays set for a
		// later call.
		if (showPlannerNotice && isTabSelected()) {
			getDisplay().syncExec(this::showPlannerDialog);
		}
	}
	
	private void showPlannerDialog() {
		MessageDialogs.showRememberedMessage(getShell(), "Explain query",
				"The explain diagram is currently in \"query planner\" mode, without runtime statistics.\n\n" +
				"To run the full explanation of the query, click the light bulb icon in the toolbar of the \"Explain\" tab.",
				MessageDialog.INFORMATION, "explain_run_full", new String[] { IDialogConstants.OK_LABEL }, 0, -1);
		// Clearing the flag means each checkPlannerNotice call leads to at most one dialog.
		showPlannerNotice = false;
	}

	private void createTreeView() {
		SwtUtils.createSeparator(this);
		treeView = new ProgressComposite(this, SWT.NONE, true, false, this::cancelExplain);
		treeView.setLayoutData(LayoutDataBuilder.create().span(1, 1).alignment(SWT.FILL, SWT.BOTTOM).build());
	}

	private void showTreeView() {
		treeView.setVisible(true);
	}
	
	private void hideTreeView() {
		treeView.setVisible(false);
	}


	private void createHeader() {
		headerBar = new Composite(this, SWT.NONE);
		headerBar.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
		headerBar.addPaintListener(e -> SwtUtils.drawBorder(e.gc, headerBar, false, true, false, false));
		// Profiler tabs get an info icon and text label. Other tabs get the toolbar with its two
		// buttons, both disabled until a result arrives.
		if (tabType == TabType.QUERY_PROFILER) {
			headerBar.setLayout(GridLayoutBuilder.withoutSpacing().columns(2).spacing(5, SWT.DEFAULT).margins(5, 5, 5, 6).build());		
			headerBar.setBackground(NotificationLevel.INFO.getBackgroundColor());
			
			infoIcon = new Label(headerBar, SWT.NONE);
			infoIcon.setImage(IconRegistry2.getIcon(GuiIcon.Info));
			infoIcon.setBackground(NotificationLevel.INFO.getBackgroundColor());

			infoText = new Label(headerBar, SWT.NONE);
			infoText.setText("");
			infoText.setBackground(NotificationLevel.INFO.getBackgroundColor());
		}
		else {
			headerBar.setLayout(GridLayoutBuilder.withoutSpacing().margins(5, 5, 5, 6).build());

			/* Toolbar */
			toolBar = (ToolBar) WidgetFactory2.toolBarFactory.createToolBar(headerBar);
			toolBar.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
	
			// run complete explain
			runFullItem = new ToolItem(toolBar, SWT.PUSH);
			runFullItem.setImage(IconRegistry2.getIcon(GuiIcon.ExplainFull));
	
			runFullItem.setEnabled(false);
			runFullItem.setText("Run full explain");
			runFullItem.setToolTipText("Run full explain");
	
			runFullItem.addSelectionListener(new StatsSelectionListener(this));
	
			// view JSON
			viewJsonItem = new ToolItem(toolBar, SWT.PUSH);
			viewJsonItem.setImage(IconRegistry2.getIcon(GuiIcon.DocumentView));
	
			viewJsonItem.setText("View JSON");
			viewJsonItem.setToolTipText("View original JSON document");
	
			viewJsonItem.setEnabled(false);
			viewJsonItem.addSelectionListener(new ShowJsonListener(this));
		}
	}

	private void createDiagramHost() {
		diagramHost = new Composite(this, SWT.NONE);
		diagramHost.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).build());
		diagramHost.setLayout(GridLayoutBuilder.withoutSpacing().build());
		
		presenter = new PlanPresenter(diagramHost);
	}
	
	public void hideDiagramHost() {
		if (!SwtUtils.isWidgetDisposedOrNull(diagramHost)) {
			diagramHost.setVisible(false);
			diagramHost.getParent().layout(true, true);			
		}
	}
	
	/**
	 * The warning icon is used only when color equals the warning background; any other color gets
	 * the info icon. This relies on infoIcon and infoText, which only profiler tabs create.
	 */
	public void showInfo(String text, Color color) {
		diagramHost.setVisible(true);
		diagramHost.getParent().layout(true, true);
		
		headerBar.setBackground(color);
		infoText.setBackground(color);
		infoIcon.setBackground(color);
		if (NotificationLevel.WARNING.getBackgroundColor().equals(color))
			infoIcon.setImage(IconRegistry2.getIcon(GuiIcon.WarningYellowBackground));
		else
			infoIcon.setImage(IconRegistry2.getIcon(GuiIcon.InfoBlueBackground));
		infoText.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		infoText.setText(text);		
		headerBar.layout(true, true);
	}

	/* Action handlers */
	
	protected void showJson() {
		if (!AppInfo.checkFeature(getShell(), AppFeature.VISUAL_EXPLAIN))
			return;
		
		if (currentResult != null)
			SwtUtils.showDocumentJsonViewer(getShell(), currentResult.getDocument());
	}

	public void explain(CollectionInfo explainable, ActionMode mode) {		
		if (!AppInfo.checkFeature(getShell(), AppFeature.VISUAL_EXPLAIN))
			return;
		
		refreshLayout();
		// Cancelling before the new target is stored means a late callback from the old run is
		// also dropped by the identity check.
		cancelExplain();
		this.explainable = explainable;
		runExplain(mode);
	}

	private void runExplain(ActionMode mode) {
		disableActions();
		// The local copy lets the callback compare the target it was started for with
		// this.explainable when it runs.
		CollectionInfo explainable = this.explainable;
		// Callbacks are posted through the display's asyncExec, so the lambda runs on the UI
		// thread.
		explainRun = explainService.runCallbackQuery(explainable, mode, getShell().getDisplay()::asyncExec, (BiConsumer<ExplainDocument, Throwable>) (queryPlan, ex) -> {
			if (ex == null) {
				TelemetryLogger.INSTANCE.logExplainExecuted(mode);
			}
			else {
				TelemetryLogger.INSTANCE.logExplainFailed(mode);
			}
			// Telemetry is logged before these checks, so runs for disposed tabs and superseded
			// targets are still counted.
			if (isDisposed())
				return;
			if (explainable != this.explainable)
				return;
			updateActions(queryPlan);
			if (ex != null) {
				// A failure caused by an InterruptedException shows no error dialog.
				if (!(ex.getCause() instanceof InterruptedException))
					MessageDialogs.showError(getShell(), "Explain failed", "Failed to determine query execution plan", ex);
				return;
			}
			
			setCurrentResult(queryPlan);
			// Only planner-mode results, which lack runtime statistics, trigger the notice.
			if (mode == ActionMode.QUERY_PLANNER) 
				checkPlannerNotice();
		});
	}
	
	private void cancelExplain() {
		if (explainRun == null)
			return;
		explainService.cancel(explainRun);
		// Passing null keeps the actions enabled only if a result is already shown.
		updateActions((ExplainDocument) null);
		explainRun = null;
	}

	private void setCurrentResult(ExplainDocument result) {
		currentResult = result;
		presenter.show(result);
	}
}
