/*
 * Abstract base for a sidebar pane: it builds a body composite holding a title area, made of a
 * bordered title row with a label and a tool row with a toolbar, and then lets the subclass add
 * its own layout and content. The constructor calls getTitle, buildLayout and populate, in that
 * order, once the header exists. Java runs these before the subclass's own constructor body and
 * field initializers, so they can rely only on what this class has built. The hosting view reads
 * the lazily created detail area, the header height and the stored splitter weights.
 */
package t3.eldanex.gui.popup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;

import app.eldanex.gui.AppWindow;
import app.utils.Platform2;
import t3.utils.gui.theming.Theme;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public abstract class SidebarSection extends Composite {

	private Composite body;
	
	protected AppWindow appWindow;

	/**
	 * Splitter weights saved while this section is visible; null until set, and the host keeps the
	 * current weights while it is null.
	 */
	int[] weights;

	final Composite titleArea, titleRow, toolRow;
	
	final Label titleLabel;

	final ToolBar toolBar;

	private Composite detailArea;

	protected StackLayout stackLayout;

	SidebarSection(Composite parent, int style, AppWindow appWindow) {
		super(parent, style);

		this.appWindow = appWindow;
		
		setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(5, 0).build());
		setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());

		this.body = new Composite(this, 0);
		this.body.setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(5, 0).build());
		this.body.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
		
		titleArea = new Composite(body, 0);
		titleArea.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
		titleArea.setLayout(GridLayoutBuilder.withPlatformSpacing().build());

		titleRow = new Composite(titleArea, 0);
		titleRow.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
		titleRow.setLayout(GridLayoutBuilder.withPlatformSpacing()
			.marginSize(8, Platform2.isLinux() ? 8 : 5)
			.margins(Platform2.isLinux() ? 5 : 0, 0, 5, 5)
			.build());
		// The border is repainted on every paint event, and its colour comes from the theme's
		// smooth-border entry, falling back to system gray.
		titleRow.addPaintListener(event -> SwtUtils.drawBorder(event.gc, titleRow,
			Theme.resolveColorFrom("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)), true, true, false, false));

		titleLabel = new Label(titleRow, 0);
		// The title is read once here, so a later change in getTitle's result does not update the
		// label.
		titleLabel.setText(getTitle());
		titleLabel.setBackground(titleArea.getBackground());
		titleLabel.setLayoutData(LayoutDataBuilder.create()
			.alignment(SWT.FILL, SWT.CENTER)
			.grab(true, false)
			.build());
		
		toolRow = new Composite(titleArea, 0);
		toolRow.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
		toolRow.setLayout(GridLayoutBuilder.withPlatformSpacing()
			.spacing(8, 0)
			.margins(8, 0, 0, Platform2.isLinux() ? 2 : 5)
			.build());
		toolRow.addPaintListener(event -> SwtUtils.drawBorder(event.gc, toolRow,
			Theme.resolveColorFrom("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)), false, true, false, false));

		toolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(toolRow);
		toolBar.setBackground(toolRow.getBackground());
		
		buildLayout();
		
		populate();
	}

	public abstract String getTitle();

	public abstract void buildLayout();

	public abstract void populate();

	/**
	 * Created on first call as the next child of the body, so it sits below whatever buildLayout
	 * added before that call; later calls return the same composite.
	 */
	public Composite getDetailArea() {
		if (detailArea == null) {
			detailArea = new Composite(body, 0);
			detailArea.setLayout(GridLayoutBuilder.withoutSpacing().build());
			detailArea.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
		}

		return detailArea;
	}
		
	public Composite getContentArea() {
		return body;
	}

	public Composite getTitleRow() {
		return titleRow;
	}

	public Composite getToolRow() {
		return toolRow;
	}

	public int[] getWeights() {
		return weights;
	}

	public void setWeights(int[] weights) {
		this.weights = weights;
	}

	/**
	 * Height of the title area's client rectangle, which is 0 before the first layout; ViewHost
	 * adds it when computing the minimum pane height.
	 */
	int getHeaderHeight() {
		var clientArea = titleArea.getClientArea();

		return clientArea.height;
	}

	/**
	 * Each call appends another spacer item to the toolbar, 10 pixels wide, or 6 on Linux, and
	 * leaves the earlier spacers in place.
	 */
	public void updateToolBar() {
		int spacing = !Platform2.isLinux() ? 10 : 6;

		SwtUtils.createSpacerToolItem(toolBar, spacing, false);
	}
}
