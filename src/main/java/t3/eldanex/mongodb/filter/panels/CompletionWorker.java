package t3.eldanex.mongodb.filter.panels;

import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * Two-column container with no spacing between columns; it sets its own layout data in the parent.
 */
public class CompletionWorker extends Composite {

	public CompletionWorker(Composite panel, int style) {
		super(panel, style);
		// Two columns with no spacing between them; the composite grabs horizontal space but not
		// vertical.
		setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(0, 0).spacing(0, 0).columns(2).margins(0, 0, 3, 0)
			.build());
		setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
	}

}
