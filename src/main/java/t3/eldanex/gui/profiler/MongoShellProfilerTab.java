/*
 * Code tab for profiled queries that is fixed to the MongoDB Shell language. It builds its own
 * language bar, logs a telemetry event before each open-in action and then hands that action to
 * the parent widget, and on refresh regenerates code through the parent.
 */
package t3.eldanex.gui.profiler;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.querycode.QueryCodeWidget;
import t3.eldanex.gui.querycode.TabType;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.telemetry.TelemetryLogger;

public class MongoShellProfilerTab extends QueryCodeWidget {

	public MongoShellProfilerTab(Composite container, int style, TabType tabType) {
		super(container, style, tabType);
	}

	@Override
	public Composite buildLanguageBar(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);

		GridLayoutBuilder glBuilder = GridLayoutBuilder.create().equalWidthColumns(false).spacing(5, 0);
		composite.setLayout(glBuilder.build());

		LayoutDataBuilder gdBuilder = LayoutDataBuilder.create().alignment(SWT.LEFT, SWT.CENTER).grab(true, false);
		composite.setLayoutData(gdBuilder.build());
		
		// The toolbar is built before the language is selected, and the language name matches the
		// one refresh passes to generateCode.
		buildToolBar(composite);
		setSelectedLanguage("MongoDB Shell");

		return composite;
	}

	@Override
	public void openInCollectionTab() {
		TelemetryLogger.INSTANCE.logQueryProfilerOpenInCollectionTab();
		super.openInCollectionTab();
	}

	@Override
	public void openInAggregationEditor() {
		TelemetryLogger.INSTANCE.logQueryProfilerOpenInAggregationEditor();
		super.openInAggregationEditor();
	}

	@Override
	public void openInIntelliShell() {
		TelemetryLogger.INSTANCE.logQueryProfilerOpenInIntelliShell();
		super.openInIntelliShell();
	}

	@Override
	public boolean refresh(boolean keepState) {
		// keepState is ignored, so every refresh regenerates MongoDB Shell code with false as the
		// second argument and returns the parent's result.
		return super.generateCode("MongoDB Shell", false);
	}

	@Override
	public boolean isMongoDbShell() {
		return true;
	}

}
