/*
 * Results area for a pipeline or stage: a header with title, warning icon, stale text and an
 * optional toggle button, above a content panel that is swapped between an idle message, an
 * executing placeholder and a live cursor view. Each show method disposes the current content
 * panel, installs a new one, lays the composite out and asks the controller to refresh its
 * actions, while the state field records which kind is showing. Page size and view mode of the
 * last document view are saved so the next results reuse them. Subclasses customize through hooks
 * that the constructor already calls.
 */
package t3.eldanex.gui.aggregation;

import com.mongodb.client.MongoCursor;

import java.time.Duration;
import java.time.LocalDateTime;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection3;
import app.utils.docsview.DocumentViewBase;
import t3.utils.docsview.livecursor.AbstractLiveCursorView;
import app.utils.gui.ColorUtil;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.ThemeRegistrar;
import t3.utils.gui.theming.ThemeSettings;
import app.utils.actions.ShortcutTable;
import app.utils.settings.AppProperties;
import t3.utils.ad.enums.ViewMode;
import t3.utils.dock.tabs.TabItem2;
import t3.utils.mapping.aggregate.AggregateQuery;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

import t3.utils.gui.theming.Theme;

public class ResultsPanelBase extends Composite {
	/* state */
	private ResultsState state = ResultsState.Empty;

	/**
	 * True while the header shows out-of-date indicators; cleared by showIdle and flipped by
	 * updateFreshness.
	 */
	protected boolean stale;
	/**
	 * SWT.NONE means no toolbar; SWT.TOP, BOTTOM, LEFT or RIGHT picks the toggle icon.
	 */
	protected int kind;
	protected Runnable onRun;
	protected Runnable onRefresh;
	protected AggregationComposite controller;
	protected StageEntry stage;

	/**
	 * Page size of the last document view; zero means nothing saved, and showResults uses it only
	 * when positive.
	 */
	protected int savedLimit;
	/**
	 * View mode of the last document view, or null when none was saved.
	 */
	protected ViewMode savedCursorView;

	/* ui */
	protected Composite headerPanel;
	protected Label titleLabel;
	protected Label warningLabel;
	protected Label staleLabel;
	protected Composite contentPanel;
	/**
	 * Captured before applyFont and any theming so setEnabled can restore it when no theme is
	 * applied.
	 */
	protected Color defaultTitleColor;
	protected ToolItem toggleItem;
	protected ToolBar toolBar;
	/**
	 * Set when execution starts and handed to the results' duration label as the start time.
	 */
	protected LocalDateTime startedAt;
	private TabItem2 tabItem;

	/**
	 * createContents runs here, so overridden hooks execute before any subclass constructor code
	 * that follows super; subclass fields those hooks read must be set before the super call.
	 */
	public ResultsPanelBase(Composite parent, AggregationComposite controller, StageEntry stage, int kind,
			Runnable onRun, Runnable onRefresh, TabItem2 tabItem) {
		super(parent, SWT.NONE);
		this.controller = controller;
		this.stage = stage;
		this.onRun = onRun;
		this.onRefresh = onRefresh;
		this.kind = kind;
		this.tabItem = tabItem;
		createContents();
	}

	protected void applyLayout() {
		this.setLayout(GridLayoutBuilder.withoutSpacing().build());
	}

