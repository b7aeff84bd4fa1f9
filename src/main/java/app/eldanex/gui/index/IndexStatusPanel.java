/*
 * Builds the bottom status strip of the index tab and switches what it shows. A three-column grid
 * holds a stacked area, a vertical separator and a size label. The stacked area shows either the
 * index count label or a status row made of an icon and a second stack. That second stack shows
 * either an indeterminate progress bar with text or a plain message. showStatus fills in and
 * raises the status row, and showCountPage raises the count label again.
 */
package app.eldanex.gui.index;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

import app.utils.TextUtils2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

/** Shows the status and messages about the indexes. */
public class IndexStatusPanel {

	/**
	 * Chooses between the count label and the status row inside stackHost.
	 */
	private StackLayout stackLayout = new StackLayout();
	private Composite stackHost;
	private Composite statusStats;
	private Label statusLbl;
	private Label sizeLbl;
	private Composite indexStatusContainer;
	private Composite dragMsg;
	private Label messageLbl;

	private Label statusIcon;
	private Composite progressContainer;
	private ProgressBar indexProgressBar;
	private Label indexProgressLbl;
	/**
	 * Chooses between the progress row and the message row inside indexStatusContainer.
	 */
	private StackLayout dragStack = new StackLayout();

	public IndexStatusPanel(Composite parent) {

		Composite bottomPane = SwtUtils.createBorderedComposite(parent, 1, true, true, false, true);

		Composite filterInfo = new Composite(bottomPane, SWT.NONE);
		filterInfo
				.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		GridLayout filterLayout = GridLayoutBuilder.withPlatformSpacing().columns(3).build();

		filterInfo.setLayout(filterLayout);

		//panels

		// the status info
		stackHost = new Composite(filterInfo, SWT.NONE);
		stackHost.setLayoutData(
				LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, true).create());
		stackHost.setLayout(stackLayout);

		statusLbl = new Label(stackHost, SWT.NONE);
		statusLbl.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, true).create());

		statusStats = new Composite (stackHost, SWT.NONE);
		statusStats.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(3).build());
		statusStats.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, true).create());
		
		statusIcon = new Label(statusStats, SWT.NONE);
		statusIcon.setLayoutData(LayoutDataBuilder.fillDefaults().create());
		
		indexStatusContainer = new Composite(statusStats, SWT.NONE);
		// Spans the two remaining cells of the three-column status row, beside the icon.
		indexStatusContainer.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).span(2, 1).grab(true, true).create());

		indexStatusContainer.setLayout(dragStack);
		
		progressContainer = new Composite(indexStatusContainer, SWT.NONE);
		progressContainer.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2).build());
		progressContainer.setLayoutData(LayoutDataBuilder.fillDefaults().create());

		// Indeterminate, so no value is ever set; the bar only signals activity.
		indexProgressBar = new ProgressBar (progressContainer, SWT.INDETERMINATE);
		indexProgressBar.setMinimum(0);
		indexProgressBar.setLayoutData(LayoutDataBuilder.fillDefaults().create());

		indexProgressLbl = new Label(progressContainer, SWT.NONE);
		indexProgressLbl.setLayoutData(LayoutDataBuilder.fillDefaults().create());

		// the message page
		dragMsg = new Composite(indexStatusContainer, SWT.NONE);
		dragMsg.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
		dragMsg.setLayoutData(LayoutDataBuilder.fillDefaults().create());

		messageLbl = new Label(dragMsg, SWT.NONE);
		messageLbl.setLayoutData(LayoutDataBuilder.swtDefaults().create());
		messageLbl.setLayoutData(LayoutDataBuilder.fillDefaults().create());

		// The count label is shown first, until a status is reported.
		showCountPage();

		//vertical separator

		Label sep = new Label(filterInfo, SWT.SEPARATOR | SWT.VERTICAL);
		// A width hint of -1 keeps the default width while fixing the separator height at 20.
		sep.setLayoutData(LayoutDataBuilder.fillDefaults().hint(-1, 20).create());

		sizeLbl = new Label(filterInfo, SWT.NONE);
		// Does not grab horizontal space, which leaves the extra width to the stacked area.
		sizeLbl
				.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, true).create());	
	}
	
	public void showStatus (String message, IndexStatus type) {
		
		// A disposed or null status row turns the call into a no-op, so no disposed widget is
		// touched.
		if (SwtUtils.isWidgetDisposedOrNull(statusStats)) {
			return;
		}

		statusIcon.setImage(type.getIcon());

		// IN_PROGRESS shows the progress bar with the message beside it. SUCCESS, FAILED and INFO
		// show the plain message label instead.
		if (IndexStatus.IN_PROGRESS.equals(type)) {
			dragStack.topControl = progressContainer;
			indexProgressLbl.setText(message);
		} else {
			dragStack.topControl = dragMsg;
			messageLbl.setText(message);
		}

		// Both stacks are laid out after topControl changes, because a StackLayout only shows the
		// new page on layout.
		indexStatusContainer.layout(true, true);
		
		stackLayout.topControl = statusStats;
		stackHost.layout(true, true);
	}
	
	
	/**
	 * Restores the count page.
	 */
	public void showCountPage() {

		stackLayout.topControl = statusLbl;

		stackHost.layout(true, true);
		// The parent grid is laid out as well, so the cell holding the stack fits the page now
		// shown.
		stackHost.getParent().layout();

	}
	
	/**
	 * Updates the index count and total size labels.
	 */
	public void updateCounts(Integer total, Number size) {

		// total must be non-null. Only counts above one are plural: 0 gives "0 Index", 1 gives "1
		// Index", 3 gives "3 Indexes".
		int t = total.intValue();
		statusLbl.setText(t + (t > 1 ? " Indexes" : " Index"));
		
		sizeLbl.setText(TextUtils2.formatBytes(size));
		sizeLbl.getParent().layout(true, true);
	}

	

}
