package t3.eldanex.gui.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import t3.eldanex.gui.banner.NotificationBanner;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * Content of the aggregation editor's "Query Code" results tab: a banner row that tells when the
 * code no longer matches the pipeline, above the code widget set with setControl.
 */
class QueryCodeTab extends Composite {

	private final NotificationBanner statusBar;
	private Control control;

	QueryCodeTab(Composite parent) {
		super(parent, SWT.NONE);
		// With no spacing, the banner sits flush above the code control.
		setLayout(GridLayoutBuilder.withoutSpacing().build());

		statusBar = new NotificationBanner(this, SWT.NONE, true);
		// The banner grabs horizontal space only and keeps its own height.
		statusBar.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
	}

	/**
	 * The control shown below the banner; it must be a child of this composite.
	 */
	void setControl(Control control) {
		this.control = control;
		// Lays out all descendants again so the new control gets its place below the banner.
		layout(true, true);
	}

	Control getControl() {
		return control;
	}

	NotificationBanner getStatusBar() {
		return statusBar;
	}
}