	protected void createContents() {
		applyLayout();

		headerPanel = new Composite(this, 0);
		headerPanel.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.TOP).grab(true, false)
				.build());
		// The header holds three columns, or four when kind is not SWT.NONE and a toolbar is
		// added.
		headerPanel
				.setLayout(
						GridLayoutBuilder.withPlatformSpacing().margins(5, 5, 5, 6).spacing(0, 0)
								.columns(this.kind == SWT.NONE ? 3 : 4).build());
		headerPanel.addPaintListener(e -> {
			SwtUtils.drawBorder(e.gc, headerPanel, false, true, false, false);
		});

		titleLabel = new Label(headerPanel, 0);
		titleLabel.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.CENTER).grab(true, false)
				.build());
		defaultTitleColor = titleLabel.getForeground();
		applyFont();

		warningLabel = new Label(headerPanel, 0);
		warningLabel.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.CENTER, SWT.CENTER).grab(false, false)
				.build());
		warningLabel.setImage(IconRegistry2.getIcon(GuiIcon.Warning));
		warningLabel.setAlignment(SWT.CENTER);
		this.warningLabel.setVisible(false);

		staleLabel = new Label(headerPanel, 0);
		staleLabel.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.CENTER).grab(false, false)
				.build());
		staleLabel.setAlignment(SWT.CENTER);

		// The toolbar and toggle item exist only when kind was not SWT.NONE at construction;
		// setKind later changes only the icon.
		if (kind != SWT.NONE) {
			this.toolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(headerPanel);
			this.toolBar.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.CENTER).build());
			this.toggleItem = new ToolItem(toolBar, SWT.PUSH);
			toggleItem.setImage(this.toggleIcon());
			toggleItem.addSelectionListener(new RefreshCallbackListener(this));
		}

		// Painted after the current event completes; paintBackground returns early if the panel
		// was disposed meanwhile.
		Display.getDefault().asyncExec(() -> this.paintBackground(getFreshColor()));
		// Creates the first content panel, so contentPanel is non-null for setEnabled and
		// updateFreshness.
		this.showIdle(this.controller.getConnection());
		this.updateFreshness(true);
	}

	/**
	 * Maps the four side constants to their icons; any other kind, including SWT.NONE, gives null.
	 */
	private Image toggleIcon() {
		switch (this.kind) {
		case SWT.TOP:
			return IconRegistry2.getIcon(GuiIcon.CollapseUp);
		case SWT.BOTTOM:
			return IconRegistry2.getIcon(GuiIcon.ExpandDown);
		case SWT.LEFT:
			return IconRegistry2.getIcon(GuiIcon.CollapseLeft);
		case SWT.RIGHT:
			return IconRegistry2.getIcon(GuiIcon.ExpandRight);
		default:
			return null;
		}
	}

	public void setKind(int kind) {
		this.kind = kind;
		if (this.toggleItem != null) {
			toggleItem.setImage(this.toggleIcon());
		}
	}

	@Override
	public void setEnabled(boolean yes) {
		// Disabled titles use the system inactive color; enabled ones use the theme's text alias
		// when a theme is applied, else the color captured at creation.
		if (!yes) {
			this.titleLabel.setForeground(super.getDisplay().getSystemColor(SWT.COLOR_TITLE_INACTIVE_FOREGROUND));
		} else {
			if (ThemeSettings.instance.isThemeApplied()) {
				this.titleLabel.setForeground(Theme.aliasColor("text"));
			} else {
				this.titleLabel.setForeground(defaultTitleColor);
			}
		}
		this.contentPanel.setEnabled(yes);
	}

	public void showIdle(Connection3 connection) {
		if (isDisposed()) {
			return;
		}

		this.state = ResultsState.Empty;
		this.stale = false;
		// Saved before disposal so the outgoing document view's page size and view mode are still
		// readable.
		this.saveResultState();
		
		if (!SwtUtils.isWidgetDisposedOrNull(contentPanel))
			contentPanel.dispose();
		final MessagePanel panel = new MessagePanel(this, onRun);
		panel.setMessage(this.getTitleText());
		panel.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
		contentPanel = panel;
		this.layout(true, true);
		controller.refreshActions();
	}

	public void showExecuting(Connection3 connection, Runnable cancel) {
		if (!SwtUtils.isWidgetDisposedOrNull(contentPanel))
			contentPanel.dispose();

		state = ResultsState.ExecutionPlaceholder;
		this.saveResultState();
		final PendingPanel panel = new PendingPanel(this, cancel);
		contentPanel = panel;
		contentPanel.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.FILL).grab(true, true)
				.build());
		startedAt = LocalDateTime.now();
		// The pending panel's timer counts from the same instant later given to the results as
		// their start time.
		panel.startTimer(startedAt);
		layout(true, true);
		controller.refreshActions();
	}

	/**
	 * Saves the state of the results view. A new result can be shown with
	 * the same state.
	 */
	private void saveResultState()
	{
		// Only a document view carries page size and mode; for placeholders the earlier saved
		// values are kept. Example: results at page size 50 followed by showIdle save 50, which
		// the next showResults reuses.
		if(this.contentPanel instanceof DocumentViewBase)
		{
			DocumentViewBase content = (DocumentViewBase)this.contentPanel;
			this.savedLimit = content.getPageSize();
			this.savedCursorView = content.getCurrentViewType();
		}
	}
	
	DocumentViewBase currentResults()
	{
		// Null while an idle or executing placeholder is shown.
		return this.contentPanel instanceof DocumentViewBase ? (DocumentViewBase)this.contentPanel : null;
	}

	/**
	 * Updates the stale indicators
	 * @param fresh
	 */
	protected void updateFreshness(boolean fresh) {

		// Proceeds only when the requested state differs from the current one: with stale false, a
		// call with false marks the panel stale, while a call with true returns.
		if (fresh != stale)
			return;

		if (fresh) {
			this.paintBackground(this.getFreshColor());
			this.warningLabel.setVisible(false);
			this.staleLabel.setText("");
			this.contentPanel.setBackground(this.getFreshBackground());
		} else if (this.state != ResultsState.Empty) {
			this.paintBackground(this.getStaleColor());
			this.warningLabel.setVisible(true);
			this.staleLabel.setText(this.getStaleMessage());
			this.contentPanel.setBackground(this.getStaleColor());
		}
		this.stale = !fresh;
		// The stale text length changes, so the header's parent is laid out again.
		this.headerPanel.getParent().layout(true, true);
	}

	/**
	 * Paints the panel background.
	 * 
	 * @param color Background color
	 */
	void paintBackground(Color color) {
		// Only header widgets are painted here; the content panel's color is set by
		// updateFreshness.
		if (isDisposed())
			return;
		this.headerPanel.setBackground(color);
		this.titleLabel.setBackground(color);
		this.staleLabel.setBackground(color);
		this.warningLabel.setBackground(color);
		if (this.toolBar != null) {
			this.toolBar.setBackground(color);
		}
	}

	public void showResults(Connection3 connection, MongoCursor cursor, Duration executionTime,
			AggregateQuery activeQuery, AggregateQuery originalQuery) {

		if (isDisposed()) {
			return;
		}
		int limit;

		// Page size and view mode are picked by precedence: defaults, then saved values, then the
		// current live cursor view. Example: default 20, saved 50 and a live view at 100 give 100.
		ViewMode mode = AppProperties.getInstance().getDefaultCollectionView();
		// Without a connection the application-wide default page size is used.
		limit = connection != null ? connection.getInfo().getInitNumDocsInDocsView()
				: AppProperties.getInstance().getInitNumDocsInDocsView();

		/*
		 * Retains the limit and view type of the previous results.
		 */
		if (this.savedLimit > 0)
			limit = this.savedLimit;
		if(this.savedCursorView != null)
			mode = this.savedCursorView;
		
		if (this.contentPanel instanceof AbstractLiveCursorView) {
			AbstractLiveCursorView results = (AbstractLiveCursorView) this.contentPanel;
			mode = results.getCurrentViewType();
			limit = results.getPageSize();
		}

		if (!SwtUtils.isWidgetDisposedOrNull(contentPanel))
			this.contentPanel.dispose();
		this.state = ResultsState.Results;

		final AggregationPanel resultPane = new ResultsPanelImpl(this, this, activeQuery, originalQuery,
				cursor, AppWindow.getInstance().getConnectionManager(), this.controller, this.onRun, mode, limit);
		// The duration label gets the measured execution time, the start captured in showExecuting
		// and the current time as the end.
		resultPane.getDurationLabel().setDuration(executionTime);
		resultPane.getDurationLabel().setStartTime(this.startedAt);
		resultPane.getDurationLabel().setEndTime(LocalDateTime.now());
		// Export is offered only when a cursor is present.
		resultPane.setExportEnabled(cursor!=null);
		resultPane.setTitle("Output");
		resultPane.setConnection(connection);
		resultPane.setDbName(this.controller.getDatabaseName());
		resultPane.setTabItem(this.tabItem);

		contentPanel = resultPane;
		contentPanel.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.FILL).grab(true, true)
				.build());
		layout(true, true);
		this.updateFreshness(!stale);
		controller.refreshActions();
	}

	public ResultsState getState() {
		return state;
	}

	protected void onRefresh() {
		this.controller.refreshActions();
	}

	protected void addContextActions(ShortcutTable table) {
	}

	/**
	 * Hook for subclasses that set the title font; the title label exists when it is called.
	 */
	protected void applyFont() {
	}

	protected void setTitle(String title) {
		this.titleLabel.setText(title);
	}

	protected String getTitleText() {
		return "";
	}

	/**
	 * Uses getStage, which is null in this class: for example stage number 3 gives 'Stage 3
	 * output', and no stage gives 'Pipeline output'.
	 */
	protected String describeOutput() {
		StageEntry stage = this.getStage();
		if (stage == null)
			return "Pipeline output";

		return "Stage " + stage.stageNumber + " output";
	}

	protected Color getFreshBackground() {
		return this.getFreshColor();
	}
	
	protected static Color getFreshColor() {
		return ThemeRegistrar.getAlternateBackground();
	}

	protected Color getStaleColor() {
		// Resolves the theme's out-of-date background alias, passing RGB 242, 229, 189 as the
		// second argument.
		return Theme.resolveColorFrom("out-of-date-background", ColorUtil.rgb(242, 229, 189));
	}

	protected String getStaleMessage() {
		return "Results may be out of date - please refresh to update.";
	}

	protected StageEntry getStage() {
		return null;
	}
}
